/*
 * Wraps one private SharedPreferences file, named by PREF_NAME, behind a single instance created
 * when the class loads. Callers get that instance from getInstance and must call initialize with a
 * Context before any read or write, because until then prefs is null and every accessor throws
 * NullPointerException. Each put method opens its own editor, writes one key and finishes through
 * commitEdit, while each get method returns the caller's default when the key is absent. The named
 * accessors bind fixed key strings and defaults to these generic methods, some taking their keys
 * from NotificationConstants and LaunchConstants.
 */
package org.garvivo.android.keigocatbattery;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * CommitPrefEdits is suppressed because the editors opened in the put methods are finished inside
 * commitEdit rather than in the method that opened them, which the lint check cannot follow.
 */
@SuppressLint({"CommitPrefEdits", "NewApi"})
public class AppPreferences {

    // Chooses between apply, which writes to disk in the background, and commit, which blocks
    // until the write finishes. Nothing changes it, so every write here goes through apply.
    private static boolean useApply = true;

    // Null until initialize runs; each read and write goes through this one handle.
    private SharedPreferences prefs;
    private static String PREF_NAME = "PREF_GARVIVO";
    // Built eagerly at class load, so getInstance never returns null and never creates a second
    // object.
    private static AppPreferences INSTANCE = new AppPreferences();

    // Protected rather than private, so subclasses can construct their own objects, but
    // getInstance only ever hands out INSTANCE.
    protected AppPreferences() {
    }

    private void commitEdit(SharedPreferences.Editor edit) {
        if (useApply) {
            edit.apply();
        } else {
            edit.commit();
        }
    }

    public synchronized static AppPreferences getInstance() {
        return INSTANCE;
    }

    // MODE_PRIVATE limits the file to this app; calling this again reopens the same named file and
    // replaces the handle.
    public void initialize(Context context) {
        prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    // One editor per call means two puts are two separate writes, not one atomic change.
    public void putInt(String key, int value) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putInt(key, value);
        commitEdit(edit);
    }

