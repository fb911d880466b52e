/*
 * Holds the string vocabulary a client needs to talk to the REST server. It covers relative
 * endpoint paths (the API_ constants), JSON and query-parameter keys for requests and replies, a
 * date pattern, and the ErrorCode names. The paths have no leading slash and BASE_URL ends in one,
 * so plain concatenation gives a full URL: BASE_URL + API_LOGIN_POST ends in api/user/login.
 * Constants are grouped by feature. Many keys reuse the same literal in other groups, so editing
 * one constant leaves its twins unchanged.
 */
package com.valravex.app.server.api;

/**
 * Every member is static, so the class acts only as a namespace. Each static final String set from
 * a literal is a compile-time constant that javac copies into the classes using it, so a changed
 * literal takes effect only after those classes are recompiled. BASE_URL and BACKUP_BASE_URL are
 * assigned in static blocks, so callers read them at run time instead.
 */
public class ApiConstants {

    /**
     * The pattern uses SimpleDateFormat or DateTimeFormatter letters: four-digit year, two-digit
     * month and two-digit day, separated by slashes. The month must stay uppercase MM, because
     * lowercase mm means minutes.
     */
    public static final String SERVER_DATE_FORMAT = "yyyy/MM/dd";

    /**
     * This is the same literal as REGISTRATION_TOKEN. It is not the login reply key
     * LOGIN_SESSION_TOKEN, whose literal is session_token.
     */
    public static final String COMMON_SESSION_TOKEN = "token";

    /**
     * The constants carry no fields or methods, so each one is identified only by name() and
     * ordinal(). valueOf throws IllegalArgumentException for any string that does not match a name
     * exactly, case included. Reordering the list changes every later ordinal().
     */
    public enum ErrorCode {
        INCORRECT_DISPLAY_NAME,
        INVALID_USERNAME,
        INCORRECT_JSON,
        UNABLE_TO_PARSE_JSON,
        INTERNAL_ERROR,
        FILENAME_NOT_SET,
        ID_NOT_SET,
        INCORRECT_TYPE,
        TYPE_NOT_SET,
        INCORRECT_NUMBER,
        NUMBER_NOT_SET,
        PHRASE_NOT_LINKED_TO_USET,
        ICON_ACCESS_DENIED,
        UNABLE_TO_PARSE_PHRASE_JSON,
        PHRASE_NOT_SET,
        PHRASE_NOT_FOUND,
        IDPHRASE_NOT_SET,
        NO_PHRASES,
        FILE_NOT_IN_S3,
        MEDIA_NOT_FOUND,
        IDMEDIA_NOT_SET,
        UPLOAD_FAILED,
        USER_NOT_IN_GROUP,
        INVALID_FILE_EXTENSION,
        FILESIZE_EXCEEDS_LIMIT,
        ERROR_GETTING_FILESIZE,
        UPLOAD_FILE_NOT_SET,
        IDGROUP_NOT_SET,
        FOR_GROUP_NOT_SET,
        NAME_NOT_SET,
        GROUP_ID_NOT_SET,
        TITLE_NOT_SET,
        GROUP_HAS_NO_IMAGES,
        GROUP_NOT_FOUND,
        NO_YOUROCK_TO_DELETE,
        NOT_ALLOWED,
        STATUS_NOT_FOUND,
        INCORRECT_EMAIL_FORMAT,
        PASSWORD_NOT_SET,
        EMAIL_NOT_SET,
        DISPLAY_NAME_NOT_SET,
        GENDER_NOT_SET,
        DATE_OF_BIRTH_NOT_SET,
        INCORRECT_GENDER,
        CODE_NOT_SET,
        PREFIX_NOT_SET,
        PHONE_NOT_SET,
        OS_NAME_NOT_SET,
        OS_VERSION_NOT_SET,
        BRAND_NOT_SET,
        MODEL_NOT_SET,
        GPS_NOT_SET,
        GPS_TRACKED_BUT_NO_COORDENATES,
        PREFIX_NOT_FOUND,
        PHONE_NUMBER_TAKEN,
        PREUSER_REGISTERED_PHONE,
        INCORRECT_COUNTRY_PREFIX,
        ERROR_UNEXPECTED,
        INVALID_USERNAME_PASSWORD,
        TOKEN_NOT_SET,
        TOKEN_NOT_FOUND,
        TOKEN_EXPIRED,
        MAX_SMS_REACHED,
        INCORRECT_CODE,
        USERNAME_TAKEN,
        USERNAME_NOT_SET,
        EMAIL_TAKEN,
        USER_NOT_LOGGED_IN,
        NEED_RELOG,
        CONTACTS_NOT_SET,
        UNABLE_TO_PARSE_NUMBERS_JSON,
        KEYWORD_NOT_FOUND,
        USER_DOESNT_EXIST,
        KEYWORD_NOT_SET,
        LANGUAGE_NOT_SET,
        PUBLIC_NOT_SET,
        IMAGE_NOT_SET,
        ICON_ID_NOT_SET,
        ICON_NOT_FOUND,
        YOUROCK_ALREADY_GIVEN,
        ACCESS_DENIED,
        INAPPROPRIATE_ALREADY_GIVEN,
        USER_IS_OWNER,
        LOGGED_USER_IS_NOT_OWNER,
        USER_NOT_FOUND,
        IDUSER_NOT_SET,
        IDICON_NOT_SET,
        AVATAR_NOT_SET,
        ICON_NOT_FOUND_FOR_USER,
        INVALID_KEYWORD,
        USERS_NOT_SET,
        INVALID_TITLE,
        MAX_NUM_ICONS_REACHED,
        INVALID_PASSWORD,
        INVALID_DISPLAY_NAME,
        USER_IP_NOT_SET,
        ENC_TOKEN_NOT_SET,
        IMAGE_UPLOAD_ERROR,
        TEMP_BLOCKED_IP,
        INCORRECT_DATE_OF_BIRTH,
        INVALID_IMAGE
    }

