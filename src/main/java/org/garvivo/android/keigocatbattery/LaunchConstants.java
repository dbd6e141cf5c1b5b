/*
 * Preference key strings for the install referrer and bonus widget code, plus the default referrer
 * value.
 */
package org.garvivo.android.keigocatbattery;

public final class LaunchConstants {

    public static final String PREF_INSTALL_REFERRER = "pref_install_referrer";
    public static final String PREF_BONUS_WIDGET_CODE = "pref_bouns_widget";
    public static final String REFERRER_ORGANIC = "organic";

}
