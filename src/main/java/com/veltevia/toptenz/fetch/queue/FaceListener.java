/*
 * Receives per-face-id download progress and final responses that FaceHandler relays from
 * FaceManager.
 */
package com.veltevia.toptenz.fetch.queue;

import com.veltevia.toptenz.net.http.NetResponse;

public interface FaceListener {

        public void onProgress(int index, String face_id, long current, long total);

        public void onResult(String face_id, NetResponse result);
}
