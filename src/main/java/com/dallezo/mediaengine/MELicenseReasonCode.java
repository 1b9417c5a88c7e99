/*
 * Enumerates the reason codes reported for licensing outcomes, MELR_OK through MELR_Error, each
 * carrying an int code equal to its position from 0 to 16.
 */
package com.dallezo.mediaengine;

import android.preference.ListPreference;

public enum MELicenseReasonCode
{
   MELR_OK(0),
   MELR_TrialPeriodExpired(1),
   MELR_InvalidLicense(2),
   MELR_InvalidCode(3),
   MELR_InvalidKey(4),
   MELR_KeyIsAlreadyUsed(5),
   MELR_LicenseAlreadyReturned(6),
   MELR_InternetConnectionProblem(7),
   MELR_DllError(8),
   MELR_ServiceError(9),
   MELR_TrialStartFailure(10),
   MELR_TrialNotAvailable(11),
   MELR_DeactivationFailure(12),
   MELR_RegInfoSendingError(13),
   MELR_RemoteDekstopModeUnavailable(14),
   MELR_EnvironmentNotAllowed(15),
   MELR_Error(16);
   private int value;

   private MELicenseReasonCode(int value)
   {
      this.value = value;
   }

   /**
    * Returns the int code fixed by the constructor argument, for example 7 for
    * MELR_InternetConnectionProblem.
    */
   public int GetValue()
   {
      return this.value;
   }

   public static MELicenseReasonCode GetObjectByName(String name)
   {
      return MELicenseReasonCode.valueOf(MELR_OK.getDeclaringClass(), name);
   }

   /**
    * Label and stored value are the same name string, so the selected preference value can go
    * straight to GetObjectByName.
    */
   public static void FillListPreference(ListPreference listPreference)
   {
      String[] entries = MELicenseReasonCode.getEntitiesNames();
      listPreference.setEntries(entries);
      listPreference.setEntryValues(entries);
   }

   /**
    * Builds a fresh array on every call; its order matches the declaration order, so index i holds
    * the name of the constant whose code is i.
    */
   public static String[] getEntitiesNames()
   {
      String[] entries = { "MELR_OK", "MELR_TrialPeriodExpired", "MELR_InvalidLicense", "MELR_InvalidCode", "MELR_InvalidKey",
            "MELR_KeyIsAlreadyUsed", "MELR_LicenseAlreadyReturned", "MELR_InternetConnectionProblem", "MELR_DllError", "MELR_ServiceError",
            "MELR_TrialStartFailure", "MELR_TrialNotAvailable", "MELR_DeactivationFailure", "MELR_RegInfoSendingError",
            "MELR_RemoteDekstopModeUnavailable", "MELR_EnvironmentNotAllowed", "MELR_Error", };
      return entries;
   }
}
