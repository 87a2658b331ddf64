/*
 * Adapts a model before passing it to the stored b, with a choosing the model type: a String for 0
 * and a URL for any other value. Method b here accepts every model in both cases, so only the
 * conversion below decides whether a result exists.
 */
package p1;

import android.net.Uri;
import android.text.TextUtils;

import i1.h_2;

import java.io.File;
import java.net.URL;

public final class y_2 implements p_2 {
    public final int a;
    public final p_2 b;

    public y_2(p_2 delegate, int i) {
        this.a = i;
        this.b = delegate;
    }

    @Override
    public final boolean b(Object model) {
        switch (this.a) {
            case 0:
                String str = (String) model;
                return true;
            default:
                URL url2 = (URL) model;
                return true;
        }
    }

    @Override
    public final o_2 a(Object model, int i, int i2, h_2 options) {
        switch (this.a) {
            case 0:
                String str = (String) model;
                Uri uri = null;
                if (!TextUtils.isEmpty(str)) {
                    // A leading slash means a file path; other text is parsed as a Uri and falls
                    // back to a file path when it has no scheme. An empty string, or a Uri that b
                    // rejects, yields null.
                    if (str.charAt(0) == '/') {
                        uri = Uri.fromFile(new File(str));
                    } else {
                        uri = Uri.parse(str);
                        if (uri.getScheme() == null) {
                            uri = Uri.fromFile(new File(str));
                        }
                    }
                }
                if (uri != null && this.b.b(uri)) {
                    return this.b.a(uri, i, i2, options);
                }
                return null;
            default:
                URL url2 = (URL) model;
                return this.b.a(new f(url2), i, i2, options);
        }
    }
}
