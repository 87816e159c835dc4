package com.talrabex.uniplugin_contact.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Utils {

    /**
     * Formats epoch milliseconds (UTC) with the pattern, in the device's time zone.
     */
    public static String formatUTC(long millis, String pattern) {
        // A new formatter is made on each call, because SimpleDateFormat is not safe to share
        // between threads.
        return new SimpleDateFormat(pattern).format(new Date(millis));
    }
}
