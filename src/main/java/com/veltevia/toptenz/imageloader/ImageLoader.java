/*
 * Entry point for putting an image into an ImageTarget. loadImage returns a cached BitmapHolder at
 * once when one exists and otherwise arranges for the target to get it later. A file already
 * present in the type's cache directory is queued to ImageConvertEngine as a path request. Without
 * that file, FaceManager downloads the image, and DownloadCallback queues the downloaded bytes.
 * Either way, the decoded bitmap reaches both the target and CacheManager through
 * ConvertResultHandler, so on a miss callers get null now and may get setImage later.
 */
package com.veltevia.toptenz.imageloader;

import com.veltevia.toptenz.ImageDimens;
import com.veltevia.toptenz.cache.CacheDirectory;
import com.veltevia.toptenz.cache.CacheManager;
import com.veltevia.toptenz.cache.FileCache;
import com.veltevia.toptenz.i.LogUtil;
import com.veltevia.toptenz.i.ViewUtil;
import com.veltevia.toptenz.fetch.queue.FaceListener;
import com.veltevia.toptenz.fetch.queue.FaceManager;
import com.veltevia.toptenz.model.LoadRequest;
import com.veltevia.toptenz.ui.BitmapHolder;
import com.veltevia.toptenz.ui.image.ImageSize;

import java.io.File;

public class ImageLoader {
    static final String TAG = ImageLoader.class.getSimpleName();

    private static ImageLoader instance;

    /**
     * Lazily creates the loader, taking the class lock only while no instance exists yet.
     */
    public static ImageLoader getInstance() {
        if (instance == null) {
            synchronized (ImageLoader.class) {
                if (instance == null) {
                    instance = new ImageLoader();
                }
            }
        }
        return instance;
    }

    /**
     * Returns non-null only on a cache hit whose bitmap is not recycled; a recycled cached bitmap
     * counts as a miss and is loaded again.
     */
    private synchronized BitmapHolder loadInternal(int index, String path, String url, int type, ImageTarget target, boolean isSetting, ImageSize size) {
        BitmapHolder bitmap = null;

        long time = System.currentTimeMillis();
        bitmap = CacheManager.get(type, url);
        if ((bitmap != null) && (!bitmap.isRecycled())) {
            LogUtil.debug(TAG, "return cache image! id" + url);
            return bitmap;
        }

        // The test comes down to a non-null, non-empty path; otherwise the call returns null
        // without making any request.
        if ((path != null) && ((path == null) || (!path.equals("")))) {
            LogUtil.debug("ImageLoader", "load image , type=" + type + ", faceUrl=" + path + " id=" + url);

            File file = cacheFile(type, path);
            // A file already on disk is decoded straight from its path with no network use; size
            // sets the decode bounds.
            if ((file != null) && (file.exists())) {
                queueFile(index, url, target, file.getAbsolutePath(), size.width, size.height, type, false, false);
                long timeCost = System.currentTimeMillis() - time;
                LogUtil.trace("ImageLoader", "time convert is:" + timeCost);
                return null;
            }


            // isSetting decides whether the network is used: true resumes FaceManager and starts a
            // download into file, false pauses FaceManager and queues nothing.
            if (isSetting) {
                FaceManager.getInstance().resume();
                download(index, url, path, target, file, size.width, size.height, type);
            }
            else {
                FaceManager.getInstance().pause();
            }
            return null;
        }

        return null;
    }

    /**
     * Maps a type to decode bounds read from dimension resources; types 2, 3 and 4 are square, and
     * type 0 and unknown types get -1 by -1.
     */
    private ImageSize sizeFor(int type)
    {
        int width = 0;
        int height = 0;

        switch (type) {
            case 0:
                width = -1;
                height = -1;

                break;
            case 1:
                width = ViewUtil.getContext().getResources().getDimensionPixelSize(ImageDimens.type1Width);
                height = ViewUtil.getContext().getResources().getDimensionPixelSize(ImageDimens.type1Height);

                break;
            case 2:
                width = ViewUtil.getContext().getResources().getDimensionPixelSize(ImageDimens.type2Size);
                height = ViewUtil.getContext().getResources().getDimensionPixelSize(ImageDimens.type2Size);

                break;
            case 3:
                width = ViewUtil.getContext().getResources().getDimensionPixelSize(ImageDimens.type3Size);
                height = ViewUtil.getContext().getResources().getDimensionPixelSize(ImageDimens.type3Size);

                break;
            case 4:
                width = ViewUtil.getContext().getResources().getDimensionPixelSize(ImageDimens.type4Size);
                height = ViewUtil.getContext().getResources().getDimensionPixelSize(ImageDimens.type4Size);

                break;
            default:
                width = -1;
                height = -1;
        }

        return new ImageSize(width, height);
    }

