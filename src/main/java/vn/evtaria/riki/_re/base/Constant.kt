/*
 * Compile-time constants shared across the app: API base URLs, shared-preference keys, intent
 * actions, bundle and push-payload keys, type and request codes, and timing values. In the code
 * shown, RikiApplication reads KEY_URL_API with BASE_URL_PRODUCTION as the fallback.
 * RikiFirebaseMessagingService matches the INTENT_ACTION_* values against a push message's click
 * action and uses the NOTI_CMT_*, ID_TOPIC_FLASHCARD and URL_ADS values both to read the push data
 * map and as the keys of the extras it forwards. Those values therefore have to stay equal to the
 * keys in the payload the server sends.
 */
package vn.evtaria.riki._re.base

object Constant {

    // base url
    const val BASE_URL_TEST = "https://app-api.studyapp.example/api/"
    /**
     * Used as the default base URL when no KEY_URL_API value is stored in the Riki preferences.
     */
    const val BASE_URL_PRODUCTION = "https://api.studyapp.example/api/"

    const val FOLDER_NAME = "Riki"
    const val KEY_VIP_COURSE = "vip_courses"
    const val ID_TOPIC_FLASHCARD = "id_flashcard"
    // share preferences
    const val RIKI_SHARE_PREFS_NAME = "RikiOnlineSharedPrefes"

    const val JP = "JP"
    const val VN = "VN"

    /**
     * Preference and extra keys. Values are looked up by their string, so renaming a value here
     * leaves anything already stored under the old string unreachable.
     */
    const val KEY_EMAIL = "key_email"
    const val KEY_EMAIL_USER = "key_email_user"
    const val KEY_EMAIL_LOGIN = "key_email_login"
    const val KEY_NAME_USER = "key_name_user"
    const val KEY_URL_WEB_VIEW = "key_url_web_view"
    /**
     * Its value differs from KEY_FCM_TOKEN's, so the two constants name separate preference
     * entries.
     */
    const val KEY_ACCOUNT_SAVE_FCM_TOKE = "key_account_save_token"
    const val KEY_SETTING_FC_AUTO_AUDIO = "key_setting_auto_audio"
    const val KEY_CHECK_APP_VERSION = "key_check_app_version"
    const val KEY_SETTING_FC_KANJI = "key_setting_kanji"
    const val KEY_RECENT_VIDEO = "key_recent_video"
    const val KEY_DONE_TUTORIAL = "key_done_tutorial"
    const val KEY_DONE_TUTORIAL_DOCUMENT = "key_done_tutorial_document"
    const val KEY_DONE_TUTORIAL_COMMENT = "key_done_tutorial_comment"
    const val KEY_DONE_TUTORIAL_TEST_GENERAL = "key_done_tutorial_test_gen"
    const val KEY_DONE_TUTORIAL_TEST_UNIT = "key_done_tutorial_test_unit"
    const val KEY_URL_AVATAR = "key_url_avatar"
    const val KEY_DATA_TEST_LEVEL = "key_data_test_level"
    const val KEY_DATA_EXAMINATION = "key_data_examination"
    const val KEY_ID_PHASE_OF_COURSE = "key_data_phase_course"
    const val KEY_DATA_LIBRARY_FREE = "key_data_library_free"
    /**
     * Read at startup by RikiApplication; a value stored here replaces the production base URL.
     */
    const val KEY_URL_API = "key_api_url"
    /**
     * Serves as both the push data key and the extra key of the ads notification's intent.
     */
    const val URL_ADS = "url_ads"
    const val KEY_DATA_LIST_ITEM_LF = "key_list_item_library_free"
    const val KEY_DATA_COURSE_ITEM = "key_data_course_item"
    const val KEY_DATA_COURSE_CATEGORY = "key_data_course_category"

    const val KEY_ID_LESSON_OF_FLASHCARD = "key_id_of_fc"
    const val KEY_DATA_USER = "key_data_user"
    const val KEY_DATA_LESSON_ITEM = "key_data_lesson_item"
    const val KEY_DATA_TESTING = "key_data_testing"
    const val KEY_ID_EXERCIES_ITEM_OF_LESSON = "key_ex_item_of_lesson"
    const val KEY_TITLE_PREVIOUS_SCREEN = "key_title_previous_screen"
    const val KEY_TITLE_ITEM_OF_LESSON = "key_title_item_of_lesson"
    const val KEY_DATA_ITEM_TOPIC = "key_data_item_topic"
    const val KEY_RESULT_POST = "key_data_post"
    const val KEY_LOGIN_FACEBOOK = "login_facebook"
    const val KEY_LOGIN_GOOGLE = "login_google"
    const val KEY_LOGIN_ACCOUNT = "login_account"
    const val KEY_TOKEN_RIKI_SERVER = "key_token_riki_server"
    /**
     * Written by RikiFirebaseMessagingService.onNewToken whenever Firebase issues a new token.
     */
    const val KEY_FCM_TOKEN = "key_fcm_token"
    const val KEY_TITLE_SCREEN = "title_screen"

    /**
     * Two distinct int codes; they must stay different for code that compares them to tell the
     * modes apart.
     */
    const val MODE_TESTING = 1102
    const val MODE_REVIEW = 1103

