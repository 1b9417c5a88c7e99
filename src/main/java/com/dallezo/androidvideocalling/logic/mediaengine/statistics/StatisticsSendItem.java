/*
 * Send-side RTP statistics item that keeps the base item's handling of stream, current and total
 * RTP info and only sets the port to the local RTP port. NAN is a shared placeholder built with a
 * null previous, and the no-argument constructor chains to it as the previous sample.
 */
package com.dallezo.androidvideocalling.logic.mediaengine.statistics;

import com.dallezo.mediaengine.CallRTPCurrentInfo;
import com.dallezo.mediaengine.CallRTPStreamInfo;
import com.dallezo.mediaengine.CallRTPTotalInfo;

import java.io.Serializable;

public class StatisticsSendItem extends StatisticsAbstractItem implements Serializable
{
    public StatisticsSendItem()
    {
        this(NAN);
    }
    
    public StatisticsSendItem(StatisticsSendItem previous)
    {
        super(previous);
    }
    
    @Override
    public void setData(CallRTPStreamInfo streamRTPInfo, CallRTPCurrentInfo currentRTPInfo, CallRTPTotalInfo totalRTPInfo)
    {
        super.setData(streamRTPInfo, currentRTPInfo, totalRTPInfo);
        if (streamRTPInfo != null)
        {
            port = streamRTPInfo.getLocalRTPPort();
        }
    }
    
    public static StatisticsSendItem NAN = new StatisticsSendItem(null);
}
