package com.dallezo.androidvideocalling.ui.manager;

/**
 * Class contains custom key code definitions that may appear in dispatchKeyEvent().
 */
public class KeyMap
{
    /** Private constuctor to prohibit create object of type KeyMap */
    private KeyMap()
    {

    }

    /** Private hook global phone call. */
    public static final int KEYCODE_BOARD_CALL = 5;

    /** Private hook cordless handset behind global phone call. */
    public static final int KEYCODE_CORDLESS_HANDSET_CALL = 188;

    /** Private hook cordless handset is off hook. */
    public static final int KEYCODE_CORDLESS_HANDSET_OFFHOOK = 190;

    /** Private hook cordless handset is on hook. */
    public static final int KEYCODE_CORDLESS_HANDSET_ONHOOK = 189;

}
