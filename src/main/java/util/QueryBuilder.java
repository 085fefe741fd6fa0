package util;

import android.net.Uri;

/**
 * Builds a query string such as ?k=v&k2=v2, with the values encoded; empty when nothing was added.
 */
public class QueryBuilder {
    private final StringBuilder query = new StringBuilder();

    public QueryBuilder add(String key, String value) {
        query.append(query.length() == 0 ? '?' : '&').append(key).append('=').append(Uri.encode(value));
        return this;
    }

    @Override
    public String toString() {
        return query.toString();
    }
}
