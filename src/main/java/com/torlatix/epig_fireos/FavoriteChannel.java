/*
 * Holds the identity of a favourite channel (tvg name, channel number, group index and M3U index)
 * plus a home-screen programme id that starts at 0. Equality compares only the four identity
 * fields, so two favourites that differ only in that programme id are equal.
 */
package com.torlatix.epig_fireos;

public class FavoriteChannel {

    private String tvgName;
    private int groupIndex;
    private int m3UIndex;
    private int channelNo;

    private long homeScreenChannelProgramId = 0;

    public FavoriteChannel(String tvgName, int channelNo, int groupIndex, int m3UIndex) {
        this.tvgName = tvgName;
        this.channelNo = channelNo;
        this.groupIndex = groupIndex;
        this.m3UIndex = m3UIndex;
    }

    public String getTvgName() {
        return tvgName;
    }

    public void setTvgName(String tvgName) {
        this.tvgName = tvgName;
    }

    public int getGroupIndex() {
        return groupIndex;
    }

    public void setGroupIndex(int groupIndex) {
        this.groupIndex = groupIndex;
    }

    public int getM3UIndex() {
        return m3UIndex;
    }

    public void setM3UIndex(int m3UIndex) {
        this.m3UIndex = m3UIndex;
    }

    public int getChannelNo() {
        return channelNo;
    }

    public void setChannelNo(int channelNo) {
        this.channelNo = channelNo;
    }

    public long getHomeScreenChannelProgramId() {
        return homeScreenChannelProgramId;
    }

    public void setHomeScreenChannelProgramId(long homeScreenChannelProgramId) {
        this.homeScreenChannelProgramId = homeScreenChannelProgramId;
    }

    @Override
    public boolean equals(Object obj) {
        // The argument must be a FavoriteChannel, since it is cast without a type check, and this
        // object's tvg name must be non-null because equals is called on it. Example: ("News", 1,
        // 2, 0) equals ("News", 1, 2, 0) but not ("News", 1, 3, 0).
        if (this.getTvgName().equals(((FavoriteChannel) obj).getTvgName()) &&
                this.getChannelNo() == ((FavoriteChannel) obj).getChannelNo() &&
                this.getGroupIndex() == ((FavoriteChannel) obj).getGroupIndex() &&
                this.getM3UIndex() == ((FavoriteChannel) obj).getM3UIndex()) {
            return true;
        }
        else {
            return false;
        }
    }

}
