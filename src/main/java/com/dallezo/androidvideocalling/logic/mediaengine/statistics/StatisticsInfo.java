/*
 * Abstract holder for the frame rate, resolution and limiting reason of the video and secondary
 * video streams, filled by send and receive subclasses through the two setData overloads.
 * CallStatistics calls setData(Call) first, and setData(CallMediaInfo) only when the call reports
 * media info. NaN and null mark values that are not yet known and are passed to StatisticsUtil for
 * display.
 */
package com.dallezo.androidvideocalling.logic.mediaengine.statistics;

import com.dallezo.mediaengine.Call;
import com.dallezo.mediaengine.CallMediaInfo;

public abstract class StatisticsInfo {
	/**
	 * The fields are package-private, so subclasses and other classes in this package can set them
	 * directly as well as through the setters.
	 */
	double videoFrameRate;
	String videoRes;
	String limitedBy;
	String dataRes;
	double dataFrameRate;
	
	public StatisticsInfo() {
		this.videoFrameRate = Double.NaN;
		this.videoRes = null;
		this.limitedBy = null;
		this.dataRes = null;
		this.dataFrameRate = Double.NaN;
	}
	
	public void setVideoFrameRate(double frameRate) {
		this.videoFrameRate = frameRate;
	}
	
	public void setDataFrameRate(double frameRate) {
		this.dataFrameRate = frameRate;
	}
	
	public void setVideoRes(String videoRes) {
		this.videoRes = videoRes;
	}
	
	public void setDataRes(String dataRes) {
		this.dataRes = dataRes;
	}
	
	public void setLimitedBy(String limitedBy) {
		this.limitedBy = limitedBy;
	}

	// getters
	public String getVideoFrameRateFormatted() {
		return StatisticsUtil.formatDoubleValue(videoFrameRate);
	}
	
	public String getDataFrameRateFormatted() {
		return StatisticsUtil.formatDoubleValue(dataFrameRate);
	}

	public String getVideoResFormatted() {
		return StatisticsUtil.formatStringValue(videoRes);
	}
	
	public String getDataResFormatted() {
		return StatisticsUtil.formatStringValue(dataRes);
	}

	public String getLimitedByFormatted() {
		return StatisticsUtil.formatStringValue(limitedBy);
	}
	
	public String getLogString() {
		return 
				"vidFrmRt=" + getVideoFrameRateFormatted() 
				+ ";vidRes=" + getVideoResFormatted()
				+ ";dataFrmRt=" + getDataFrameRateFormatted()
				+ ";dataRes=" + getDataResFormatted(); 
	}
	
	public abstract void setData(CallMediaInfo mediaInfo);
	public abstract void setData(Call call);
	
	
}
