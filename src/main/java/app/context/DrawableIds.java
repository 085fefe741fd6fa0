/*
 * Exposes three drawable identifiers as public, non-final static ints.
 */
package app.context;

// Resource ids
public abstract class DrawableIds {
    public static int bgBadgePlayer = 2131427355;
    public static int notificationIcon = 2131427356;
    public static int storageIcon = 2131427357;
}