    // Splash time delay value
    const val SPLASH_TIME_DELAY: Long = 1500
    const val SPLASH_TIME_COUNTING: Long = 100

    // Key Anim splash
    const val SPLASH_KEY_ANIM = "has_anim"

    // Register time delay
    const val REGISTER_TIME_DELAY_SUCCESSFULLY: Long = 2000

    // Min length password
    const val LENGTH_PASSWORD_MIN = 4
    /**
     * Request codes here and below (100, 1001, 1002, 6996) are all different, so an activity
     * result can be matched to the request that started it.
     */
    const val REQUEST_CODE_SIGN_IN_GOOGLE = 100
    const val DOT_NOTIFICATION = "dotNotification"
    const val DOT_STORE = "dotStore"
    const val DOT_PERSONAL = "dotPersonal"
    const val DOT_TEST = "dotTest"
    /**
     * Message texts in Vietnamese, kept as literal strings rather than string resources.
     */
    const val UPDATE_FAILED = "Cập nhật không thành công."
    const val UPDATE_SUCCESS = "Cập nhật thông tin thành công!"


    const val LOGIN_TIME_OUT = "Phiên đăng nhập hết hạn!"

    //Loading type data
    const val SYSTEM_LOAD_DATA_FAILED = "Tải dữ liệu không thành công"
    const val SYSTEM_LOAD_ERROR = "Đã xảy ra lỗi :("
    const val SYSTEM_PARSE_DATA_FAILED = "Xử lý dữ liệu thất bại"

    // Intent
    const val INTENT_ACTION_NORMAL = "NORMAL_HANDLER"
    /**
     * Compared with the push notification's click action to choose the extras and id of the
     * notification's intent, then set as that intent's action.
     */
    const val INTENT_ACTION_COMMENT = "REPLY_COMMENT_HANDLER"
    const val INTENT_ACTION_FLASHCARD = "FLASHCARD_HANDLER"
    const val INTENT_ACTION_ADS = "ADS_HANDLER"
    /**
     * Broadcast for every incoming push message, before any notification is built.
     */
    const val INTENT_FCM_HAS_NOTIFICATION = "INTENT_FCM_NOTIFICATION"

    const val INTENT_ACTION_ACTIVE_ORDER = "ACTIVE_ORDER_SUCCESSFUL_HANDLER"
    /**
     * Broadcast only for comment pushes, carrying the NOTI_CMT_* extras.
     */
    const val INTENT_FCM_DATA_NOTIFICATION_COMMENT = "INTENT_DATA_FCM_NOTIFICATION_COMMENT"


    //Noti Comment
    const val NOTI_CMT_ID_TOPIC = "id_topic"
    const val NOTI_CMT_ID_COURSE = "id_course"
    const val NOTI_CMT_ID_PART = "id_part"
    /**
     * Its value is parsed with toInt to become the notification id, so the server must send a
     * number.
     */
    const val NOTI_CMT_ID_NOTI = "id_notification"
    const val NOTI_CMT_TITLE = "title"
    const val NOTI_CMT_BODY = "body"
    const val NOTI_CMT_IMAGE = "image"
    const val NOTI_CMT_ID_PARENT = "id_parent"

    // TYPE
    const val TYPE_ITEM_LIBRARY_FREE = "type_item_library_free"
    /**
     * Item type codes 0 to 4, one per distinct source.
     */
    const val TYPE_VIDEO = 0
    const val TYPE_EXERCISE = 1
    const val TYPE_FLASHCARD_IN_COURSE = 2
    const val TYPE_FLASHCARD_IN_FLASHCARD = 3
    const val TYPE_FLASHCARD_IN_NOTIFICATION = 4

    // Request codes
    const val CODE_SELECTED_IMAGE = 1001
    const val CODE_SHARE_FILE = 6996
    const val CODE_CAPTURE_IMAGE = 1002

    // Time animation
    const val TIME_ANIMATION_LONG: Long = 500
    const val TIME_ANIMATION_NORMAL: Long = 400
    const val TIME_ANIMATION_XLONG: Long = 600
    const val TIME_ANIMATION_SHORT: Long = 300
    const val TIME_ANIMATION_VERY_XSHORT: Long = 250
    const val TIME_ANIMATION_VERY_SHORT: Long = 100
    /**
     * TIME_ANIMATION_1S is 1000, so these durations read as milliseconds.
     */
    const val TIME_ANIMATION_1S: Long = 1000

    // Time delay
    const val TIME_DELAY_NORMAL: Long = 400
    const val TIME_DELAY_LONG: Long = 500
    const val TIME_DELAY_XLONG: Long = 1000
    const val TIME_DELAY_XXLONG: Long = 2000
    const val TIME_DELAY_XXXLONG: Long = 3000
    const val TIME_DELAY_SHORT: Long = 300
    const val TIME_DELAY_PERFORMANCE: Long = 40
    const val TIME_DELAY_4XLONG: Long = 4000
    const val TIME_DELAY_5XLONG: Long = 5000

    // Display Test
    const val DISPLAY_TEST_HORIZONTAL = 0
    const val DISPLAY_TEST_VERTICAL = 1

    //URL
    const val URL_RIKI_MESSENGER = "https://m.me/100000000000000?ref=app"



}
