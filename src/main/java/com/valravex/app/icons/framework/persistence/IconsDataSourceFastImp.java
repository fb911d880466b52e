/*
 * Keeps every icon record in a static in-memory map keyed by string icon id. The map is filled
 * once from a binary journal file and rewritten whole after each change. The first constructed
 * instance reads the file, and all instances then share the map and the static id counter. Queries
 * walk the map with a JournalFilter, page by skipping and capping, and copy matches into new
 * DbIcon objects. Keyword searches first ask a KeywordsDataSource for matching icon ids. The map
 * is a HashMap, so unsorted results follow no defined order.
 */
package com.valravex.app.icons.framework.persistence;

import android.provider.BaseColumns;

import com.valravex.app.icons.IconsModule;
import com.valravex.app.icons.domain.persistence.LanguageManager;
import com.valravex.app.icons.framework.model.DbIcon;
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
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

public class IconsDataSourceFastImp implements IconsDataSource {

    public interface Columns extends BaseColumns {
        String ID = "iconId";
        String ARTIST = "artist";
        String TYPE = "type";
        String DOWNLOADED = "downloaded";
        String ICON_PATH = "iconPath";
        String SOUND_PATH = "soundPath";
        String PRIVATE = "private";
        String LAST_USED = "lastUsed";
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    /////////// Journal
    ////////////////////////////////////////////////////////////////////////////////////////////////

    private static class IconRecord {
        public int internal_id;
        public String id;
        public String artist;
        public byte type;
        public String iconPath;
        public String soundPath;
        public int downloaded;
        public int iconPrivate;
        public byte flag;
        public long lastUsed;
    }

    /**
     * Shared by all instances and null until the first constructor call. It is keyed by record.id,
     * so a second record with the same icon id replaces the first.
     */
    private static Map<String, IconRecord> mBuffer = null;
    /**
     * Highest internal id seen so far. loadJournal raises it to the largest id in the file and
     * saveIcon pre-increments it, so an empty store hands out 1, 2, 3.
     */
    private static int id_autoincremental = 0;

    private interface JournalFilter {
        boolean match(IconRecord record);
    }

    @Inject
    public IconsDataSourceFastImp() {
        super();
        // The null check makes only the first instance read the file; later instances see the
        // in-memory state.
        if (mBuffer == null) {
            loadJournal();
        }
    }

    private void loadJournal() {
        // The map is created before reading, so a missing or unreadable file still leaves an
        // empty, usable buffer.
        mBuffer = new HashMap<>();
        BufferedInputStream bis = null;
        IconRecord r = null;

        try {
            bis = getJournalForInput();
            DataInputStream dis = new DataInputStream(bis);
            // available() serves as the end-of-file test. The read order must match saveJournal's
            // write order field for field. A record is stored only after all its fields are read,
            // so a truncated last record is dropped while earlier ones stay.
            while (dis.available() > 0) {
                r = new IconRecord();
                r.internal_id = dis.readInt();
                r.id = dis.readUTF();
                r.artist = dis.readUTF();
                r.type = dis.readByte();
                r.iconPath = dis.readUTF();
                r.soundPath = dis.readUTF();
                r.lastUsed = dis.readLong();
                r.downloaded = dis.readInt();
                r.iconPrivate = dis.readInt();
                r.flag = dis.readByte();
                mBuffer.put(r.id, r);
                if (r.internal_id > id_autoincremental) {
                    id_autoincremental = r.internal_id;
                }

            }

        } catch (Exception e) {
            // Any read error, including a missing file, is only logged.
            LogD.e(IconsDataSourceFastImp.class.toString(), "Error cargando journal de iconos");

        } finally {
            if (bis != null) {
                try {
                    bis.close();
                } catch (Exception e) {
                }
            }
        }

    }

