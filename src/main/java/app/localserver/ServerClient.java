package app.localserver;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import app.util.log.ServerLog;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

public abstract class ServerClient {
    /**
     * Every call builds a fresh client with 30-second connect, read and write timeouts, and
     * IOException propagates to the caller. Only GET goes without a body; the others send an empty
     * one, as the client library asks.
     */
    public static Response execute(String route, String method) throws IOException {
        OkHttpClient.Builder client = new OkHttpClient.Builder();
        TimeUnit unit = TimeUnit.SECONDS;
        client.readTimeout(30L, unit);
        client.writeTimeout(30L, unit);
        client.connectTimeout(30L, unit);

        Request request = new Request.Builder()
             .url("http://localhost:32400" + route)
             .method(method, "GET".equals(method) ? null : RequestBody.create(null, new byte[0]))
             .build();

        return client.build().newCall(request).execute();
    }

    public static boolean isRequestOk(String route, String method) {
        Response response = tryExecute(route, method);
        return response != null && response.isSuccessful();
    }

    /**
     * Any transport failure becomes null, but a non-2xx response is still returned.
     */
    public static Response tryExecute(String route, String method) {
        Response response = null;
        try {
            response = execute(route, method);
        } catch (IOException e) {
            // a failed request is reported as null
        }
        return response;
    }

    /**
     * True only when /identity succeeds and its body lacks " startState="; failures and
     * unsuccessful responses yield false.
     */
    public static boolean isStartStateMissing() {
        try {
            Response response = execute("/identity", "GET");
            if (response.isSuccessful()) {
                final boolean isStartStateFound = response.body().string().contains(" startState=");
                if (isStartStateFound) {
                    ServerLog.logInfo("Start state found");
                } else {
                    ServerLog.logInfo("Start state not found");
                }
                return !isStartStateFound;
            }
            ServerLog.logInfo("Identity request not successful");
        } catch (IOException ex) {
            // an unreachable server counts as not missing the start state
        }
        return false;
    }

}
