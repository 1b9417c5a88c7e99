/*
 * Fills the shared send-side statistics fields: the capture frame rate and resolution of the main
 * video and of the presentation stream from a CallMediaInfo, and a fixed "Bandwidth" limitation
 * reason from a Call, whose argument is not read.
 */
package com.dallezo.androidvideocalling.logic.mediaengine.statistics;

import com.dallezo.mediaengine.Call;
import com.dallezo.mediaengine.CallMediaInfo;

public class StatisticsSendInfo extends StatisticsInfo
{
    @Override
    public void setData(Call call)
    {
        limitedBy = "Bandwidth";
    }
    
    @Override
    public void setData(CallMediaInfo callMediaInfo)
    {
        videoFrameRate = callMediaInfo.getVideoCaptureAverageRate();
        videoRes = callMediaInfo.getVideoCaptureWidth() + " x " + callMediaInfo.getVideoCaptureHeight();
        
        dataFrameRate = callMediaInfo.getPresentationVideoCaptureAverageRate();
        dataRes = callMediaInfo.getPresentationVideoCaptureWidth() + " x " + callMediaInfo.getPresentationVideoCaptureHeight();
    }
}