    /**
     * Rewrites the whole file from the map on every change, truncating the old contents first.
     */
    private void saveJournal() {
        BufferedOutputStream bos = null;
        try {
            bos = getJournalForOutput();
            DataOutputStream dos = new DataOutputStream(bos);
            if (mBuffer != null) {
                for (Map.Entry<String, IconRecord> entry : mBuffer.entrySet()) {
                    IconRecord r = entry.getValue();
                    dos.writeInt(r.internal_id);
                    dos.writeUTF(r.id);
                    // Null strings are written as empty strings because writeUTF rejects null, so
                    // they load back as empty strings, not null.
                    dos.writeUTF(r.artist == null ? "" : r.artist);
                    dos.writeByte(r.type);
                    dos.writeUTF(r.iconPath == null ? "" : r.iconPath);
                    dos.writeUTF(r.soundPath == null ? "" : r.soundPath);
                    dos.writeLong(r.lastUsed);
                    dos.writeInt(r.downloaded);
                    dos.writeInt(r.iconPrivate);
                    dos.writeByte(r.flag);
                }
            }

        } catch (Exception e) {
            LogD.e(IconsDataSourceFastImp.class.toString(), "Error guardando journal de iconos");

        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (Exception e) {
                }
            }
        }
    }

    private File getJournal() {
        // The journal lives under a fixed name in the app's internal files directory.
        return new File(ContextManager.get().getFilesDir(), "icon.journal");
    }

    private BufferedInputStream getJournalForInput() throws IOException {
        return new BufferedInputStream(new FileInputStream(getJournal()));
    }

