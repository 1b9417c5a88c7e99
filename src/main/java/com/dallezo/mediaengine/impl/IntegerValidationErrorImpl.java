/*
 * Adds integer value, minimum and maximum getters to ValidationErrorImpl, forwarding each to a
 * native method with the inherited nativeThis handle and throwing AlreadyReleased when that handle
 * is zero.
 */
package com.dallezo.mediaengine.impl;

import com.dallezo.mediaengine.AlreadyReleased;
import com.dallezo.mediaengine.IntegerValidationError;

/** @exclude */
class IntegerValidationErrorImpl extends ValidationErrorImpl implements IntegerValidationError
{
    /** @exclude */
    IntegerValidationErrorImpl()
    {
    }
/** @exclude */
    @Override
    public int getValue()
    {
        // nativeThis is the handle field inherited from ValidationErrorImpl; the three getters
        // read it directly, with the same zero guard used elsewhere.
        if(nativeThis==0)throw new AlreadyReleased();
        return nativeGetValue(nativeThis);
    }
/** @exclude */
    @Override
    public int getMinValue()
    {
        if(nativeThis==0)throw new AlreadyReleased();
        return nativeGetMinValue(nativeThis);
    }
/** @exclude */
    @Override
    public int getMaxValue()
    {
        if(nativeThis==0)throw new AlreadyReleased();
        // The value, minimum and maximum each come from a separate native call, so nothing on the
        // Java side checks that the value lies outside, or inside, the range.
        return nativeGetMaxValue(nativeThis);
    }
    /**
     * @param nativeThis <b>IN</b>
     */
    private native int nativeGetValue(long nativeThis);
    /**
     * @param nativeThis <b>IN</b>
     */
    private native int nativeGetMinValue(long nativeThis);
    /**
     * @param nativeThis <b>IN</b>
     */
    private native int nativeGetMaxValue(long nativeThis);
}
