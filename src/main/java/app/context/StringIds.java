/*
 * Lists string resource identifiers as public, non-final static ints, so other code can look up
 * text by number. Because none of the fields is final, any code can reassign one at run time.
 * Every later lookup through that field then uses the new value. That includes the storage and
 * companion-app labels documented further down.
 */
package app.context;

// Resource ids
public abstract class StringIds {
    public static int appVersion = 2131623966;
    public static int termSecondsShort = 2131623967;
    public static int toastManualUpdate = 2131623968;
    public static int actionManualUpdate = 2131623969;
    public static int actionSendLog = 2131623970;
    public static int lblEnabled = 2131623971;
    public static int lblDisabled = 2131623972;
    public static int lblMediaserverUrlFmt = 2131623973;
    public static int actionWebsite = 2131623974;
    public static int dialogLogOldTitle = 2131623975;
    public static int dialogVersionTitle = 2131624026;
    public static int itemVersionCheckFmt = 2131624027;
    public static int msgLogEmpty = 2131624028;
    public static int dialogUpdateTitle = 2131624029;
    public static int buttonCancel = 2131624030;
    public static int lblVersionUnsupported = 2131624031;
    public static int msgVersionUnstable = 2131624032;
    public static int msgUpToDate = 2131624033;
    public static int actionUpdate = 2131624037;
    public static int msgInstallUnknownSources = 2131624038;
    public static int actionSettings = 2131624039;
    public static int actionExit = 2131624042;
    public static int notificationChannelServerName = 2131624044;
    public static int notificationChannelServerDescription = 2131624045;
    /**
     * Names and labels of the built-in storage locations.
     */
    public static int appStorageName = 2131624046;
    public static int appStorageLabel = 2131624047;
    public static int externalStorageName = 2131624048;
    public static int externalStorageLabel = 2131624049;
    /**
     * Labels of the main screen's button for the companion app.
     */
    public static int openPlex = 2131624050;
    public static int getPlex = 2131624051;
    public static int storageLocationTitle = 2131624052;
    public static int currentLocation = 2131624053;
    public static int notificationTitle = 2131624054;
}