    private static final int SERVER = 0;

    /**
     * Resolved once, while ApiConstants initializes, from the app.api.url system property, with
     * the literal as the fallback when the property is unset. The property must be set before any
     * code first touches this class, because later changes to it are never seen.
     */
    public static final String BASE_URL;
    static {
    BASE_URL = System.getProperty("app.api.url", "https://api.chatservice.example/api/");

    }
    public static final String BACKUP_BASE_URL;
    static {
      // Holds only a host name, with no scheme or path segment, and unlike BASE_URL no system
      // property can override it.
      BACKUP_BASE_URL = "apir.chatservice.example";

    }

    /** LOGIN **/
    // LOGIN - POST
    public static final String API_LOGIN_POST = "user/login";
    /**
     * The device, locale and location keys of the login request use the same literals as the
     * REGISTRATION_START_ keys, so both calls send identical names for those fields.
     */
    public static final String LOGIN_USERNAME = "username";
    public static final String LOGIN_PASSWORD = "password";
    public static final String LOGIN_APP_VERSION = "app_version";
    public static final String LOGIN_OS_VERSION = "os_version";
    public static final String LOGIN_OS_NAME = "os_name";
    public static final String LOGIN_BRAND = "brand";
    public static final String LOGIN_MODEL = "model";
    public static final String LOGIN_NOTIF_TOKEN = "notif_token";
    public static final String LOGIN_LANGUAGE = "language";
    public static final String LOGIN_LATITUDE = "latitude";
    public static final String LOGIN_LONGITUDE = "longitude";
    /**
     * phone and phone_number are separate keys, and the country prefix travels in its own prefix
     * key.
     */
    public static final String LOGIN_PHONE = "phone";
    public static final String LOGIN_PREFIX = "prefix";
    public static final String LOGIN_PHONE_NUMBER = "phone_number";

    public static final String API_STATISTICS = "statistics";
    public static final String STATISTICS_STATS = "stats";

    // PERMANENT LOGIN - POST
    public static final String API_PERMANENT_LOGIN_POST = "user/permanent/login";
    /**
     * The permanent-login call sends perm_password in place of the password key used by the
     * ordinary login.
     */
    public static final String LOGIN_PERMANENT_PASSWORD = "perm_password";

