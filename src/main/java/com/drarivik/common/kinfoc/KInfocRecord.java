/*
 * Plain data holder for device and app values. Its fields are package-private, so only classes in
 * this package fill them in or read them directly. There is no validation or conversion; sdk is a
 * String while sdkInt holds a number.
 */
package com.drarivik.common.kinfoc;

/**
 * Collected device and app fields. Every string defaults to "Unknow" until it is set, and sdkInt
 * starts at 0.
 */
public class KInfocRecord {
    private final String defaultValue = "Unknow";
    String appFlags = defaultValue;
    String versionName = defaultValue;
    String channel = defaultValue;
    String device = defaultValue;
    String release = defaultValue;
    String model = defaultValue;
    String manufacturer = defaultValue;
    String board = defaultValue;
    String bootLoader = defaultValue;
    String radio = defaultValue;
    String display = defaultValue;
    String imei = defaultValue;
    String nid = defaultValue;
    String hardware = defaultValue;
    String host = defaultValue;
    String product = defaultValue;
    String tags = defaultValue;
    String brand = defaultValue;
    String sdk = defaultValue;
    String type = defaultValue;
    String user = defaultValue;
    String fingerprint = defaultValue;
    String codeName = defaultValue;
    String cpuAbi = defaultValue;
    String cpuAbi2 = defaultValue;
    String incremental = defaultValue;
    String versionCode = defaultValue;
    String debug = defaultValue;
    int sdkInt = 0;

    /**
     * Does nothing beyond the field initialisers, so a new record starts with every field at its
     * default.
     */
    public KInfocRecord() {
    }

}
