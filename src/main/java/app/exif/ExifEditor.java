/*
 * Edits and reports the EXIF tags held by one attributes object, naming each tag by its standard
 * EXIF name. setCurrentDateTime and save split the current time into a formatted date string plus
 * a millisecond remainder, using the shared thread-local formats. rotate steps the Orientation
 * code a quarter turn at a time. save then rewrites the file in place: it renames the file to a
 * .tmp sibling and streams from that copy back to the original path. toString gathers size,
 * rotation, flips, GPS location, original timestamp and description into one line in the English
 * locale.
 */
package app.exif;

import android.location.Location;
import android.util.Log;

import app.format.DateFormatLocal;
import app.util.ViewUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class ExifEditor {
    /**
     * Each holder is a ThreadLocal whose get yields a SimpleDateFormat, so every thread formats
     * and parses with its own instance, since SimpleDateFormat is not thread-safe; the constructor
     * argument picks the pattern.
     */
    public static final DateFormatLocal dateOnlyFormat = new DateFormatLocal(5);
    public static final DateFormatLocal timeOnlyFormat = new DateFormatLocal(6);
    public static final DateFormatLocal dateTimeFormat = new DateFormatLocal(7);

    /**
     * Stored as passed, without a copy, so whoever else holds the same object sees the changes
     * made here; every method of this class reads or writes through it.
     */
    public final m0.f attributes;

    public ExifEditor(m0.f localAttributes) {
        this.attributes = localAttributes;
    }

    /**
     * One formatted timestamp is passed for both DateTimeOriginal and DateTimeDigitized, then one
     * sub-second string for both SubSec tags, so the original and digitized values always match
     * each other.
     */
    public final void setCurrentDateTime() {
        long currentTime = System.currentTimeMillis();
        ThreadLocal dtFormat = dateTimeFormat;

        String initialDateTime = ((SimpleDateFormat) dtFormat.get()).format(new Date(currentTime));
        this.attributes.x("DateTimeOriginal", initialDateTime);
        this.attributes.x("DateTimeDigitized", initialDateTime);

        try {
            // The remainder is currentTime minus the time parsed back from the formatted string,
            // that is, whatever the format dropped; e.g. if the format keeps whole seconds, a
            // clock at ...:05.347 gives "347". On ParseException the SubSec tags are not passed at
            // all.
            String refinedDateTime = Long.toString(currentTime - ((SimpleDateFormat) dtFormat.get()).parse(initialDateTime).getTime());
            this.attributes.x("SubSecTimeOriginal", refinedDateTime);
            this.attributes.x("SubSecTimeDigitized", refinedDateTime);
        } catch (ParseException e) {}
    }

    /**
     * degrees is reduced modulo 360 before stepping, so 450 behaves as 90 and -450 as -90;
     * positive values walk the second table below, negative values the first.
     */
    public final void rotate(int degrees) {
        // An angle that is not a multiple of 90 logs a warning, passes the string "0" for
        // Orientation and returns without stepping.
        if (degrees % 90 != 0) {
            String logString = "Can only rotate in right angles (eg. 0, 90, 180, 270). " + degrees + " is unsupported.";
            Locale locale = Locale.US;
            ViewUtils.logWarning("a", logString, null);
            String orientationValue = String.valueOf(0);
            this.attributes.x("Orientation", orientationValue);
            return;
        }

        // 每次转动 90 度，逐步换算出新的 Orientation 值
        int steps = degrees % 360;
        // After the modulo, steps lies in -270..270, so each loop below runs at most three times
        // and each pass moves one quarter turn (0x5A is 90).
        int currentOrientation = this.attributes.f(0, "Orientation");

        // Negative quarter-turn table: 1→8, 2→5, 3→6, 4→7, 5→4, 6→1, 7→2, 8→3; any value outside
        // 2..8, including 0 or 1, becomes 8. E.g. rotate(-180) from 1 goes 1→8→3.
        while (steps < 0) {
            steps += 0x5A;
            int newOrientation = 8;
            switch (currentOrientation) {
                case 2:
                    newOrientation = 5;
                    break;
                case 3:
                    newOrientation = 6;
                    break;
                case 8:
                    newOrientation = 3;
                    break;
                case 4:
                    newOrientation = 7;
                    break;
                case 5:
                    newOrientation = 4;
                    break;
                case 6:
                    newOrientation = 1;
                    break;
                case 7:
                    newOrientation = 2;
                    break;
            }
            currentOrientation = newOrientation;
        }

        // Positive quarter-turn table: 1→6, 2→7, 3→8, 4→5, 5→2, 6→3, 7→4, 8→1; any value outside
        // 2..8 becomes 6. E.g. rotate(270) from 2 goes 2→7→4→5, and four turns bring any code in
        // 1..8 back to itself.
        while (steps > 0) {
            steps -= 0x5A;
            int newOrientation = 1;
            switch (currentOrientation) {
                case 2:
                    newOrientation = 7;
                    break;
                case 3:
                    newOrientation = 8;
                    break;
                case 4:
                    newOrientation = 5;
                    break;
                case 5:
                    newOrientation = 2;
                    break;
                case 6:
                    newOrientation = 3;
                    break;
                case 7:
                    newOrientation = 4;
                    break;
                case 8:
                    break;
                default:
                    newOrientation = 6;
                    break;
            }
            currentOrientation = newOrientation;
        }

        // With a zero turn neither loop runs, and the value that was read is passed back
        // unchanged.
        String resultValue = String.valueOf(currentOrientation);
        this.attributes.x("Orientation", resultValue);
    }

    /**
     * The DateTime and SubSecTime values are passed to attributes before the format and path
     * checks, so they are set even when save goes on to throw IOException.
     */
    public final void save() throws IOException {
        long currentTime = System.currentTimeMillis();
        ThreadLocal dtFormat = dateTimeFormat;

        String formattedDate = ((SimpleDateFormat) dtFormat.get()).format(new Date(currentTime));
        this.attributes.x("DateTime", formattedDate);

        try {
            String diff = Long.toString(currentTime - ((SimpleDateFormat) dtFormat.get()).parse(formattedDate).getTime());
            this.attributes.x("SubSecTime", diff);
        } catch (ParseException e) {}

        // Both conditions must hold: attributes.q true and attributes.c_2 equal to 4. Otherwise
        // the method throws before anything on disk is touched.
        if (!this.attributes.q || this.attributes.c_2 != 4) {
            throw new IOException("ExifInterface only supports saving attributes on JPEG formats.");
        }

        String path = this.attributes.a;
        if (path == null) {
            throw new IOException("ExifInterface does not support saving attributes for the current input.");
        }

        // attributes.j receives attributes.n() only when attributes.k is 6 or 7, and null
        // otherwise; it is set back to null only after a successful write.
        byte[] thumbnail = null;
        int orient = this.attributes.k;
        if (orient == 6 || orient == 7) {
            thumbnail = this.attributes.n();
        }
        this.attributes.j = thumbnail;

        File temporaryFile = new File(path.concat(".tmp"));
        File sourceFile = new File(path);

        // The original is moved aside before any stream opens, so writing to path never overwrites
        // the bytes being read. If the rename fails, the method throws with the file left as it
        // was.
        boolean renamed = sourceFile.renameTo(temporaryFile);
        if (!renamed) {
            throw new IOException("Could not rename to " + temporaryFile.getAbsolutePath());
        }

        FileInputStream in = null;
        FileOutputStream out = null;

        // On any error both streams are closed and the .tmp is renamed back to path before
        // rethrowing.
        try {
            in = new FileInputStream(temporaryFile);
            out = new FileOutputStream(path);
            this.attributes.w(in, out);
        } catch (Throwable error) {
            m0.f.b(in);
            m0.f.b(out);
            temporaryFile.renameTo(sourceFile);
            throw error;
        }

        // On success both streams are closed before the .tmp copy is deleted; the result of the
        // delete is not checked.
        m0.f.b(in);
        m0.f.b(out);
        temporaryFile.delete();

        this.attributes.j = null;
    }

    /**
     * Each field is read from attributes on its own, and parse failures fall back instead of
     * throwing: rotation 0, flips false, location null, timestamp -1, and a missing description
     * printed as null.
     */
    @Override
    public final String toString() {
        Locale locale = Locale.ENGLISH;
        Object[] params = new Object[8];

        int width = this.attributes.f(0, "ImageWidth");
        params[0] = Integer.valueOf(width);

        int height = this.attributes.f(0, "ImageLength");
        params[1] = Integer.valueOf(height);

        int orientation = this.attributes.f(0, "Orientation");
        int degrees;
        // Standard EXIF orientation codes: 3 and 4 give 180, 6 and 7 give 90, 5 and 8 give 270,
        // and any other value gives 0.
        switch (orientation) {
            case 3:
            case 4:
                degrees = 180;
                break;
            case 6:
            case 7:
                degrees = 90;
                break;
            case 5:
            case 8:
                degrees = 270;
                break;
            default:
                degrees = 0;
                break;
        }
        params[2] = Integer.valueOf(degrees);

        int orientA = this.attributes.f(0, "Orientation");
        String value = "false";
        // Codes 4, 5 and 7 count as a vertical flip and only 2 as a horizontal one, so 5 and 7
        // report both a rotation and a vertical flip.
        if (orientA == 4 || orientA == 5 || orientA == 7) {
            value = "true";
        }
        params[3] = value;

        int orientB = this.attributes.f(0, "Orientation");
        String flippedH = "false";
        if (orientB == 2) {
            flippedH = "true";
        }
        params[4] = flippedH;

        String locProvider = this.attributes.e("GPSProcessingMethod");
        String latString = this.attributes.e("GPSLatitude");
        String latRef = this.attributes.e("GPSLatitudeRef");
        String lngString = this.attributes.e("GPSLongitude");
        String lngRef = this.attributes.e("GPSLongitudeRef");

        double[] latLng;
        // All four GPS strings must be present. A value that m0.f.c rejects with
        // IllegalArgumentException is logged and also leaves latLng null, which means no Location
        // is built.
        if (latString == null || latRef == null || lngString == null || lngRef == null) {
            latLng = null;
        } else {
            try {
                double lat = m0.f.c(latString, latRef);
                double lng = m0.f.c(lngString, lngRef);
                latLng = new double[]{lat, lng};
            } catch (IllegalArgumentException e) {
                String debug = "Latitude/longitude values are not parseable. " +
                        "latValue=" + latString + ", latRef=" + latRef +
                        ", lngValue=" + lngString + ", lngRef=" + lngRef;
                Log.w("ExifInterface", debug);
                latLng = null;
            }
        }

        m0.c altRational = this.attributes.g("GPSAltitude");
        // -1.0 marks an unknown altitude, both when the tag is absent and when its conversion
        // throws NumberFormatException.
        double altitude = -1.0;
        if (altRational != null) {
            try {
                altitude = altRational.g(this.attributes.f);
            } catch (NumberFormatException e) {
                altitude = -1.0;
            }
        }

        int altRef = this.attributes.f(-1, "GPSAltitudeRef");
        double altValue = 0.0;
        // Both a non-negative altitude and a reference are needed; reference 1 negates the
        // altitude and any other non-negative reference keeps its sign. E.g. altitude 120 with ref
        // 1 gives -120. Without a ref, altValue stays 0 and no altitude is set.
        if (altitude >= 0.0 && altRef >= 0) {
            int sign = (altRef == 1) ? -1 : 1;
            altValue = altitude * sign;
        }

        m0.c speedRational = this.attributes.g("GPSSpeed");
        double speed = 0.0;
        if (speedRational != null) {
            try {
                speed = speedRational.g(this.attributes.f);
            } catch (NumberFormatException e) {
                speed = 0.0;
            }
        }

        String speedRef = this.attributes.e("GPSSpeedRef");
        // A missing speed reference is read as K, so an unmarked speed is converted as km/h.
        if (speedRef == null) {
            speedRef = "K";
        }

        String dateStamp = this.attributes.e("GPSDateStamp");
        String timeStamp = this.attributes.e("GPSTimeStamp");

        ThreadLocal dtFormatter = dateTimeFormat;
        long dateTime = -1L;

        try {
            // A date alone uses dateOnlyFormat and a time alone uses timeOnlyFormat; when both are
            // present they are joined as "date time" for dateTimeFormat. With neither, or on
            // ParseException, dateTime stays -1 and the Location gets no time.
            if (dateStamp != null || timeStamp != null) {
                String combinedDateTime;
                if (timeStamp == null) {
                    combinedDateTime = dateStamp;
                    dateTime = ((SimpleDateFormat) dateOnlyFormat.get()).parse(combinedDateTime).getTime();
                } else if (dateStamp == null) {
                    combinedDateTime = timeStamp;
                    dateTime = ((SimpleDateFormat) timeOnlyFormat.get()).parse(combinedDateTime).getTime();
                } else {
                    combinedDateTime = dateStamp + " " + timeStamp;
                    if (combinedDateTime != null) {
                        dateTime = ((SimpleDateFormat) dtFormatter.get()).parse(combinedDateTime).getTime();
                    }
                }
            }
        } catch (ParseException e) {}

        Location finalLocation = null;
        if (latLng != null) {
            // Without GPSProcessingMethod the Location gets the provider name "a".
            String providerName = (locProvider != null) ? locProvider : "a";
            Location loc = new Location(providerName);
            loc.setLatitude(latLng[0]);
            loc.setLongitude(latLng[1]);

            // Zero is treated as absent, so an altitude or speed of exactly 0 is never copied onto
            // the Location.
            if (altValue != 0.0) {
                loc.setAltitude(altValue);
            }

            if (speed != 0.0) {
                double speedMps = 0.0;
                int hash = speedRef.hashCode();
                int code = -1;
                // The hash cases are the char codes of K (75), M (77) and N (78), each confirmed
                // with equals. An unknown ref leaves code -1 and falls into the km/h branch.
                switch (hash) {
                    case 75:
                        if (speedRef.equals("K")) code = 2;
                        break;
                    case 77:
                        if (speedRef.equals("M")) code = 0;
                        break;
                    case 78:
                        if (speedRef.equals("N")) code = 1;
                        break;
                }
                // 先换算成英里/小时，再换算成米/秒
                switch (code) {
                    case 0:
                        speedMps = speed;
                        break;
                    case 1:
                        speedMps = speed * 1.15078;
                        break;
                    default:
                        speedMps = speed * 0.621371;
                        break;
                }
                // E.g. 36 with ref K: 36 × 0.621371 ≈ 22.37, then / 2.23694 ≈ 10.0 m/s. With ref
                // N, 10 knots gives 11.5078, then about 5.14 m/s.
                loc.setSpeed((float) (speedMps / 2.23694));
            }

            if (dateTime != -1L) {
                loc.setTime(dateTime);
            }

            finalLocation = loc;
        }

        params[5] = finalLocation;

        String dateTimeOrig = this.attributes.e("DateTimeOriginal");
        long originalTimestamp = -1L;
        if (dateTimeOrig != null) {
            try {
                originalTimestamp = ((SimpleDateFormat) dtFormatter.get()).parse(dateTimeOrig).getTime();
            } catch (ParseException e) {
                originalTimestamp = -1L;
            }
        }

        if (originalTimestamp != -1L) {
            String subSec = this.attributes.e("SubSecTimeOriginal");
            if (subSec != null) {
                try {
                    long subMillis = Long.parseLong(subSec);
                    // Trailing digits are dropped until the value is at most 1000, e.g. "34567"
                    // becomes 3456 and then 345, which is added as milliseconds. A non-numeric
                    // string is ignored and the parsed timestamp is kept.
                    while (subMillis > 1000L) {
                        subMillis /= 10L;
                    }
                    originalTimestamp += subMillis;
                } catch (NumberFormatException e) {}
            }
            params[6] = originalTimestamp;
        } else {
            params[6] = originalTimestamp;
        }

        String description = this.attributes.e("ImageDescription");
        params[7] = description;

        // Locale.ENGLISH keeps number formatting fixed whatever the device locale; a null location
        // or description prints as "null".
        return String.format(
                locale,
                "Exif{width=%s, height=%s, rotation=%d, isFlippedVertically=%s, isFlippedHorizontally=%s, location=%s, timestamp=%s, description=%s}",
                params
        );
    }
}
