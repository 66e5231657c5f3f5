package com.minezo.strongbox.path;

import android.util.Base64;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Encodes key bytes as text and checks account names and key server URLs.
 */
public class ByteCodec
{
    /**
     * Base64 (standard alphabet, padded, no line breaks) of the bytes, as ASCII bytes.
     */
    public static byte[] encode(byte[] data)
    {
        return Base64.encode(data, Base64.NO_WRAP);
    }

    /**
     * An account is an e-mail-like name: one '@' with text on both sides and no white space.
     */
    public static boolean isValidAccount(String account)
    {
        return (account != null) && account.matches("[^@\\s]+@[^@\\s]+");
    }

    /**
     * A key server URL is an absolute http or https URL.
     */
    public static boolean isValidUrl(String url)
    {
        if (url == null)
        {
            return false;
        }
        try
        {
            String protocol = new URL(url).getProtocol();
            return protocol.equals("https") || protocol.equals("http");
        }
        catch (MalformedURLException e)
        {
            return false;
        }
    }
}
