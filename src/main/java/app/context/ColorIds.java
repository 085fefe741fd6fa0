/*
 * Exposes three colour identifiers as public, non-final static ints.
 */
package app.context;

// Resource ids
public abstract class ColorIds {
    public static int dark = 2131296482;
    public static int yellow = 2131296523;
    public static int highlight = 2131296524;
}
