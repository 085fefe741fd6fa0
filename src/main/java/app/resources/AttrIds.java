/*
 * Holds fourteen int values in ascending order, all public static and not final.
 */
package app.resources;

public abstract class AttrIds {

  /**
   * attrFirst, attrThirteenth and attrFourteenth also appear as literals in
   * Styleable.styleableArrayH, and attrSecond to attrTwelfth in styleableArrayE, so editing a
   * value here does not update those arrays.
   */
  public static int attrFirst = 2130903111;

  public static int attrSecond = 2130903223;

  public static int attrThird = 2130903224;

  public static int attrFourth = 2130903225;

  public static int attrFifth = 2130903226;

  public static int attrSixth = 2130903234;

  public static int attrSeventh = 2130903235;

  public static int attrEighth = 2130903236;

  public static int attrNinth = 2130903238;

  public static int attrTenth = 2130903239;

  public static int attrEleventh = 2130903261;

  public static int attrTwelfth = 2130903262;

  public static int attrThirteenth = 2130903391;

  public static int attrFourteenth = 2130903403;
}
