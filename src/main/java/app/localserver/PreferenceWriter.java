/*
 * Sends preference pairs to the local server as a PUT to "/:/prefs", carrying them, plus any
 * token, as query parameters. The result is true only for a successful response.
 */
package app.localserver;

import app.context.AuthPrefs;
import util.QueryBuilder;

import android.util.Pair;

public abstract class PreferenceWriter {
    public static boolean setPref(String token, String key, String value) {
        return putPrefs(token, new Pair<>(key, value));
    }

    public static boolean putPrefs(String token, Pair... prefs) {
        QueryBuilder query = new QueryBuilder();
        for (Pair pref : prefs) {
            // Each pair must hold Strings, or the cast throws.
            query.add((String) pref.first, (String) pref.second);
        }

        // A null token simply leaves out the auth parameter.
        if (token != null) {
            query.add(AuthPrefs.TOKEN_HEADER, token);
        }

        return ServerClient.isRequestOk("/:/prefs" + query.toString(), "PUT");
    }
}
