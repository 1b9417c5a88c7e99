/*
 * Enumerates video reception outcomes with int codes 0 to 6 in declaration order; compared with
 * the audio statuses it adds MEVRS_IntraFrameMissing at 5, which moves MEVRS_Interference to 6.
 */
package com.dallezo.mediaengine;

import android.preference.ListPreference;

public enum MEVideoReceptionStatus
{
   MEVRS_GoodReception(0),
   MEVRS_NoVideoSession(1),
   MEVRS_VideoCodecMismatch(2),
   MEVRS_IncomingPacketsBlocked(3),
   MEVRS_HighPacketLoss(4),
   MEVRS_IntraFrameMissing(5),
   MEVRS_Interference(6);
   private int value;

   private MEVideoReceptionStatus(int value)
   {
      this.value = value;
   }

   public int GetValue()
   {
      return this.value;
   }

   public static MEVideoReceptionStatus GetObjectByName(String name)
   {
      return MEVideoReceptionStatus.valueOf(MEVRS_GoodReception.getDeclaringClass(), name);
   }

   /**
    * Fills label and stored value with the same names, so a saved value maps back to a constant
    * through GetObjectByName.
    */
   public static void FillListPreference(ListPreference listPreference)
   {
      String[] entries = MEVideoReceptionStatus.getEntitiesNames();
      listPreference.setEntries(entries);
      listPreference.setEntryValues(entries);
   }

   public static String[] getEntitiesNames()
   {
      String[] entries = { "MEVRS_GoodReception", "MEVRS_NoVideoSession", "MEVRS_VideoCodecMismatch", "MEVRS_IncomingPacketsBlocked",
            "MEVRS_HighPacketLoss", "MEVRS_IntraFrameMissing", "MEVRS_Interference", };
      return entries;
   }
}
