/*
 * Reads and writes the app's settings, sync time, agreement flag, account data, login fields and
 * emulator library versions through static getters and setters on one private preferences file
 * opened by getPrefs. Most getters pass a default, so callers get a usable value when a key has
 * never been written. Writes use apply, which updates the in-memory values at once and saves to
 * disk in the background, except setAgreementPass, which uses commit. A static field mirrors the
 * account type so that reads after setAccountType skip the preferences lookup.
 */
package app.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class AppPrefs {

    /**
     * Holds the last value passed to setAccountType; it starts empty, so getAccountType falls back
     * to the stored value until a setter call in this process fills it.
     */
    private static String accountTypeCache;

    /**
     * The flag is stored as text, so only the exact string "true" turns debug mode on; any other
     * text, or no value, yields false.
     */
    public static boolean isDebugMode(Context context) {
        return getPrefs(context).getString("pref_debug_mode", "false").equals("true");
    }

    /**
     * Returns the constant "fixed" without reading any preference.
     */
    public static String getFixedMode(Context context) {
        return "fixed";
    }

    /**
     * Returns -1 when no sync has been recorded, otherwise the epoch milliseconds written by
     * updateLastSyncTime.
     */
    public static long getLastSyncTime(Context context) {
        return getPrefs(context).getLong("last_sync_time", -1);
    }

    public static void updateLastSyncTime(Context context) {
        getPrefs(context).edit().putLong("last_sync_time", new Date().getTime()).apply();
    }

    public static boolean isSoundEnabled(Context context) {
        return getPrefs(context).getBoolean("pref_sound_enable", true);
    }

    public static String getGameListLayout(Context context) {
        return getPrefs(context).getString("game_list_layout", "list");
    }

    public static String getVibrate(Context context) {
        return getPrefs(context).getString("pref_vibrate", "medium");
    }

    public static void setSoundEnabled(Context context, boolean soundEnable) {
        getPrefs(context).edit().putBoolean("pref_sound_enable", soundEnable).apply();
    }

    public static String getGameViewRate(Context context) {
        return getPrefs(context).getString("pref_game_view_rate", "fit_screen");
    }

    public static boolean isAgreementPass(Context context) {
        return getPrefs(context).getBoolean("agreement_pass", false);
    }

    public static void setAgreementPass(Context context, boolean agreementPass) {
        // commit writes to disk synchronously and returns only after the save, unlike the apply
        // used by every other setter here.
        getPrefs(context).edit().putBoolean("agreement_pass", agreementPass).commit();
    }

    public static int getVersionCode(Context context) {
        return getPrefs(context).getInt("version_code", -1);
    }

    public static void setVersionCode(Context context, int versionCode) {
        getPrefs(context).edit().putInt("version_code", versionCode).apply();
    }

    public static void setGameListLayout(Context context, String layout) {
        getPrefs(context).edit().putString("game_list_layout", layout).apply();
    }

    public static void setVibrate(Context context, String vibrate) {
        getPrefs(context).edit().putString("pref_vibrate", vibrate).apply();
    }

    public static String getButtonStyle(Context context) {
        return getPrefs(context).getString("button_style", "0");
    }

    public static String getButtonDisplay(Context context) {
        return getPrefs(context).getString("pref_button_display", "show");
    }

    public static String getNavigateFindState(Context context) {
        // The key joins the channel from StarfishUtils.getChannel() and the fixed number 281, so
        // each channel keeps its own state; a channel "mi" gives navigate_find_state_mi_281.
        // Returns "unknow" when nothing was stored.
        String typeKey = String.format("navigate_find_state_%s_%d", StarfishUtils.getChannel(), 281);
        return getPrefs(context).getString(typeKey, "unknow");
    }

    public static void setButtonStyle(Context context, String style) {
        getPrefs(context).edit().putString("button_style", style).apply();
    }

    public static void setNavigateFindState(Context context, String state) {
        // Must build the same key as getNavigateFindState, or the value written here is never read
        // back.
        String typeKey = String.format("navigate_find_state_%s_%d", StarfishUtils.getChannel(), 281);
        getPrefs(context).edit().putString(typeKey, state).apply();
    }

    public static int getEmuLibVersion(Context context, String emuType) {
        // GBA and GBC share one key with GB, so "GBA" reads emu_lib_version_GB; any other type
        // keeps its own key. Returns 0 when no version was stored.
        if ("GBA".equals(emuType) || "GBC".equals(emuType)) {
            emuType = "GB";
        }

        String versionKey = String.format("emu_lib_version_%s", emuType);
        return getPrefs(context).getInt(versionKey, 0);
    }

    public static int getPromotionInfo(Context context) {
        return getPrefs(context).getInt("promotion_info", 0);
    }

    public static void setPromotionInfo(Context context, int info) {
        getPrefs(context).edit().putInt("promotion_info", info).apply();
    }

    public static void setAccountType(Context context, String accountType) {
        // The in-memory copy is updated before the background save, so getAccountType returns the
        // new value at once.
        accountTypeCache = accountType;
        getPrefs(context).edit().putString("account_type", accountType).apply();
    }

    public static void setAccountTimeLimit(Context context, Date accountTimeLimit) {
        // A null date is ignored and leaves any stored limit in place; otherwise only the day
        // survives, formatted as yyyy-MM-dd in the default time zone.
        if (accountTimeLimit == null) {
            return;
        }

        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        getPrefs(context).edit().putString("account_time_limit", dateFormat.format(accountTimeLimit)).apply();
    }

    public static void setEmuLibVersion(Context context, String emuType, int emuLibVersion) {
        // Same GBA/GBC-to-GB mapping as getEmuLibVersion, so a version set for either type reads
        // back under all three.
        if ("GBA".equals(emuType) || "GBC".equals(emuType)) {
            emuType = "GB";
        }

        String versionKey = String.format("emu_lib_version_%s", emuType);
        getPrefs(context).edit().putInt(versionKey, emuLibVersion).apply();
    }

    public static String getAccountType(Context context) {
        // A null or empty cache falls through to the stored value, or "NORMAL" when none exists;
        // the cache is not filled here.
        if (!TextUtils.isEmpty(accountTypeCache)) {
            return accountTypeCache;
        }

        return getPrefs(context).getString("account_type", "NORMAL");
    }

    public static Date getAccountTimeLimit(Context context) {
        // Parses the stored day to its midnight in the default time zone; when the text does not
        // match yyyy-MM-dd, the ParseException is caught and the current time is returned instead.
        String dateString = getPrefs(context).getString("account_time_limit", "");
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        try {
            return dateFormat.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
            return new Date();
        }
    }

    public static void setOauthToken(Context context, String accessToken) {
        getPrefs(context).edit().putString("oauth_token", accessToken).apply();
    }

    public static String getOauthToken(Context context) {
        return getPrefs(context).getString("oauth_token", "");
    }

    public static void setOauthOpenid(Context context, String accessToken) {
        getPrefs(context).edit().putString("oauth_openid", accessToken).apply();
    }

    public static String getOauthOpenid(Context context) {
        return getPrefs(context).getString("oauth_openid", "");
    }

    public static void setOauthName(Context context, String accessToken) {
        getPrefs(context).edit().putString("oauth_name", accessToken).apply();
    }

    public static String getOauthName(Context context) {
        return getPrefs(context).getString("oauth_name", "");
    }

    public static void setOauthType(Context context, String accessToken) {
        getPrefs(context).edit().putString("oauth_type", accessToken).apply();
    }

    public static String getOauthType(Context context) {
        return getPrefs(context).getString("oauth_type", "");
    }

    public static void setOauthExpire(Context context, String accessToken) {
        getPrefs(context).edit().putString("oauth_expire", accessToken).apply();
    }

    public static String getOauthExpire(Context context) {
        return getPrefs(context).getString("oauth_expire", "");
    }

    public static void setForceMode(Context context, String mode) {
        getPrefs(context).edit().putString("force_mode", mode).apply();
    }

    public static String getForceMode(Context context) {
        return getPrefs(context).getString("force_mode", "none");
    }

    public static void registerPrefsListener(Context context, SharedPreferences.OnSharedPreferenceChangeListener listener) {
        getPrefs(context).registerOnSharedPreferenceChangeListener(listener);
    }

    public static void unregisterPrefsListener(Context context, SharedPreferences.OnSharedPreferenceChangeListener listener) {
        getPrefs(context).unregisterOnSharedPreferenceChangeListener(listener);
    }


    public static String getGameSortTime(Context context) {
        return getPrefs(context).getString("game_sort_time", "downloads");
    }

    public static void setGameSortTime(Context context, String sortTime) {
        getPrefs(context).edit().putString("game_sort_time", sortTime).apply();
    }

    /**
     * Opens "app_settings" in private mode on each call; every accessor and listener registration
     * in the class goes through here, so they all share one store.
     */
    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("app_settings", Context.MODE_PRIVATE);
    }
}
