/*
 * Holds eighteen reassignable int values in ascending order.
 */
package app.resources;

public abstract class StringIds {

  /**
   * stringA to stringF are consecutive from 2131099886 to 2131099891; from stringG on, the values
   * come in short runs with gaps, so no field can be derived from its neighbour.
   */
  public static int stringA = 2131099886;

  public static int stringB = 2131099887;

  public static int stringC = 2131099888;

  public static int stringD = 2131099889;

  public static int stringE = 2131099890;

  public static int stringF = 2131099891;

  public static int stringG = 2131099928;

  public static int stringH = 2131099929;

  public static int stringI = 2131099932;

  public static int stringJ = 2131099933;

  public static int stringK = 2131099934;

  public static int stringL = 2131099937;

  public static int stringM = 2131099938;

  public static int stringN = 2131099939;

  public static int stringO = 2131099944;

  public static int stringP = 2131099963;

  public static int stringQ = 2131099969;

  public static int stringR = 2131099987;
}
