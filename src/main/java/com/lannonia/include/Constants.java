/*
 * Every field is a static final primitive or String initialized with a literal, so each is a
 * compile-time constant that the compiler copies into the classes that read it. Changing a value
 * therefore means recompiling those classes, not only this one. Several strings appear under more
 * than one constant name, and a few values differ from their constant names. Always refer to a
 * value by its constant rather than by retyping the string.
 */
package com.lannonia.include;

/**
 * Contains shared constants: entity kinds, property names, table and column names and request parameters.
 *
 */
public class Constants {
	// Entities
	public static final String KIND_CHECKPOINT = "Checkpoint";
	public static final String KIND_COORDINATE = "Coordinate";
	public static final String KIND_ROUTE = "Route";
	public static final String KIND_ANDROID_DEVICE = "AndroidDevice";
	public static final String KIND_IOS_DEVICE = "IOSDevice";
	public static final String KIND_WALK_SESSION = "WalkSession";
	/**
	 * The value differs from the constant name: KIND_FRIEND_REQUEST names the kind
	 * "PendingFriendship".
	 */
	public static final String KIND_FRIEND_REQUEST = "PendingFriendship";
	public static final String KIND_ACCESS_TOKENS = "AccessTokens";
	public static final String KIND_DENIED_FRIENDSHIP = "DeniedFrienship";
	public static final String KIND_FRIENDSHIP = "Friendship";
	public static final String KIND_USER_PROFILE = "UserProfile";
	/**
	 * Likewise, KIND_USER_STAT holds "UserEntry", while KIND_USER_PARENT is "User" and the newer
	 * stat kinds carry their own distinct names.
	 */
	public static final String KIND_USER_STAT = "UserEntry";
	public static final String KIND_USER_PARENT = "User";
	public static final String KIND_WALKING_NOTIFICATION = "WalkingNotification";
	public static final String KIND_USER_STAT_NEW = "UserStatNew";
	public static final String KIND_USER_STAT_NEW_INDEX = "UserStatNewIndex";
	public static final String KIND_SUGGESTED_FRIENDS_SENT_NOTIF = "SuggestedFriendsSentNotif";
	public static final String KIND_STREET_VIEW_BEARING = "StreetViewBearing";
	public static final String KIND_STREET_VIEW_COORDINATE = "StreetViewCoordinate";
	public static final String KIND_STREET_VIEW_EXCLUDED_PANO_ID = "StreetViewExcludedPanoId";
	public static final String KIND_STREET_VIEW_ROUTE = "StreetViewRoute";

	// Query parameters
	public static final String EMAIL = "email";

	// Errors
	public static final String ERROR_FRIEND_PROFILE = "Problem with friend profile, may not exist.";
	public static final String ERROR_MULTIPLE_USERS = "Multiple users exist with facebook account.";

	// Statuses
	public static final int FRIEND_NOT_INVITABLE_STATUS_CODE = 455;

	public static final String USER_TIME = "userTime";

	public static final String STATE = "state";

	/**
	 * Each STATE_* value equals its own constant name, so a state string can be matched with
	 * equals against these constants.
	 */
	public static final String STATE_NOT_IN_WALK = "STATE_NOT_IN_WALK";

	public static final String STATE_IN_WALK = "STATE_IN_WALK";

	public static final String STATE_INVITED_ON_ANOTHER_SESSION = "STATE_INVITED_ON_ANOTHER_SESSION";

	public static final String STATE_INVITED = "STATE_INVITED";

	public static final String STATE_JOIN_REQUESTED = "STATE_JOIN_REQUESTED";

	public static final String STATE_FRIEND_REQUESTED_TO_JOIN = "STATE_FRIEND_REQUESTED_TO_JOIN";

	public static final String GCM_TITLE = "GCM_TITLE";

	public static final String GCM_TEXT = "GCM_TEXT";

	public static final String FINAL_NOTIFICATION_SENT = "finalNotificationSent";

	public static final String WALK_REQUEST_ACCEPTED_TYPE = "acceptWalkRequestType";

	public static final String FRIEND_REQUEST_ACCEPTED_TYPE = "acceptFriendRequestType";

	public static final String NEW_SUGGESTED_FRIEND_TYPE = "newSuggestedFriendType";

	/**
	 * Unlike the other *_TYPE values, FRIEND_PROGRESS_TYPE starts with an uppercase letter.
	 * String.equals is case-sensitive, so the exact casing matters.
	 */
	public static final String FRIEND_PROGRESS_TYPE = "FriendProgressType";

	public static final String FRIEND_REQUEST_TYPE = "friendRequestType";

	public static final String WALK_REQUEST_TYPE = "walkRequestType";

	public static final String LIVE_WALKING_TYPE = "liveWalkingType";

	public static final int ACTIVE_TIMEOUT = 120000;

	public static final String JOIN_REQUEST_TO = "joinRequestTo";

	public static final String JOIN_REQUEST = "joinRequest";

	public static final String WALK_SESSION_ID = "walkSessionId";

