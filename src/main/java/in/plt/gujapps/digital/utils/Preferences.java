/*
 * Reads and writes small per-user values, such as the user id, balance, group and timer, in one
 * private SharedPreferences file named MarsApplication. Every accessor reopens that file through
 * get(), which requires MarsApplication.getAppContext() to be available, and each setter writes
 * with commit(). Getters return a fallback value when nothing is stored.
 */
package in.plt.gujapps.digital.utils;

import android.content.Context;
import android.content.SharedPreferences;

import in.plt.gujapps.digital.MarsApplication;
import in.plt.gujapps.digital.R;

import java.io.IOException;

public class Preferences {

    private static final String USERDETAILS = "userDetails";
    private static final String USERID = "user_id";
    private static final String MAIN_BALANCE = "main_balance";
    private static final String SearchEngineUrl = "SearchEngineUrl";
    private static final String GCM_ID = "gcm_id";
    private static final String timer = "timer";
    private static final String DATE = "date";
    private static final String packageNameList = "packageNameList";
    private static final String GROUP = "group";
    /**
     * MAXADCLICK and MaxAdClick hold the same text, so both refer to one stored entry.
     */
    private static final String MAXADCLICK = "MaxAdClick";
    private static final String MaxAdClick = "MaxAdClick";
    private static final String CurrentClick = "CurrentClick";
    private static final String FULLSCREEN = "fullscreenIndex";
    private static final String MinSecond = "MinSecond";
    private static final String MaxSecond = "MaxSecond";
    private static final String KEY1 = "key1";
    private static final String KEY2 = "key2";
    private static final String KEY3 = "key3";
    private static final String KEY4 = "key4";

    /**
     * Uses the application context, so it works from any caller once the application exists;
     * Android keeps one SharedPreferences instance per file name, so repeated calls reuse it.
     */
    private static SharedPreferences get() {
        return MarsApplication.getAppContext().getSharedPreferences("MarsApplication", Context.MODE_PRIVATE);
    }

    /**
     * Returns the result of commit(), which is true once the value is written to storage; the
     * other setters discard that result.
     */
    public static boolean setUserDetails(String userDetails)
            throws IOException {
        return get().edit().putString(USERDETAILS, userDetails).commit();
    }

    public static String getUserDetails() throws ClassNotFoundException,
            IOException {

        return get().getString(USERDETAILS, "");
    }

    public static String getMainBalance() {

        // When no balance is stored, this returns the R.string.rs text followed by 0 rather than
        // an empty string.
        return get().getString(MAIN_BALANCE, MarsApplication.getAppContext().getString(R.string.rs) + "0");
    }

    public static void setMainBalance(String main_balance) {

        get().edit().putString(MAIN_BALANCE, main_balance).commit();
    }

    public static String getSearchEngineUrl() {

        return get().getString(SearchEngineUrl, "");
    }

    public static void setSearchEngineUrl(String searchEngineUrl) {

        get().edit().putString(SearchEngineUrl, searchEngineUrl).commit();
    }

    public static String getGCMID() {

        return get().getString(GCM_ID, "");
    }

    public static void setGCMID(String gcm_id) {

        get().edit().putString(GCM_ID, gcm_id).commit();
    }

    public static String getUserId() {

        // Falls back to an empty string, which both fragments then send as user_unique_id if no id
        // has been saved.
        return get().getString(USERID, "");
    }

    public static void setUserId(String user_id) {

        get().edit().putString(USERID, user_id).commit();
    }

    public static void setTimer(long time) {

        get().edit().putLong(timer, time).commit();
    }

    public static long getTimer() {

        // Returns zero when no timer is stored.
        return get().getLong(timer, 0);
    }

    public static void setDate(String CurrDate) {

        get().edit().putString(DATE, CurrDate).commit();
    }

    public static String getDate() {

        return get().getString(DATE, "");
    }

    public static void setPackageNameList(String packageName) {

        get().edit().putString(packageNameList, packageName).commit();
    }

    public static String getPackageNameList() {

        return get().getString(packageNameList, "");
    }

    /**
     * YourGroupFragment writes this with the Favorite_Item value from the server reply.
     */
    public static void setGroup(String group) {

        get().edit().putString(GROUP, group).commit();
    }

    public static String getGroup() {

        return get().getString(GROUP, "");
    }
}
