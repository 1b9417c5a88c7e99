/*
 * Collects the statistics of one call in mutable holders: two StatInfo objects for the sent and
 * received directions and four StatItem objects for audio, video, data and total, all created by
 * the constructor. Callers fetch a holder through its getter and fill it with setters. The getter
 * hands out the held instance itself, so those writes land in this object. getLogString then reads
 * frame rates and resolutions from both StatInfo objects, and loss, drop and skip rates from the
 * audio, video and data items, turning each missing rate into N/A.
 */
package com.dallezo.androidvideocalling.logic.mediaengine;

import java.io.Serializable;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Both nested holder types are Serializable too, so a whole snapshot, including every field of
 * each holder, can be serialized. The static logger is not part of that state.
 */
public class CallStatistics implements Serializable
{
    private static final Logger LOG = LoggerFactory.getLogger(CallStatistics.class);

    /**
     * Shown by formatDoubleValue in place of a rate that is null or exactly -1.
     */
    private static final String NA_STRING = "N/A";

    /**
     * Per-direction details. Both are assigned once in the constructor and have no setter, so they
     * are never null afterwards.
     */
    private StatInfo infoSent;
    private StatInfo infoRecv;
    /**
     * Per-media counters and rates, set up the same way as the StatInfo fields. getLogString does
     * not read itemTotal.
     */
    private StatItem itemAudio;
    private StatItem itemVideo;
    private StatItem itemData;
    private StatItem itemTotal;

    /**
     * Every holder starts with all fields null, except the limitedBy defaults set at the end.
     */
    public CallStatistics()
    {
        LOG.trace("CallStatistics()");
        infoSent = new StatInfo();
        infoRecv = new StatInfo();
        itemAudio = new StatItem();
        itemVideo = new StatItem();
        itemData = new StatItem();
        itemTotal = new StatItem();

        infoSent.setLimitedBy("Bandwidth");
        infoRecv.setLimitedBy("None");
    }

    /**
     * Returns the live instance, not a copy, so changes made through it show up in later
     * getLogString calls.
     */
    public StatInfo getInfoSent()
    {
        return infoSent;
    }

    public StatInfo getInfoRecv()
    {
        return infoRecv;
    }

    public StatItem getItemAudio()
    {
        return itemAudio;
    }

    public StatItem getItemVideo()
    {
        return itemVideo;
    }

    public StatItem getItemData()
    {
        return itemData;
    }

    public StatItem getItemTotal()
    {
        return itemTotal;
    }

    /**
     * Builds one key=value string with pairs joined by ';' in a fixed order. First come the video
     * and then the data frame rate and resolution for each direction. Then come the received loss,
     * sent loss, dropped-packet and skipped-frame rates for audio, video and data. Rates go
     * through formatDoubleValue, but resolution strings are concatenated as they are, so an unset
     * resolution appears as the text null. For example, a sent video frame rate of 29.97 with no
     * resolution set gives sentVidFrmRt=29.97;sentVidRes=null.
     */
    public String getLogString()
    {
        return "sentVidFrmRt=" + formatDoubleValue(infoSent.getVideoFrameRate()) + ";sentVidRes=" + infoSent.getVideoRes()
                + ";recvVidFrmRt=" + formatDoubleValue(infoRecv.getVideoFrameRate()) + ";recvVidRes=" + infoRecv.getVideoRes()
                + ";sentDatFrmRt=" + formatDoubleValue(infoSent.getDataFrameRate()) + ";sentDatRes=" + infoSent.getDataRes()
                + ";recvDatFrmRt=" + formatDoubleValue(infoRecv.getDataFrameRate()) + ";recvDatRes=" + infoRecv.getDataRes()
                + ";audRecvLosRt=" + formatDoubleValue(itemAudio.getRecvLossRate()) + ";audSentLosRt=" + formatDoubleValue(itemAudio.getSentLossRate())
                + ";audPackDrpRt=" + formatDoubleValue(itemAudio.getDroppedPacketsRate())
                + ";audSkipFrmRt=" + formatDoubleValue(itemAudio.getSkippedFrameRate())
                + ";vidRecvLosRt=" + formatDoubleValue(itemVideo.getRecvLossRate()) + ";vidSentLosRt=" + formatDoubleValue(itemVideo.getSentLossRate())
                + ";vidPackDrpRt=" + formatDoubleValue(itemVideo.getDroppedPacketsRate())
                + ";vidSkipFrmRt=" + formatDoubleValue(itemVideo.getSkippedFrameRate())
                + ";datRecvLosRt=" + formatDoubleValue(itemData.getRecvLossRate()) + ";datSentLosRt=" + formatDoubleValue(itemData.getSentLossRate())
                + ";datPackDrpRt=" + formatDoubleValue(itemData.getDroppedPacketsRate())
                + ";datSkipFrmRt=" + formatDoubleValue(itemData.getSkippedFrameRate())
                ;
    }

