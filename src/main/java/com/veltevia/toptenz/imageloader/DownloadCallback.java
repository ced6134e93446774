/*
 * Handles the result of a network image fetch started by ImageLoader.download and feeds the
 * downloaded bytes into the conversion engine. The slot, size and type chosen at request time are
 * kept here, because the response supplies only the id, the bytes and a payload that is expected
 * to be the ImageTarget. Progress callbacks are ignored.
 */
package com.veltevia.toptenz.imageloader;

import com.veltevia.toptenz.i.LogUtil;
import com.veltevia.toptenz.fetch.queue.FaceListener;
import com.veltevia.toptenz.net.http.NetResponse;
import com.veltevia.toptenz.net.http.ResultCode;

class DownloadCallback implements FaceListener {
    final ImageLoader loader;
    private final int slot;
    private final int width;
    private final int height;
    private final int type;

    DownloadCallback( ImageLoader loader, int slot, int width, int height, int type)
    {
        this.loader = loader;
        this.slot = slot;
        this.width = width;
        this.height = height;
        this.type = type;
    }

    @Override
    public void onProgress(int jobType, String id, long currentBytes, long totalBytes)
    {
    }

    @Override
    public void onResult( String id, NetResponse response) {
        // On any state other than Succeed, a target found in the payload is cleared with
        // setImage(null) and nothing is queued for conversion.
        if (ResultCode.Succeed != response.getState()) {
            Object tagObj = response.getPayload();
            if (tagObj != null)
                if ((tagObj instanceof ImageTarget)) {
                    ImageTarget target = (ImageTarget)tagObj;
                    target.setImage(null);
                }
            LogUtil.debug(ImageLoader.TAG, "getCardImage net fail!");
            return;
        }
        try {
            byte[] imageBytes = response.getData();
            Object tagObj = response.getPayload();

            if ((tagObj != null) && ((tagObj instanceof ImageTarget)) && (imageBytes != null)) {
                ImageTarget target = (ImageTarget)tagObj;
                // Cancelled and finished are both false, so the engine decodes these bytes with
                // loadScaledBitmapFromBytes at the stored width and height.
                loader.queueBytes(slot, id, target, imageBytes, width, height, type, false, false);

                LogUtil.debug(ImageLoader.TAG, "getCardImage net success!");
            }
        }
        catch (Exception e)
        {
            // An exception while reading the response or queuing is only logged, and the target
            // receives no image.
            LogUtil.debug("", "", e);
        }
    }
}