    /**
     * Builds the cache file name from the last path segment without its extension, followed by the
     * extension with its dot turned into an underscore. For example, "img/a/face.jpg" gives "face"
     * plus "_jpg". Returns null when the type has no cache directory.
     */
    public synchronized File cacheFile(int type, String path) {
        File file = null;
        String typeDir = CacheDirectory.getDirForType(type);
        if (typeDir != null) {
            String suffix = ".png";
            int pos = path.lastIndexOf(".");
            if (pos >= 0) {
                suffix = path.substring(pos);
            }

            // Only the listed extensions, all lower or all upper case, are kept; anything else,
            // such as ".webp" or ".Jpg", becomes ".png".
            if ((!suffix.equals(".png")) && (!suffix.equals(".jpg")) && (!suffix.equals(".jpeg")) && (!suffix.equals(".bmp")) && (!suffix.equals(".gif")) && (!suffix.equals(".PNG")) && (!suffix.equals(".JPG")) && (!suffix.equals(".JPEG")) && (!suffix.equals(".BMP")) && (!suffix.equals(".GIF")))
            {
                suffix = ".png";
            }

            suffix = suffix.replace('.', '_');

            String name = path;
            int start = path.lastIndexOf("/");
            // A backslash is looked for only when the path has no slash.
            if (start < 0) {
                start = path.lastIndexOf("\\");
            }

            // With no separator, the name is everything before the last dot. When the last dot
            // comes before the last separator, as in "v1.2/face", the whole segment "face" is
            // used, and the suffix ".2/face" falls back to "_png".
            if (start < 0) {
                if (pos >= 0) {
                    name = path.substring(0, pos);
                }
            }
            else if (pos >= 0) {
                if (start < pos) {
                    name = path.substring(start + 1, pos);
                } else {
                    name = path.substring(start + 1);
                }
            } else {
                name = path.substring(start + 1);
            }

            file = FileCache.getInstance().getFile(typeDir, name + suffix);
        }

        return file;
    }

    /**
     * The callback keeps slot, size and type; the target is passed with the request, and
     * DownloadCallback later looks for an ImageTarget in the response payload.
     */
    private void download(int index, String id, String path, ImageTarget target, File file, int width, int height, int type)
    {
        FaceListener listener = new DownloadCallback(this, index, width, height, type);

        FaceManager.getInstance().requestFaceImage(listener, id, path, file, target);
    }

    /**
     * Resolves decode bounds from type, then loads; null means no cached image is available right
     * now.
     */
    public synchronized BitmapHolder loadImage( int index, String path,  String id, int type , ImageTarget target, boolean isSetting){
        ImageSize size = sizeFor(type);
        return loadInternal(index, path, id, type, target, isSetting, size);
    }

    /**
     * Packs a path request: retryCount 0 with the path in tag, width in status, height in
     * errorCode and type in total, the layout that processQueue and isRejected read.
     */
    private void queueFile(int index, String id, ImageTarget target, String path, int width, int height, int type, boolean cancelled, boolean finished) {
        if (path != null) {
            LoadRequest request = new LoadRequest();
            request.requestId = index;
            request.url = id;
            request.response = target;
            request.status = width;
            request.errorCode = height;
            request.total = type;
            request.cancelled = cancelled;
            request.finished = finished;
            request.retryCount = 0;
            request.tag = path;
            ImageConvertEngine.getInstance().submit(request);
        }
    }

    /**
     * Same layout as queueFile but with retryCount 1 and the bytes in data; DownloadCallback calls
     * this after a successful download.
     */
    void queueBytes(int index, String id, ImageTarget target, byte[] data, int width, int height, int type, boolean cancelled, boolean finished)
    {
        if (data != null) {
            LoadRequest request = new LoadRequest();
            request.requestId = index;
            request.url = id;
            request.response = target;
            request.status = width;
            request.errorCode = height;
            request.total = type;
            request.cancelled = cancelled;
            request.finished = finished;
            request.retryCount = 1;
            request.data = data;

            ImageConvertEngine.getInstance().submit(request);
        }
    }
}