    // RESPONSE
    public static final String LOGIN_AUTH_INFO = "auth_info";
    /**
     * These reply keys differ from the request keys: the session comes back under session_token,
     * not token, and the id comes back under user_id, not idUser.
     */
    public static final String LOGIN_SESSION_TOKEN = "session_token";
    public static final String LOGIN_USER_ID = "user_id";

    /** Registration **/
    public static final String REGISTRATION_STATUS_ID = "id";
    /**
     * The id, version and token keys read for the registration status reuse the generic literals
     * id and token found in other groups.
     */
    public static final String REGISTRATION_VERSION = "version";
    public static final String REGISTRATION_TOKEN = "token";

    public static final String API_REGISTRATION_STATUS_GET = "user/registration";

    /**
     * The gamma variants mirror the standard start and data steps under user/registration/gamma
     * and have their own login path, user/gamma/login.
     */
    public static final String API_REGISTRATION_GAMMA_STATUS_GET = "user/registration/gamma";
    public static final String API_REGISTRATION_GAMMA_START = "user/registration/gamma/step/start";
    public static final String API_REGISTRATION_GAMMA_DATA = "user/registration/gamma/step/data";
    public static final String API_REGISTRATION_GAMMA_LOGIN = "user/gamma/login";

    /** RESPONSE **/
    public static final String RESPONSE_DATA = "data";
    /**
     * These are the envelope keys of a reply. The literals code and data are shared with
     * CHAT_LAST_SEEN_CODE and CHAT_MEDIA_ID.
     */
    public static final String RESPONSE_SUCCESS = "success";
    public static final String RESPONSE_CODE = "code";
    public static final String RESPONSE_MESSAGE = "message";

    /** COMMON **/
    public static final String USER_PROFILE_HEIGHT = "height";
    public static final String USER_PROFILE_WIDTH = "width";
    /**
     * The profile user id key idUser is the same literal as CHAT_ID_USER.
     */
    public static final String USER_PROFILE_ID = "idUser";
    public static final String API_USER_PROFILE_AVATAR_GET = "profile/avatar/user";
    /**
     * The size is kept as a String, not an int, so it can go straight into a string-valued
     * parameter such as height or width without conversion.
     */
    public static final String USER_PROFILE_SIZE_300 = "300";

    // Start Registration - POST
    public static final String API_REGISTRATION_START_POST = "user/registration/step/start";

    /** REQUEST **/
    public static final String REGISTRATION_START_EMAIL = "email";
    /**
     * JSON keys are case-sensitive, so IMEI, MAC and SIM_id must keep their mixed case exactly as
     * written.
     */
    public static final String REGISTRATION_START_IMEI = "IMEI";
    public static final String REGISTRATION_START_MAC = "MAC";
    public static final String REGISTRATION_START_PHONE = "phone_number";
    public static final String REGISTRATION_START_PREFIX = "prefix";
    public static final String REGISTRATION_START_LANGUAGE = "language";
    public static final String REGISTRATION_START_OS_NAME = "os_name";
    public static final String REGISTRATION_START_OS_VERSION = "os_version";
    public static final String REGISTRATION_START_MODEL = "model";
    public static final String REGISTRATION_START_BRAND = "brand";
    public static final String REGISTRATION_START_LATITUDE = "latitude";
    public static final String REGISTRATION_START_LONGITUDE = "longitude";
    public static final String REGISTRATION_START_NOTIF_TOKEN = "notif_token";
    public static final String REGISTRATION_START_DEVICE_ID = "device_id";
    public static final String REGISTRATION_START_SIM_ID = "SIM_id";
    public static final String REGISTRATION_START_CARRIER = "carrier";
    public static final String REGISTRATION_START_GPS_TRACKED = "gps_tracked";

    // User registration SMS step
    public static final String API_REGISTRATION_SMS_PUT = "user/registration/step/sms";

    /** REQUEST **/
    public static final String REGISTRATION_CONFIRM_CODE = "code";

    // User registration confirm step
    public static final String API_REGISTRATION_CONFIRM_PUT = "user/registration/step/confirm";


    // User registration email step
    public static final String API_REGISTRATION_EMAIL_PUT = "user/registration/step/email";


    /**
     * Same email literal as REGISTRATION_START_EMAIL, placed with the email step path above.
     */
    public static final String REGISTRATION_FINISH_EMAIL = "email";

