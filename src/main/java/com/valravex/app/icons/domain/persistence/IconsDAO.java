package com.valravex.app.icons.domain.persistence;

import com.valravex.app.icons.domain.model.DomainIcon;

import java.util.List;

/**
 * This class defines the DAO used for Icon retrieval and persistence.
 */
public interface IconsDAO {

    /**
     * It retrieves a List of Domain Icons starting from a determined index and limiting the size of the List
     *
     * @param page      : page index
     * @param pageSize  : the size of the page
     * @return A list of DomainIcon from the local database
     */
    public List<DomainIcon> getBasicIcons(int page, int pageSize);

    /**
     * It retrieves a List of Domain Icons and Sound Icons which are filtered by a key into their keywords.
     *
     * @param key               : filter key
     * @param languageManager   : languageManager instance for identifying the filters which should be applied over the keywords.
     * @return A list of DomainIcon filtered by a key
     */
    public List<DomainIcon> getBasicAndSoundsIconsByKey(String key, LanguageManager languageManager);

    /**
     * It retrieves a List of Basic Sound Icons stored in the local database.
     * The amount of DomainIcons is limited according to the size for the list.
     *
     * @param page      : page index
     * @param pageSize  : the size of the page
     * @return A list of sound DomainIcons from the local database
     */
    public List<DomainIcon> getSoundIcons(int page, int pageSize);

    /**
     * It retrieves a List of Trending Icons stored in the local database.
     * The amount of DomainIcons is limited according to the size for the list.
     *
     * @param page     : page index
     * @param pageSize : the size of the page
     * @return A list of trending DomainIcons from the local database
     */
    public List<DomainIcon> getTrendingIcons(int page, int pageSize);

    /**
     * It returns the set of recent icons from the local database.
     *
     * @param page     : page index
     * @param pageSize : the size of the page
     * @return The recent icons
     */
    public List<DomainIcon> getRecentIcons(int page, int pageSize);

    /**
     * It returns the set of the downloaded icons of the user.
     *
     * @param page     : page index
     * @param pageSize : the size of the page
     * @return The downloaded icons from the user.
     */
    public List<DomainIcon> getMyIcons(int page, int pageSize);

    /**
     * It returns the set of downloaded icons filtered by a key.
     *
     * @param key : filter key
     * @return The set of the downloaded icons filtered by the key
     */
    List<DomainIcon> getMyIconsByKey(String key);

    /**
     * It returns the set of the public icons.
     *
     * @param page     : page index
     * @param pageSize : the size of the page
     * @return The public icons
     */
    public List<DomainIcon> getPublicIcons(int page, int pageSize);

    /**
     * It receives a List of DomainIcon which will be persisted into the local database.
     *
     * @param domainIcons the icons which will be persisted
     */
    public void saveIcons(List<DomainIcon> domainIcons);

    /**
     * It looks for an icon of the local database using the id of that row as search criteria.
     *
     * @param id        : the id of the row stored into the database.
     * @return  The DomainIcon object for the requested id
     */
    DomainIcon findIconById(long id);

    /**
     * It looks for an icon of the local database using the id of the server as search criteria.
     *
     * @param serverId  : the id of the icon stored on the server.
     * @return  The DomainIcon object if the requested id was found. Returns null otherwise
     */
    DomainIcon findIconByServerId(String serverId);
}
