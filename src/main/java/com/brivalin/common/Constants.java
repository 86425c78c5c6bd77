/*
 * Holds compile-time values shared across the app: the server base address and the URLs built from
 * it, API endpoint names, keys, the Firebase node names, date and time patterns, notification
 * keys, document labels and font asset names.
 */
package com.brivalin.common;

/**
 * App-wide values: the backend's address and endpoint names, the Firebase layout, formats and
 * keys. The backend, terms page and push gateway are the stand-in server on this machine
 * (stubs/server/BackendServer.java).
 */
public class Constants {

    /**
     * Every server URL below is built by appending to this value. Changing the host or port here
     * moves the API, uploads, terms page and push endpoint together. Keep the trailing slash,
     * since the suffixes are added without one.
     */
    public static final String HOST_URL = "http://localhost:8089/";
    /**
     * The endpoint names below are bare path names with no host part.
     */
    public static final String MAIN_URL = HOST_URL + "api/";
    public static final String IMAGE_URL = HOST_URL + "uploads/";
    public static final String IMAGE_URL_THUMB = HOST_URL + "uploads/thumb/";
    public static final String TermsAndConditionUrl = HOST_URL + "terms";
    public static final String FCM_SEND_URL = HOST_URL + "fcm/send";

    public static final String Server_key = "brivalin-local-server-key";
    /**
     * SendPush sends this in the Authorization header as "key=" followed by the value.
     */
    public static final String FCM_Server_key = "brivalin-local-fcm-key";
    public static final String Stripe_key = "pk_test_brivalin_local";

    // endpoints
    public static final String USER_LOGIN = "login";
    public static final String USER_BEFORE_SIGNUP = "check_email";
    public static final String USER_SIGNUP = "signup";
    public static final String RESEND_CODE = "resend_code";
    public static final String CHECK_VERIFICATION_CODE = "check_verification_code";
    public static final String FORGOT_PASSWORD = "forgot_password";
    public static final String CHANGE_PASSWORD = "change_password";
    public static final String UPDATE_PROFILE = "update_profile";
    public static final String GET_MEMBERS = "get_members";
    public static final String CREATE_SUBSCRIPTION = "create_subscription";
    public static final String UPDATE_DOCUMENT = "update_document";

    // Firebase
    public static final String FIREBASE_URL = "https://brivalin-chat.firebaseio.com/";
    public static final String Firebase_RootName = "Users";
    /**
     * Ends in a slash, so a channel name can be appended directly, as AdminChatActivity does with
     * Firebase_Channel + ChannelName.
     */
    public static final String Firebase_Channel = "Channels/";
    public static final String CloudUkAdmin = "CloudUkAdmin";
    public static final String CloudUkGroupName = "CloudUkGroup";
    /**
     * Works out to "CloudUkGroup_CloudUkAdmin": the group name, an underscore, then the admin key.
     */
    public static final String Firebase_GROUP_Channel = CloudUkGroupName + "_" + CloudUkAdmin;
    public static final String CloudUk_Admin_ID = "1";
    public static final String CloudUk_GroupName_ID = "999999";
    public static final String chnl_msg = "message";
    public static final String chnl_tym = "time";
    public static final String chnl_senderId = "senderId";
    public static final String chnl_fcm_token = "fcm_token";

    /**
     * These are SimpleDateFormat patterns. The date one gives the day, the short month name and a
     * four-digit year. In the time one, hh is the 12-hour clock, so the trailing "a" (AM/PM) is
     * needed to tell morning from evening.
     */
    public static final String Date_formate = "dd MMM yyyy";
    public static final String TIME_formate = "hh:mm a";

    // notifications
    public static final String Notification_value = "notification_value";
    public static final String Notification_value_User = "notification_user";
    public static final String Notification_value_Admin = "notification_admin";
    public static final int notifyID = 1001;

    public static final String Employee_Uber = "Uber";
    public static final String Employee_Other = "Other";

    // document names as shown to the user
    public static final String document_pco_licence = "PCO Licence";
    public static final String document_mot = "MOT";
    public static final String document_insurance = "Insurance";
    public static final String document_pco_veh_lic = "PCO Vehicle Licence";
    public static final String document_car_log_book = "Car Log Book";

    // fonts in assets
    public static final String robotoregularttf = "Roboto-Regular.ttf";
    /**
     * Each name must match a file in assets exactly, because Utils.SetCustomFont passes it to
     * Typeface.createFromAsset, which fails on a missing file.
     */
    public static final String roboto_black = "Roboto-Black.ttf";
}
