/*
 * Enumerates the IP address families a device may support, pairing each constant with an int code
 * and offering name-based lookup and a preference-list filler.
 */
package com.dallezo.mediaengine;

import android.preference.ListPreference;

public enum IpAddressFamily
{
   /**
    * Neither IPv4 nor IPv6 is supported.
    */
   IP_AF_NONE(0),
   /**
    * Only IPv4 is supported.
    */
   IP_AF_IPv4(1),
   /**
    * Only IPv6 is supported.
    */
   IP_AF_IPv6(2);
   private int value;

   private IpAddressFamily(int value)
   {
      this.value = value;
   }

   public int GetValue()
   {
      return this.value;
   }

   /**
    * Enum.valueOf matches the exact constant name, throwing IllegalArgumentException for an
    * unknown name and NullPointerException for null.
    */
   public static IpAddressFamily GetObjectByName(String name)
   {
      return IpAddressFamily.valueOf(IP_AF_NONE.getDeclaringClass(), name);
   }

   public static void FillListPreference(ListPreference listPreference)
   {
      String[] entries = IpAddressFamily.getEntitiesNames();
      listPreference.setEntries(entries);
      listPreference.setEntryValues(entries);
   }

   public static String[] getEntitiesNames()
   {
      String[] entries = { "IP_AF_NONE", "IP_AF_IPv4", "IP_AF_IPv6" };
      return entries;
   }
}
