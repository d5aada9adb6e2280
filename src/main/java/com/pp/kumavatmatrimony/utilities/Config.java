/*
 * Holds the process-wide server addresses plus two helpers: one turns a birth date into an age and
 * a display string, the other shrinks bitmaps. The addresses are static and mutable, so a later
 * setServer call changes them for every reader at once.
 */
package com.pp.kumavatmatrimony.utilities;

import android.graphics.Bitmap;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class Config {

    // The server's base address; the system property "server.url" overrides the default.
    public static String get_url;
    public static String post_url;
    public static String media_url;

    static {
        setServer(System.getProperty("server.url", "http://127.0.0.1:8080/"));
    }

    // Builds the three addresses from one base address, e.g. "http://127.0.0.1:8080/".
    public static void setServer(String base) {
        // A base without a trailing slash gains one, so "host:8080" yields "host:8080/api.php?"
        // rather than "host:8080api.php?".
        if (!base.endsWith("/")) {
            base = base + "/";
        }
        get_url = base + "api.php?";
        post_url = base + "api.php";
        media_url = base + "uploads/";
    }

    // Element 0 is the age in whole years, element 1 the date of birth as day-month-year (e.g. "5-1-1990").
    public static String[] calculateAge(Date dob) {
        Calendar birth = Calendar.getInstance();
        birth.setTime(dob);
        Calendar today = Calendar.getInstance();

        // Subtracting years alone overcounts before the birthday: born in May and checked in March
        // of a year 34 later gives 34, and the month test lowers it to 33.
        int age = today.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        if (today.get(Calendar.MONTH) < birth.get(Calendar.MONTH)
                || (today.get(Calendar.MONTH) == birth.get(Calendar.MONTH)
                && today.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))) {
            age--;
        }
        // A birth date after today would give a negative age, so it is clamped to 0.
        if (age < 0) {
            age = 0;
        }

        String date = new SimpleDateFormat("d-M-yyyy", Locale.US).format(dob);
        return new String[]{"" + age, date};
    }

    // Scales the bitmap down so that its longer edge is at most maxEdge, keeping the aspect ratio.
    public static Bitmap resizeBitmap(Bitmap bitmap, int maxEdge) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (width <= maxEdge && height <= maxEdge) {
            return bitmap;
        }
        // For 4000x3000 and maxEdge 1000 the scale is 0.25, giving 1000x750; a thin 10000x5 image
        // scaled to 100 would round its short side to 0, so each side is kept at least 1.
        float scale = (float) maxEdge / Math.max(width, height);
        int newWidth = Math.max(1, Math.round(width * scale));
        int newHeight = Math.max(1, Math.round(height * scale));
        return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
    }
}