    /**
     * Returns N/A for null or -1. The Double is unboxed and compared numerically, so -1.0 matches.
     * Any other value is printed with two decimals in the device's default locale: 3.14159 becomes
     * 3.14, or 3,14 where the locale uses a comma, and -1.5 still prints as -1.50. The null test
     * must come first, because comparing a null Double with -1 would unbox it and throw
     * NullPointerException.
     */
    private static String formatDoubleValue(Double val)
    {
        return (val == null || val == -1) ? NA_STRING : String.format(Locale.getDefault(), "%.2f", val);
    }


    /**
     * Describes one direction of the call: frame rate and resolution for video and data, plus
     * address, port and codec for each media. The fields are wrapper types, so any value not yet
     * set reads back as null.
     */
    public static class StatInfo implements Serializable
    {
        private Double videoFrameRate;
        private String videoRes;
        private Integer callRate;
        /**
         * The CallStatistics constructor presets this to Bandwidth for the sent side and None for
         * the received side.
         */
        private String limitedBy;
        private String videoAddr;
        private Integer videoPort;
        private String videoCodec;

        private String audioAddr;
        private Integer audioPort;
        private String audioCodec;

        /**
         * The data fields mirror the video ones but have no address field.
         */
        private String dataRes;
        private Double dataFrameRate;
        private Integer dataPort;
        private String dataCodec;

        public Double getVideoFrameRate()
        {
            return videoFrameRate;
        }

        public void setVideoFrameRate(Double videoFrameRate)
        {
            this.videoFrameRate = videoFrameRate;
        }

        public String getVideoRes()
        {
            return videoRes;
        }

        public void setVideoRes(String videoRes)
        {
            this.videoRes = videoRes;
        }

        public String getLimitedBy()
        {
            return limitedBy;
        }

        public void setLimitedBy(String limitedBy)
        {
            this.limitedBy = limitedBy;
        }

        public Integer getCallRate()
        {
            return callRate;
        }

        public void setCallRate(Integer callRate)
        {
            this.callRate = callRate;
        }

        public String getVideoAddr()
        {
            return videoAddr;
        }

        public void setVideoAddr(String videoAddr)
        {
            this.videoAddr = videoAddr;
        }

        public Integer getVideoPort()
        {
            return videoPort;
        }

        public void setVideoPort(Integer videoPort)
        {
            this.videoPort = videoPort;
        }

        public String getVideoCodec()
        {
            return videoCodec;
        }

        public void setVideoCodec(String videoCodec)
        {
            this.videoCodec = videoCodec;
        }

        public String getAudioAddr()
        {
            return audioAddr;
        }

        public void setAudioAddr(String audioAddr)
        {
            this.audioAddr = audioAddr;
        }

        public Integer getAudioPort()
        {
            return audioPort;
        }

        public void setAudioPort(Integer audioPort)
        {
            this.audioPort = audioPort;
        }

        public String getAudioCodec()
        {
            return audioCodec;
        }

        public void setAudioCodec(String audioCodec)
        {
            this.audioCodec = audioCodec;
        }


        public String getDataRes()
        {
            return dataRes;
        }

        public void setDataRes(String dataRes)
        {
            this.dataRes = dataRes;
        }

        public Double getDataFrameRate()
        {
            return dataFrameRate;
        }

        public void setDataFrameRate(Double dataFrameRate)
        {
            this.dataFrameRate = dataFrameRate;
        }

