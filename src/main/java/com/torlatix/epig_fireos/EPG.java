package com.torlatix.epig_fireos;

import java.util.List;

/**
 * The programmes of one channel, read by Gson from the EPG service. tvg_id matches a channel's
 * tvg-id.
 */
public class EPG {

    private String tvg_id;
    private List<Programme> programme;

    public String getTvg_id() {
        return tvg_id;
    }

    public List<Programme> getProgramme() {
        return programme;
    }
}
