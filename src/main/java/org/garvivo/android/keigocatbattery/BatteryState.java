/*
 * Process-wide static holders for the last battery level and status, both starting at 0.
 */
package org.garvivo.android.keigocatbattery;

public class BatteryState {
    public static int level = 0;
    public static int status = 0;
}
