/*
 * Holds thirteen int values in ascending order that any code can reassign, since none is final.
 */
package app.resources;

public abstract class ColorIds {

  public static int colorA = 2131034173;

  /**
   * colorB to colorD and colorF to colorI are consecutive runs, but gaps elsewhere mean
   * neighbouring fields need not differ by one.
   */
  public static int colorB = 2131034187;

  public static int colorC = 2131034188;

  public static int colorD = 2131034189;

  public static int colorE = 2131034195;

  public static int colorF = 2131034200;

  public static int colorG = 2131034201;

  public static int colorH = 2131034202;

  public static int colorI = 2131034203;

  public static int colorJ = 2131034205;

  public static int colorK = 2131034206;

  public static int colorL = 2131034207;

  public static int colorM = 2131034208;
}
