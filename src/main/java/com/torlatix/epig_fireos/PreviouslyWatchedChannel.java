/*
 * Value holder for a channel location: M3U index, group index and position within the group.
 * PlaybackActivity reads it from UserData on a left key press and switches to it when any of the
 * three differs from the current location.
 */
package com.torlatix.epig_fireos;

public class PreviouslyWatchedChannel {
    private int mM3UIndex;
    private int mGroupIndex;
    private int mChannelIndexInGroup;

    public PreviouslyWatchedChannel(int m3UIndex, int groupIndex, int channelIndexInGroup) {
        mM3UIndex = m3UIndex;
        mGroupIndex = groupIndex;
        mChannelIndexInGroup = channelIndexInGroup;
    }

    public int getChannelIndexInGroup() {
        return mChannelIndexInGroup;
    }

    public void setChannelIndexInGroup(int mChannelIndexInGroup) {
        this.mChannelIndexInGroup = mChannelIndexInGroup;
    }

    public int getGroupIndex() {
        return mGroupIndex;
    }

    public void setGroupIndex(int mGroupIndex) {
        this.mGroupIndex = mGroupIndex;
    }

    public int getM3UIndex() {
        return mM3UIndex;
    }

    public void setM3UIndex(int mM3UIndex) {
        this.mM3UIndex = mM3UIndex;
    }
}
