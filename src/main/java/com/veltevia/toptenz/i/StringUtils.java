/*
 * String helpers: trims repeated slashes in URLs, tests for blank text, and builds an MD5 hex
 * digest.
 */
package com.veltevia.toptenz.i;

import java.security.MessageDigest;

public class StringUtils {
	public static String stripDoubleSlashes(String url) {
		if (url != null) {
			StringBuffer buffer = new StringBuffer(url);

			int secondIndex = buffer.indexOf("//", buffer.indexOf("//") + 2);
			while (secondIndex != -1) {
				buffer.deleteCharAt(secondIndex++);
				secondIndex = buffer.indexOf("//", secondIndex);
			}
			url = buffer.toString();
		}else{
			url = "";
		}
		return url;
	}

	public static boolean isBlank(String url) {
		return url == null || url.trim().length() < 1;
	}
	
    public static String md5(String str)
    {
        MessageDigest md = null;
        try
        {
            md = MessageDigest.getInstance("MD5");
            if(str == null)
                return "";
        }
        catch(Exception ex)
        {
            LogUtil.logError("StringUtil", ex);
            return "";
        }
        // Each char is cast to a byte, keeping only its low 8 bits.
        char[] carray = str.toCharArray();
        byte ba[] = new byte[carray.length];
        for(int i = 0; i < carray.length; i++)
            ba[i] = (byte)carray[i];

        byte[] bResult = md.digest(ba);
        StringBuffer sb = new StringBuffer();
        for(int i = 0; i < bResult.length; i++)
        {
            // Masking gives 0..255, and values under 16 get a leading zero (10 becomes "0a"), so
            // the 16 digest bytes always give 32 hex characters.
            int tmp = bResult[i] & 0xFF;
            if(tmp < 16)
                sb.append("0");
            sb.append(Integer.toHexString(tmp));
        }

        return sb.toString();
    }
}
