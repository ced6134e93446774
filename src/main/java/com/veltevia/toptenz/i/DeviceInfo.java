/*
 * Reads the platform SDK level exactly as BuildInfo.getSdkInt does, returning 0 when the read
 * throws.
 */
package com.veltevia.toptenz.i;

import android.os.Build;

public class DeviceInfo
{
    public static int getSdkInt()
        {
            int sdk = 0;

            try
            {
                sdk = Build.VERSION.SDK_INT;
            }
            catch (Exception e)
            {
            }

            return sdk;
        }
}
