package com.qq.sms;

import javax.microedition.midlet.MIDlet;

/**
 * Stand-in for QQ's SMS kit, which is not served: it gives the SMS prefix and destination number
 * of the points upload and the QQ number stored on the phone, of which there is none here. It uses
 * no network.
 */
public class QQSMS
{
    public QQSMS(MIDlet midlet)
    {
    }

    /**
     * The SMS prefix and the destination number.
     */
    public String[] a_2()
    {
        return new String[] {"JF", "10661700"};
    }

    /**
     * The stored QQ number: empty, as none is stored.
     */
    public String e()
    {
        return "";
    }
}
