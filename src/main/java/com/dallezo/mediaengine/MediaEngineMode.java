/*
 * Enumerates the operating modes that can constrain the media engine, automatic (code 0),
 * constrained local only (1) and full local only (2), with name lookup and a list-preference
 * filler.
 */
package com.dallezo.mediaengine;

import android.preference.ListPreference;

public enum MediaEngineMode
{
   /**
    * Operate in the most capable mode detected
    */
   ME_AutomaticRemoteMode(0),
   /**
    * For application only features
    */
   ME_ConstrainedLocalModeOnly(1),
   /**
    * For all capabilities
    */
   ME_FullLocalModeOnly(2);
   private int value;

   private MediaEngineMode(int value)
   {
      this.value = value;
   }

   public int GetValue()
   {
      return this.value;
   }

   public static MediaEngineMode GetObjectByName(String name)
   {
      return MediaEngineMode.valueOf(ME_AutomaticRemoteMode.getDeclaringClass(), name);
   }

   public static void FillListPreference(ListPreference listPreference)
   {
      String[] entries = MediaEngineMode.getEntitiesNames();
      listPreference.setEntries(entries);
      listPreference.setEntryValues(entries);
   }

   /**
    * Names are listed in declaration order and spelled exactly as the constants, which lets
    * GetObjectByName turn a stored entry back into a constant.
    */
   public static String[] getEntitiesNames()
   {
      String[] entries = { "ME_AutomaticRemoteMode", "ME_ConstrainedLocalModeOnly", "ME_FullLocalModeOnly", };
      return entries;
   }
}
