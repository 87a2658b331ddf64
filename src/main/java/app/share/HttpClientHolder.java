/*
 * Builds one OkHttpClient when the class first loads, with a 30-second connect timeout and
 * 60-second read and write timeouts, and shares it through client.
 */
package app.share;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public abstract class HttpClientHolder {
    public static final OkHttpClient client;

    static {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        TimeUnit common = TimeUnit.SECONDS;
        builder.connectTimeout(30L, common);
        builder.readTimeout(60L, common);
        builder.writeTimeout(60L, common);

        client = builder.build();
    }
}
