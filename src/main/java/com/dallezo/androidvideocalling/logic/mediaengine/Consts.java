/*
 * Groups call-engine constants as nested classes inside a holder that cannot be instantiated.
 */
package com.dallezo.androidvideocalling.logic.mediaengine;

public final class Consts
{
	private Consts()
	{
	}


    /**
     * Bit flags for actions allowed on a participant.
     */
    public static final class DVAllowedParticipantAction
    {
         /**
          * Each flag is a distinct single bit, so actions combine with |: Hold | Mute is 0x0009,
          * and flags & DVAPA_Mute tests one.
          */
         public static final int DVAPA_None      = 0x0000;
         public static final int DVAPA_Hold      = 0x0001;
         public static final int DVAPA_Resume    = 0x0002;
         public static final int DVAPA_Hangup    = 0x0004;
         public static final int DVAPA_Mute      = 0x0008;
         public static final int DVAPA_Unmute    = 0x0010;
    }

}
