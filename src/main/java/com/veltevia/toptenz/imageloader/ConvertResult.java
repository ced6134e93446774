/*
 * Carries one decoded bitmap from the conversion worker to ConvertResultHandler, together with its
 * target, slot, id and type; slot starts at -1.
 */
package com.veltevia.toptenz.imageloader;

import android.graphics.Bitmap;

class ConvertResult
{
    final ImageConvertEngine engine;
    public ImageTarget target;
    public Bitmap bitmap;
    public int slot;
    public String id;
    public int type;

    ConvertResult(ImageConvertEngine engine)
    {
        this.engine = engine;
        target = null;
        bitmap = null;
        slot = -1;
        id = null;
    }
}
