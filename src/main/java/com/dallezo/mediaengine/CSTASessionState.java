/*
 * CSTA session states coded 0 to 5 in declaration order. getEntitiesNames repeats the constant
 * names by hand, so adding a state means adding its name to that array too, or the list built by
 * FillListPreference will not offer it.
 */
package com.dallezo.mediaengine;

import android.preference.ListPreference;

public enum CSTASessionState
  {
  DVAS_INVALID(0),
  DVAS_IDLE(1),
  DVAS_INVITING(2),
  DVAS_RECEIVING(3),
  DVAS_ESTABLISHED(4),
  DVAS_FINISHED(5)
  ;
  
  private int value;

  private CSTASessionState(final int value){
    this.value = value;
  }

  public int GetValue()
  {
    return value;
  }

  public static CSTASessionState GetObjectByName(final String value)
  {
    return CSTASessionState.valueOf(DVAS_INVALID.getDeclaringClass(), value);
  }
  

  public static void FillListPreference(final ListPreference listPreference)
  {
    final String[] entries_list = getEntitiesNames();
    
    listPreference.setEntries(entries_list);
    listPreference.setEntryValues(entries_list);
  }
  
  public static String[] getEntitiesNames()
  {
    return new String[]{"DVAS_INVALID", "DVAS_IDLE", "DVAS_INVITING", "DVAS_RECEIVING", "DVAS_ESTABLISHED", "DVAS_FINISHED"};
  }
}