    public void putLong(String key, long value) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putLong(key, value);
        commitEdit(edit);
    }

    public void putString(String key, String value) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString(key, value);
        commitEdit(edit);
    }

    public void putBoolean(String key, boolean value) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean(key, value);
        commitEdit(edit);
    }

    // If the key was stored under a different type, SharedPreferences throws ClassCastException
    // instead of returning the default.
    public int getInt(String key, int defaultValue) {
        return prefs.getInt(key, defaultValue);
    }

    public long getLong(String key, long defaultValue) {
        return prefs.getLong(key, defaultValue);
    }

    public String getString(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    // After removal, every getter for this key falls back to the default its caller passes.
    public void remove(String key) {
        SharedPreferences.Editor edit = prefs.edit();

        edit.remove(key);
        commitEdit(edit);
    }

    // Defaults to true, so the badge counts as pinned until something stores false.
    public boolean isPinAppWidgetBadge() {
        return getBoolean("pref_pin_app_widget_badge", true);
    }

    public void setPinAppWidgetBadge(boolean pinAppWidget) {
        putBoolean("pref_pin_app_widget_badge", pinAppWidget);
    }

    // Defaults to false: the policy counts as not agreed until setAgreedPolicy(true) runs.
    public boolean isAgreedPolicy() {
        return getBoolean("pref_agreed_policy", false);
    }

    public void setAgreedPolicy(boolean agreedPolicy) {
        putBoolean("pref_agreed_policy", agreedPolicy);
    }

    public boolean isSoundEnabled() {
        return getBoolean("pref_key_sound_enable", true);
    }

    public void setSoundEnabled(boolean enabled) {
        putBoolean("pref_key_sound_enable", enabled);
    }

    // The key is the prefix plus the decimal widget id, so widget 12 reads "widget_design12"; an
    // id never set returns design 0.
    public int getWidgetDesign(int widgetId) {
        return getInt("widget_design" + widgetId, 0);
    }

    // Removes the key outright, so getWidgetDesign for this id returns 0 again.
    public void resetWidgetDesign(int widgetId) {
        remove("widget_design" + widgetId);
    }

    public void setWidgetDesign(int widgetId, int index) {
        putInt("widget_design" + widgetId, index);
    }

    public long getLocalPushStartTime() {
        return getLong(NotificationConstants.PREF_LOCAL_PUSH_START_TIME, 0);
    }

    public void setLocalPushStartTime(long localPushStartTime) {
        putLong(NotificationConstants.PREF_LOCAL_PUSH_START_TIME, localPushStartTime);
    }

    public int getLocalPushStatus() {
        return getInt(NotificationConstants.PREF_LOCAL_PUSH_STATUS, 0);
    }

    public void setLocalPushStatus(int localPushStatus) {
        putInt(NotificationConstants.PREF_LOCAL_PUSH_STATUS, localPushStatus);
    }

    public boolean isFirstGameGacha() {
        return getBoolean("pref_is_first_game_gacha", true);
    }

    public void setFirstGameGacha(boolean isFirstGameGacha) {
        putBoolean("pref_is_first_game_gacha", isFirstGameGacha);
    }

    public long getLastGachaTapTime() {
        return getLong("pref_last_gacha_tap_time", 0);
    }

    public void setLastGachaTapTime(long lastTapTime) {
        putLong("pref_last_gacha_tap_time", lastTapTime);
    }

    // A star count of 4 is returned until a value is stored.
    public int getGameGachaStar() {
        return getInt("pref_game_gacha_star", 4);
    }

    public void setGameGachaStar(int star) {
        putInt("pref_game_gacha_star", star);
    }

    // Values are stored and read under this exact key string, so changing it leaves earlier values
    // unreachable and getters return 0.
    public long getLastRewardVideoTime() {
        return getLong("pref_last_reward_videwo_time", 0);
    }

    public void setLastRewardVideoTime(long lastTime) {
        putLong("pref_last_reward_videwo_time", lastTime);
    }

    public boolean isKisekaeBadge() {
        return getBoolean("pref_is_kisekae_badge", false);
    }

    public void setKisekaeBadge(boolean isKisekaeBadge) {
        putBoolean("pref_is_kisekae_badge", isKisekaeBadge);
    }

    public long getLastLaunchTime() {
        return getLong("pref_last_launch_time", 0);
    }

    public void setLastLaunchTime(long lastLaunchTime) {
        putLong("pref_last_launch_time", lastLaunchTime);
    }

    public int getWallpaper() {
        return getInt("pref_key_wallpaper", 0);
    }

    public void setWallpaper(int wallpaper) {
        putInt("pref_key_wallpaper", wallpaper);
    }

    public boolean isVibrationEnabled() {
        return getBoolean("pref_key_vibration", false);
    }

    public void setVibrationEnabled(boolean vibrationEnabled) {
        putBoolean("pref_key_vibration", vibrationEnabled);
    }

    // Returns REFERRER_ORGANIC, "organic", when no referrer has been stored.
    public String getInstallReferrer() {
        return getString(LaunchConstants.PREF_INSTALL_REFERRER, LaunchConstants.REFERRER_ORGANIC);
    }

    public void setInstallReferrer(String referrer) {
        putString(LaunchConstants.PREF_INSTALL_REFERRER, referrer);
    }

    public String getBonusWidget() {
        return getString(LaunchConstants.PREF_BONUS_WIDGET_CODE, "");
    }

    public void setBonusWidget(String bonusWidget) {
        putString(LaunchConstants.PREF_BONUS_WIDGET_CODE, bonusWidget);
    }

    public int getLastVersionCode() {
        return getInt("pref_last_version_code", 0);
    }

    public void setLastVersionCode(int versionCode) {
        putInt("pref_last_version_code", versionCode);
    }

    public long getRecoverTimeForStar() {
        return getLong("pref_recover_time_for_star", 0);
    }

    public void setRecoverTimeForStar(long recoverTime){
        putLong("pref_recover_time_for_star", recoverTime);
    }

}
