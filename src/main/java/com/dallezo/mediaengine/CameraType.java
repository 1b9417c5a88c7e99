/*
 * Camera sources with int codes 0 to 2 in declaration order.
 */
package com.dallezo.mediaengine;

import android.preference.ListPreference;

public enum CameraType
  {
  FRONT(0),
  BACK(1),
  VIDEO_FILE_SOURCE(2)
  ;
  
  private int value;

  private CameraType(final int value){
    this.value = value;
  }

  public int GetValue()
  {
    return value;
  }

  /**
   * Resolves names stored by FillListPreference; Enum.valueOf is case-sensitive, so "front" fails
   * with IllegalArgumentException where "FRONT" succeeds.
   */
  public static CameraType GetObjectByName(final String value)
  {
    return CameraType.valueOf(FRONT.getDeclaringClass(), value);
  }
  

  public static void FillListPreference(final ListPreference listPreference)
  {
    final String[] entries_list = getEntitiesNames();
    
    listPreference.setEntries(entries_list);
    listPreference.setEntryValues(entries_list);
  }
  
  public static String[] getEntitiesNames()
  {
    return new String[]{"FRONT", "BACK", "VIDEO_FILE_SOURCE"};
  }
}
