/*
 * Defines ICE transport bit flags and converts between an int bitmask and the set of flag names a
 * MultiSelectListPreference stores. FillListPreference offers the names, toSet expands a mask for
 * display and fromSet ORs the selected names back into a mask.
 */
package com.dallezo.mediaengine;

import android.preference.MultiSelectListPreference;

import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

public class MEIceTransport
{
   public static int MEICET_INVALID = 0;
   public static int MEICET_UDP = 0x00000001;
   public static int MEICET_TCP = 0x00000002;
   public static int MEICET_TLS = 0x00000004;
   public static int MEICET_TWS = 0x00000008;
   public static int MEICET_MASK = 0x0000000F;

   public static void FillListPreference(MultiSelectListPreference listPreference)
   {
      String[] entryValues = new String[] { "MEICET_UDP", "MEICET_TCP", "MEICET_TLS", "MEICET_TWS", "MEICET_MASK", };
      String[] entries = Arrays.copyOf(entryValues, entryValues.length);
      listPreference.setEntries(entries);
      listPreference.setEntryValues(entries);
   }

   public static TreeSet<String> toSet(int value)
   {
      TreeSet<String> res = new TreeSet<String>();
      // Zero maps only to MEICET_INVALID; any other value yields one name per set bit among the
      // low four, e.g. 5 gives {MEICET_TLS, MEICET_UDP} in the set's alphabetical order, and bits
      // above 0x0F are ignored.
      if (value == MEICET_INVALID)
         res.add("MEICET_INVALID");
      if ((value & MEICET_UDP) == MEICET_UDP || MEICET_UDP == value)
         res.add("MEICET_UDP");
      if ((value & MEICET_TCP) == MEICET_TCP || MEICET_TCP == value)
         res.add("MEICET_TCP");
      if ((value & MEICET_TLS) == MEICET_TLS || MEICET_TLS == value)
         res.add("MEICET_TLS");
      if ((value & MEICET_TWS) == MEICET_TWS || MEICET_TWS == value)
         res.add("MEICET_TWS");
      // Only a value with all four bits set, such as 15, also gets MEICET_MASK, so toSet(15)
      // returns five names.
      if ((value & MEICET_MASK) == MEICET_MASK || MEICET_MASK == value)
         res.add("MEICET_MASK");
      return res;
   }

   public static int fromSet(Set<String> values)
   {
      int res = MEICET_INVALID;
      values.contains("MEICET_INVALID");
      if (values.contains("MEICET_UDP"))
         res |= MEICET_UDP;
      if (values.contains("MEICET_TCP"))
         res |= MEICET_TCP;
      if (values.contains("MEICET_TLS"))
         res |= MEICET_TLS;
      if (values.contains("MEICET_TWS"))
         res |= MEICET_TWS;
      // Choosing MEICET_MASK sets all four bits whatever else is chosen; an empty set returns 0.
      if (values.contains("MEICET_MASK"))
         res |= MEICET_MASK;
      return res;
   }
}
