/*
 * Holds sixteen reassignable int values in ascending order.
 */
package app.resources;

public abstract class MenuIds {

  /**
   * layoutSmallA to layoutSmallG form one consecutive run from 2131427371 to 2131427377, and
   * layoutSmallH to layoutSmallK form another from 2131427390 to 2131427393; the later fields are
   * spaced irregularly.
   */
  public static int layoutSmallA = 2131427371;

  public static int layoutSmallB = 2131427372;

  public static int layoutSmallC = 2131427373;

  public static int layoutSmallD = 2131427374;

  public static int layoutSmallE = 2131427375;

  public static int layoutSmallF = 2131427376;

  public static int layoutSmallG = 2131427377;

  public static int layoutSmallH = 2131427390;

  public static int layoutSmallI = 2131427391;

  public static int layoutSmallJ = 2131427392;

  public static int layoutSmallK = 2131427393;

  public static int layoutSmallL = 2131427397;

  public static int layoutSmallM = 2131427405;

  public static int layoutSmallN = 2131427407;

  public static int layoutSmallO = 2131427410;

  public static int layoutSmallP = 2131427411;
}
