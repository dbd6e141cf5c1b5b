/*
 * Key strings under which AppPreferences stores the local push start time and status.
 */
package org.garvivo.android.keigocatbattery;

public final class NotificationConstants {

    public static final String PREF_LOCAL_PUSH_START_TIME = "pref_key_local_push_start_time";
    public static final String PREF_LOCAL_PUSH_STATUS = "pref_local_push_status";

}
