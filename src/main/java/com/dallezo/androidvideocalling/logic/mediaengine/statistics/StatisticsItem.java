/*
 * Pairs the send and receive counters of one RTP channel with a jitter buffer figure. setData
 * splits a stream's info into its sending and receiving parts, and addData accumulates another
 * item's counters for totals. calculate turns both directions' counters into loss rates against
 * the previous snapshot. Each item is built from the previous snapshot's item for the same
 * channel.
 */
package com.dallezo.androidvideocalling.logic.mediaengine.statistics;

import com.dallezo.mediaengine.CallRTPCurrentInfo;
import com.dallezo.mediaengine.CallRTPStreamInfo;
import com.dallezo.mediaengine.CallRTPTotalInfo;

import java.io.Serializable;

public class StatisticsItem implements Serializable {
    private StatisticsSendItem sendItem;
    private StatisticsReceiveItem receiveItem;
    
    private int jitterBufSize;

    /**
     * Clearing the old items' own predecessors means each new item links at most one snapshot
     * back, so a long run of snapshots does not keep every earlier one reachable.
     */
    public StatisticsItem(StatisticsItem previous) {
        jitterBufSize = -1;
        if (previous == null) {
            sendItem = new StatisticsSendItem();
            receiveItem = new StatisticsReceiveItem();
        } else {
            previous.sendItem.setPrevious(null);
            previous.receiveItem.setPrevious(null);
            sendItem = new StatisticsSendItem(previous.sendItem);
            receiveItem = new StatisticsReceiveItem(previous.receiveItem);
        }
    }

    public void setData(CallRTPStreamInfo rtpStreaInfo) {
        CallRTPCurrentInfo currentReceiving = null;
        CallRTPCurrentInfo currentSending = null;
        CallRTPTotalInfo totalReceiving = null;
        CallRTPTotalInfo totalSending = null;
        
        // A null stream info passes nulls to both directions, which then keep their current
        // counters.
        if (rtpStreaInfo != null) {
            currentReceiving = rtpStreaInfo.getCurrentReceiving();
            currentSending = rtpStreaInfo.getCurrentSending();
            totalReceiving = rtpStreaInfo.getTotalReceiving();
            totalSending = rtpStreaInfo.getTotalSending();
        }

        sendItem.setData(rtpStreaInfo, currentSending, totalSending);
       receiveItem.setData(rtpStreaInfo, currentReceiving, totalReceiving);

        // The receive and send buffer delays are added into one value through StatisticsUtil.sum,
        // starting from -1.
        if (currentReceiving != null) {
            jitterBufSize = StatisticsUtil.sum(jitterBufSize, 
                    (int)currentReceiving.getJitterBufferDelay());
        }
        if (currentSending != null) {
            jitterBufSize = StatisticsUtil.sum(jitterBufSize, 
                    (int)currentSending.getJitterBufferDelay());
        }
    }
    
    public void addData(StatisticsItem item) {
        sendItem.addData(item.sendItem);
        receiveItem.addData(item.receiveItem);
    }

    public void calculate() {
        sendItem.calculateRates();
        receiveItem.calculateRates();
    }
    
    public StatisticsSendItem getSendItem(){
    	return sendItem;
    }
    
    public StatisticsReceiveItem getReceiveItem(){
    	return receiveItem;
    }
    
    public int getJitterBufSize(){
    	return jitterBufSize;
    }
    
    public void setJitterBufSize(int bufferSize){
    	this.jitterBufSize = bufferSize;
    }

	/**
	 * True when either direction's rate is above the threshold; a NaN rate never counts.
	 */
	public boolean isPacketLossTooHigh() {
		return (sendItem.isPacketLossTooHigh() || receiveItem.isPacketLossTooHigh());
	}
	
	public String getJitterBufSizeFormatted() {
        return StatisticsUtil.formatIntegerValue(jitterBufSize);
    }
	
	public String getLogString() {
		return "sent={" + sendItem.getLogString() + "};"
				+ "recv={" + receiveItem.getLogString() + "}";
	}

}
