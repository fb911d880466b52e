/*
 * Reads icons from the local database and writes them back. Each read takes DbIcon rows from
 * IconsDataSource, fills each row's keywords from KeywordsDataSource, and converts the rows with
 * DomainToDbIconsMapper. saveIcons does its mapping and both writes on a new thread, counting
 * unfinished saves for isSavingIcons.
 */
package com.valravex.app.icons.domain.persistence;

import com.valravex.app.icons.domain.model.DomainIcon;
import com.valravex.app.icons.framework.model.DbIcon;
import com.valravex.app.icons.framework.model.Language;
import com.valravex.app.icons.framework.persistence.IconsDataSource;
import com.valravex.app.icons.framework.persistence.KeywordsDataSource;

import java.util.List;
import java.util.Map;

import javax.inject.Inject;

/**
 * This class defines the DAO implementation for Icon retrieval and persistence.
 */
public class IconsDAOImpl implements IconsDAO {
    /**
     * Saves started but not yet finished, read and changed only while holding this object's
     * monitor.
     */
    private int mSavingIcons = 0;
    private IconsDataSource iconsDs;
    private KeywordsDataSource keywordsDs;
    private DomainToDbIconsMapper mapper;

    @Inject
    public IconsDAOImpl(IconsDataSource iconsDs, KeywordsDataSource keywordsDs) {
        this.iconsDs = iconsDs;
        this.keywordsDs = keywordsDs;

        mapper = new DomainToDbIconsMapper();
    }

    @Override
    public void saveIcons(final List<DomainIcon> icons) {
        synchronized (this) {
            // Counted before the thread starts, so isSavingIcons is already true when saveIcons
            // returns.
            mSavingIcons++;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The list is read on the worker thread, so the caller should leave it
                    // unchanged until the save ends.
                    List<DbIcon> mappedIcons = mapper.mapDomainToDb(icons);

                    // Icon rows are written before their keywords, so a read running in between
                    // can find an icon with no keywords yet.
                    iconsDs.save(mappedIcons);
                    keywordsDs.saveListKeywords(mappedIcons);
                } finally {
                    // Locks the outer instance, the same monitor isSavingIcons uses; decrementing
                    // in finally keeps the count right even when mapping or saving throws.
                    synchronized (IconsDAOImpl.this) {
                        mSavingIcons--;
                    }
                }
            }
        }).start();
    }

    public boolean isSavingIcons() {
        synchronized (this) {
            boolean res = mSavingIcons > 0;
            if (mSavingIcons < 0) {
                mSavingIcons = 0;
            }
            return res;
        }
    }

    @Override
    public List<DomainIcon> getBasicIcons(int page, int pageSize) {
        // Codes passed to the data source are 0 basic, 1 sound and 2 trending; public icons use 3
        // through a separate query.
        return getIconsByType(page, pageSize, 0);
    }

    @Override
    public List<DomainIcon> getBasicAndSoundsIconsByKey(String key, LanguageManager languageManager) {
        // Passes both the basic and the sound code, so a key search covers both kinds.
        return getIconsByTypeAndKey(0, 1,
                key, languageManager);
    }

    @Override
    public List<DomainIcon> getSoundIcons(int page, int pageSize) {
        return getIconsByType(page, pageSize, 1);
    }

    @Override
    public List<DomainIcon> getTrendingIcons(int page, int pageSize) {
        return getIconsByType(page, pageSize, 2);
    }

    @Override
    public List<DomainIcon> getRecentIcons(int page, int pageSize) {
        List<DbIcon> icons = iconsDs.getRecentIconsByDateDesc(page, pageSize);

        assignKeywordsToIcons(icons);

        return mapper.mapDbToDomain(icons);
    }

    @Override
    public List<DomainIcon> getMyIcons(int page, int pageSize) {
        List<DbIcon> icons = iconsDs.getDownloadedIcons(page, pageSize);

        assignKeywordsToIcons(icons);

        return mapper.mapDbToDomain(icons);
    }

    @Override
    public List<DomainIcon> getMyIconsByKey(String key) {
        List<DbIcon> icons = iconsDs.getDownloadedIconsByKey(key);

        assignKeywordsToIcons(icons);

        return mapper.mapDbToDomain(icons);
    }

    @Override
    public List<DomainIcon> getPublicIcons(int page, int pageSize) {
        List<DbIcon> icons = iconsDs.getPublicIcons(page, pageSize, 3);

        assignKeywordsToIcons(icons);

        return mapper.mapDbToDomain(icons);
    }

    private List<DomainIcon> getIconsByType(int page, int pageSize, int iconType) {
        List<DbIcon> icons = iconsDs.getIcons(page, pageSize, iconType);

        assignKeywordsToIcons(icons);

        return mapper.mapDbToDomain(icons);
    }

    private List<DomainIcon> getIconsByTypeAndKey(int iconTypeBasic, int iconTypeSound,
                                                  String key, LanguageManager languageManager) {
        List<DbIcon> icons = iconsDs.getIconsByKey(iconTypeBasic, iconTypeSound,
                key, languageManager);

        assignKeywordsToIcons(icons);

        return mapper.mapDbToDomain(icons);
    }

    /**
     * Costs at least one keyword query per icon, and up to eleven for an icon whose keywords stay
     * empty.
     */
    private void assignKeywordsToIcons(List<DbIcon> icons) {
        for (DbIcon dbIcon : icons) {
            assignKeywordToIcon(dbIcon);
        }
    }

    private void assignKeywordToIcon(DbIcon dbIcon) {
        Map<Language, String> kw = keywordsDs.getKeywordsForIcon(dbIcon);

        // Keywords may not be stored yet; retry a limited number of times
        int retry = 10;
        // Retries immediately, with no pause. size() is checked first, so the counter stops being
        // used once keywords are found. If every query comes back empty, the first call plus ten
        // retries run and the empty map is kept; kw must never be null.
        while (kw.size() == 0 && retry-- > 0) {
            kw = keywordsDs.getKeywordsForIcon(dbIcon);
        }

        // The map becomes the row's keywords even if it is still empty, and the mapper later
        // copies it.
        dbIcon.setKeywords(kw);
    }

    @Override
    public DomainIcon findIconById(long id) {
        // Like findIconByServerId, a missing row returns null and keywords are looked up.
        DbIcon icon = iconsDs.findIconById(id);

        if (icon == null) {
            return null;
        }

        assignKeywordToIcon(icon);

        return mapper.mapDbToDomain(icon);
    }

    @Override
    public DomainIcon findIconByServerId(String iconId) {
        DbIcon icon = iconsDs.findIconByServerId(iconId);

        if (icon == null) {
            return null;
        }

        assignKeywordToIcon(icon);
        
        return mapper.mapDbToDomain(icon);
    }
}
