/*
 * Wraps each packet, URL and callback in a KInfocHttpPoster task and submits it to the current
 * ExecutorService, which setExecutor may replace at any time.
 */
package com.drarivik.common.kinfoc;

import java.util.concurrent.ExecutorService;

class KInfocExecutor implements KInfocSender {

    private ExecutorService executor;

    public KInfocExecutor(ExecutorService executor) {
        this.executor = executor;
    }

    public void enqueue(KInfocPacket packet, String url, KInfocCallback handler) {
        KInfocHttpPoster httppost = new KInfocHttpPoster(this, packet, url, handler);
        // With no executor the task is built but never run, so its callback is never called.
        if (executor != null)
            executor.submit(httppost);
    }

    public void setExecutor(ExecutorService executor) {
        this.executor = executor;
    }

}
