/*
 * Defines bit flags for what limits the resolution this endpoint transmits, and converts between
 * an int mask and the flag-name set held by a MultiSelectListPreference. toSet expands a mask into
 * names for display and fromSet ORs selected names back into a mask, so a mask within 0x1F comes
 * back unchanged from toSet followed by fromSet.
 */
package com.dallezo.mediaengine;

import android.preference.MultiSelectListPreference;

import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

public class METxResolutionConstraint
{
   /**
    * No contraint is detected in this endpoints resolution.
    */
   public static int ME_TXRES_None = 0;
   /**
    * The resolution is contraint by camera capability.
    */
   public static int ME_TXRES_Camera = 0x00000001;
   /**
    * The resolution is contraint by bandwidth limitation.
    */
   public static int ME_TXRES_Bandwidth = 0x00000002;
   /**
    * The resolution is contraint by codec capability.
    */
   public static int ME_TXRES_Codec = 0x00000004;
   /**
    * The resolution is contraint by lack of processor power in either
    * the sender or receiver or both.
    */
   public static int ME_TXRES_CPUSpeed = 0x00000008;
   /**
    * The resolution is contraint by the remote devices capability.
    */
   public static int ME_TXRES_RemoteCapability = 0x00000010;
   /**
    * Evaluates to 0x1F, the OR of the five single-bit flags; it has to be kept in step when a flag
    * is added, because toSet and fromSet test against it.
    */
   public static int ME_TXRES_Mask = (ME_TXRES_Camera | ME_TXRES_Bandwidth | ME_TXRES_Codec | ME_TXRES_CPUSpeed | ME_TXRES_RemoteCapability);

   /**
    * ME_TXRES_None is not offered; an empty selection converts to 0 in fromSet.
    */
   public static void FillListPreference(MultiSelectListPreference listPreference)
   {
      String[] entryValues = new String[] { "ME_TXRES_Camera", "ME_TXRES_Bandwidth", "ME_TXRES_Codec", "ME_TXRES_CPUSpeed", "ME_TXRES_RemoteCapability",
            "ME_TXRES_Mask", };
      String[] entries = Arrays.copyOf(entryValues, entryValues.length);
      listPreference.setEntries(entries);
      listPreference.setEntryValues(entries);
   }

   public static TreeSet<String> toSet(int value)
   {
      TreeSet<String> res = new TreeSet<String>();
      // Only 0 yields ME_TXRES_None; otherwise one name is added per set bit, e.g. 0x06 gives
      // {ME_TXRES_Bandwidth, ME_TXRES_Codec}.
      if (value == ME_TXRES_None)
         res.add("ME_TXRES_None");
      if ((value & ME_TXRES_Camera) == ME_TXRES_Camera || ME_TXRES_Camera == value)
         res.add("ME_TXRES_Camera");
      if ((value & ME_TXRES_Bandwidth) == ME_TXRES_Bandwidth || ME_TXRES_Bandwidth == value)
         res.add("ME_TXRES_Bandwidth");
      if ((value & ME_TXRES_Codec) == ME_TXRES_Codec || ME_TXRES_Codec == value)
         res.add("ME_TXRES_Codec");
      if ((value & ME_TXRES_CPUSpeed) == ME_TXRES_CPUSpeed || ME_TXRES_CPUSpeed == value)
         res.add("ME_TXRES_CPUSpeed");
      if ((value & ME_TXRES_RemoteCapability) == ME_TXRES_RemoteCapability || ME_TXRES_RemoteCapability == value)
         res.add("ME_TXRES_RemoteCapability");
      // Matches only when all five bits are set, so toSet(31) returns six names.
      if ((value & ME_TXRES_Mask) == ME_TXRES_Mask || ME_TXRES_Mask == value)
         res.add("ME_TXRES_Mask");
      return res;
   }

   public static int fromSet(Set<String> values)
   {
      int res = ME_TXRES_None;
      values.contains("ME_TXRES_None");
      if (values.contains("ME_TXRES_Camera"))
         res |= ME_TXRES_Camera;
      if (values.contains("ME_TXRES_Bandwidth"))
         res |= ME_TXRES_Bandwidth;
      if (values.contains("ME_TXRES_Codec"))
         res |= ME_TXRES_Codec;
      if (values.contains("ME_TXRES_CPUSpeed"))
         res |= ME_TXRES_CPUSpeed;
      if (values.contains("ME_TXRES_RemoteCapability"))
         res |= ME_TXRES_RemoteCapability;
      // Selecting ME_TXRES_Mask sets every flag, whatever else is chosen.
      if (values.contains("ME_TXRES_Mask"))
         res |= ME_TXRES_Mask;
      return res;
   }
}
