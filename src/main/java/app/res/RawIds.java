/*
 * Holds the two raw resource IDs, 2131820544 and 2131820545, as mutable public static ints read by
 * name.
 */
package app.res;

/**
 * 原始资源ID映射
 */
public abstract class RawIds {
    public static int lottie_mapping = 2131820544;
    public static int lottie_scanning = 2131820545;
}
