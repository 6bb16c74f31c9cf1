package com.torlatix.epig_fireos;

import java.util.List;

/**
 * The EPG service's answer for a user code: the playlist (M3U) URLs and the EPG (JSON) URL.
 */
public class UserUrls {

    private List<String> m3u;
    private String json;

    public List<String> getM3u() {
        return m3u;
    }

    public String getJson() {
        return json;
    }
}
