/*
 * Holds four reassignable int values in consecutive order, none declared final.
 */
package app.resources;

public abstract class AnimIds {

  public static int animA = 2131558400;

  public static int animB = 2131558401;

  public static int animC = 2131558402;

  public static int animD = 2131558403;
}