    // User registration data step
    public static final String API_REGISTRATION_DATA_PUT = "user/registration/step/data";
    public static final String REGISTRATION_DATA_DISPLAY_NAME = "display_name";
    public static final String REGISTRATION_DATA_GENDER = "gender";
    public static final String REGISTRATION_DATA_BIRTHDAY = "date_of_birth";

    // User registration finish step

    public static final String API_REGISTRATION_FINISH_PUT = "user/registration/step/finish";
    /**
     * The finish step reuses the username and password literals of the login request.
     */
    public static final String REGISTRATION_FINISH_USER = "username";
    public static final String REGISTRATION_FINISH_PASS = "password";



    // POST_LOGIN - PUT
    public static final String API_POST_LOGIN_PUT = "user/post_login";
    /**
     * The pushes_, sound and yourocks_group keys share the POST_LOGIN_SETTINGS_ prefix with the
     * settings key, and the sync_ flags below are named separately.
     */
    public static final String POST_LOGIN_SETTINGS = "settings";
    public static final String POST_LOGIN_SETTINGS_PUSHES_FRIENDS = "pushes_friends";
    public static final String POST_LOGIN_SETTINGS_PUSHES_TRENDING = "pushes_trending";
    public static final String POST_LOGIN_SETTINGS_PUSHES_YOUROCKS = "pushes_yourocks";
    public static final String POST_LOGIN_SETTINGS_CHAT_SOUND = "chat_sound";
    public static final String POST_LOGIN_SETTINGS_SOCIAL_SOUND = "social_sound";
    public static final String POST_LOGIN_SETTINGS_YOUROCKS_GROUP = "yourocks_group";


    public static final String POST_LOGIN_CONTACTS = "sync_contacts";
    public static final String POST_LOGIN_GROUPS = "sync_groups";
    public static final String POST_LOGIN_BLOCKED = "sync_blocked";

    /****************/
    /** USER PROFILE**/
    /****************/

    // USER PROFILE MY ICONS SECTION - GET

    public static final String API_USER_PROFILE_MY_ICONS_SECTION_GET = "profile/my_icons";
    /**
     * These reply keys repeat literals from the icon group: yourocks matches ICON_YOUROCKS and
     * times_trending matches ICON_TIMES_TRENDING.
     */
    public static final String GALLERY_DOWNLOADED_ICONS = "downloaded_icons";
    public static final String GALLERY_YOUROCKS = "yourocks";
    public static final String GALLERY_TIMES_TRENDING = "times_trending";

    // PROFILE GET INFO

    public static final String API_USER_PROFILE_INFO_GET = "profile";

    // PROFILE GET ANOTHER USER INFO

    public static final String API_USER_PROFILE_ANOTHER_USER_PROFILE_INFO_GET = "profile/user";
    public static final String GALLERY_USERNAME = "username";

    public static final String API_USER_PROFILE_USER_YOUROCKS_ICON_GET = "profile/yourocks";

    public static final String API_USER_PROFILE_USER_TRENDING_ICON_GET = "profile/trending";

    // USER PROFILE ICONS YOU HAVE GIVEN YOUROCKS TO - GET
    public static final String API_USER_PROFILE_USERS_ICON_YOUROCKS_GET = "profile/yourocks_icon";
    /**
     * The icon id parameter here is idIcon, the same literal as ICON_IDICON. It is not icon_id or
     * id.
     */
    public static final String GALLERY_ICONID = "idIcon";


    // USER PROFILE CHANGE STATUS

    public static final String API_USER_PROFILE_CHANGE_STATUS_POST = "profile/status";

    /** REQUEST **/
    public static final String USER_PROFILE_STATUS = "status";

    // USER PROFILE CHANGE DISPLAY NAME - PUT

    public static final String API_USER_PROFILE_CHANGE_DISPLAY_NAME_PUT = "profile/display_name";
    /**
     * The display-name change sends display_name, the same literal as
     * REGISTRATION_DATA_DISPLAY_NAME and GALLERY_DISPLAY_NAME.
     */
    public static final String CONTACTS_DISPLAY_NAME = "display_name";

