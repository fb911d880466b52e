/*
 * Serves paged and single icon lookups from IconsDAO, mapping each DomainIcon into a LocalizedIcon
 * in the language LanguageManager reports at call time. Basic, sound, id and server-id lookups,
 * and preloadBasicIcons, first seed the DAO with the bundled basic icons when the loader says they
 * are not loaded; trending, recent, own and public listings read the DAO directly.
 */
package com.valravex.app.icons.domain.persistence;

import com.valravex.app.icons.domain.model.DomainIcon;
import com.valravex.app.icons.domain.model.LocalizedIcon;

import java.util.List;

import javax.inject.Inject;

/**
 * Repositorio de iconos.
 */
public class IconsRepositoryImp implements IconsRepository {

    private BasicIconsLocalLoader loader;
    private IconsDAO iconsDAO;
    private DomainToLocalizedIconsMapper mapper;
    private LanguageManager languageManager;

    @Inject public IconsRepositoryImp(BasicIconsLocalLoader loader, IconsDAO iconsDAO,
        LanguageManager languageManager) {
        this.loader = loader;
        this.iconsDAO = iconsDAO;
        // The mapper is built here rather than injected, so each repository has its own.
        this.mapper = new DomainToLocalizedIconsMapper();
        this.languageManager = languageManager;
    }

    @Override public List<LocalizedIcon> getBasicIcons(int page, int pageSize) {
        // Seeding before the query means even the first call on an empty store can return the
        // bundled icons.
        checkBasicIconsLoaded();
        List<DomainIcon> icons = iconsDAO.getBasicIcons(page, pageSize);
        return mapIcons(icons);
    }

    @Override public List<LocalizedIcon> getSoundIcons(int page, int pageSize) {
        checkBasicIconsLoaded();
        List<DomainIcon> icons = iconsDAO.getSoundIcons(page, pageSize);
        return mapIcons(icons);
    }

    @Override public List<LocalizedIcon> getTrendingIcons(int page, int pageSize) {
        List<DomainIcon> icons = iconsDAO.getTrendingIcons(page, pageSize);
        return mapIcons(icons);
    }

    @Override public List<LocalizedIcon> getRecentIcons(int page, int pageSize) {
        List<DomainIcon> icons = iconsDAO.getRecentIcons(page, pageSize);
        return mapIcons(icons);
    }

    @Override public List<LocalizedIcon> getMyIcons(int page, int pageSize) {
        List<DomainIcon> icons = iconsDAO.getMyIcons(page, pageSize);
        return mapIcons(icons);
    }

    @Override public List<LocalizedIcon> getPublicIcons(int page, int pageSize) {
        List<DomainIcon> icons = iconsDAO.getPublicIcons(page, pageSize);
        return mapIcons(icons);
    }

    /**
     * Loads and saves only while isLoaded is false; the loader alone decides when later calls skip
     * this step.
     */
    private void checkBasicIconsLoaded() {
        if(!loader.isLoaded()) {
            List<DomainIcon> icons = loader.loadBasicIcons();
            iconsDAO.saveIcons(icons);
        }
    }

    private List<LocalizedIcon> mapIcons(List<DomainIcon> icons) {
        // The language is read on every call, so a language change applies to the next query.
        return mapper.mapDomainToLocalized(icons, languageManager.getCurrentLanguage());
    }

    @Override public LocalizedIcon findIconById(long id) {
        checkBasicIconsLoaded();
        DomainIcon icon = iconsDAO.findIconById(id);
        // A missing id gives null without calling the mapper.
        return icon == null ? null : mapper.mapDomainToLocalized(icon, languageManager.getCurrentLanguage());
    }

    /**
     * Like findIconById, a missing server id yields null here instead of being passed to the
     * mapper.
     */
    @Override public LocalizedIcon findIconByServerId(String iconId) {
        checkBasicIconsLoaded();
        DomainIcon icon = iconsDAO.findIconByServerId(iconId);
        return icon == null ? null : mapper.mapDomainToLocalized(icon, languageManager.getCurrentLanguage());
    }

    @Override
    public void preloadBasicIcons() {
        // Lets callers do the seeding ahead of the first query.
        checkBasicIconsLoaded();
    }


}
