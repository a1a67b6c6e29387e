/*
 * Static accessors over two SharedPreferences stores. A private file named connect.preferences
 * holds the chosen country, the servers picked by the user and by the system, the user's port and
 * protocol, and a last-updated string. The app's default preferences hold the prefer_* keys, which
 * this class reads but never writes. Each setter commits synchronously, so the value is on disk
 * when it returns. Most getters return null or 0 when a key is absent; the country abbreviation
 * and the UDP flag fall back to their own defaults.
 */
package th.co.jalnevia.vpn4game;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class ConnectPreferences {
    /**
     * Data lives under this exact file name, so renaming it starts from an empty file and loses
     * saved values.
     */
    private static final String CONNECT_PREFERENCES   = "connect.preferences";

    private static final String SYS_SELECT_SERVER     = "key_sys_select_server";
    private static final String USER_SELECT_SERVER    = "key_user_select_server";
    private static final String USER_SELECT_PORT      = "key_user_select_port";
    private static final String USER_SELECT_PROTO     = "key_user_select_proto";

    private static final String COUNTRY_ABBR          = "key_country_abbr";
    private static final String COUNTRY_NAME          = "key_country_name";

    private static final String LAST_UPDATED          = "last_updated";

    /**
     * These three keys are read from the default SharedPreferences, not from connect.preferences.
     */
    private static final String PREFER_PORT = "prefer_port";
    private static final String PREFER_PROTO = "prefer_proto";
    private static final String PREFER_UDP = "prefer_udp";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(CONNECT_PREFERENCES, Context.MODE_PRIVATE);
    }

    private static SharedPreferences.Editor getPreferencesEditor(Context context) {
        return getPreferences(context).edit();
    }

    /**
     * Unlike the other getters, this falls back to the default_country_abbr string resource when
     * the key is absent, so a fresh install still gets a country code.
     */
    public static String getCountryAbbr(Context context) {
        String defaultAbbr = context.getResources().getString(R.string.default_country_abbr);
        return getPreferences(context).getString(COUNTRY_ABBR, defaultAbbr);
    }

    public static String getCountryName(Context context) {
        return getPreferences(context).getString(COUNTRY_NAME, null);
    }

    public static void setCountryAbbr(Context context, String abbr) {
        // commit() writes synchronously on the calling thread and returns a success flag, which
        // every setter here ignores.
        getPreferencesEditor(context).putString(COUNTRY_ABBR, abbr).commit();
    }

    public static void setCountryName(Context context, String name) {
        getPreferencesEditor(context).putString(COUNTRY_NAME, name).commit();
    }

    public static String getLastUpdated(Context context) {
        return getPreferences(context).getString(LAST_UPDATED, null);
    }

    public static void setLastUpdated(Context context, String date) {
        getPreferencesEditor(context).putString(LAST_UPDATED, date).commit();
    }

    public static String getUserSelectServer(Context context) {
        return getPreferences(context).getString(USER_SELECT_SERVER, null);
    }

    /**
     * Returns 0 when the user has never picked a port.
     */
    public static int getUserSelectPort(Context context) {
        return getPreferences(context).getInt(USER_SELECT_PORT, 0);
    }

    public static String getUserSelectProto(Context context) {
        return  getPreferences(context).getString(USER_SELECT_PROTO, null);
    }

    public static void setUserSelectServer(Context context, String ip) {
        getPreferencesEditor(context)
                .putString(USER_SELECT_SERVER, ip)
                .commit();
    }

    public static void setUserSelectPort(Context context, int port) {
        getPreferencesEditor(context)
                .putInt(USER_SELECT_PORT, port)
                .commit();
    }

    public static void setUserSelectProto(Context context, String proto) {
        getPreferencesEditor(context).putString(USER_SELECT_PROTO, proto).commit();
    }

    /**
     * Reads the default preferences and defaults to true, so UDP counts as preferred until the
     * setting is turned off.
     */
    public static boolean isPreferUdp(Context context) {
        return getSharedPreferences(context).getBoolean(PREFER_UDP, true);
    }

    public static String getSysSelectServer(Context context) {
        return getPreferences(context).getString(SYS_SELECT_SERVER, null);
    }

    public static void setSysSelectServer(Context context, String server) {
        getPreferencesEditor(context).putString(SYS_SELECT_SERVER, server).commit();
    }

    /**
     * Separate from getPreferences: this is the app-wide default file where the prefer_* keys
     * live.
     */
    private static SharedPreferences getSharedPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static String getProto(Context context) {
        return getSharedPreferences(context).getString(PREFER_PROTO, null);
    }

    public static String getPortString(Context context) {
        return getSharedPreferences(context).getString(PREFER_PORT, null);
    }

    /**
     * The port is stored as a string and parsed here: "8080" gives 8080, an absent key parses the
     * "0" default to 0, and text such as "abc" throws NumberFormatException, which is caught. So 0
     * stands for both a missing and an unparsable value.
     */
    public static int getPort(Context context) {
        int port = 0;
        try {
            port = Integer.parseInt(getSharedPreferences(context).getString(PREFER_PORT, "0"));
        } catch (NumberFormatException e) {
        }
        return port;
    }
}
