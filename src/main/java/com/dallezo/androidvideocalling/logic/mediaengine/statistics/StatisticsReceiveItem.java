/*
 * Receive-side RTP statistics item that adds dropped-packet, frame and skipped-frame counts and
 * their rates to the shared item. Each item links to the previous sample. setData fills the counts
 * from the engine's RTP info, addData merges another item's counts, and calculateRates compares
 * against the previous item to derive the rates. Values not yet filled stay at -1 or NaN and
 * format as "N/A".
 */
package com.dallezo.androidvideocalling.logic.mediaengine.statistics;

import com.dallezo.mediaengine.CallRTPCurrentInfo;
import com.dallezo.mediaengine.CallRTPStreamInfo;
import com.dallezo.mediaengine.CallRTPTotalInfo;

import java.io.Serializable;

public class StatisticsReceiveItem extends StatisticsAbstractItem implements Serializable
{
    /**
     * Earlier sample whose receive-specific counters calculateRates reads; the same object is also
     * handed to the base class.
     */
    private StatisticsReceiveItem previous;
    private int droppedPackets;
    private int frames;
    private int skippedFrames;
    private double droppedPacketsRate;
    private double skippedFramesRate;
    
    public StatisticsReceiveItem()
    {
        // Chains to the shared NAN item, so an item built this way starts with a non-null previous
        // sample.
        this(NAN);
    }
    
    public StatisticsReceiveItem(StatisticsReceiveItem previous)
    {
        super(previous);
        this.previous = previous;
        // Counters start missing (-1) and rates NaN until setData, addData or the setters fill
        // them.
        droppedPackets = StatisticsUtil.INT_NAN;
        frames = StatisticsUtil.INT_NAN;
        skippedFrames = StatisticsUtil.INT_NAN;
        droppedPacketsRate = StatisticsUtil.DOUBLE_NAN;
        skippedFramesRate = StatisticsUtil.DOUBLE_NAN;
    }
    
    @Override
    public void setData(CallRTPStreamInfo streamRTPInfo, CallRTPCurrentInfo currentRTPInfo, CallRTPTotalInfo totalRTPInfo)
    {
        super.setData(streamRTPInfo, currentRTPInfo, totalRTPInfo);
        if (streamRTPInfo != null)
        {
            // Receive items report the remote RTP port and IP, where the send item reports the
            // local port.
            port = streamRTPInfo.getRemoteRTPPort();
            address = streamRTPInfo.getRemoteIP();
        }
        if (totalRTPInfo != null)
        {
            // Totals are narrowed to int by a cast; each count is left unchanged when totalRTPInfo
            // is null.
            droppedPackets = (int)totalRTPInfo.getDroppedPackets();
            frames = (int)totalRTPInfo.getFrames();
            skippedFrames = (int)totalRTPInfo.getSkippedFrames();
        }
    }
    
    public void addData(StatisticsReceiveItem anotherInfo)
    {
        super.addData(anotherInfo);
        // StatisticsUtil.sum skips a missing side, so merging 10 dropped packets with a missing
        // value gives 10, not 9.
        droppedPackets = StatisticsUtil.sum(droppedPackets, anotherInfo.droppedPackets);
        frames = StatisticsUtil.sum(frames, anotherInfo.frames);
        skippedFrames = StatisticsUtil.sum(skippedFrames, anotherInfo.skippedFrames);
    }
    
    @Override
    public void calculateRates()
    {
        super.calculateRates();
        // Both rates pass the whole-count delta first and the dropped or skipped delta second,
        // each taken against previous; previous is dereferenced here, so it must be non-null.
        droppedPacketsRate = calculateRate(calculateDelta(getPackets(), previous.getPackets()),
                calculateDelta(droppedPackets, previous.droppedPackets));
        skippedFramesRate = calculateRate(calculateDelta(frames, previous.frames),
                calculateDelta(skippedFrames, previous.skippedFrames));
    }
    
    public void setPrevious(StatisticsReceiveItem previous)
    {
        super.setPrevious(previous);
        this.previous = previous;
    }
    
    public void setDroppedPackets(int droppedPackets)
    {
        this.droppedPackets = droppedPackets;
    }
    
    public void setFrames(int frames)
    {
        this.frames = frames;
    }
    
    public void setSkippedFrames(int skippedFrames)
    {
        this.skippedFrames = skippedFrames;
    }
    
    public void setDroppedPacketsRate(double droppedPacketsRate)
    {
        this.droppedPacketsRate = droppedPacketsRate;
    }
    
    public void setSkippedFramesRate(double skippedFramesRate)
    {
        this.skippedFramesRate = skippedFramesRate;
    }
    
    public String getDroppedPacketsFormatted()
    {
        return StatisticsUtil.formatIntegerValue(droppedPackets);
    }
    
    public String getDroppedPacketsRateFormatted()
    {
        return StatisticsUtil.formatDoubleValue(droppedPacketsRate);
    }
    
    public String getFramesFormatted()
    {
        return StatisticsUtil.formatIntegerValue(frames);
    }
    
    public String getSkippedFramesFormatted()
    {
        return StatisticsUtil.formatIntegerValue(skippedFrames);
    }
    
    public String getSkippedFramesRateFormatted()
    {
        return StatisticsUtil.formatDoubleValue(skippedFramesRate);
    }
    
    @Override
    public String getLogString()
    {
        final StringBuilder builder = new StringBuilder(super.getLogString());
        builder.append(";packDrop=").append(getDroppedPacketsFormatted());
        builder.append(";packDropRt=").append(getDroppedPacketsRateFormatted());
        builder.append(";frames=").append(getFramesFormatted());
        builder.append(";framesSkip=").append(getSkippedFramesFormatted());
        builder.append(";framesSkipRt=").append(getSkippedFramesRateFormatted());
        return builder.toString();
    }
    
    /**
     * Shared placeholder with a null previous and all values missing; no-argument instances use it
     * as their previous sample.
     */
    public static StatisticsReceiveItem NAN = new StatisticsReceiveItem(null);
}