    private BufferedOutputStream getJournalForOutput() throws IOException {
        return new BufferedOutputStream(new FileOutputStream(getJournal()));
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    /////////// END Journal
    ////////////////////////////////////////////////////////////////////////////////////////////////


    @Override
    public void save(final List<DbIcon> icons) {
        // Icons whose icon id is already stored are not re-saved and keep their current DbIcon id.
        // Only new icons get an id set here.
        for (DbIcon dbIcon : icons) {
            if (!existsIcon(dbIcon)) {
                long id = saveIcon(dbIcon);
                dbIcon.setId(id);
            }
        }
    }

    /**
     * Besides reporting whether the icon id is stored, this copies the given icon's downloaded
     * flag into the record. The journal is rewritten only when that flag changed.
     */
    private boolean existsIcon(final DbIcon dbIcon) {
        if (mBuffer.containsKey(dbIcon.getIconId())) {
            int d = (dbIcon.isDownloaded() ? 1 : 0);
            if (mBuffer.get(dbIcon.getIconId()).downloaded != d) {
                mBuffer.get(dbIcon.getIconId()).downloaded = d;
                saveJournal();
            }
            return true;
        }
        return false;
    }

    @Override
    public long saveIcon(final DbIcon dbIcon) {

        IconRecord r = new IconRecord();

        r.internal_id = ++id_autoincremental;
        r.id = dbIcon.getIconId();
        r.artist = dbIcon.getArtist();
        r.type = (byte) dbIcon.getType();
        r.iconPath = dbIcon.getIconPath();
        r.soundPath = dbIcon.getSoundPath();
        r.downloaded = (dbIcon.isDownloaded() ? 1 : 0);
        r.lastUsed = 0;
        r.iconPrivate = (dbIcon.isPrivate() ? 1 : 0);

        mBuffer.put(r.id, r);
        saveJournal();

        return r.internal_id;
    }

    @Override
    public void setPrivateIcon(final String iconId, final boolean isPrivate) {
        // Unknown icon ids are ignored, and the file is rewritten only when the flag actually
        // changes.
        if (mBuffer != null && mBuffer.containsKey(iconId)) {
            int i = isPrivate ? 1 : 0;
            IconRecord ir = mBuffer.get(iconId);
            if (ir.iconPrivate != i) {
                ir.iconPrivate = i;
                saveJournal();
            }
        }
    }

    @Override
    public List<DbIcon> getIcons(final int page, final int pageSize, final int type) {

        return getIcons(new JournalFilter() {
            @Override
            public boolean match(final IconRecord record) {
                return record.type == type;
            }
        }, page, pageSize);
    }

    @Override
    public List<DbIcon> getPublicIcons(final int page, final int pageSize, final int type) {

        // Matches the given type among records not marked downloaded.
        return getIcons(new JournalFilter() {
            @Override
            public boolean match(final IconRecord record) {
                return record.type == type && record.downloaded == 0;
            }
        }, page, pageSize);
    }

    @Override
    public List<DbIcon> getIconsByKey(final int typeBasic, final int typeSound, final String query, final LanguageManager languageManager) {

        return getIcons(typeBasic, typeSound, query, languageManager);
    }

    @Override
    public List<DbIcon> getRecentIconsByDateDesc(final int page, final int pageSize) {

        // Page 1 with size Integer.MAX_VALUE returns every used record, and the real paging
        // happens below.
        List<DbIcon> res = getIcons(new JournalFilter() {
            @Override
            public boolean match(final IconRecord record) {
                return record.lastUsed != 0;
            }
        }, 1, Integer.MAX_VALUE);

        // Sorted descending by lastUsed, newest first, across all used icons before the page is cut.
        Collections.sort(res, new Comparator<DbIcon>() {
            @Override
            public int compare(final DbIcon dbIcon, final DbIcon dbIcon2) {
                return dbIcon.getLastUsed() > dbIcon2.getLastUsed() ? -1 : (dbIcon.getLastUsed() < dbIcon2.getLastUsed() ? 1 : 0);
            }
        });

        // Clamps the page window to the list. Example: with 25 used icons, page 3 and pageSize 10
        // give from 20 and to 25. Page 0 gives from 0, and a pageSize of 0 or less is treated as
        // 1.
        int from = Math.min(Math.max((page - 1) * pageSize, 0), res.size());
        int to = from + Math.min(res.size() - from, Math.max(pageSize, 1));
        return new ArrayList<>(res.subList(from, to));
    }

    @Override
    public List<DbIcon> getDownloadedIcons(final int page, final int pageSize) {
        return getIcons(new JournalFilter() {
            @Override
            public boolean match(final IconRecord record) {
                return record.downloaded == 1;
            }
        }, page, pageSize);
    }

    @Override
    public List<DbIcon> getDownloadedIconsByKey(final String query) {
        return getIcons(query);
    }

    @Override
    public DbIcon findIconById(final long iconId) {
        return getIcon(new JournalFilter() {
            @Override
            public boolean match(final IconRecord record) {
                // Compares the numeric internal id, not the string icon id. A long argument beyond
                // int range never matches.
                return record.internal_id == iconId;
            }
        });
    }

    @Override
    public DbIcon findIconByServerId(final String iconId) {
        return getIcon(new JournalFilter() {
            @Override
            public boolean match(final IconRecord record) {
                // record.id is also the map key, so this full scan finds the same record that
                // getIconsById reaches by direct lookup.
                return record.id.equals(iconId);
            }
        });
    }


    /**
     * Pages are 1-based: skip counts matches before the page, then collection stops at pageSize
     * records. Example: page 2 with pageSize 10 skips 10 matches and returns up to the next 10.
     * With page 0 or less nothing is skipped. A pageSize of 0 or less still returns one record,
     * because the size check runs after the add.
     */
    private List<DbIcon> getIcons(final JournalFilter filter, int page, int pageSize) {
        int skip = (page - 1) * pageSize;
        List<DbIcon> icons = new ArrayList<>();
        if (mBuffer != null) {
            for (Map.Entry<String, IconRecord> entry : mBuffer.entrySet()) {
                IconRecord record = entry.getValue();
                if (filter.match(record)) {
                    if (skip > 0) {
                        skip--;
                        continue;
                    }
                    icons.add(createDbIcon(record));
                    if (icons.size() >= pageSize) {
                        break;
                    }
                }
            }
        }
        return icons;
    }

    /**
     * The KeywordsDataSource returns the ids matching query in the current language. Each stored
     * record with one of those ids and either given type is then copied out, unpaged and in map
     * order.
     */
    private List<DbIcon> getIcons(int typeBasic, int typeSound, String query, LanguageManager languageManager) {
        int language = languageManager.getCurrentLanguage().getCode();
        List<DbIcon> icons = new ArrayList<>();
        KeywordsDataSource ks = IconsModule.newKeywordsDataSource();
        List<String> ids = ks.getIconsIdByKey(language, query);
        if (mBuffer != null) {
            for (Map.Entry<String, IconRecord> entry : mBuffer.entrySet()) {
                IconRecord rec = entry.getValue();

                // The break stops at the first matching id whether or not the type test passed.
                for (String s: ids) {
                    if (rec.id.equals(s)) {
                        if ((rec.type == typeBasic || rec.type == typeSound)) {
                            icons.add(createDbIcon(rec));
                        }
                        break;
                    }
                }
            }
        }
        return icons;
    }

    /**
     * Same scan as above but with no language or type test, keeping only records flagged
     * downloaded.
     */
    private List<DbIcon> getIcons(String query) {

        KeywordsDataSource ks = IconsModule.newKeywordsDataSource();
        List<DbIcon> icons = new ArrayList<>();
        List<String> ids = ks.getIconsIdByKey(query);
        if (mBuffer != null) {
            for (Map.Entry<String, IconRecord> entry : mBuffer.entrySet()) {
                IconRecord rec = entry.getValue();
                if (rec.downloaded == 1) {
                    for (String s: ids) {
                        if (rec.id.equals(s)) {
                            icons.add(createDbIcon(rec));
                            break;
                        }
                    }
                }
            }
        }
        return icons;
    }

    /**
     * Reuses the paged walker with page 1 and size 1, so when several records match, the one
     * returned depends on map order.
     */
    private DbIcon getIcon(final JournalFilter filter) {

        List<DbIcon> icons = getIcons(filter, 1, 1);
        return icons.size() > 0 ? icons.get(0) : null;
    }

    @Override
    public void setLastUsed(final long id, final long lastUsed) {

        if (mBuffer != null) {
            for (Map.Entry<String, IconRecord> entry : mBuffer.entrySet()) {
                IconRecord r = entry.getValue();
                if (r.internal_id == id) {
                    r.lastUsed = lastUsed;
                    saveJournal();
                    break;
                }
            }
        }
    }

    @Override
    public void deleteIconByIconId(final String idIcon) {

        // Removes the record from memory and file. The id counter is not lowered, so the internal
        // id is not reused while the process runs.
        if (mBuffer != null && mBuffer.containsKey(idIcon)) {
            mBuffer.remove(idIcon);
            saveJournal();
        }
    }

    /**
     * Copies every record field into a new DbIcon, so edits to it reach the store only through a
     * save method. Keywords are not filled here.
     */
    private DbIcon createDbIcon(final IconRecord record) {

        DbIcon icon = new DbIcon();
        icon.setId(record.internal_id);
        icon.setIconId(record.id);
        icon.setArtist(record.artist);
        icon.setType(record.type);
        icon.setIconPath(record.iconPath);
        icon.setSoundPath(record.soundPath);
        icon.setDownloaded(record.downloaded > 0);
        icon.setPrivate(record.iconPrivate > 0);
        icon.setFlag(record.flag);
        icon.setLastUsed(record.lastUsed);
        return icon;
    }

    @Override
    public DbIcon getIconsById(final String iconId) {

        // Direct map lookup by string icon id; returns null for an unknown id.
        return mBuffer != null && mBuffer.containsKey(iconId) ? createDbIcon(mBuffer.get(iconId)) : null;
    }

}
