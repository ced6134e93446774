/*
 * Writes a request body in chunks sized by ConnectionChangedReceiver.updateBufferSize. After each
 * chunk it reports upload progress through HttpOptions.notifyProgress with step 0, when the config
 * asks for reports, and then pauses 10 ms. sentBytes holds the last count reported, so writing the
 * same entity again reports nothing. For example, a 256000-byte body with a 102400-byte buffer
 * writes 102400 and 204800 in the loop, then the remaining 51200, reporting 256000 of 256000.
 */
package com.veltevia.toptenz.net.http;

import com.veltevia.toptenz.net.ConnectionChangedReceiver;
import com.veltevia.toptenz.i.LogUtil;
import com.veltevia.toptenz.i.ViewUtil;

import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.entity.ByteArrayEntity;

@SuppressWarnings("deprecation")
class RequestBodyEntity extends ByteArrayEntity {

    private HttpRequestConfig config = null;

    private HttpOptions options = null;

    private int sentBytes = 0;

    public RequestBodyEntity(byte[] data, HttpRequestConfig config,
            HttpOptions options) {
        super(data);
        this.config = config;
        this.options = options;
    }

    @Override
    public void writeTo(OutputStream outStream) throws IOException {

        int totalSize = content.length;

        // bufferSize can still be its initial 1024 when no network is active, and the floor below
        // keeps the chunk at no less than 1024.
        int bufSize = ConnectionChangedReceiver.updateBufferSize(ViewUtil.getContext());

        if (bufSize <= 1024) {
            bufSize = 1024;
        }

        // A body that fits in one chunk is written in a single call with one 100% report.
        if (totalSize <= bufSize) {
            super.writeTo(outStream);
            if ((totalSize > sentBytes) && config.shouldReportProgress()
                    && options != null) {
                options.notifyProgress(0,
                        totalSize, totalSize);
            }
            sentBytes = totalSize;
            return;
        }

        int transmitBytes = 0;
        // Only full chunks are written here. The remainder, from 0 bytes up to one byte short of a
        // chunk, is written after the loop.
        while (totalSize - transmitBytes >= bufSize) {
            outStream.write(content, transmitBytes, bufSize);
            transmitBytes = transmitBytes + bufSize;
            if ((totalSize > sentBytes) && config.shouldReportProgress()
                    && options != null) {
                options.notifyProgress(0,
                        transmitBytes, totalSize);
            }
            sentBytes = transmitBytes;
            try {
                // The pause means a body of n full chunks takes at least about n × 10 ms to write.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                LogUtil.logException("HttpConnectorForApache", e);
            }
        }

        outStream.write(content, transmitBytes, totalSize - transmitBytes);
        if ((totalSize > sentBytes) && config.shouldReportProgress()
                && options != null) {
            options.notifyProgress(0,
                    totalSize, totalSize);
        }
        sentBytes = totalSize;

        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            LogUtil.logException("HttpConnectorForApache", e);
        }

        outStream.flush();
    }
}
