/*
 * Extracts quoted attribute values such as width, name and alt from an image tag string by plain
 * substring search, and derives a fallback name from the file path. Each lookup takes the text
 * between the key's opening quote and the next quote.
 */
package com.syvetix.android.richtexteditor.util.html;

import android.util.Log;

/**
 * parsovanie parametrov z urlcka z filepathu
 */
public class UrlUtil {

    /**
     * Returns the value quoted after width=", or 256 when the key is absent. A value
     * that is not a number throws NumberFormatException.
     */
    public static int getWidthFromUrl(String filepath) {
        int width = 256;

        // Example: ' width="300"' in the string puts start just past the opening quote and end at
        // the closing quote, giving width 300.
        int start = filepath.indexOf(" width=\"");

        if (start != -1) {
            start += " width=\"".length();
            int end = filepath.indexOf("\"", start + 1);
            width = Integer.valueOf(filepath.substring(start, end).trim());
        }

        Log.d("UrlUtil", "getWidthFromUrl: width=" + width + " filepath=" + filepath);
        return width;
    }

    public static String getNameFromUrl(String filepath) {
        String name = null;

        int start = filepath.indexOf("name=\"");

        // A key found at index 0 is treated like a missing key, leaving null.
        if (start > 0) {
            start += "name=\"".length();
            int end = filepath.indexOf("\"", start + 1);
            name = filepath.substring(start, end).trim();
        }

        Log.d("UrlUtil", "getNameFromUrl: name=" + name + " filepath=" + filepath);
        return name;
    }

    public static String getAltFromUrl(String filepath) {
        // The base name is kept when alt is missing or its closing quote is not found.
        String alt = getBaseName(filepath);

        int start = filepath.indexOf("alt=\"");

        if (start > 0) {
            start += "alt=\"".length();
            int end = filepath.indexOf("\"", start + 1);
            if (end > start && end < filepath.length()) {
                alt = filepath.substring(start, end).trim();
            }
        }


        Log.d("UrlUtil", "getAltFromUrl: alt=" + alt + " filepath=" + filepath);
        return alt;
    }

    public static String getBaseName(String filepath) {
        String basename = "unknown";

        int start = filepath.lastIndexOf("/");
        if (start >= 0) {
            int end = filepath.indexOf(".", start);
            if (end > start) {
                // For '/img/photo.jpg' this yields '/photo', keeping the leading slash; a path
                // with no slash, or no dot after it, gives 'unknown'.
                basename = filepath.substring(start, end);
            }
        }

        return basename;
    }
}