    public static final String API_USER_PROFILE_CHANGE_AVATAR_POST = "profile/avatar";
    public static final String USER_PROFILE_AVATAR = "user_avatar";


    /*******************/
    /** Contacts **/
    /*******************/

    public static final String API_CONTACTS_BLOCK = "contacts/block";
    public static final String API_CONTACTS_USERS_INFO = "contacts/users_info";
    public static final String API_CONTACTS_UNBLOCK = "contacts/unblock";
    public static final String API_CONTACTS_SYNC_PUT = "contacts/sync";
    public static final String CONTACTS_SYNC_CONTACTS = "contacts";
    /**
     * A synced contact carries both original_phone and modified_phone as separate keys.
     */
    public static final String CONTACTS_ORIGINAL_PHONE = "original_phone";
    public static final String CONTACTS_MODIFIED_PHONE = "modified_phone";
    public static final String CONTACTS_PHONE = "phone";
    public static final String CONTACTS_PHONE_NUMBER = "phone_number";

    public static final String CONTACTS_USERS = "users";
    public static final String CONTACTS_ID = "id";
    public static final String CONTACTS_FULL_NAME = "full_name";
    public static final String CONTACTS_STATUS = "status";
    public static final String CONTACTS_STATUS_KEYWORD = "status_keyword";
    public static final String CONTACTS_BLOCKED = "blocked";
    public static final String CONTACTS_MUTED = "muted";
    public static final String CONTACTS_WITHOUT_CUZZ = "without";
    public static final String CONTACTS_WITH_CUZZ = "with";


    // GET_PHRASES - GET
    public static final String API_GET_PHRASES = "set_phrases";

    // SET PHRASES - POST
    public static final String API_SET_PHRASES_POST ="set_phrases";
    /**
     * The phrase list and the phrase set call share the path set_phrases, and only the request
     * method named in the comments above tells them apart. Deletion uses its own path,
     * set_phrases/delete, together with idPhrase.
     */
    public static final String SET_PHRASE = "phrase";


    // DELETE PHRASES - PUT

    public static final String API_DELETE_PHRASES_PUT ="set_phrases/delete";
    public static final String ID_PHRASE = "idPhrase";

    /**************/
    /** ICONS **/
    /*************/

    // CREATE NEW ICON FAST - POST

    public static final String API_ICON_CREATE_NEW_ICON_FAST_POST = "icon/gamma/create";


    // CREATE NEW ICON - POST

    public static final String API_ICON_CREATE_NEW_ICON_POST = "icon/create";
    /**
     * Icon ids appear under four different keys, which must not be swapped: icon_ids for a list,
     * idIcon as a request parameter, and id and icon_id in icon replies.
     */
    public static final String ICONS_ID = "icon_ids";
    // REMOVE DOWNLOADED ICON - PUT
    public static final String API_ICON_REMOVE_DOWNLOADED_ICON_PUT = "icon/delete_download";
    public static final String ICON_IDICON = "idIcon";

    // REMOVE YOUROCK ICON - PUT
    public static final String API_ICON_REMOVE_YOUROCK_ICON_PUT = "icon/delete_yourock";

    // GIVE YOUROCK ICON - PUT
    public static final String API_ICON_GIVE_YOUROCK_ICON_PUT = "icon/yourock";

    // MARK ICON AS INAPPROPRIATE - PUT
    public static final String API_ICON_MARK_ICON_INAPPROPRIATE_PUT = "icon/inappropriate";


    // MAKE ICON PRIVATE - PUT
    public static final String API_ICON_MAKE_ICON_PRIVATE_PUT = "icon/private";

    // MAKE ICON PUBLIC - PUT
    public static final String API_ICON_MAKE_ICON_PUBLIC_PUT = "icon/public";

    /**
     * This key carries the public flag for the icon public and private calls.
     */
    public static final String ICON_PUBLIC = "public";

    // DELETE ICON - PUT
    public static final String API_ICON_DELETE_ICON_PUT = "icon/delete";


    // SAVE ICON TO USER - PUT

    public static final String API_ICON_SAVE_ICON_PUT = "icon/download";

    // GET ICON

    public static final String API_ICONS_GET_ICON_GET = "icon";

    public static final String ICON_ICONS = "icons";
    public static final String ICON_URL = "url";
    public static final String ICON_ID = "id";

