/*
 * Returns the running platform's SDK level, or 0 if reading Build.VERSION.SDK_INT throws.
 */
package com.veltevia.toptenz.i;

import android.os.Build;

public class BuildInfo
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
