/*
 * Call history: entry counts by direction, date range, limits on entries and age, purge, and a
 * filtered, sorted query.
 */
package com.dallezo.mediaengine;

import java.util.Date;

public interface CallLog extends MediaEngineObject
  {
  int getEntries();
  int getInboundCalls();
  int getOutboundCalls();
  int getMissedCalls();
  Date getOldestEntryDate();
  Date getNewestEntryDate();
  int getMaxEntries();
  int getMaxAge();
  void set(Integer maxEntries, Integer maxAge);
  void purge();
  CallInfo[] query(DVCallLogFilter loFilter, DVCallLogSortOrder loOrder);
  }
