package com.valravex.app.icons.domain.persistence;

import com.valravex.app.icons.domain.model.LocalizedIcon;

import java.util.List;

/**
 * This class represents an interface for a layer which is to be responsible for data operations.
 */
public interface IconsRepository {

    /**
     * Preload all basic icons.
     */
    public void preloadBasicIcons();

    /**
     * Retrieve a subset of basic icons.
     * The subset is defined by indexing thru pages.
     * The page size can be modified so we can get a subset from the list starting from a certain index.
     *
     * @param page:     page index
     * @param pageSize: page size
     * @return The requested subset of basic Icons
     */
    public List<LocalizedIcon> getBasicIcons(int page, int pageSize);

    /**
     * Retrieve a subset of trending icons.
     * The subset is defined by indexing thru pages.
     * The page size can be modified so we can get a subset from the total list starting from a certain index.
     *
     * @param page:     page index
     * @param pageSize: page size
     * @return The requested subset of trending Icons
     */
    public List<LocalizedIcon> getTrendingIcons(int page, int pageSize);

    /**
     * Retrieve a subset of recent icons.
     * The subset is defined by indexing thru pages.
     * The page size can be modified so we can get a subset from the total list starting from a certain index.
     *
     * @param page:     page index
     * @param pageSize: page size
     * @return The requested subset of recent Icons
     */
    public List<LocalizedIcon> getRecentIcons(int page, int pageSize);

    /**
     * Retrieve a subset of sound icons.
     * The subset is defined by indexing thru pages.
     * The page size can be modified so we can get a subset from the total list starting from a certain index.
     *
     * @param page:     page index
     * @param pageSize: page size
     * @return The requested subset of sound Icons
     */
    public List<LocalizedIcon> getSoundIcons(int page, int pageSize);

    /**
     * Retrieve a subset of user downloaded icons.
     * The subset is defined by indexing thru pages.
     * The pageSize can be modified so we can get a subset from the total list starting from a certain index.
     *
     * @param page:     page index
     * @param pageSize: page size
     * @return The requested subset of downloaded Icons
     */
    public List<LocalizedIcon> getMyIcons(int page, int pageSize);

    /**
     * Retrieve a subset of public icons.
     * The subset is defined by indexing thru pages.
     * The pageSize can be modified so we can get a subset from the total list starting from a certain index.
     *
     * @param page:     page index
     * @param pageSize: page size
     * @return The requested subset of public Icons
     */
    public List<LocalizedIcon> getPublicIcons(int page, int pageSize);

    /**
     * Retrieve an icon instance by its id.
     *
     * @param id: the id of the requested icon
     * @return The icon which is matching with the id
     */
    public LocalizedIcon findIconById(long id);

    /**
     * Retrieve an icon by its server id.
     *
     * @param iconId: the id of the requested icon
     * @return The icon which is matching with the id
     */
    public LocalizedIcon findIconByServerId(String iconId);
}
