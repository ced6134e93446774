package com.drarivik.common.kinfoc;

/**
 * Collected device and app fields. Every string defaults to "Unknow" until it is set, and count
 * starts at 0.
 */
public class KInfocRecord {
    private final String defaultValue = "Unknow";
    String appName = defaultValue;
    String appVersion = defaultValue;
    String channel = defaultValue;
    String deviceId = defaultValue;
    String osVersion = defaultValue;
    String model = defaultValue;
    String manufacturer = defaultValue;
    String language = defaultValue;
    String country = defaultValue;
    String network = defaultValue;
    String resolution = defaultValue;
    String imei = defaultValue;
    String imsi = defaultValue;
    String mac = defaultValue;
    String ip = defaultValue;
    String packageName = defaultValue;
    String locale = defaultValue;
    String carrier = defaultValue;
    String sdkVersion = defaultValue;
    String processName = defaultValue;
    String userId = defaultValue;
    String sessionId = defaultValue;
    String referer = defaultValue;
    String extra1 = defaultValue;
    String extra2 = defaultValue;
    String extra3 = defaultValue;
    String extra4 = defaultValue;
    String extra5 = defaultValue;
    int count = 0;

    public KInfocRecord() {
    }

}
