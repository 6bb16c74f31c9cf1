/*
 * Value holder naming one programme by the M3U index, group title, channel index and programme
 * index that locate it, with its start time stored as an int. Each field has a plain getter and
 * setter.
 */
package com.torlatix.epig_fireos;

public class MarkedShow {
    private int mStartDateTime;
    private int mM3UIndex;
    private String mGroupTitle;
    private int mChannelIndex;
    private int mProgrammeIndex;

    /**
     * Arguments set the fields one to one; note the start time comes last here although it is
     * declared first.
     */
    public MarkedShow(int m3UIndex, String groupTitle, int channelIndex, int programmeIndex,
                      int startDateTime) {
        mM3UIndex = m3UIndex;
        mGroupTitle = groupTitle;
        mChannelIndex = channelIndex;
        mProgrammeIndex = programmeIndex;
        mStartDateTime = startDateTime;
    }

    public String getGroupTitle() {
        return mGroupTitle;
    }

    public void setGroupTitle(String mGroupTitle) {
        this.mGroupTitle = mGroupTitle;
    }

    public int getChannelIndex() {
        return mChannelIndex;
    }

    public void setChannelIndex(int mChannelIndex) {
        this.mChannelIndex = mChannelIndex;
    }

    public int getProgrammeIndex() {
        return mProgrammeIndex;
    }

    public void setProgrammeIndex(int mProgrammeIndex) {
        this.mProgrammeIndex = mProgrammeIndex;
    }

    public int getStartDateTime() {
        return mStartDateTime;
    }

    public void setStartDateTime(int mStartDateTime) {
        this.mStartDateTime = mStartDateTime;
    }

    public int getM3UIndex() {
        return mM3UIndex;
    }

    public void setM3UIndex(int mM3UIndex) {
        this.mM3UIndex = mM3UIndex;
    }
}
