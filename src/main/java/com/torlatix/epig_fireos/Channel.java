/*
 * Mutable holder for one playlist entry: its tvg attributes, group title, stream URL and an index,
 * plus three programme lists. The full programme list and the 24-hour and 72-hour windows are
 * separate fields, so each window stays null until it is set; ChannelsLabTest shows that a channel
 * without programmes keeps a null window. Setters store the references they are given.
 */
package com.torlatix.epig_fireos;

import java.util.List;

/**
 * One playlist entry, as M3UParser reads it, with the programmes ChannelsLab assigns to it.
 */
public class Channel {

    private String tvgId;
    private String tvgName;
    private String tvgLogo;
    /**
     * Defaults to 0 when never set.
     */
    private int tvgChNo;
    private String groupTitle;
    private String streamUrl;
    private int m3UIndexOfGroup;
    /**
     * The full list as read. The windows are filled from it; ChannelsLabTest shows each one keeps
     * the programmes that have not ended and that start within 24 or 72 hours of now.
     */
    private List<Programme> programme;
    /**
     * Example from ChannelsLabTest: a programme starting at now plus 23 h 59 min is in this
     * window, and one starting at now plus 24 h 1 min is not.
     */
    private List<Programme> programmeListNext24Hours;
    /**
     * Holds everything in the 24-hour window, plus later programmes up to a start of now plus 72
     * hours.
     */
    private List<Programme> programmeListNext72Hours;

    public String getTvgId() {
        return tvgId;
    }

    public void setTvgId(String tvgId) {
        this.tvgId = tvgId;
    }

    public String getTvgName() {
        return tvgName;
    }

    public void setTvgName(String tvgName) {
        this.tvgName = tvgName;
    }

    public String getTvgLogo() {
        return tvgLogo;
    }

    public void setTvgLogo(String tvgLogo) {
        this.tvgLogo = tvgLogo;
    }

    public int getTvgChNo() {
        return tvgChNo;
    }

    public void setTvgChNo(int tvgChNo) {
        this.tvgChNo = tvgChNo;
    }

    public String getGroupTitle() {
        return groupTitle;
    }

    public void setGroupTitle(String groupTitle) {
        this.groupTitle = groupTitle;
    }

    public String getStreamUrl() {
        return streamUrl;
    }

    public void setStreamUrl(String streamUrl) {
        this.streamUrl = streamUrl;
    }

    public int getM3UIndexOfGroup() {
        return m3UIndexOfGroup;
    }

    public void setM3UIndexOfGroup(int m3UIndexOfGroup) {
        this.m3UIndexOfGroup = m3UIndexOfGroup;
    }

    public List<Programme> getProgramme() {
        return programme;
    }

    public void setProgramme(List<Programme> programme) {
        this.programme = programme;
    }

    public List<Programme> getProgrammeListNext24Hours() {
        return programmeListNext24Hours;
    }

    public void setProgrammeListNext24Hours(List<Programme> programmeListNext24Hours) {
        this.programmeListNext24Hours = programmeListNext24Hours;
    }

    public List<Programme> getProgrammeListNext72Hours() {
        return programmeListNext72Hours;
    }

    public void setProgrammeListNext72Hours(List<Programme> programmeListNext72Hours) {
        this.programmeListNext72Hours = programmeListNext72Hours;
    }
}
