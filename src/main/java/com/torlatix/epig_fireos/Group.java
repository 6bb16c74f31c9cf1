/*
 * A titled, mutable list of channels tagged with the index of the playlist it came from. The
 * channel list starts empty rather than null, so callers can add to getChannels() directly, as
 * ChannelsLabTest does.
 */
package com.torlatix.epig_fireos;

import java.util.ArrayList;

/**
 * A channel group of one playlist. m3UIndex is the playlist's index in UserUrls.
 */
public class Group {

    private String title;
    /**
     * 0 until setM3UIndex is called.
     */
    private int m3UIndex;
    private ArrayList<Channel> channels = new ArrayList<>();

    public Group(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public int getM3UIndex() {
        return m3UIndex;
    }

    public void setM3UIndex(int m3UIndex) {
        this.m3UIndex = m3UIndex;
    }

    public ArrayList<Channel> getChannels() {
        return channels;
    }

    public void setChannels(ArrayList<Channel> channels) {
        this.channels = channels;
    }
}
