/*
 * Audio peripheral kinds with int codes 0 to 4 matching declaration order. The ListPreference
 * helper uses the constant names as both labels and values, so GetObjectByName can resolve a saved
 * value, while an unknown name makes Enum.valueOf throw IllegalArgumentException.
 */
package com.dallezo.mediaengine;

import android.preference.ListPreference;

public enum AudioPeripheralType
  {
  HANDSET(0),
  SPEAKERPHONE(1),
  HEADSET(2),
  BLUETOOTH(3),
  AUDIO_FILE_SOURCE(4)
  ;
  
  private int value;

  private AudioPeripheralType(final int value){
    this.value = value;
  }

  public int GetValue()
  {
    return value;
  }

  public static AudioPeripheralType GetObjectByName(final String value)
  {
    return AudioPeripheralType.valueOf(HANDSET.getDeclaringClass(), value);
  }
  

  public static void FillListPreference(final ListPreference listPreference)
  {
    final String[] entries_list = getEntitiesNames();
    
    listPreference.setEntries(entries_list);
    listPreference.setEntryValues(entries_list);
  }
  
  public static String[] getEntitiesNames()
  {
    return new String[]{"HANDSET", "SPEAKERPHONE", "HEADSET", "BLUETOOTH", "AUDIO_FILE_SOURCE"};
  }
}
