/*
 * Enumerates license states, from a valid permanent license (code 0) to a licensing failure (code
 * 6), with name lookup and list-preference helpers of the same shape as the other enums in this
 * package.
 */
package com.dallezo.mediaengine;

import android.preference.ListPreference;

public enum MELicenseStatus
{
   MEL_VALID_PERMANENT_LICENSE(0),
   MEL_VALID_TIMED_LICENSE(1),
   MEL_VALID_TRIAL_PERIOD(2),
   MEL_EXPIRED_TIMED_LICENSE(3),
   MEL_EXPIRED_TRIAL_PERIOD(4),
   MEL_MISSING_OR_INVALID_LICENSE(5),
   MEL_LICENSING_FAILURE(6);
   private int value;

   private MELicenseStatus(int value)
   {
      this.value = value;
   }

   public int GetValue()
   {
      return this.value;
   }

   /**
    * Returns the constant whose name matches exactly; any other string makes Enum.valueOf throw
    * IllegalArgumentException.
    */
   public static MELicenseStatus GetObjectByName(String name)
   {
      return MELicenseStatus.valueOf(MEL_VALID_PERMANENT_LICENSE.getDeclaringClass(), name);
   }

   public static void FillListPreference(ListPreference listPreference)
   {
      String[] entries = MELicenseStatus.getEntitiesNames();
      listPreference.setEntries(entries);
      listPreference.setEntryValues(entries);
   }

   public static String[] getEntitiesNames()
   {
      String[] entries = { "MEL_VALID_PERMANENT_LICENSE", "MEL_VALID_TIMED_LICENSE", "MEL_VALID_TRIAL_PERIOD", "MEL_EXPIRED_TIMED_LICENSE",
            "MEL_EXPIRED_TRIAL_PERIOD", "MEL_MISSING_OR_INVALID_LICENSE", "MEL_LICENSING_FAILURE", };
      return entries;
   }
}
