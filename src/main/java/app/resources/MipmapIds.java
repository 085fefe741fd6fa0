/*
 * Holds eight reassignable ascending int values: mipmapA and mipmapB are adjacent, mipmapC and
 * mipmapD are adjacent, and mipmapE to mipmapH form one consecutive run.
 */
package app.resources;

public abstract class MipmapIds {

  public static int mipmapA = 2131623981;

  public static int mipmapB = 2131623982;

  public static int mipmapC = 2131623984;

  public static int mipmapD = 2131623985;

  public static int mipmapE = 2131624022;

  public static int mipmapF = 2131624023;

  public static int mipmapG = 2131624024;

  public static int mipmapH = 2131624025;
}
