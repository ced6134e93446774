/*
 * Mutable holder for one upload: the bytes KInfocHttpPoster posts as the request body, the target
 * URL, the records it was built from, a timestamp, and success and retry flags. The setters store
 * the given array and list references as they are.
 */
package com.drarivik.common.kinfoc;

import java.util.List;

class KInfocPacket {
    private byte[] data = null;
    private String url = null;
    private boolean success = false;
    private boolean retry = false;
    private long timestamp;
    private List records;

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setRecords(List records) {
        this.records = records;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    /**
     * Returns the array passed to setData, or null if it was never set; KInfocHttpPoster wraps it
     * in a ByteArrayEntity.
     */
    public byte[] getData() {
        return data;
    }

    public String getUrl() {
        return url;
    }

    public void setRetry(boolean retry) {
        this.retry = retry;
    }

    public boolean isSuccess() {
        return success;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public boolean isRetry() {
        return retry;
    }

    public List getRecords() {
        return records;
    }
}
