/*
 * Writes downloaded bytes into cache files while keeping a free-space floor and a size limit.
 * writeBytes writes at once when there is room. Otherwise it calls evictOldFiles, which deletes
 * about 40 percent of the files in the target's folder, oldest modification time first. getFile
 * refreshes a file's modification time on each lookup, so eviction removes the least recently used
 * files. The running byte total is kept in the timestamp field of the shared cacheSize.
 */
package com.veltevia.toptenz.cache;

import android.os.Environment;
import android.os.StatFs;

import com.veltevia.toptenz.i.LogUtil;
import com.veltevia.toptenz.model.TimedValue;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Date;

public class FileCache {
    private static FileCache instance = null;

    private static int megabyte = 1024 * 1024;
    private static int minExternalFreeMb = 1;
    private static int minInternalFreeMb = 3;
    private static int expireMillis = 1000 * 60 * 60 * 24 * 15;
    public static volatile TimedValue cacheSize = new TimedValue();
    /**
     * This limit is compared with the MB written plus one. A value of 34 allows just under 34 MB
     * when external storage is mounted, and 4 allows just under 4 MB otherwise.
     */
    private int maxFileCount = 34;

    private FileCache() {
        if (isMounted()) {
            maxFileCount = 17 * 2;
        } else {
            maxFileCount = 2 * 2;
        }
    }

    public synchronized static FileCache getInstance() {
        if (instance == null) {
            instance = new FileCache();
        }
        return instance;
    }

    private boolean evictOldFiles(String filepath) {
        if (filepath == null || filepath.length() <= 0) {
            return hasFreeSpace();
        }
        // The folder is everything before the last slash. Without a slash there is nothing to
        // evict from, so only the free-space result is returned.
        int lastIndex = filepath.lastIndexOf("/");
        if (-1 == lastIndex) {
            return hasFreeSpace();
        }
        filepath = filepath.substring(0, lastIndex);
        if (!filepath.endsWith(File.separator)) {
            filepath += File.separator;
        }
        File[] listFiles = new File(filepath).listFiles();
        if (listFiles == null) {
            return hasFreeSpace();
        }
        if (!hasFreeSpace() || cacheSize.timestamp / megabyte + 1 > maxFileCount) {
            if (listFiles.length > 0) {
                int i;
                double evictPercentage = 0.4;
                // At least one file is deleted and never more than all of them: 1 file gives 1, 3
                // files give (int)2.2 = 2, and 10 files give 5.
                int numEvictions = (int) (evictPercentage * listFiles.length + 1.0);

                // Fall back to the legacy merge sort for Arrays.sort
                System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
                // lastModified is read again on every comparison, so getFile touching a file
                // during the sort can change the order. An IllegalArgumentException thrown here
                // reaches writeBytes, which catches it and skips the write.
                Arrays.sort(listFiles, new FileAgeComparator(this));
                for (i = 0; i < numEvictions; i++) {
                    long length = listFiles[i].length();
                    listFiles[i].delete();
                    cacheSize.timestamp -= length;
                }
            }
        }
        // Only free space is checked here, so a write may go ahead even while the size limit is
        // still exceeded.
        return hasFreeSpace();
    }

    /**
     * Get number of internal MB free.
     */
    public static long getInternalFreeMb() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        // Available blocks times block size gives free bytes: 2560 blocks of 4096 bytes give 10
        // MB.
        return availableBlocks * blockSize / megabyte;
    }

    /**
     * Get number of external MB free.
     */
    private int getExternalFreeMb() {
        File path = Environment.getExternalStorageDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        return (int) ((double) availableBlocks * blockSize / megabyte);
    }

    public File getFile(String folder, String fileName) {
        File file = new File(folder, fileName);
        if (file != null && file.exists()) {
            long now = new Date().getTime();
            if (now >= 0) {
                file.setLastModified(now);
            }
        }
        return file;
    }

    public void writeBytes(String srcFilePath, byte[] bytes) {
        OutputStream outputStream = null;
        try {
            // && binds tighter than ||, so evictOldFiles runs only when the quick check fails.
            if (hasFreeSpace() && cacheSize.timestamp / megabyte + 1 <= maxFileCount || evictOldFiles(srcFilePath)) {
                outputStream = new BufferedOutputStream(new FileOutputStream(srcFilePath), 1024);
                outputStream.write(bytes);
                outputStream.flush();
                cacheSize.timestamp += bytes.length;
            }
        } catch (IOException e) {
            LogUtil.error("FileCache", e);
            // A partly written file must not be served later as a cached one.
            new File(srcFilePath).delete();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } finally {
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                LogUtil.error("FileCache", e);
            }
        }
    }

    /**
     * 外存是否挂载
     */
    public boolean isMounted() {
        String state = Environment.getExternalStorageState();
        if (state != null && state.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        }
        return false;
    }

    public boolean hasFreeSpace() {
        boolean hasFreeSpace = true;
        if (isMounted()) {
            // Free space must be strictly above the floor.
            hasFreeSpace = getExternalFreeMb() > minExternalFreeMb;
        } else {
            hasFreeSpace = getInternalFreeMb() > minInternalFreeMb;
        }
        return hasFreeSpace;
    }
}
