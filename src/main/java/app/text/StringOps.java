/*
 * Static string helpers: null-tolerant case-insensitive equality, a blank test, region matching,
 * replace-all and startsWith with optional case folding. The case-insensitive startsWith variants
 * both go through regionMatchesImpl, and replaceText relies on TextSearch.indexOf to locate each
 * match.
 */
package app.text;

import java.util.Collection;
import java.util.Iterator;

import app.checks.ParameterChecks;

import app.ranges.IndexIterator;
import app.ranges.IndexProgression;
import app.ranges.IndexRange;

public abstract class StringOps extends PrefsStore {
    /**
     * Two nulls count as equal; a null against a non-null string gives false on either side.
     */
    public static boolean equalsIgnoreCaseSafe(String a, String b) {
        if (a == null) {
            return b == null;
        }
        return a.equalsIgnoreCase(b);
    }

    // True when the string is empty or holds only whitespace or space characters
    public static final boolean isBlankText(String str) {
        ParameterChecks.checkParameter("<this>", str);
        int length = str.length();
        boolean zIsEmpty = true;
        if (length != 0) {
            // The range is inclusive of both ends, covering every index from 0 to length-1.
            IndexProgression indices = new IndexRange(0, str.length() - 1, 1);
            if (!(indices instanceof Collection) || !((Collection) indices).isEmpty()) {
                Iterator it = indices.iterator();
                while (true) {
                    if (!((IndexIterator) it).hasNext) {
                        break;
                    }
                    char cCharAt = str.charAt(((IndexIterator) it).nextInt());
                    if (!Character.isWhitespace(cCharAt) && !Character.isSpaceChar(cCharAt)) {
                        zIsEmpty = false;
                        break;
                    }
                }
            }
        }
        return zIsEmpty;
    }

    /**
     * Arguments are the offset in str, the offset in str2 and the number of chars to compare; z
     * selects the case-insensitive overload.
     */
    public static final boolean regionMatchesImpl(int i, int i2, int i5, String str, String str2, boolean z) {
        ParameterChecks.checkParameter("<this>", str);
        ParameterChecks.checkParameter("other", str2);
        if (!z) {
            return str.regionMatches(i, str2, i2, i5);
        }
        return str.regionMatches(z, i, str2, i2, i5);
    }

    // Replaces every occurrence of str2 in str with str3
    public static String replaceText(String str, String str2, String str3) {
        ParameterChecks.checkParameter("<this>", str);
        // Case-sensitive search from index 0; with no match the input is returned unchanged.
        int iV = TextSearch.indexOf(str, str2, 0, false);
        if (iV < 0) {
            return str;
        }
        // The search step is at least 1, so an empty search string still moves forward and does
        // not find the same index forever.
        int i = 1;
        int length = str2.length();
        if (length >= 1) {
            i = length;
        }
        // The capacity estimate allows for one replacement; it can only go negative through int
        // overflow, which is reported as OutOfMemoryError.
        int length2 = (str.length() - length) + str3.length();
        if (length2 < 0) {
            throw new OutOfMemoryError();
        }
        StringBuilder sb = new StringBuilder(length2);
        int i2 = 0;
        // Example: replaceText("aXbXc", "X", "--") appends "a--" (match at 1), then "b--" (match
        // at 3); the next search finds none, so the tail "c" gives "a--b--c".
        do {
            sb = sb.append(str, i2, iV).append(str3);
            i2 = iV + length;
            // A match at the very end leaves nothing to search, so the loop stops before searching
            // past the string.
            if (iV >= str.length()) {
                break;
            }
            iV = TextSearch.indexOf(str, str2, iV + i, false);
        } while (iV > 0);
        String string = sb.append(str, i2, str.length()).toString();
        ParameterChecks.checkValue("toString(...)", string);
        return string;
    }

    /**
     * toffset is where the prefix is expected in str; the case-insensitive path compares exactly
     * prefix.length() chars there.
     */
    public static boolean startsWithAt(String str, String prefix, int toffset, boolean ignoreCase) {
        ParameterChecks.checkParameter("<this>", str);
        if (!ignoreCase) {
            return str.startsWith(prefix, toffset);
        }
        return regionMatchesImpl(toffset, 0, prefix.length(), str, prefix, ignoreCase);
    }

    public static boolean startsWith(String str, String prefix, boolean ignoreCase) {
        ParameterChecks.checkParameter("<this>", str);
        ParameterChecks.checkParameter("prefix", prefix);
        if (!ignoreCase) {
            return str.startsWith(prefix);
        }
        return regionMatchesImpl(0, 0, prefix.length(), str, prefix, ignoreCase);
    }
}
