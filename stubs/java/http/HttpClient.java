// Stand-in for the HTTP client library's client, over HttpURLConnection.
package http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

public class HttpClient {
    private int connectTimeoutMillis;
    private int readTimeoutMillis;

    public HttpClient connectTimeout(long timeout, TimeUnit unit) {
        connectTimeoutMillis = (int) unit.toMillis(timeout);
        return this;
    }

    public HttpClient readTimeout(long timeout, TimeUnit unit) {
        readTimeoutMillis = (int) unit.toMillis(timeout);
        return this;
    }

    /** Requests carry no body, so there is no write to time out. */
    public HttpClient writeTimeout(long timeout, TimeUnit unit) {
        return this;
    }

    public Call newCall(Request request) {
        return new Call(request);
    }

    public class Call {
        private final Request request;

        Call(Request request) {
            this.request = request;
        }

        /** Sends the request; a transport failure throws IOException, an HTTP error does not. */
        public Response execute() throws IOException {
            HttpURLConnection connection = (HttpURLConnection) new URL(request.url).openConnection();
            try {
                connection.setConnectTimeout(connectTimeoutMillis);
                connection.setReadTimeout(readTimeoutMillis);
                connection.setRequestMethod(request.method);
                int code = connection.getResponseCode();
                InputStream stream = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                if (stream != null) {
                    try (InputStream in = stream) {
                        in.transferTo(body);
                    }
                }
                return new Response(code, body.toString(StandardCharsets.UTF_8));
            } finally {
                connection.disconnect();
            }
        }
    }
}
