/*
 * An empty final class that declares no members.
 */
package org.garvivo.android.keigocatbattery;

public final class ShareConstants {

}
