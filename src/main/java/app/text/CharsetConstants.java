/*
 * Holds a shared UTF-8 Charset constant created once when the class loads. The static block also
 * looks up the UTF-16 variants, US-ASCII and ISO-8859-1, checks each, and keeps only UTF-8.
 */
package app.text;

import java.nio.charset.Charset;

import app.checks.ParameterChecks;

public abstract class CharsetConstants {
    public static volatile Charset cachedCharset;
    public static volatile Charset overrideCharset;
    public static final Charset UTF_8;
    static {
        Charset charset = Charset.forName("UTF-8");
        ParameterChecks.checkValue("forName(...)", charset);
        UTF_8 = charset;
        // These results are discarded; Charset.forName throws if the runtime lacks a charset, so
        // loading fails early instead.
        ParameterChecks.checkValue("forName(...)", Charset.forName("UTF-16"));
        ParameterChecks.checkValue("forName(...)", Charset.forName("UTF-16BE"));
        ParameterChecks.checkValue("forName(...)", Charset.forName("UTF-16LE"));
        ParameterChecks.checkValue("forName(...)", Charset.forName("US-ASCII"));
        ParameterChecks.checkValue("forName(...)", Charset.forName("ISO-8859-1"));
    }
}
