/*
 * Formats the present moment in the device's time zone as yyyy-MM-dd HH:mm:ss text, with US-locale
 * digits.
 */
package com.jaldafen.app.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {

    public static String getCurrentTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }
}
