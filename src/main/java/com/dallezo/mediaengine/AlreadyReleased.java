package com.dallezo.mediaengine;

/**
 * Thrown by a call on an object that has no native handle (never given one, or already released).
 * Unchecked, and no GeneralException, so callers may catch the two apart.
 */
@SuppressWarnings("serial")
public class AlreadyReleased extends RuntimeException
{
}
