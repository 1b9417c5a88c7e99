/*
 * Attribute kinds with fixed int codes 0 to 3 in declaration order; FillListPreference stores the
 * constant names in a ListPreference, and GetObjectByName turns a stored name back into its
 * constant.
 */
package com.dallezo.mediaengine;

import android.preference.ListPreference;

public enum AttributeType
  {
  AT_STRING(0),
  AT_NUMBER(1),
  AT_DATE(2),
  AT_BINARY(3)
  ;
  
  private int value;

  private AttributeType(final int value){
    this.value = value;
  }

  public int GetValue()
  {
    return value;
  }

  public static AttributeType GetObjectByName(final String value)
  {
    return AttributeType.valueOf(AT_STRING.getDeclaringClass(), value);
  }
  

  public static void FillListPreference(final ListPreference listPreference)
  {
    final String[] entries_list = getEntitiesNames();
    
    listPreference.setEntries(entries_list);
    listPreference.setEntryValues(entries_list);
  }
  
  public static String[] getEntitiesNames()
  {
    // Must list exactly the constant names, since FillListPreference stores them and
    // GetObjectByName resolves them.
    return new String[]{"AT_STRING", "AT_NUMBER", "AT_DATE", "AT_BINARY"};
  }
}
