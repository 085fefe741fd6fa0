/*
 * Holds six reassignable int values in ascending order, of which only dimenC and dimenD are
 * adjacent.
 */
package app.resources;

public abstract class DimenIds {

  public static int dimenA = 2131165284;

  public static int dimenB = 2131165288;

  public static int dimenC = 2131165296;

  public static int dimenD = 2131165297;

  public static int dimenE = 2131165315;

  public static int dimenF = 2131165317;
}
