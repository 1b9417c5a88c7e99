package com.dallezo.mediaengine;

import android.preference.MultiSelectListPreference;

import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

public class MERxResolutionConstraint
{
   /**
    * No contraint is detected in receiving from the remote endpoint.
    */
   public static int ME_RXRES_None = 0;
   /**
    * The remote endpoint is lacking sufficient bandwidth.
    */
   public static int ME_RXRES_Bandwidth = 0x00000001;
   /**
    * The local codec is lacking the resolution of video support by the remote
    * endpoints codec.
    */
   public static int ME_RXRES_Codec = 0x00000002;
   /**
    * The local device lacks the CPU speed for the resolution provided by the remote endpoint.
    */
   public static int ME_RXRES_CPUSpeed = 0x00000004;
   /**
    * 0x1 | 0x2 | 0x4 = 0x7, the union of every constraint bit.
    */
   public static int ME_RXRES_Mask = (ME_RXRES_Bandwidth | ME_RXRES_Codec | ME_RXRES_CPUSpeed);

   public static void FillListPreference(MultiSelectListPreference listPreference)
   {
      // ME_RXRES_None is not offered here. An empty selection becomes 0 in fromSet.
      String[] entryValues = new String[] { "ME_RXRES_Bandwidth", "ME_RXRES_Codec", "ME_RXRES_CPUSpeed", "ME_RXRES_Mask" };
      String[] entries = Arrays.copyOf(entryValues, entryValues.length);
      listPreference.setEntries(entries);
      listPreference.setEntryValues(entries);
   }

   /**
    * For example, 0x5 gives {ME_RXRES_Bandwidth, ME_RXRES_CPUSpeed} in sorted order. 0x7 adds
    * ME_RXRES_Mask to the three bit names, and 0 gives {ME_RXRES_None}. Bits above 0x7 are
    * ignored.
    */
   public static TreeSet<String> toSet(int value)
   {
      TreeSet<String> res = new TreeSet<String>();
      if (value == ME_RXRES_None)
         res.add("ME_RXRES_None");
      if ((value & ME_RXRES_Bandwidth) == ME_RXRES_Bandwidth || ME_RXRES_Bandwidth == value)
         res.add("ME_RXRES_Bandwidth");
      if ((value & ME_RXRES_Codec) == ME_RXRES_Codec || ME_RXRES_Codec == value)
         res.add("ME_RXRES_Codec");
      if ((value & ME_RXRES_CPUSpeed) == ME_RXRES_CPUSpeed || ME_RXRES_CPUSpeed == value)
         res.add("ME_RXRES_CPUSpeed");
      if ((value & ME_RXRES_Mask) == ME_RXRES_Mask || ME_RXRES_Mask == value)
         res.add("ME_RXRES_Mask");
      return res;
   }

   public static int fromSet(Set<String> values)
   {
      // An empty set yields 0. ME_RXRES_Mask alone yields 0x7, as if all three constraints were
      // chosen.
      int res = ME_RXRES_None;
      values.contains("ME_RXRES_None");
      if (values.contains("ME_RXRES_Bandwidth"))
         res |= ME_RXRES_Bandwidth;
      if (values.contains("ME_RXRES_Codec"))
         res |= ME_RXRES_Codec;
      if (values.contains("ME_RXRES_CPUSpeed"))
         res |= ME_RXRES_CPUSpeed;
      if (values.contains("ME_RXRES_Mask"))
         res |= ME_RXRES_Mask;
      return res;
   }
}
