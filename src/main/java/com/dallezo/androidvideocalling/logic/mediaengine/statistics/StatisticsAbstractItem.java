/*
 * Holds one direction's RTP counters for a channel and turns them into a packet loss percentage
 * relative to the previous snapshot's item. Counters use -1 and the rate uses NaN for unknown
 * values. The static helpers carry these markers through, so a missing sample gives NaN rather
 * than a made-up rate. The formatted getters pass values to StatisticsUtil for display and
 * logging.
 */
package com.dallezo.androidvideocalling.logic.mediaengine.statistics;

import com.dallezo.mediaengine.CallRTPCurrentInfo;
import com.dallezo.mediaengine.CallRTPStreamInfo;
import com.dallezo.mediaengine.CallRTPTotalInfo;

import java.io.Serializable;

public abstract class StatisticsAbstractItem implements Serializable {
	/**
	 * Loss percentage above which a stream counts as too lossy; the comparison is strict.
	 */
	private static final double HIGH_LOSS_RATE = 10.0;

	protected int aveData;
	protected int lostPackets;
	protected int packets;
	protected double lostPacketsRate; 
	protected String codec;
	protected int port;
	protected String address;
	protected StatisticsAbstractItem previous;

	public StatisticsAbstractItem(StatisticsAbstractItem previous) {
		this.previous = previous;

		aveData = -1;
		lostPackets = -1;
		packets = -1;
		lostPacketsRate = Double.NaN;
	}

	/**
	 * Any argument may be null, which leaves its fields unchanged; the int casts truncate the long
	 * and double values.
	 */
	public void setData(CallRTPStreamInfo rtpStreaInfo,
			CallRTPCurrentInfo rtpCurrentInfo, CallRTPTotalInfo rtpTotalInfo) {
		if (rtpCurrentInfo != null) {
			aveData = (int) rtpCurrentInfo.getPayloadDataRate();
			codec = rtpCurrentInfo.getCodec();			
		}
		if (rtpTotalInfo != null) {
			packets = (int) rtpTotalInfo.getPackets();
			lostPackets = (int) rtpTotalInfo.getLostPackets();
		}
	}

	public void addData(StatisticsAbstractItem item) {
		aveData = StatisticsUtil.sum(aveData, item.aveData);
		lostPackets = StatisticsUtil.sum(lostPackets, item.lostPackets);
		packets = StatisticsUtil.sum(packets, item.packets);
	}

	/**
	 * Example: 1200 packets now and 1000 before give a delta of 200, and 30 lost now and 10 before
	 * give 20. The rate is then 20 * 100.0 / 200 = 10.0, which is not above HIGH_LOSS_RATE.
	 * previous must be non-null before this is called.
	 */
	public void calculateRates() {
		int deltaPackets = calculateDelta(packets, previous.packets);
		int deltaLostPackets = calculateDelta(lostPackets, previous.lostPackets);
		lostPacketsRate = calculateRate(deltaPackets, deltaLostPackets);
	}

	public int getPackets() {
		return packets;
	}

	public void setAveData(int aveData) {
		this.aveData = aveData;
	}

	public void setLostPackets(int lostPackets) {
		this.lostPackets = lostPackets;
	}

	public void setPackets(int packets) {
		this.packets = packets;
	}

	public void setLostPacketsRate(double lostPacketsRate) {
		this.lostPacketsRate = lostPacketsRate;
	}

	public void setCodec(String codec) {
		this.codec = codec;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public void setAddress(String address) {
		this.address = address;
	}
	
	public boolean isPacketLossTooHigh(){
		return (!Double.isNaN(lostPacketsRate)) && (lostPacketsRate > HIGH_LOSS_RATE);
	}

	public void setPrevious(StatisticsAbstractItem previous) {
		this.previous = previous;
	}

	// getters
	public String getAveDataFormatted() {
		return StatisticsUtil.formatIntegerValue(aveData);
	}

	public String getLostPacketsFormatted() {
		return StatisticsUtil.formatIntegerValue(lostPackets);
	}

	public String getPacketsFormatted() {
		return StatisticsUtil.formatIntegerValue(packets);
	}

	public String getLostPacketsRateFormatted() {
		return StatisticsUtil.formatDoubleValue(lostPacketsRate);
	}

	public String getCodecFormatted() {
		return StatisticsUtil.formatStringValue(codec);
	}

	public String getPortFormatted() {
		return StatisticsUtil.formatIntegerValue(port);
	}

	public String getAddressFormatted() {
		return StatisticsUtil.formatStringValue(address);
	}

	public String getLogString() {
		return "pack=" + getPacketsFormatted()
				+ ";packLost=" + getLostPacketsFormatted()
				+ ";packLostRt=" + getLostPacketsRateFormatted();
	}

	/**
	 * An unknown current value stays unknown; an unknown previous value makes the whole current
	 * counter count as the delta.
	 */
	protected static int calculateDelta(int currentValue, int prevValue) {
		if (currentValue == -1) {
			return -1;
		}

		if (prevValue == -1) {
			return currentValue;
		}

		return currentValue - prevValue;
	}

	/**
	 * No traffic and no loss give 0.0. A zero or negative packet delta with loss gives NaN, as
	 * does either value being unknown. Multiplying by 100.0 makes the division floating-point.
	 */
	protected static double calculateRate(int sent, int lost) {
		if ((sent == -1) || (lost == -1)) {
			return Double.NaN;
		}

		if (sent == 0 && lost == 0){
			return 0.0;
		}

		if (sent > 0) {
			return lost * 100.0 / sent;
		}

		return Double.NaN;
	}
	

}
