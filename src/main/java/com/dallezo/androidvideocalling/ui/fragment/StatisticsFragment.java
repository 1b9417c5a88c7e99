/*
 * Shows a read-only table of call statistics. A StatisticsUpdateManager owned by the fragment
 * supplies a CallStatistics snapshot in onCreate and later pushes new ones through its Callback,
 * and each snapshot is written as formatted strings into TextViews. onCreateView binds every
 * TextView into two InfoViews holders (send and receive) and four ItemViews holders (audio, video,
 * data, total), and updateStatistics then fans one CallStatistics out to all six. The manager gets
 * the fragment as its callback in onAttach and loses it in onDetach. A snapshot taken before the
 * views exist is held in callStatistics and applied once in onViewCreated.
 */
package com.dallezo.androidvideocalling.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dallezo.androidvideocalling.R;
import com.dallezo.androidvideocalling.logic.mediaengine.statistics.CallStatistics;
import com.dallezo.androidvideocalling.logic.mediaengine.statistics.StatisticsAbstractItem;
import com.dallezo.androidvideocalling.logic.mediaengine.statistics.StatisticsInfo;
import com.dallezo.androidvideocalling.logic.mediaengine.statistics.StatisticsItem;
import com.dallezo.androidvideocalling.logic.mediaengine.statistics.StatisticsReceiveItem;
import com.dallezo.androidvideocalling.logic.mediaengine.statistics.StatisticsSendItem;
import com.dallezo.androidvideocalling.ui.manager.StatisticsUpdateManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StatisticsFragment extends BaseFragment implements View.OnClickListener,
    StatisticsUpdateManager.Callback {

  private static final Logger LOG = LoggerFactory.getLogger(StatisticsFragment.class);

  public static final String ARG_STATISTICS = "arg_statistics";


  /**
   * Holders for the send and receive direction; each gathers frame rate, resolution and limit text
   * from a StatisticsInfo, plus address, port and codec text from the per-media items of that
   * direction.
   */
  InfoViews sendInfoViews = new InfoViews();
  InfoViews receiveInfoViews = new InfoViews();
  /**
   * One holder per statistics row: audio, video and data each map to their own StatisticsItem, and
   * total maps to getItemTotal.
   */
  ItemViews audioItemViews = new ItemViews();
  ItemViews videoItemViews = new ItemViews();
  ItemViews dataItemViews = new ItemViews();
  ItemViews totalItemViews = new ItemViews();
  // in order to not update views before they're created -
  // we store the data in the CallStatistic variable,
  // and once the view are created in onViewCreated - this variable is used to display the data
  CallStatistics callStatistics;

  /**
   * Created with the fragment, so it already exists when onAttach and onCreate use it; the
   * fragment itself is handed to it as the Callback in onAttach.
   */
  StatisticsUpdateManager statisticsManager = new StatisticsUpdateManager();


  @Override
  public void onCreate(Bundle savedInstanceState) {
    LOG.trace("onCreate()");
    super.onCreate(savedInstanceState);
    // onAttach runs before onCreate in the fragment lifecycle, so the manager already holds this
    // fragment as its callback here. The snapshot is only stored, because no view has been
    // inflated yet; if it is null, nothing is shown until the first onCallStatisticsUpdated.
    callStatistics = statisticsManager.getCallStatistics();
  }

  @Override
  public void onAttach(Context context) {
    LOG.trace("onAttach()");
    super.onAttach(context);
    // Registers this fragment as the manager's Callback, so onCallStatisticsUpdated can be invoked
    // from here until detachActivity.
    statisticsManager.attachActivity(this);
  }

  @Override
  public void onDetach() {
    LOG.trace("onDetach()");
    // Unregisters before super.onDetach, so the manager stops calling back into a fragment that is
    // leaving its activity.
    statisticsManager.detachActivity();
    super.onDetach();
  }

  @Override
  public String getActionBarTitle() {
    return getString(R.string.statistics_text);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    LOG.trace("onCreateView()");
    // Every lookup below has to find its id, because the update methods call setText on each field
    // without a null check; an id missing from the layout would only surface at the first update.
    View view = inflater.inflate(R.layout.fragment_statistics, container, false);

    sendInfoViews.videoFrameRate = view.findViewById(R.id.tw_sent_vid_fr_rate);
    sendInfoViews.videoRes = view.findViewById(R.id.tw_sent_vid_res);
    sendInfoViews.limitedBy = view.findViewById(R.id.tw_sent_limit);
    sendInfoViews.dataFrameRate = view.findViewById(R.id.tw_sent_data_frame_rate);
    sendInfoViews.dataRes = view.findViewById(R.id.tw_sent_data_res);

    receiveInfoViews.videoFrameRate = view.findViewById(R.id.tw_recv_vid_fr_rate);
    receiveInfoViews.videoRes = view.findViewById(R.id.tw_recv_vid_res);
    receiveInfoViews.limitedBy = view.findViewById(R.id.tw_recv_limit);
    receiveInfoViews.dataFrameRate = view.findViewById(R.id.tw_recv_data_frame_rate);
    receiveInfoViews.dataRes = view.findViewById(R.id.tw_recv_data_res);

    // Address, port and codec come from the per-media StatisticsAbstractItem rather than from
    // StatisticsInfo, so they are bound apart from the lines above.
    sendInfoViews.audioAddr = view.findViewById(R.id.tw_sent_audio_addr);
    sendInfoViews.audioPort = view.findViewById(R.id.tw_sent_audio_port);
    sendInfoViews.audioCodec = view.findViewById(R.id.tw_sent_audio_codec);
    receiveInfoViews.audioAddr = view.findViewById(R.id.tw_recv_audio_addr);
    receiveInfoViews.audioPort = view.findViewById(R.id.tw_recv_audio_port);
    receiveInfoViews.audioCodec = view.findViewById(R.id.tw_recv_audio_codec);

    sendInfoViews.videoAddr = view.findViewById(R.id.tw_sent_vid_addr);
    sendInfoViews.videoPort = view.findViewById(R.id.tw_sent_vid_port);
    sendInfoViews.videoCodec = view.findViewById(R.id.tw_sent_vid_codec);
    receiveInfoViews.videoAddr = view.findViewById(R.id.tw_recv_vid_addr);
    receiveInfoViews.videoPort = view.findViewById(R.id.tw_recv_vid_port);
    receiveInfoViews.videoCodec = view.findViewById(R.id.tw_recv_vid_codec);

    // Data has no address view, only port and codec.
    sendInfoViews.dataPort = view.findViewById(R.id.tw_sent_data_port);
    sendInfoViews.dataCodec = view.findViewById(R.id.tw_sent_data_codec);
    receiveInfoViews.dataPort = view.findViewById(R.id.tw_recv_data_port);
    receiveInfoViews.dataCodec = view.findViewById(R.id.tw_recv_data_codec);

    // The id suffix (_audio, _video, _data, _total) selects the row; each group fills all nine
    // fields of one ItemViews.
    audioItemViews.aveDataRecv = view.findViewById(R.id.tw_item_avr_audio);
    audioItemViews.aveDataSent = view.findViewById(R.id.tw_item_avs_audio);
    audioItemViews.receiveLossRate = view.findViewById(R.id.tw_item_rlr_audio);
    audioItemViews.receivePacketsLost = view.findViewById(R.id.tw_item_rpl_audio);
    audioItemViews.sendLossRate = view.findViewById(R.id.tw_item_slr_audio);
    audioItemViews.sendPacketsLost = view.findViewById(R.id.tw_item_spl_audio);
    audioItemViews.droppedPacketsRate = view.findViewById(R.id.tw_item_dpr_audio);
    audioItemViews.skippedFrameRate = view.findViewById(R.id.tw_item_sfr_audio);
    audioItemViews.jitterBufSize = view.findViewById(R.id.tw_item_jbs_audio);

    videoItemViews.aveDataRecv = view.findViewById(R.id.tw_item_avr_video);
    videoItemViews.aveDataSent = view.findViewById(R.id.tw_item_avs_video);
    videoItemViews.receiveLossRate = view.findViewById(R.id.tw_item_rlr_video);
    videoItemViews.receivePacketsLost = view.findViewById(R.id.tw_item_rpl_video);
    videoItemViews.sendLossRate = view.findViewById(R.id.tw_item_slr_video);
    videoItemViews.sendPacketsLost = view.findViewById(R.id.tw_item_spl_video);
    videoItemViews.droppedPacketsRate = view.findViewById(R.id.tw_item_dpr_video);
    videoItemViews.skippedFrameRate = view.findViewById(R.id.tw_item_sfr_video);
    videoItemViews.jitterBufSize = view.findViewById(R.id.tw_item_jbs_video);

    dataItemViews.aveDataRecv = view.findViewById(R.id.tw_item_avr_data);
    dataItemViews.aveDataSent = view.findViewById(R.id.tw_item_avs_data);
    dataItemViews.receiveLossRate = view.findViewById(R.id.tw_item_rlr_data);
    dataItemViews.receivePacketsLost = view.findViewById(R.id.tw_item_rpl_data);
    dataItemViews.sendLossRate = view.findViewById(R.id.tw_item_slr_data);
    dataItemViews.sendPacketsLost = view.findViewById(R.id.tw_item_spl_data);
    dataItemViews.droppedPacketsRate = view.findViewById(R.id.tw_item_dpr_data);
    dataItemViews.skippedFrameRate = view.findViewById(R.id.tw_item_sfr_data);
    dataItemViews.jitterBufSize = view.findViewById(R.id.tw_item_jbs_data);

    totalItemViews.aveDataRecv = view.findViewById(R.id.tw_item_avr_total);
    totalItemViews.aveDataSent = view.findViewById(R.id.tw_item_avs_total);
    totalItemViews.receiveLossRate = view.findViewById(R.id.tw_item_rlr_total);
    totalItemViews.receivePacketsLost = view.findViewById(R.id.tw_item_rpl_total);
    totalItemViews.sendLossRate = view.findViewById(R.id.tw_item_slr_total);
    totalItemViews.sendPacketsLost = view.findViewById(R.id.tw_item_spl_total);
    totalItemViews.droppedPacketsRate = view.findViewById(R.id.tw_item_dpr_total);
    totalItemViews.skippedFrameRate = view.findViewById(R.id.tw_item_sfr_total);
    totalItemViews.jitterBufSize = view.findViewById(R.id.tw_item_jbs_total);

    return view;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    LOG.trace("onViewCreated()");
    super.onViewCreated(view, savedInstanceState);
    // Applies the snapshot saved in onCreate and clears it, so it is written only once. If the
    // view is later recreated, the field is already null and the screen stays empty until the next
    // callback delivers data.
    if (callStatistics != null) {
      updateStatistics(callStatistics);
      callStatistics = null;
    }
  }

  @Override
  public void onClick(View v) {

  }

  /**
   * Precondition: onCreateView must have bound the holders, since every field is dereferenced. The
   * send block pairs getInfoSend with the send side of each media item, and the receive block
   * mirrors it. The last four calls fill the per-media rows; the total item appears only in the
   * rows, not in either info block.
   */
  private void updateStatistics(CallStatistics callStatistics) {
    LOG.trace("updateStatistics()");
    updateStatisticsInfo(callStatistics.getInfoSend(), sendInfoViews);
    updateStatisticsAudioInfo(callStatistics.getItemAudio().getSendItem(), sendInfoViews);
    updateStatisticsVideoInfo(callStatistics.getItemVideo().getSendItem(), sendInfoViews);
    updateStatisticsDataInfo(callStatistics.getItemData().getSendItem(), sendInfoViews);

    updateStatisticsInfo(callStatistics.getInfoReceive(), receiveInfoViews);
    updateStatisticsAudioInfo(callStatistics.getItemAudio().getReceiveItem(), receiveInfoViews);
    updateStatisticsVideoInfo(callStatistics.getItemVideo().getReceiveItem(), receiveInfoViews);
    updateStatisticsDataInfo(callStatistics.getItemData().getReceiveItem(), receiveInfoViews);

    updateStatisticsItem(callStatistics.getItemAudio(), audioItemViews);
    updateStatisticsItem(callStatistics.getItemVideo(), videoItemViews);
    updateStatisticsItem(callStatistics.getItemData(), dataItemViews);
    updateStatisticsItem(callStatistics.getItemTotal(), totalItemViews);
  }

  /**
   * Fills only the frame rate, resolution and limit fields of one direction; the address, port and
   * codec fields are left to the three per-media methods.
   */
  private void updateStatisticsInfo(StatisticsInfo statistics, InfoViews views) {
    views.videoFrameRate.setText(statistics.getVideoFrameRateFormatted());
    views.videoRes.setText(statistics.getVideoResFormatted());
    views.dataFrameRate.setText(statistics.getDataFrameRateFormatted());
    views.dataRes.setText(statistics.getDataResFormatted());
    views.limitedBy.setText(statistics.getLimitedByFormatted());
  }

  /**
   * Shared by send and receive: the caller picks the direction by passing getSendItem or
   * getReceiveItem together with the matching holder.
   */
  private void updateStatisticsAudioInfo(StatisticsAbstractItem statistics, InfoViews views) {
    views.audioAddr.setText(statistics.getAddressFormatted());
    views.audioPort.setText(statistics.getPortFormatted());
    views.audioCodec.setText(statistics.getCodecFormatted());
  }

  private void updateStatisticsVideoInfo(StatisticsAbstractItem statistics, InfoViews views) {
    views.videoAddr.setText(statistics.getAddressFormatted());
    views.videoPort.setText(statistics.getPortFormatted());
    views.videoCodec.setText(statistics.getCodecFormatted());
  }

  private void updateStatisticsDataInfo(StatisticsAbstractItem statistics, InfoViews views) {
    views.dataPort.setText(statistics.getPortFormatted());
    views.dataCodec.setText(statistics.getCodecFormatted());
  }

  /**
   * Each row mixes both directions. Average data and loss figures come from their respective side,
   * dropped packets and skipped frames only from the receive item, and the jitter buffer size from
   * the StatisticsItem itself rather than from either side.
   */
  private void updateStatisticsItem(StatisticsItem statistics, ItemViews views) {
    StatisticsSendItem sendItem = statistics.getSendItem();
    StatisticsReceiveItem receiveItem = statistics.getReceiveItem();

    views.aveDataRecv.setText(receiveItem.getAveDataFormatted());
    views.aveDataSent.setText(sendItem.getAveDataFormatted());

    views.receiveLossRate.setText(receiveItem.getLostPacketsRateFormatted());
    views.receivePacketsLost.setText(receiveItem.getLostPacketsFormatted());
    views.sendLossRate.setText(sendItem.getLostPacketsRateFormatted());
    views.sendPacketsLost.setText(sendItem.getLostPacketsFormatted());
    views.droppedPacketsRate.setText(receiveItem.getDroppedPacketsRateFormatted());
    views.skippedFrameRate.setText(receiveItem.getSkippedFramesRateFormatted());
    views.jitterBufSize.setText(statistics.getJitterBufSizeFormatted());
  }

  @Override
  public void onCallStatisticsUpdated(CallStatistics callStatistics) {
    updateStatistics(callStatistics);
  }

  /**
   * Views for one direction of the call; sendInfoViews and receiveInfoViews share this set of
   * fields, filled from ids prefixed tw_sent_ or tw_recv_ respectively.
   */
  static class InfoViews {

    TextView videoCodec;
    TextView videoPort;
    TextView videoAddr;
    TextView dataCodec;
    TextView dataPort;
    TextView audioCodec;
    TextView audioPort;
    TextView audioAddr;
    TextView videoFrameRate;
    TextView videoRes;
    TextView limitedBy;
    TextView dataFrameRate;
    TextView dataRes;
  }

  /**
   * Nine cells of one statistics row; each takes its text from a send item, a receive item or the
   * StatisticsItem itself, as chosen in updateStatisticsItem.
   */
  static class ItemViews {

    TextView aveDataSent;
    TextView aveDataRecv;
    TextView receiveLossRate;
    TextView receivePacketsLost;
    TextView sendLossRate;
    TextView sendPacketsLost;
    TextView droppedPacketsRate;
    TextView skippedFrameRate;
    TextView jitterBufSize;
  }

}
