// Stand-in for the HTTP client library's request, under the names the app calls.
package http;

public class Request {
    final String url;
    final String method;

    private Request(String url, String method) {
        this.url = url;
        this.method = method;
    }

    public static class Builder {
        private String url;
        private String method = "GET";

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        /** The app's requests carry no body, so only null is taken. */
        public Builder method(String method, Object body) {
            if (body != null) {
                throw new IllegalArgumentException("Request bodies are not supported");
            }
            this.method = method;
            return this;
        }

        public Request build() {
            return new Request(url, method);
        }
    }
}
