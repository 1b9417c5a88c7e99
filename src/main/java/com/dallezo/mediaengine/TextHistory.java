/*
 * Declares a text history record whose save() returns its outcome as a DVTextHistoryError value.
 */
package com.dallezo.mediaengine;

public interface TextHistory extends MediaEngineObject
{
    public DVTextHistoryError save();
};
