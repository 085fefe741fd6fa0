/*
 * Holds one reassignable int value, rawA, with no final modifier.
 */
package app.resources;

public abstract class RawIds {

  public static int rawA = 2131689735;
}
