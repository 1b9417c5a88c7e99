/*
 * Enumerates audio reception outcomes, each holding an int code equal to its declaration position,
 * 0 for MEARS_GoodReception through 5 for MEARS_Interference. FillListPreference uses the names
 * from getEntitiesNames as both label and stored value, so a stored preference value can be turned
 * back into a constant with GetObjectByName.
 */
package com.dallezo.mediaengine;

import android.preference.ListPreference;

public enum MEAudioReceptionStatus
{
   MEARS_GoodReception(0),
   MEARS_NoAudioSession(1),
   MEARS_AudioCodecMismatch(2),
   MEARS_IncomingPacketsBlocked(3),
   MEARS_HighPacketLoss(4),
   MEARS_Interference(5);
   private int value;

   private MEAudioReceptionStatus(int value)
   {
      this.value = value;
   }

   public int GetValue()
   {
      return this.value;
   }

   public static MEAudioReceptionStatus GetObjectByName(String name)
   {
      return MEAudioReceptionStatus.valueOf(MEARS_GoodReception.getDeclaringClass(), name);
   }

   public static void FillListPreference(ListPreference listPreference)
   {
      String[] entries = MEAudioReceptionStatus.getEntitiesNames();
      listPreference.setEntries(entries);
      listPreference.setEntryValues(entries);
   }

   public static String[] getEntitiesNames()
   {
      String[] entries = { "MEARS_GoodReception", "MEARS_NoAudioSession", "MEARS_AudioCodecMismatch", "MEARS_IncomingPacketsBlocked",
            "MEARS_HighPacketLoss", "MEARS_Interference", };
      return entries;
   }
}
