/*
 * Holds forty-eight reassignable int values declared in three groups, each group ascending on its
 * own.
 */
package app.resources;

public abstract class ViewIds {

  /**
   * viewLargeA to viewLargeE are consecutive, from 2131296395 to 2131296399; later viewLarge
   * values are spread out up to viewLargeS at 2131296555.
   */
  public static int viewLargeA = 2131296395;

  public static int viewLargeB = 2131296396;

  public static int viewLargeC = 2131296397;

  public static int viewLargeD = 2131296398;

  public static int viewLargeE = 2131296399;

  public static int viewLargeF = 2131296404;

  public static int viewLargeG = 2131296436;

  public static int viewLargeH = 2131296440;

  public static int viewLargeI = 2131296441;

  public static int viewLargeJ = 2131296442;

  public static int viewLargeK = 2131296444;

  public static int viewLargeL = 2131296448;

  public static int viewLargeM = 2131296487;

  public static int viewLargeN = 2131296491;

  public static int viewLargeO = 2131296514;

  public static int viewLargeP = 2131296548;

  public static int viewLargeQ = 2131296549;

  public static int viewLargeR = 2131296551;

  public static int viewLargeS = 2131296555;

  /**
   * viewA through viewZ come after the viewLarge fields in the source but all hold smaller values;
   * viewZ is 2131296394, one below viewLargeA, so viewH to viewZ and viewLargeA to viewLargeE make
   * one unbroken run from 2131296376 to 2131296399.
   */
  public static int viewA = 2131296279;

  public static int viewB = 2131296280;

  public static int viewC = 2131296281;

  public static int viewD = 2131296301;

  public static int viewE = 2131296302;

  public static int viewF = 2131296303;

  public static int viewG = 2131296333;

  public static int viewH = 2131296376;

  public static int viewI = 2131296377;

  public static int viewJ = 2131296378;

  public static int viewK = 2131296379;

  public static int viewL = 2131296380;

  public static int viewM = 2131296381;

  public static int viewN = 2131296382;

  public static int viewO = 2131296383;

  public static int viewP = 2131296384;

  public static int viewQ = 2131296385;

  public static int viewR = 2131296386;

  public static int viewS = 2131296387;

  public static int viewT = 2131296388;

  public static int viewU = 2131296389;

  public static int viewV = 2131296390;

  public static int viewW = 2131296391;

  public static int viewX = 2131296392;

  public static int viewY = 2131296393;

  public static int viewZ = 2131296394;

  /**
   * The main screen's views, after every value above.
   */
  public static int plexButton = 2131296556;

  /**
   * permissionsButton and storageWarning continue on from plexButton at 2131296557 and 2131296558,
   * and since the three groups do not overlap, all 48 values in this class are distinct.
   */
  public static int permissionsButton = 2131296557;

  public static int storageWarning = 2131296558;
}
