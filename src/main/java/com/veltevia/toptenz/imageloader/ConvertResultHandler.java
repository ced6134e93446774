/*
 * Receives the messages that ImageConvertEngine posts through UiDispatcher. For what 0 it walks
 * the list of ConvertResult objects and wraps each bitmap in a BitmapHolder. It stores each holder
 * in CacheManager under its type and id, then passes it to the result's target when one is set.
 */
package com.veltevia.toptenz.imageloader;

import android.os.Message;

import com.veltevia.toptenz.cache.CacheManager;
import com.veltevia.toptenz.i.LogUtil;
import com.veltevia.toptenz.ui.BitmapHolder;
import com.veltevia.toptenz.ui.MessageListener;

import java.util.ArrayList;
import java.util.Iterator;

class ConvertResultHandler
        implements MessageListener
{
    final ImageConvertEngine engine;

    ConvertResultHandler(ImageConvertEngine engine)
    {
        this.engine = engine;
    }

    @Override
    public void onMessage(Message msg)
    {
        switch (msg.what) {
            case 0:
                if ((msg.obj == null) || (!(msg.obj instanceof ArrayList)))
                    break;
                ArrayList results = (ArrayList)msg.obj;
                Iterator iterator = results.iterator();
                while (iterator.hasNext()) {
                    ConvertResult result = (ConvertResult)iterator.next();
                    // Entries without an id are skipped entirely: nothing is cached and no target
                    // is updated.
                    if ((result != null) && (result.id != null)) {
                        BitmapHolder bitmap = new BitmapHolder(result.bitmap, result.slot, result.id, result.type);

                        // The holder is cached before it goes to the target, so a later loadImage
                        // for the same type and id returns it from CacheManager without another
                        // decode.
                        CacheManager.put(result.type, result.id, bitmap);
                        if (result.target != null)
                        {
                            LogUtil.debug("CONVERT_IMG_COMPLETE", new StringBuilder("id:").append(result.id).append("type:").append(result.type).append(" bitmap:").append(bitmap).toString());

                            result.target.setImage(bitmap);
                        }
                    }
                }
                break;
        }
    }
}