    public static final String ICON_ICON_ID = "icon_id";

    public static final String ICON_IS_TRENDING = "is_trending";

    /**
     * The literal used_kword is abbreviated and must be matched exactly as spelled.
     */
    public static final String ICON_USED_KEYWORD = "used_kword";
    public static final String ICON_KEYWORD = "keyword";

    public static final String ICON_TIMES_TRENDING = "times_trending";
    public static final String ICON_ACTIVE = "active";
    public static final String ICON_YOUROCKS = "yourocks";

    // DOWNLOAD ICONS IMAGES - GET

    public static final String API_ICONS_DOWNLOAD_ICON_IMAGES_GET = "icon/images";

    // DOWNLOAD ICON IMAGE - GET

    public static final String API_ICONS_DOWNLOAD_ICON_IMAGE_GET = "icon/image";

    /**
     * width and height are the same literals as USER_PROFILE_WIDTH and USER_PROFILE_HEIGHT, and
     * icon_file names the uploaded file field.
     */
    public static final String ICON_WIDTH = "width";
    public static final String ICON_HEIGHT = "height";
    public static final String ICON_KEYWORDS = "keywords";
    public static final String ICON_FILE = "icon_file";




    /********************* Gallery *********/

    public static final String API_GALLERY_CREATED_ICONS_GET = "gallery/created";

    public static final String GALLERY_COUNT = "count";
    /**
     * The gallery id keys repeat the icon literals, so id and icon_id read the same fields
     * whichever constant is used.
     */
    public static final String GALLERY_ID = "id";
    public static final String GALLERY_ICONS = "icons";
    public static final String GALLERY_ICON_ID = "icon_id";
    public static final String GALLERY_OFFSET = "offset";
    public static final String GALLERY_DISPLAY_NAME = "display_name";

    /**
     * The gender values are capitalized, and String.equals is case-sensitive, so comparing them
     * with lowercase text never matches.
     */
    public static final String GENDER_MALE = "Male";
    public static final String GENDER_FEMALE = "Female";

    public static final String API_GALLERY_PUBLIC_ICONS_GET = "gallery/public";

    public static final String API_GALLERY_TRENDING_ICONS_GET = "gallery/trending";

    public static final String API_GALLERY_FIND_USERS_GET = "gallery/users";

    /****************** Icon *************/

    public static final String ICON_AUTHOR_ID = "author_id";
    public static final String ICON_AUTHOR_USERNAME = "author_username";
    public static final String ICON_COMPANY_ID = "company_id";
    public static final String ICON_COMPANY_NAME = "company_name";
    public static final String ICON_TOTAL = "total";
    public static final String ICON_INAPPROPRIATE = "inappropriate";
    public static final String ICON_DOWNLOADED = "is_downloaded";
    public static final String ICON_GAVE_YOUROCK = "gave_yourock";
    public static final String ICON_SPONSORED = "sponsored";
    /**
     * The literal for the button text key ends in _id.
     */
    public static final String ICON_BUTTON_TEXT = "button_txt_id";

    /************************/
    /** CHAT **/
    /***********************/

    // GET LAST SEEN IN CONVERSATION - GET


    public static final String API_CHATS_LAST_SEEN = "chat/last_seen?";
    /**
     * The last_seen path above already ends in a question mark, so its parameters, such as idUser
     * or idGroup, follow it with no extra separator.
     */
    public static final String CHAT_ID_USER = "idUser";
    public static final String CHAT_ID_GROUP = "idGroup";

    /**
     * for_group is the same literal as NOTIFICATIONS_FOR_GROUP.
     */
    public static final String CHAT_FOR_GROUP = "for_group";

    /** RESPONSE **/
    public static final String CHAT_LAST_SEEN_TIME = "time";
    public static final String CHAT_LAST_SEEN_CODE = "code";
    public static final String CHAT_UPLOAD_FILE = "upload_file";
    /**
     * The media id uses the literal data, the same key as RESPONSE_DATA, so it is read from the
     * envelope's payload key.
     */
    public static final String CHAT_MEDIA_ID = "data";

    // PREVIEW MEDIA
    public static final String API_CHATS_PREVIEW_MEDIA = "chat/preview/media";

