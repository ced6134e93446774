package com.veltevia.toptenz.imageloader;

import java.io.File;
import java.io.FileFilter;
import java.util.regex.Pattern;

/**
 * Accepts the per-core entries of /sys/devices/system/cpu: "cpu" followed by digits only.
 */
class CpuFileFilter implements FileFilter
{
    /**
     * matches() must cover the whole name: "cpu0" and "cpu12" pass, while "cpufreq" and "cpuidle"
     * do not.
     */
    private static final Pattern CPU_NAME = Pattern.compile("cpu[0-9]+");

    @Override
    public boolean accept(File file)
    {
        return CPU_NAME.matcher(file.getName()).matches();
    }
}
