/*
 * Static, mutable on/off flags: general enablement defaults to on, debugging and reporting to off.
 */
package app.flags;

public class GlobalSwitches {
    public static boolean enabled = true;

    public static boolean debugEnabled = false;

    public static boolean reportEnabled = false;
}