	public static final String WALK_SESSION_USER = "walkSessionUser";
	
	public static final String ROUTE_PROGRESS_ONLY = "routeProgressOnly";
	
	public static final String FRIEND_ID = "friendId";

	public static final String FRIEND_FB_ID = "friendFbId";
	
	public static final String JOIN_TIME = "joinTime";
	
	public static final String LEAVE_TIME = "leaveTime";
	
	public static final String DISTANCES = "distances";
	
	public static final String LAST_DISTANCE_TIMES = "lastDistanceTimes";
	
	public static final String READY_FOR_DOWNLOAD = "readyForDownload";
	
	public static final String SHARED_ON_FACEBOOK = "sharedOnFacebook";
	
	public static final String PROPERTY_NUM_PANORAMIO = "num_panoramio";
	
	public static final String PROPERTY_END_TIME = "end_time";
	
	public static final String PROPERTY_NUM_CHECKPOINTS = "num_checkpoints";
	
	public static final String PROPERTY_USER_END_TIME = "user_end_time";
	
	public static final String PROPERTY_START_DELTA = "start_delta";
	
	/**
	 * END_DELTA lacks the PROPERTY_ prefix of its neighbour PROPERTY_START_DELTA, but names the
	 * matching "end_delta" property.
	 */
	public static final String END_DELTA = "end_delta";
	
	public static final String PROPERTY_FINISHED_WALK = "finished_walk";
	
	public static final String PROPERTY_TIMESTAMP = "timeStamp";
	
	public static final String PROPERTY_USER_START_TIME = "user_start_time";
	
	public static final String PROPERTY_ROUTE_ID = "route_id";
	
	public static final String PROPERTY_START_TIME = "start_time";
	
	/**
	 * PROPERTY_NAME and COLUMN_NAME share the value "name".
	 */
	public static final String PROPERTY_NAME = "name";

	public static final String INVITED = "invited";

	public static final String INVITED_BY = "invitedBy";

	public static final String PENDING_USER_ID = "pendingUser";

	public static final String USER_DISTANCES = "userDistances";

	public static final String NUM_WALKING_BUDDIES = "numWalkingBuddies";

	public static final String FACEBOOK_ID = "FacebookId";

	public static final String USER_OBJECT = "userObject";

	/**
	 * PARAM_END_TIME is the camel-case "endTime", while PROPERTY_END_TIME is "end_time"; they are
	 * separate strings.
	 */
	public static final String PARAM_END_TIME = "endTime";

	public static final String UPLOAD_TIME = "uploadTime";

	public static final String PARAM_ENTRY_COUNT = "entryCount";

	public static final String FRIENDS = "friends";

	public static final String USERS = "users";

	public static final String USER_PROFILES = "userProfiles";

	public static final String USER_DOC_INDEX = "userDocIndex";

	public static final String ROUTES = "routes";
	
	public static final String WALK_SESSIONS = "walkSessions";
	
	public static final String MAX_RESULTS = "maxResults";
	
	public static final String PAGE = "page";

	public static final String PROFILE_PIC_URL = "profilePicUrl";

	public static final String DISPLAY_NAME = "displayName";

	public static final String USER_SEARCH_TEXT = "userSearchText";
	
	public static final String LAST_DOWNLOAD_TIME = "lastDownloadTime";

	public static final String UNIT = "unit";
	
	// Device Names
	public static final String DEVICE_REG_ID_PROPERTY = "regId";
	/**
	 * DEVICE_IDS holds "androidDeviceIds", and DEVICE_REG_ID_PROPERTY holds "regId".
	 */
	public static final String DEVICE_IDS = "androidDeviceIds";
	/**
	 * KEY and ID hold different strings, "__key__" and "id", and COLUMN_ID is a third one, "_id".
	 */
	public static final String KEY = "__key__";
	public static final String ID = "id";

	/**
	 * Property indicating in which kind android device entity will be saved
	 */
	public static final String PROPERTY_PLATFORM = "platform";
	/**
	 * Android platform key
	 */
	public static final String VALUE_ANDROID = "android";

	/**
	 * Key id of the user stat index entity
	 */
	public static final long USER_STAT_INDEX_KEY = 1;

	/**
	 * Query parameter that stores user's input type (GPS)
	 */
	public static final String PROPERTY_INPUT_TYPE = "setting_input_type";

	/**
	 * Value of the property if user chose to use GPS input type
	 */
	public static final String VALUE_GPS_INPUT_TYPE = "GPS_input_type";


	
	
	
	// Entity Properties checkpoint
	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_NAME = "name";
	public static final String COLUMN_DESCRIPTION = "description";
	/**
	 * Spelled "latidude" to match Checkpoint's serialized name; changing either one alone breaks
	 * the match.
	 */
	public static final String COLUMN_LATITUDE = "latidude";
	public static final String COLUMN_LONGITUDE = "longitude";
	/**
	 * Checkpoint's assocRouteId field has no serialized name, so under Gson's default naming its
	 * JSON key is "assocRouteId", not this column value.
	 */
	public static final String COLUMN_ASSOC_ROUTE_ID = "associated_route_id";
	public static final String COLUMN_DIST_ALONG_ROUTE = "distance_along_route";
	
