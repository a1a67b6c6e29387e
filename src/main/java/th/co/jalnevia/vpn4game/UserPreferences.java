/*
 * Static getters and setters for the signed-in member's account data in one private
 * SharedPreferences file, each setter committing synchronously. The data covers identity, status
 * flags, expiry and remaining time. Login code can fill these keys and other screens read them,
 * for example BaseActivity reading the member id for crash tagging. clear() resets the account
 * fields on logout but leaves the expiry date, last-updated and last-username values in place.
 */
package th.co.jalnevia.vpn4game;

import android.content.Context;
import android.content.SharedPreferences;

public class UserPreferences {
    /**
     * Data lives under this exact file name, so changing it starts from an empty file and loses
     * saved values.
     */
    private static final String USER_PREFERENCES   = "user.perferences";

    private static final String KEY_MEMBER_ID     = "key_member_id";
    private static final String KEY_USERNAME      = "key_username";
    private static final String KEY_PASSWORD      = "key_password";
    private static final String KEY_IS_EXPIRED    = "key_is_expired";
    private static final String KEY_IS_TRIAL      = "key_is_trial";
    private static final String KEY_EXPIRED_DATE  = "key_expired_date";
    private static final String KEY_REMAIN_DAYS    = "key_remain_days";
    private static final String KEY_REMAIN_HOURS   = "key_remain_hours";
    private static final String KEY_REMAIN_MINUTES = "key_remain_minutes";
    private static final String KEY_ACTIVE        = "key_active";
    private static final String KEY_EMAIL         = "key_email";
    private static final String KEY_LAST_UPDATED  = "key_last_updated";
    /**
     * clear() never touches this key, so the last username survives logout, unlike KEY_USERNAME.
     */
    private static final String KEY_LAST_USERNAME = "key_last_username";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(USER_PREFERENCES, Context.MODE_PRIVATE);
    }

    private static SharedPreferences.Editor getPreferencesEditor(Context context) {
        return getPreferences(context).edit();
    }

    public static String getUsername(Context context) {
        return getPreferences(context).getString(KEY_USERNAME, null);
    }

    public static String getPassword(Context context) {
        return getPreferences(context).getString(KEY_PASSWORD, null);
    }

    public static String getExpiredDateString(Context context) {
        return getPreferences(context).getString(KEY_EXPIRED_DATE, null);
    }

    /**
     * Defaults to true when absent, but clear() writes false. A fresh install therefore reads as
     * expired, while a logged-out one reads as not expired.
     */
    public static boolean isExpired(Context context) {
        return getPreferences(context).getBoolean(KEY_IS_EXPIRED, true);
    }

    /**
     * Same split as isExpired: the absent default is true, but after clear() it reads false.
     */
    public static boolean isTrial(Context context) {
        return getPreferences(context).getBoolean(KEY_IS_TRIAL, true);
    }

    public static void setUsername(Context context, String username) {
        getPreferencesEditor(context).putString(KEY_USERNAME, username).commit();
    }

    public static void setPassword(Context context, String password) {
        getPreferencesEditor(context).putString(KEY_PASSWORD, password).commit();
    }

    public static void setExpiredDateString(Context context, String expiredDate) {
        getPreferencesEditor(context).putString(KEY_EXPIRED_DATE, expiredDate).commit();
    }

    public static void setIsExpired(Context context, boolean isExpired) {
        getPreferencesEditor(context).putBoolean(KEY_IS_EXPIRED, isExpired).commit();
    }

    public static void setIsTrial(Context context, boolean isTrial) {
        getPreferencesEditor(context).putBoolean(KEY_IS_TRIAL, isTrial).commit();
    }

    /**
     * 0 means no member: it is both the absent default and the value clear() writes, and
     * BaseActivity skips crash tagging on 0.
     */
    public static int getMemberId(Context context) {
        return getPreferences(context).getInt(KEY_MEMBER_ID, 0);
    }

    public static void setMemberId(Context context, int memberId) {
        getPreferencesEditor(context).putInt(KEY_MEMBER_ID, memberId).commit();
    }

    /**
     * Days, hours and minutes are stored as three separate ints; nothing here keeps hours under 24
     * or minutes under 60.
     */
    public static void setRemainDays(Context context, int remainDays) {
        getPreferencesEditor(context).putInt(KEY_REMAIN_DAYS, remainDays).commit();
    }

    public static void setRemainHours(Context context, int remainHours) {
        getPreferencesEditor(context).putInt(KEY_REMAIN_HOURS, remainHours).commit();
    }

    public static void setRemainMinutes(Context context, int remainMinutes) {
        getPreferencesEditor(context).putInt(KEY_REMAIN_MINUTES, remainMinutes).commit();
    }

    public static int getRemainDays(Context context) {
        return getPreferences(context).getInt(KEY_REMAIN_DAYS, 0);
    }

    public static int getRemainHours(Context context) {
        return getPreferences(context).getInt(KEY_REMAIN_HOURS, 0);
    }

    public static int getRemainMinutes(Context context) {
        return getPreferences(context).getInt(KEY_REMAIN_MINUTES, 0);
    }

    /**
     * The absent default, false, matches what clear() writes, so a fresh install and a logged-out
     * user read the same.
     */
    public static boolean getIsActive(Context context) {
        return getPreferences(context).getBoolean(KEY_ACTIVE, false);
    }

    public static void setIsActive(Context context, boolean isActive) {
        getPreferencesEditor(context).putBoolean(KEY_ACTIVE, isActive).commit();
    }

    public static String getEmail(Context context) {
        return getPreferences(context).getString(KEY_EMAIL, null);
    }

    public static void setEmail(Context context, String email) {
        getPreferencesEditor(context).putString(KEY_EMAIL, email).commit();
    }

    public static String getLastUpdated(Context context) {
        return getPreferences(context).getString(KEY_LAST_UPDATED, null);
    }

    public static void setLastUpdated(Context context, String lastUpdated) {
        getPreferencesEditor(context).putString(KEY_LAST_UPDATED, lastUpdated).commit();
    }

    public static String getLastUsername(Context context) {
        return getPreferences(context).getString(KEY_LAST_USERNAME, null);
    }

    public static void setLastUsername(Context context, String lastUsername) {
        getPreferencesEditor(context).putString(KEY_LAST_USERNAME, lastUsername).commit();
    }

    /**
     * Each field goes through its own setter, so clearing takes ten separate commits. Passing null
     * to putString removes the key, so the string getters return null afterwards. The expiry date,
     * last-updated and last-username are not reset.
     */
    public static void clear(Context context) {
        UserPreferences.setMemberId(context, 0);
        UserPreferences.setUsername(context, null);
        UserPreferences.setPassword(context, null);
        UserPreferences.setEmail(context, null);
        UserPreferences.setIsActive(context, false);
        UserPreferences.setIsExpired(context, false);
        UserPreferences.setIsTrial(context, false);
        UserPreferences.setRemainDays(context, 0);
        UserPreferences.setRemainHours(context, 0);
        UserPreferences.setRemainMinutes(context, 0);
    }
}
