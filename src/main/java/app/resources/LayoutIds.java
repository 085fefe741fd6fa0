/*
 * Holds five consecutive reassignable int values, with mainActivity taking the last and largest.
 */
package app.resources;

public abstract class LayoutIds {

  public static int layoutA = 2131361824;

  public static int layoutB = 2131361825;

  public static int layoutC = 2131361826;

  public static int layoutD = 2131361827;

  public static int mainActivity = 2131361828;
}
