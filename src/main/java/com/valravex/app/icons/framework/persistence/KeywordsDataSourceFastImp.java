/*
 * Keeps keyword records in a static in-memory list, mirrored by an append-only binary journal file
 * in the app's files directory. The first construction loads the file into the list, and each
 * saved keyword is added to the list and then appended to the file. Lookups scan the whole list
 * and match the simplified keyword with a case-sensitive startsWith. Records identify icons by
 * their server id string rather than by a local row id.
 */
package com.valravex.app.icons.framework.persistence;

import com.valravex.app.icons.framework.images.IconKeywordSimplifier;
import com.valravex.app.icons.framework.model.DbIcon;
import com.valravex.app.icons.framework.model.Language;
import com.torravio.android.utils.logging.LogD;
import com.torravio.android.utils.state.ContextManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

public class KeywordsDataSourceFastImp implements KeywordsDataSource {

    /**
     * Shared by every instance. It is null until the first constructor call loads it, and later
     * instances reuse it without reloading.
     */
    public static List<KeywordRecord> mBuffer = null;
    private IconKeywordSimplifier keywordSimplifier;

    @Inject
    public KeywordsDataSourceFastImp() {

        if (mBuffer == null) {
            loadJournal();
        }

        this.keywordSimplifier = new IconKeywordSimplifier();
    }

    /**
     * Each record is read as UTF icon id, int language code, UTF keyword, UTF simplified keyword,
     * until no bytes are available. Any exception, such as a missing file or a truncated last
     * record, stops loading silently and keeps only the records read in full. The list is created
     * before reading, so a failed load leaves it empty rather than null.
     */
    private void loadJournal() {
        BufferedInputStream bis = null;

        mBuffer = new ArrayList<>();
        try {
            bis = getJournalForInput();

            DataInputStream dis = new DataInputStream(bis);

            while (dis.available() > 0) {
                KeywordRecord record = new KeywordRecord();
                record.iconID = dis.readUTF();
                record.language = dis.readInt();
                record.keyword = dis.readUTF();
                record.keywordSimple = dis.readUTF();
                mBuffer.add(record);
            }

        } catch (Exception e) {
        } finally {
            if (bis != null)
                try {
                    bis.close();
                } catch (Exception e) {
                }
        }

    }

    /**
     * The record goes into memory first. If the file write then fails, it is kept only until the
     * list is next loaded. Null keywords are written as "" because writeUTF does not accept null.
     */
    private void appendToJournal(String iconId, Language languange, String keyword) {

        KeywordRecord rec = new KeywordRecord();
        rec.iconID = iconId;
        rec.language = languange.getCode();
        rec.keyword = keyword;
        rec.keywordSimple = keywordSimplifier.simplify(keyword);

        mBuffer.add(rec);

        // save
        BufferedOutputStream bos = null;
        try {
            // The file is opened in append mode for each record. Closing the buffered stream in
            // finally flushes the bytes to disk.
            bos = getJournalForOutput(true);

            DataOutputStream dos = new DataOutputStream(bos);
            dos.writeUTF(rec.iconID);
            dos.writeInt(rec.language);
            dos.writeUTF(rec.keyword == null ? "" : rec.keyword);
            dos.writeUTF(rec.keywordSimple == null ? "" : rec.keywordSimple);

        } catch (Exception e) {
        } finally {
            if (bos != null)
                try {
                    bos.close();
                } catch (Exception e) {
                }
        }
    }

    private File getJournal() {

        return new File(ContextManager.get().getFilesDir(), "keyword.journal");
    }

    private BufferedInputStream getJournalForInput() throws IOException {
        return new BufferedInputStream(new FileInputStream(getJournal()));
    }

    private BufferedOutputStream getJournalForOutput(boolean append) throws IOException {
        return new BufferedOutputStream(new FileOutputStream(getJournal(), append));
    }

    /**
     * There is no duplicate check, so saving the same icon twice appends its records twice.
     */
    @Override
    public void saveListKeywords(List<DbIcon> icons) {
        for (DbIcon dbIcon : icons) {
            saveKeywords(dbIcon);
        }
    }

    /**
     * An exception in the loop keeps the languages already saved for this icon, skips the rest,
     * and is only logged.
     */
    private void saveKeywords(DbIcon icon) {
        synchronized (this) {
            Map<Language, String> keywords = icon.getKeywords();
            try {
                for (Language l : keywords.keySet()) {
                    saveKeyword(icon.getIconId(), l, keywords.get(l));
                }
            } catch (Exception e) {
                LogD.d(this.getClass().getName(), "ERROR GUARDANDO ICONS");
            }
        }
    }

    /**
     * Returns server ids in journal order; an id appears once for each matching record.
     */
    @Override
    public List<String> getIconsIdByKey(int language, String key) {
        List<String> res = new ArrayList<String>();

        if (mBuffer != null) {

            for (KeywordRecord rec : mBuffer) {

                if (rec.language == language) {
                    // A record whose simplified keyword is null is skipped; the in-memory
                    // list can hold such records until the next load.
                    if (rec.keywordSimple != null && rec.keywordSimple.startsWith(key)) {

                        res.add(rec.iconID);

                    }

                }
            }

        }
        return res;
    }

    /**
     * Searches all languages, so an icon with several matching keywords is listed once per match.
     */
    @Override
    public List<String> getIconsIdByKey(String key) {
        List<String> res = new ArrayList<String>();

        if (mBuffer != null) {

            for (KeywordRecord rec : mBuffer) {

                if (rec.keywordSimple != null && rec.keywordSimple.startsWith(key)) {

                    res.add(rec.iconID);

                }

            }

        }
        return res;
    }

    private void saveKeyword(String iconId, Language languange, String keyword) {
        appendToJournal(iconId, languange, keyword);

    }

    /**
     * Matches on the server id. Records appended later for the same language overwrite earlier
     * ones in the map.
     */
    @Override
    public Map<Language, String> getKeywordsForIcon(DbIcon icon) {
        Map<Language, String> languages = new HashMap<Language, String>();

        synchronized (this) {
            try {

                if (mBuffer != null) {

                    for (KeywordRecord rec : mBuffer) {

                        if (rec.iconID.equals(icon.getIconId())) {
                            addLanguageToMap(languages, rec);
                        }

                    }
                }
            } catch (Exception e) {
                LogD.d(this.getClass().getName(), "ERROR OBTENIENDO KEYWORDS");
            }
        }
        return languages;
    }

    /**
     * Uses the original keyword, not the simplified one.
     */
    private void addLanguageToMap(Map<Language, String> languages, KeywordRecord rec) {

        int lanId = rec.language;
        Language language = Language.get(lanId);
        String keyword = rec.keyword;
        languages.put(language, keyword);
    }

    /**
     * One journal entry: server icon id, language code, keyword as given, and its simplified form
     * used for prefix lookups.
     */
    private static class KeywordRecord {
        public String iconID;
        public int language;
        public String keyword;
        public String keywordSimple;
    }
}
