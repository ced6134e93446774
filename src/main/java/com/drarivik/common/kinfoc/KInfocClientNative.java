/*
 * Loads the native library named by LIB_NAME once, during class initialisation, and declares
 * native methods that take a file path and return a size or byte arrays.
 */
package com.drarivik.common.kinfoc;

public class KInfocClientNative {
    static boolean mInited = false;

    static final String LIB_NAME = "kinfoc";

    static {
        initLibrary();
    }

    private static void initLibrary() {

        try {
            System.loadLibrary(LIB_NAME);
            mInited = true;
        } catch (Throwable ex) {
            mInited = false;
        }
    }

    native int getHeadAndPublicDataSize(String path, int index, String pidName);

    native byte[] getData(String path, String rk, String prk, int index, String pidName);

    native byte[] getOneData(String path, String rk, String prk);

    native byte[] getAllData(byte[] head, int headSize, String path, int index, String pidName);

}
