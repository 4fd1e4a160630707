/*
 * Sends form-encoded POST requests asynchronously through one OkHttp client, created lazily on
 * first use and reused by every later call.
 */
package app.ui.dialog;

import java.util.Map;

import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class HttpClient {

    public static OkHttpClient client;
    public static void postForm(String url, Map<String, String> params, Callback callback) {
        FormBody.Builder builder = new FormBody.Builder();
        // Each map entry becomes one form field, in the map's iteration order; params must be
        // non-null.
        for (String key : params.keySet()) {
            builder.add(key, params.get(key));
        }

        Request request = new Request.Builder()
                .url(url)
                .post(builder.build())
                .build();

        if (client == null) {
            synchronized (OkHttpClient.class) {
                if (client == null) {
                    client = new OkHttpClient();
                }
            }
        }

        // enqueue returns at once; OkHttp later invokes the callback with the response or failure
        // on its own background thread.
        client.newCall(request).enqueue(callback);
    }
}
