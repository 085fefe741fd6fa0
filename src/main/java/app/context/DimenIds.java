/*
 * Exposes three spacing dimension identifiers as public, non-final static ints.
 */
package app.context;

// Resource ids
public abstract class DimenIds {
    public static int spacingSmall = 2131165267;
    public static int spacingMedium = 2131165268;
    public static int spacingLarge = 2131165332;
}
