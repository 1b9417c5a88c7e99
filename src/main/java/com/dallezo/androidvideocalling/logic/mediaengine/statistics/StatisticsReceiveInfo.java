/*
 * Fills the shared receive-side statistics fields: the playback frame rate and resolution of the
 * main video and of the presentation stream from a CallMediaInfo, and a fixed "None" limitation
 * reason from a Call, whose argument is not read.
 */
package com.dallezo.androidvideocalling.logic.mediaengine.statistics;

import com.dallezo.mediaengine.Call;
import com.dallezo.mediaengine.CallMediaInfo;

public class StatisticsReceiveInfo extends StatisticsInfo
{
    @Override
    public void setData(Call call)
    {
        limitedBy = "None";
    }
    
    @Override
    public void setData(CallMediaInfo callMediaInfo)
    {
        videoFrameRate = callMediaInfo.getVideoPlaybackAverageRate();
        // Resolution is built as "width x height", e.g. 640 and 480 give "640 x 480".
        videoRes = callMediaInfo.getVideoPlaybackWidth() + " x " + callMediaInfo.getVideoPlaybackHeight();
        
        dataFrameRate = callMediaInfo.getPresentationVideoPlaybackAverageRate();
        dataRes = callMediaInfo.getPresentationVideoPlaybackWidth() + " x " + callMediaInfo.getPresentationVideoPlaybackHeight();
    }
}