    // UPLOAD MEDIA
    public static final String API_CHATS_UPLOAD_MEDIA = "chat/upload/media";

    /** GROUPS **/

    public static final String API_GROUP_CREATE_NEW_GROUP_POST = "groups";
    /**
     * Creating a group and listing the logged user's groups share the path groups, and
     * groups/image is likewise used for both reading and posting the group image.
     */
    public static final String API_GROUP_GET_ALL_GROUP_LOGGED_USER = "groups";
    public static final String API_GROUP_IMAGE_GET = "groups/image";

    /**
     * Group ids go under three distinct keys: idGroup as a request parameter, id in replies, and
     * group_id for invitations.
     */
    public static final String GROUP_REQUEST_ID = "idGroup";
    public static final String GROUP_ID = "id";
    public static final String GROUP_ARE = "is_group";
    public static final String API_GROUP_EXIT_PUT = "groups/exit";
    public static final String API_GROUP_INVITE_PUT = "groups/invite";
    public static final String INVITE_GROUP_ID="group_id";
    /**
     * The literal users is shared by GROUP_USERS, CHAT_USERS, ICONS_USERS and CONTACTS_USERS.
     */
    public static final String GROUP_USERS = "users";

    public static final String API_GROUP_IMAGE_POST = "groups/image";
    public static final String CHAT_USERS = "users";
    public static final String GROUP_TITLE = "title";


    public static final String API_GROUP_TITLE_PUT = "groups/title";
    public static final String GROUP_IMAGE = "group_image";

    public static final String ICONS_USERS = "users";

    public static final String API_CHATS_SIZE_MEDIA = "chat/sizeof/media";

    public static final String API_INACTIVE_POST = "chat/inactive";
    public static final String API_ACTIVE_POST = "chat/active";
    /**
     * The active and inactive chat calls name the other party with idUserCommunicationWith.
     */
    public static final String SYSTEM_USER_WITH = "idUserCommunicationWith";
    public static final String CHAT_ID_MEDIA = "idMedia";
    public static final String API_CHATS_DOWNLOAD_MEDIA = "chat/download/media";
    public static final String API_CHATS_FORWARD_MEDIA = "chat/resend/media";

    public static final String API_CHATS_LENGTH_VIDEO = "chat/sizeof/video";

    public static final String COMPANY_PROFILE_ID = "idCompany";

    public static final String API_NOTIFICATIONS_STOP = "notifications/stop";
    public static final String API_COMPANY_PROFILE_AVATAR_GET = "company/image";

    public static final String API_CHANGE_PASSWORD = "user/change_password";

    public static final String API_ENCRYPTION_KEY_USER_GET = "system/encryptionKey/user";
    public static final String API_ENCRYPTION_KEY_GROUP_GET = "system/encryptionKey/group";

    public static final String API_SYSTEM_AUTH_GET = "system/auth";
    public static final String SYSTEM_TIMESTAMP = "timesptamp";

    public static final String API_COMPANY_PROFILE_GALLERY = "company/gallery";

    public static final String API_NOTIFICATIONS_SOCIAL_RESUME = "notifications/social/resume";
    /**
     * The type and for_group keys come with the notification resume and stop paths.
     */
    public static final String NOTIFICATIONS_TYPE = "type";
    public static final String NOTIFICATIONS_FOR_GROUP = "for_group";
    public static final String NOTIFICATIONS_SOCIAL = "social";

    public static final String API_NOTIFICATIONS_RESUME = "notifications/resume";

    public static final String API_NOTIFICATIONS_SOCIAL_STOP = "notifications/social/stop";

    public static final String API_NOTIFICATIONS_YOUROCKS = "notifications/yourocks_group";
    public static final String NOTIFICATIONS_NUM_YOURROCK = "number";

    public static final String API_NOTIFICATIONS_SOUND_FILENAME = "notifications/sound_filename";
    public static final String NOTIFICATIONS_SOUND_FILENAME = "filename";

    public static final String API_STATISTICS_LOG = "system/juan_carlos";
    /**
     * Notification ids go under the generic id key.
     */
    public static final String NOTIFICATIONS_ID = "id";

}
