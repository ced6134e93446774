/*
 * Maps an image-cache type code to a folder under rootDir and creates that folder on first use.
 * getDirForType picks the subfolder for the code. ensureDir resolves it against external storage
 * when that is mounted, or against the app's private files folder otherwise. Codes 3 and 4 share
 * one folder, and any other code yields null.
 */
package com.veltevia.toptenz.cache;

import android.os.Environment;

import com.veltevia.toptenz.i.LogUtil;
import com.veltevia.toptenz.i.ViewUtil;

import java.io.File;
import java.io.IOException;

public class CacheDirectory {
    /**
     * This is a relative path; ensureDir puts a storage root in front of it.
     */
    public static String rootDir = "/TopTenz/imagecache";

    private static CacheDirectory instance = null;

    public static String getDirForType(int type) {
        String dir = null;
        switch (type) {
            case 0:
                dir = rootDir + "/active";
                dir = ensureDir(dir, ".nomedia");
                break;
            case 1:
                dir = rootDir + "/header";
                dir = ensureDir(dir, ".nomedia");
                break;
            case 2:
                dir = rootDir + "/invite_head";
                dir = ensureDir(dir, ".nomedia");
                break;
            case 3:
            case 4:
                dir = rootDir + "/topten";
                dir = ensureDir(dir, ".nomedia");
                break;
        }
        return dir;
    }

    /**
     * 确保sdcard上目录存在，并在目录下创建一个.nomedia文件,避免被媒体库扫描
     *
     * @param subDirName 目录名称
     * @param fileName   文件名称
     * @return 文件夹绝对路径
     */
    private static String ensureDir(String subDirName, String fileName) {
        String dir = null;
        // The storage root is chosen again on every call, so the returned path can differ between
        // calls if the mount state changes.
        if ("mounted".equals(Environment.getExternalStorageState())) {
            dir = Environment.getExternalStorageDirectory() + subDirName;
        } else {
            // use "data/data/$packageName/files/" for storing images in internal storage.
            dir = Environment.getDataDirectory() + "/data/" + ViewUtil
                    .getContext().getPackageName() + "/files" + subDirName;
        }
        try {
            File fileDir = new File(dir);
            // The .nomedia marker is created only when this call makes the folder; a folder that
            // already exists is returned as it is.
            if (!fileDir.exists()) {
                LogUtil.debug("FileUtils", "fileDir is no exists!");
                // Null tells the caller the folder could not be made. An IOException while
                // creating the marker also yields null.
                if (!fileDir.mkdirs()) {
                    return null;
                }
                // 如果目录是空的添加一个.nomedia文件,这样媒体库扫描忽略
                File noMediaFile = new File(dir, fileName);
                if (!noMediaFile.exists()) {
                    noMediaFile.createNewFile();
                }
                LogUtil.debug("FileUtils", "fileDir is exists!");
            }
        } catch (IOException e) {
            return null;
        }
        return dir;
    }
}
