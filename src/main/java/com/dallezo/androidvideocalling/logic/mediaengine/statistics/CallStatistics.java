/*
 * Builds one snapshot of call statistics from a media engine Call: send and receive media info,
 * plus per-channel packet counters for audio, video and secondary video, with a summed total. Each
 * snapshot is built from the previous one so that the per-channel items can compute loss rates
 * over the interval between the two. The expected order is construct, then setData, then
 * calculate. isPacketLossTooHigh and the loss rates in getLogString depend on calculate having
 * run.
 */
package com.dallezo.androidvideocalling.logic.mediaengine.statistics;

import com.dallezo.mediaengine.Call;
import com.dallezo.mediaengine.CallInfo;
import com.dallezo.mediaengine.CallMediaInfo;
import com.dallezo.mediaengine.CallRTPInfo;

import java.io.Serializable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CallStatistics implements Serializable {
	private static final Logger LOG = LoggerFactory
			.getLogger(CallStatistics.class);

	private StatisticsInfo infoSend;
	private StatisticsInfo infoReceive;

	private StatisticsItem itemAudio;
	private StatisticsItem itemVideo;
	private StatisticsItem itemData;
	
	private StatisticsItem itemTotal;
	// channels name
	public static final String AUDIO_RTP_CHANNEL = "audio";
	public static final String VIDEO_RTP_CHANNEL = "video";
	public static final String DATA_RTP_CHANNEL = "secondary video";

	/**
	 * Only the packet items are chained to previous; the send and receive info objects start empty
	 * every time. A null previous gives items that have no predecessor.
	 */
	public CallStatistics(CallStatistics previous) {
		LOG.trace("CallStatistics()");
		infoSend = new StatisticsSendInfo();
		infoReceive = new StatisticsReceiveInfo();

		if (previous == null) {
			itemAudio = new StatisticsItem(null);
			itemVideo = new StatisticsItem(null);
			itemData = new StatisticsItem(null);
			itemTotal = new StatisticsItem(null);
		} else {
			itemAudio = new StatisticsItem(previous.itemAudio);
			itemVideo = new StatisticsItem(previous.itemVideo);
			itemData = new StatisticsItem(previous.itemData);
			itemTotal = new StatisticsItem(previous.itemTotal);
		}
	}

	public void setData(Call call) {
		LOG.trace("setData()");
		
		infoSend.setData(call);
		infoReceive.setData(call);

		// Each missing level returns early, so the items filled after it keep their initial
		// unknown values for this snapshot.
		CallInfo callInfo = call.getCallInfo();
		if (callInfo == null) {
			LOG.warn("call.getCallInfo() is null while statistics updating");
			return;
		}

		CallMediaInfo mediaInfo = callInfo.getMediaInfo();
		if (mediaInfo == null) {
			LOG.warn("callInfo.getMediaInfo() is null while statistics updating");
			return;
		}

		infoSend.setData(mediaInfo);
		infoReceive.setData(mediaInfo);

		CallRTPInfo rtpInfo = callInfo.getRTPInfo();
		if (rtpInfo == null) {
			LOG.warn("callInfo.getRTPInfo() is null while statistics updating");
			return;
		}

		// The string IDs select each channel's RTP stream; a missing stream gives null, which
		// StatisticsItem.setData accepts.
		itemAudio.setData(rtpInfo.getCallRTPInfoById(AUDIO_RTP_CHANNEL));
		itemVideo.setData(rtpInfo.getCallRTPInfoById(VIDEO_RTP_CHANNEL));
		itemData.setData(rtpInfo.getCallRTPInfoById(DATA_RTP_CHANNEL));

		// The total counters are summed from the three channels just updated, so this must follow
		// their setData calls.
		itemTotal.addData(itemAudio);
		itemTotal.addData(itemVideo);
		itemTotal.addData(itemData);		
	}

	public void calculate() {
		LOG.trace("calculate()");
		itemAudio.calculate();
		itemVideo.calculate();
		itemData.calculate();
		
		itemTotal.calculate();
	}

	public StatisticsInfo getInfoSend() {
		return infoSend;
	}

	public StatisticsInfo getInfoReceive() {
		return infoReceive;
	}

	public StatisticsItem getItemAudio() {
		return itemAudio;
	}

	public StatisticsItem getItemVideo() {
		return itemVideo;
	}

	public StatisticsItem getItemData() {
		return itemData;
	}
	
	
	public StatisticsItem getItemTotal() {
		return itemTotal;
	}
	
	
	/**
	 * The total item is not checked here, only each channel's send and receive loss.
	 */
	public boolean isPacketLossTooHigh() {
		return (itemAudio.isPacketLossTooHigh() 
				|| (itemVideo.isPacketLossTooHigh()) 
				|| (itemData.isPacketLossTooHigh()));
	}
	
	public String getLogString() {
		return "sent={" + infoSend.getLogString() + "};" 
				+ "recv={" + infoReceive.getLogString() + "};"
				+ "audio={" + itemAudio.getLogString() + "};" 
				+ "video={" + itemVideo.getLogString() + "};"
				+ "data={" + itemData.getLogString() + "}";
	}
}
