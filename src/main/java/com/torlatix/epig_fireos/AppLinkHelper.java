/*
 * Builds the home-screen link URI for a favorite channel by appending its tvg name as the last
 * path segment.
 */
package com.torlatix.epig_fireos;

import android.net.Uri;

public class AppLinkHelper {

    private static final String TAG = "AppLinkHelper";
    private static final String URI_STREAM = "homescreenchannel://epigfavorites/stream";

    public static Uri buildStreamUri(String tvgName) {
        // String.valueOf turns a null name into the text "null".
        return Uri.parse(URI_STREAM).buildUpon().appendPath(String.valueOf(tvgName)).build();
    }
}
