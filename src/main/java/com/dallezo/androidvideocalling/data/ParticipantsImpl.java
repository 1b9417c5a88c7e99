/*
 * Implements the media engine's Participants interface with no behavior. The add, remove, listener
 * and release methods do nothing, and both lookups return null. numParticipants reports the size
 * of a list that no method here fills, so it returns 0.
 */
package com.dallezo.androidvideocalling.data;

import com.dallezo.mediaengine.Call;
import com.dallezo.mediaengine.Participant;
import com.dallezo.mediaengine.Participants;
import com.dallezo.mediaengine.ParticipantsEventListener;

import java.util.ArrayList;

public class ParticipantsImpl implements Participants
{
	private ArrayList<Participant> list = new ArrayList<Participant>();

	@Override
	public void addParticipant(String name, String uri)
	{
	}

	@Override
	public void addNonAVParticipant(String name, String uri)
	{
	}

	@Override
	public void addByTransfer(Call call)
	{
	}

	@Override
	public void addByDualTransfer(Call call)
	{
	}

	public void addEventListener(ParticipantsEventListener eventListener)
	{
	}

	@Override
	public void removeEventListener(ParticipantsEventListener eventListener)
	{
	}

	@Override
	public Participant getParticipantById(String id)
	{
		return null;
	}

	@Override
	public Participant getParticipantByIndex(int index)
	{
		return null;
	}

	@Override
	public int numParticipants()
	{
		return list.size();
	}

	@Override
	public void release()
	{
	}

	@Override
	public void addDialInParticipant(String name, String phoneId)
	{
	}

	@Override
	public void addSelf()
	{
	}

	@Override
	public void addSelfDialOut()
	{
	}
}