        public Integer getDataPort()
        {
            return dataPort;
        }

        public void setDataPort(Integer dataPort)
        {
            this.dataPort = dataPort;
        }

        public String getDataCodec()
        {
            return dataCodec;
        }

        public void setDataCodec(String dataCodec)
        {
            this.dataCodec = dataCodec;
        }
    }


    /**
     * Holds counters and rates for one media kind, or for the total. getLogString reads only the
     * four Double rates. The Integer counters and the rates are set independently, so nothing here
     * derives a rate from the counts.
     */
    public static class StatItem implements Serializable
    {
        private Integer aveDataRecv;
        private Integer aveDataSent;
        private Double recvLossRate;
        private Integer recvPacketsLost;
        private Double sentLossRate;
        private Integer sentPacketsLost;
        /**
         * These appear in the log string under the keys PackDrpRt and SkipFrmRt, and a value of -1
         * there prints as N/A.
         */
        private Double droppedPacketsRate;
        private Double skippedFrameRate;
        private Integer jitterBufSize;
        private Integer sentPackets;
        private Integer recvPackets;
        private Integer recvPacketsDropped;
        private Integer recvFrames;
        private Integer recvFramesSkipped;

        public Integer getAveDataRecv()
        {
            return aveDataRecv;
        }

        public void setAveDataRecv(Integer aveDataRecv)
        {
            this.aveDataRecv = aveDataRecv;
        }

        public Integer getAveDataSent()
        {
            return aveDataSent;
        }

        public void setAveDataSent(Integer aveDataSent)
        {
            this.aveDataSent = aveDataSent;
        }

        public Double getRecvLossRate()
        {
            return recvLossRate;
        }

        public void setRecvLossRate(Double recvLossRate)
        {
            this.recvLossRate = recvLossRate;
        }

        public Integer getRecvPacketsLost()
        {
            return recvPacketsLost;
        }

        public void setRecvPacketsLost(Integer recvPacketsLost)
        {
            this.recvPacketsLost = recvPacketsLost;
        }

        public Double getSentLossRate()
        {
            return sentLossRate;
        }

        public void setSentLossRate(Double sentLossRate)
        {
            this.sentLossRate = sentLossRate;
        }

        public Integer getSentPacketsLost()
        {
            return sentPacketsLost;
        }

        public void setSentPacketsLost(Integer sentPacketsLost)
        {
            this.sentPacketsLost = sentPacketsLost;
        }

        public Double getDroppedPacketsRate()
        {
            return droppedPacketsRate;
        }

        public void setDroppedPacketsRate(Double droppedPacketsRate)
        {
            this.droppedPacketsRate = droppedPacketsRate;
        }

        public Double getSkippedFrameRate()
        {
            return skippedFrameRate;
        }

        public void setSkippedFrameRate(Double skippedFrameRate)
        {
            this.skippedFrameRate = skippedFrameRate;
        }

        public Integer getJitterBufSize()
        {
            return jitterBufSize;
        }

        public void setJitterBufSize(Integer jitterBufSize)
        {
            this.jitterBufSize = jitterBufSize;
        }

        public Integer getSentPackets()
        {
            return sentPackets;
        }

        public void setSentPackets(Integer sentPackets)
        {
            this.sentPackets = sentPackets;
        }

        public Integer getRecvPackets()
        {
            return recvPackets;
        }

        public void setRecvPackets(Integer recvPackets)
        {
            this.recvPackets = recvPackets;
        }

        public Integer getRecvPacketsDropped()
        {
            return recvPacketsDropped;
        }

        public void setRecvPacketsDropped(Integer recvPacketsDropped)
        {
            this.recvPacketsDropped = recvPacketsDropped;
        }

        public Integer getRecvFrames()
        {
            return recvFrames;
        }

        public void setRecvFrames(Integer recvFrames)
        {
            this.recvFrames = recvFrames;
        }

        public Integer getRecvFramesSkipped()
        {
            return recvFramesSkipped;
        }

        public void setRecvFramesSkipped(Integer recvFramesSkipped)
        {
            this.recvFramesSkipped = recvFramesSkipped;
        }
    }

}
