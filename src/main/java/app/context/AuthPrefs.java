/*
 * Holds one public, non-final static string naming the token header.
 */
package app.context;

public abstract class AuthPrefs {
    public static String TOKEN_HEADER = "X-Plex-Token";
}
