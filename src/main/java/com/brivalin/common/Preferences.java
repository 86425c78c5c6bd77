/*
 * Wraps one private SharedPreferences file with a String getter and setter per stored field. Flags
 * are Strings too, and SplashActivity compares them against "0" or "1". Every access goes through
 * CloudUKApplication.getInstance, so these methods need the application's onCreate to have run
 * first. Writes use apply, so a read made straight after a write already sees the new value.
 */
package com.brivalin.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.brivalin.CloudUKApplication;

/**
 * The signed-in user's data and the device's FCM token, kept in the app's SharedPreferences.
 * Every getter answers "" for a value never set.
 */
public class Preferences {

    /**
     * Changing this name starts an empty store. The user id would then read as "", so
     * SplashActivity would send a signed-in user to login.
     */
    private static final String PREF_NAME = "brivalin_prefs";

    /**
     * The key strings are what sits on disk. If one is renamed, its old value is left behind and
     * the getter answers "" until the value is set again.
     */
    private static final String PREF_User_Id = "user_id";
    private static final String PREF_First_Name = "first_name";
    private static final String PREF_Lsst_Name = "last_name";
    private static final String PREF_Email = "email";
    private static final String PREF_Phone = "phone";
    private static final String PREF_Emply_type = "employeer";
    private static final String PREF_User_Profile = "profile_image";
    private static final String PREF_User_Image_thumb = "profile_thumb_image";
    private static final String PREF_Token = "token";
    private static final String PREF_FCMToken = "fcm_token";
    private static final String PREF_Is_Admin = "is_admin";
    private static final String PREF_Is_Provider = "is_provider";
    /**
     * Stored as text. SplashActivity tests is_verified and is_subscription for "0", and is_admin
     * and is_provider for "1", so an unset value ("") matches neither test.
     */
    private static final String PREF_Is_SubScribe = "is_subscription";
    private static final String PREF_Is_Verify = "is_verified";
    private static final String PREF_Created_Date = "created_timestamp";
    private static final String PREF_Doc_PcoLic = "pco_license";
    private static final String PREF_Doc_Mot = "mot";
    private static final String PREF_Doc_Ins = "insurance";
    private static final String PREF_Doc_PcoVehLic = "pco_vehicle_license";
    private static final String PREF_Doc_CarLogBook = "car_log_book";

    /**
     * The lookup happens on every call. Android keeps one SharedPreferences instance per name
     * within the process, so repeated lookups reach the same data.
     */
    private static SharedPreferences getPref() {
        return CloudUKApplication.getInstance().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    private static String get(String key) {
        // Because the default is "", a value never set and a value set to "" look the same. The
        // result is never null, so callers can call equals on it directly.
        return getPref().getString(key, "");
    }

    private static void set(String key, String value) {
        // putString with a null value removes the key, so after set(key, null) the getter answers
        // "". apply commits in memory at once and writes to disk in the background, and it reports
        // no failure to the caller.
        getPref().edit().putString(key, value).apply();
    }

    /**
     * Removes everything, the FCM token included; logout writes the token back itself.
     */
    public static void ClearPrefData() {
        // Afterwards getPREF_User_Id answers "", so the next start of SplashActivity opens login.
        getPref().edit().clear().apply();
    }

    public static String getPREF_User_Id() {
        return get(PREF_User_Id);
    }

    public static void setPREF_User_Id(String value) {
        set(PREF_User_Id, value);
    }

    public static String getPREF_First_Name() {
        return get(PREF_First_Name);
    }

    public static void setPREF_First_Name(String value) {
        set(PREF_First_Name, value);
    }

    public static String getPREF_Lsst_Name() {
        return get(PREF_Lsst_Name);
    }

    public static void setPREF_Lsst_Name(String value) {
        set(PREF_Lsst_Name, value);
    }

    public static String getPREF_Email() {
        return get(PREF_Email);
    }

    public static void setPREF_Email(String value) {
        set(PREF_Email, value);
    }

    public static String getPREF_Phone() {
        return get(PREF_Phone);
    }

    public static void setPREF_Phone(String value) {
        set(PREF_Phone, value);
    }

    public static String getPREF_Emply_type() {
        return get(PREF_Emply_type);
    }

    public static void setPREF_Emply_type(String value) {
        set(PREF_Emply_type, value);
    }

    public static void setPREF_User_Profile(String value) {
        set(PREF_User_Profile, value);
    }

    public static String getPREF_User_Image_thumb() {
        return get(PREF_User_Image_thumb);
    }

    public static void setPREF_User_Image_thumb(String value) {
        set(PREF_User_Image_thumb, value);
    }

    public static String getPrefToken() {
        return get(PREF_Token);
    }

    public static void setPrefToken(String value) {
        set(PREF_Token, value);
    }

    public static String getPrefFCMToken() {
        return get(PREF_FCMToken);
    }

    public static void setPrefFCMToken(String value) {
        set(PREF_FCMToken, value);
    }

    public static String getPREF_Is_Admin() {
        return get(PREF_Is_Admin);
    }

    public static void setPREF_Is_Admin(String value) {
        set(PREF_Is_Admin, value);
    }

    public static String getPREF_Is_Provider() {
        return get(PREF_Is_Provider);
    }

    public static void setPREF_Is_Provider(String value) {
        set(PREF_Is_Provider, value);
    }

    public static String getPREF_Is_SubScribe() {
        return get(PREF_Is_SubScribe);
    }

    public static void setPREF_Is_SubScribe(String value) {
        set(PREF_Is_SubScribe, value);
    }

    public static String getPREF_Is_Verify() {
        return get(PREF_Is_Verify);
    }

    public static void setPREF_Is_Verify(String value) {
        set(PREF_Is_Verify, value);
    }

    public static String getPREF_Created_Date() {
        return get(PREF_Created_Date);
    }

    public static void setPREF_Created_Date(String value) {
        set(PREF_Created_Date, value);
    }

    public static String getPrefDocPcoLic() {
        return get(PREF_Doc_PcoLic);
    }

    public static void setPrefDocPcoLic(String value) {
        set(PREF_Doc_PcoLic, value);
    }

    public static String getPrefDocMot() {
        return get(PREF_Doc_Mot);
    }

    public static void setPrefDocMot(String value) {
        set(PREF_Doc_Mot, value);
    }

    public static String getPrefDocIns() {
        return get(PREF_Doc_Ins);
    }

    public static void setPrefDocIns(String value) {
        set(PREF_Doc_Ins, value);
    }

    public static String getPrefDocPcoVehLic() {
        return get(PREF_Doc_PcoVehLic);
    }

    public static void setPrefDocPcoVehLic(String value) {
        set(PREF_Doc_PcoVehLic, value);
    }

    public static String getPrefDocCarLogBook() {
        return get(PREF_Doc_CarLogBook);
    }

    public static void setPrefDocCarLogBook(String value) {
        set(PREF_Doc_CarLogBook, value);
    }
}