	/**
	 * The picture column values, such as "picture_source", do not match PictureInfo field names
	 * such as pictureSrc under Gson's default naming.
	 */
	public static final String COLUMN_ASSOC_CP_ID = "checkpoint_id";
	public static final String COLUMN_PIC_SRC = "picture_source";
	public static final String COLUMN_PIC_AUTHOR = "picture_author";
	public static final String COLUMN_PIC_TITLE = "picture_title";
	
	public static final String COLUMN_LIC_NAME = "license_name";
	public static final String COLUMN_LIC_LINK = "license_link";
	/**
	 * Callers must use the constant name exactly as spelled, COLUMN_PIC_PARAGPRAH; its value is
	 * "picture_paragraph".
	 */
	public static final String COLUMN_PIC_PARAGPRAH = "picture_paragraph";

	/**
	 * FREE_ROUTE is a value, "free", placed among the column names.
	 */
	public static final String FREE_ROUTE = "free";
	/**
	 * "coordinates" is also the value of JSON_KEY_COORDINATES and TABLE_COORDINATES, and
	 * "checkpoints" is shared by JSON_KEY_CHECKPOINTS and TABLE_CHECKPOINTS. Each constant can be
	 * changed alone without affecting the others' values.
	 */
	public static final String COLUMN_COORDINATES = "coordinates";
	public static final String COLUMN_SEQ_NUM = "sequence_num";
	
	public static final String COLUMN_HEADING = "heading";
	public static final String COLUMN_PITCH = "pitch";
	public static final String COLUMN_LOCATION = "location";
	public static final String COLUMN_ICON_UNLOCKED = "icon_unlocked";
	public static final String COLUMN_ICON_LOCKED = "icon_locked";
	public static final String COLUMN_UNLOCKED = "unlocked";
	public static final String COLUMN_TITLE_PICTURE = "titlePicture";
	
	public static final String COLUMN_PANORAMIO = "panoramio";
	public static final String COLUMN_STREET_VIEW = "streetView";
	public static final String COLUMN_PANO_ID = "panoId";
	
	public static final String COLUMN_CATEGORY = "category";
	public static final String COLUMN_SRC_TYPE = "source_type";
	public static final String COLUMN_SRC_URL = "source_url";
	public static final String COLUMN_SRC_TITLE = "source_title";
	
	public static final String COLUMN_DATE = "date";
	/**
	 * Each *_INDEX table name is its base table name with "_index" appended, for example
	 * "checkpoints" and "checkpoints_index".
	 */
	public static final String TABLE_CHECKPOINTS_INDEX = "checkpoints_index";
	public static final String COLUMN_TOTAL_DISTANCE = "total_distance";
	public static final String TABLE_COORDINATES_INDEX = "coordinates_index";
	public static final String TABLE_ROUTES_INDEX = "routes_index";
	public static final String COLUMN_PURCHASE_ID = "purchase_id";
	public static final String TABLE_SOURCES_INDEX = "sources_index";
	public static final String TABLE_PICTURES_INDEX = "pictures_index";
	
	
	// JSON tags
	public static final String JSON_KEY_COORDINATES = "coordinates";
	public static final String JSON_KEY_CHECKPOINTS = "checkpoints";


	public static final String TABLE_CHECKPOINTS = "checkpoints";
	public static final String TABLE_COORDINATES = "coordinates";
	public static final String TABLE_ROUTES = "routes";
	public static final String TABLE_SOURCES = "sources";
	public static final String TABLE_PICTURES = "pictures";
	
	// Authorization headers
	public static final String AUTHORIZATION = "Authorization";
	public static final String TOKEN = "token";
	
	// Endpoint params
	public static final String USER_ID = "user";
	public static final String PASSWORD = "password";
	public static final String DEVICE_ID_PARAM = "deviceID";
	public static final String PARAM_ROUTE = "routeId";
	public static final String PARAM_OLD_USERNAME = "oldUsername";
	
	public static final String DEBUG = "debug";
	/**
	 * The client version can be carried as the query parameter "version" or the header "VERSION".
	 * The two differ only in case, and HTTP header names are matched case-insensitively.
	 */
	public static final String VERSION_QUERY_PARAM = "version";
	public static final String VERSION_HEADER_KEY = "VERSION";
	
	public static final String TEMP_PASSWORD = "tempPassword";
	
	public static final String PUSH_NOTIFICATION_ROUTE_KEY = "routeKey";
	/**
	 * PUSH_NOTIFICATION_TYPE is the generic key "type".
	 */
	public static final String PUSH_NOTIFICATION_TYPE = "type";
	public static final String PUSH_NOTIFICATION_USER_VALUES = "apnsCustomValues";
	public static final String FIRST_TIME = "firstTime";
}
