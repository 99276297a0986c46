/*
 * Five public, mutable floats shared across the process, each starting at -1.
 */
package app.util;

public abstract class UnsetFloats {

    public static float unsetValue1 = -1;
    public static float unsetValue2 = -1;
    public static float unsetValue3 = -1;
    public static float unsetValue4 = -1;
    public static float unsetValue5 = -1;
}
