/*
 * Declares an empty final class with no fields, methods or constructors.
 */
package org.garvivo.android.keigocatbattery;

public final class UnusedClassTwo {
}
