package app.share;

import java.util.concurrent.TimeUnit;

/**
 * One shared client, built once when the class loads.
 */
public abstract class HttpClientHolder {
    public static final m4.v_2 client;

    static {
        m4.u_2 builder = new m4.u_2();

        // One 30-second and two 60-second timeouts.
        TimeUnit common = TimeUnit.SECONDS;
        builder.r = n4.b_2.b(30L, common);
        builder.t = n4.b_2.b(60L, common);
        builder.s = n4.b_2.b(60L, common);

        client = new m4.v_2(builder);
    }
}
