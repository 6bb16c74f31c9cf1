package com.torlatix.epig_fireos;

import java.util.List;

import okhttp3.ResponseBody;

/**
 * Entity class to contain channels list and its corresponding EPG Programme list(usually a result of a simultaneous HTTP Request)
 */

public class ChannelsAndEPG {
    /**
     * M3UParser reads this as a stream, and an OkHttp body can be consumed only once.
     */
    public ResponseBody mResponseBodyChannels;
    public List<EPG> mEPG;

    public ChannelsAndEPG(ResponseBody responseBodyChannels, List<EPG> ePGS){
        mResponseBodyChannels = responseBodyChannels;
        mEPG = ePGS;
    }
}
