/*
 * File helpers for report directories: create one directory level, delete a single file, empty a
 * directory tree, or remove a tree together with its root.
 */
package com.drarivik.common.kinfoc;

import com.veltevia.toptenz.i.LogUtil;

import java.io.File;

public class KInfocFileUtil {
    /**
     * 创建目录
     */
    public static File ensureDirectory(String path) {

        File directory = new File(path);
        // mkdir creates only the last path element and its result is ignored; the File is returned
        // whether or not the directory now exists.
        directory.mkdir();
        return directory;
    }

    /**
     * 删除文件
     */
    public static boolean deleteFileIfExists(String file_path) {
        boolean result = false;
        File file = new File(file_path);
        // Only regular files are deleted, so a directory path returns false; true is returned even
        // if delete() itself fails.
        if (file.isFile() && file.exists()) {
            file.delete();
            result = true;
        }
        return result;
    }

    public static void deleteRecursive(String path) {
        try {
            // The contents are removed first because File.delete only removes an empty directory.
            clearDirectory(path);
            new File(path).delete();
        } catch (Exception e) {
            LogUtil.log("KFileUtil", e);
        }
    }

    /**
     * Deletes files and recurses into subdirectories; returns true only if at least one
     * subdirectory was found, so a missing path or a directory holding only files gives false.
     */
    public static boolean clearDirectory(String path) {

        File file = new File(path);
        boolean ret = false;
        if (!file.exists()) {
            return ret;
        } else {
            if (file.isDirectory()) {
                String[] names = file.list();
                File child = null;
                for (int i = 0; i < names.length; i++) {
                    // Avoids a doubled separator when the path already ends with one, e.g. "a/"
                    // plus "b" gives "a/b".
                    if (path.endsWith(File.separator))
                        child = new File(path + names[i]);
                    else
                        child = new File(path + File.separator + names[i]);
                    if (child.isFile())
                        child.delete();
                    if (child.isDirectory()) {
                        // Each subdirectory is emptied here, then deleteRecursive empties it again
                        // and removes the directory itself.
                        clearDirectory(path + File.separatorChar + names[i]);
                        deleteRecursive(path + File.separatorChar + names[i]);
                        ret = true;
                    }
                }
            }
        }
        return ret;
    }

}
