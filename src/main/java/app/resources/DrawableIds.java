/*
 * Holds two reassignable int values that differ by one.
 */
package app.resources;

public abstract class DrawableIds {

  public static int drawableA = 2131230726;

  public static int drawableB = 2131230727;
}
