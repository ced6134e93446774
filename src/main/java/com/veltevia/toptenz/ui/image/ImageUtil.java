/*
 * Decodes images from a file path or byte array, then scales them to a requested size; the Auto
 * loaders first turn landscape bitmaps by 90 degrees. Every loader decodes through
 * decodeSampledFile or decodeSampledBytes with a 1200 by 1200 budget, and passes the bitmap to
 * scaleBitmapToSize. It then recycles the intermediate bitmap when a different one is returned.
 * OutOfMemoryError is caught at several steps. It turns into either a retry with a larger sample
 * size or a null result, so callers must handle null.
 */
package com.veltevia.toptenz.ui.image;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import com.veltevia.toptenz.i.LogUtil;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class ImageUtil {

    private static final String TAG = "ImageUtil";

    /**
     * Because keepRatio is false, a full-size decode is tried first and the 1200 by 1200 budget
     * applies only after it runs out of memory. The source is recycled only when scaling produced
     * a different object, since recycling the returned bitmap would make the result unusable. When
     * scaling fails with null, the source is recycled too.
     */
    public static Bitmap loadScaledBitmap(String path, int width, int height) {
        Bitmap result = null;
        if (null != path) {
            Bitmap bitmap = decodeSampledFile(path, false, 1200, 1200);
            if (null != bitmap) {
                ImageSize imageSize = new ImageSize(width, height);
                result = scaleBitmapToSize(bitmap, imageSize, false);
                if (result != bitmap) {
                    recycleBitmap(bitmap);
                }
            }
        }
        return result;
    }

    public static Bitmap loadScaledBitmapAuto(String path, int width, int height, boolean smooth) {
        Bitmap result = null;
        if (null != path) {
            Bitmap bitmap = decodeSampledFile(path, false, 1200, 1200);
            if (null != bitmap) {
                // Landscape input, with width greater than height, is rotated; if rotation runs
                // out of memory rotateBitmap returns null and the unrotated bitmap is scaled
                // instead.
                if (bitmap.getWidth() > bitmap.getHeight()) {
                    Bitmap tempBitmap = ImageUtil.rotateBitmap(bitmap, 90);
                    if (tempBitmap != null) {
                        recycleBitmap(bitmap);
                        bitmap = tempBitmap;
                    }
                }
                ImageSize imageSize = new ImageSize(width, height);
                // smooth reaches computeScaledSize as keepAspect. When false, a target larger than
                // the bitmap in both dimensions is clamped to the bitmap's own size; when true,
                // the bitmap may be enlarged.
                result = scaleBitmapToSize(bitmap, imageSize, smooth);
                if (result != bitmap) {
                    recycleBitmap(bitmap);
                }
            }
        }
        return result;
    }

    /**
     * In-memory counterpart of loadScaledBitmap, with the same full-size-first decoding and
     * recycling rules.
     */
    public static Bitmap loadScaledBitmapFromBytes(byte[] data, int width, int height) {
        Bitmap result = null;
        if (null != data) {
            Bitmap bitmap = decodeSampledBytes(data, false, 1200, 1200);
            if (null != bitmap) {
                ImageSize imageSize = new ImageSize(width, height);
                result = scaleBitmapToSize(bitmap, imageSize, false);
                if (result != bitmap) {
                    recycleBitmap(bitmap);
                }
            }
        }
        return result;
    }

    /**
     * In-memory counterpart of loadScaledBitmapAuto: landscape data is rotated, and smooth decides
     * whether upscaling is allowed.
     */
    public static Bitmap loadScaledBitmapFromBytesAuto(byte[] data, int width, int height, boolean smooth) {
        Bitmap result = null;
        if (null != data) {
            Bitmap bitmap = decodeSampledBytes(data, false, 1200, 1200);
            if (null != bitmap) {
                if (bitmap.getWidth() > bitmap.getHeight()) {
                    Bitmap tempBitmap = ImageUtil.rotateBitmap(bitmap, 90);
                    if (tempBitmap != null) {
                        recycleBitmap(bitmap);
                        bitmap = tempBitmap;
                    }
                }
                ImageSize imageSize = new ImageSize(width, height);
                result = scaleBitmapToSize(bitmap, imageSize, smooth);
                if (result != bitmap) {
                    recycleBitmap(bitmap);
                }
            }
        }
        return result;
    }

    /**
     * Passes its int arguments to computeSampleSize as targetSize and maxPixels; the decoders pass
     * -1 and a pixel count. The resulting ratio is rounded up to a power of two when at most 8,
     * otherwise to a multiple of 8. For example, 3 gives 4, 8 stays 8, and 10 gives ((10+7)/8)*8 =
     * 16; a ratio of 0 or less gives 1.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize = 1;

        int ratio = computeSampleSize(options, reqWidth, reqHeight);

        if (ratio <= 8) {
            inSampleSize = 1;
            while (inSampleSize < ratio) {
                inSampleSize <<= 1;
            }
        } else {
            inSampleSize = ((ratio + 7) / 8) * 8;
        }
        return inSampleSize;
    }

    /**
     * Fits the bitmap inside w by h while keeping its aspect ratio, with either side at 0 or below
     * meaning unconstrained. Returns null when both are unconstrained or a computed side truncates
     * to 0.
     */
    private static ImageSize computeScaledSize(Bitmap bitmap, int w, int h, boolean keepAspect) {
        ImageSize imageSize = null;
        if (w > 0 || h > 0) {
            int calcW = w, calcH = h;
            // Width is fitted first. For example, 800x600 into 400x400 has ratio 2 and height 300,
            // which fits, giving 400x300.
            if (w > 0) {
                float wRatio = (float) bitmap.getWidth() / (float) w;
                calcH = (int) ((float) bitmap.getHeight() / wRatio);
                // When the width-fitted height is too tall, height is fitted instead. For example,
                // 600x800 into 400x400 first gives height 533, then ratio 2 gives 300x400. With h
                // unconstrained the width-fitted size is kept.
                if (calcH > h) {
                    if (h > 0) {
                        float hRatio = (float) bitmap.getHeight() / (float) h;
                        calcW = (int) ((float) bitmap.getWidth() / hRatio);
                        calcH = h;
                    } else {
                        calcW = w;
                    }
                }
            } else {
                // Only h is set here, so width follows from the height ratio and height becomes
                // exactly h.
                float hRatio = (float) bitmap.getHeight() / (float) h;
                calcW = (int) ((float) bitmap.getWidth() / hRatio);
            }
            if (calcW > 0 && calcH > 0) {
                // Example: 100x50 into 400x400 computes 400x200; with keepAspect false it becomes
                // the bitmap's own 100x50.
                if (!keepAspect && calcW > bitmap.getWidth() && calcH > bitmap.getHeight()) {
                    calcW = bitmap.getWidth();
                    calcH = bitmap.getHeight();
                }
                imageSize = new ImageSize(calcW, calcH);
            }
        }
        return imageSize;
    }

    /**
     * Returns the original bitmap when no target size can be computed, and otherwise a filtered
     * scaled copy. Returns null if the copy runs out of memory. Filtering is always on; the smooth
     * flag only governs upscaling.
     */
    private static Bitmap scaleBitmap(Bitmap bitmap, int w, int h, boolean smooth) {
        Bitmap result = bitmap;
        ImageSize imageSize = computeScaledSize(bitmap, w, h, smooth);
        if (null != imageSize) {
            try {
                result = Bitmap.createScaledBitmap(bitmap, imageSize.width, imageSize.height, true);
            } catch (OutOfMemoryError e) {
                LogUtil.error(TAG, e.getMessage());
                result = null;
            }
        }
        return result;
    }

    /**
     * lowerBound is the smallest whole factor that, applied to both sides, keeps the pixel count
     * within maxPixels. For example, 4000x3000 with 1,440,000 gives ceil(sqrt(8.33)) = 3, and
     * calculateInSampleSize rounds that to 4. With targetSize -1 the result is lowerBound, or 1
     * when maxPixels is -1 too. Otherwise it is the smaller side ratio to targetSize, raised to
     * lowerBound if below it.
     */
    private static int computeSampleSize(BitmapFactory.Options options, int targetSize, int maxPixels) {
        int roundedSize;
        double targetWidth = options.outWidth;
        double targetHeight = options.outHeight;

        int lowerBound = (maxPixels == -1) ? 1 : (int) Math.ceil(Math.sqrt(targetWidth * targetHeight / maxPixels));

        if (targetSize == -1) {
            roundedSize = 128;
        } else {
            roundedSize = (int) Math.min(Math.floor(targetWidth / targetSize), Math.floor(targetHeight / targetSize));
        }

        if (roundedSize < lowerBound) {
            // return the larger one when there is no overlapping zone.
            return lowerBound;
        }

        if ((maxPixels == -1) && (targetSize == -1)) {
            return 1;
        } else if (targetSize == -1) {
            return lowerBound;
        } else {
            return roundedSize;
        }
    }

    /**
     * A null bitmap gives null; imageSize must not be null.
     */
    public static Bitmap scaleBitmapToSize(Bitmap bitmap, ImageSize imageSize, boolean smooth) {
        return bitmap == null ? null : scaleBitmap(bitmap, imageSize.width, imageSize.height, smooth);
    }

    /**
     * With keepRatio false the full-size decode result is returned directly, null included when
     * the file cannot be read or decoded, and the sampled path runs only after an
     * OutOfMemoryError. keepRatio true goes straight to the sampled path. A null or empty path
     * gives null.
     */
    @SuppressLint("NewApi")
    public static Bitmap decodeSampledFile(String path, boolean keepRatio, int reqWidth, int reqHeight) {
        Bitmap bitmap = null;
        if (null != path && path.length() > 0) {
            if (!keepRatio) {
                try {
                    bitmap = decodeFileSafely(path, null);
                    return bitmap;
                } catch (OutOfMemoryError e) {
                    // Asks the VM to collect garbage before the smaller sampled decode is
                    // attempted.
                    System.gc();
                }
            }

            // First decode with inJustDecodeBounds=true to check dimensions
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;

            try {
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, options);
                // If we couldn't decode the image, we are done.
                if (options.mCancel || options.outWidth == -1 || options.outHeight == -1) {
                    return null;
                }

                // Calculate inSampleSize
                options.inSampleSize = calculateInSampleSize(options, -1, reqWidth * reqHeight);
                // Decode bitmap with inSampleSize set
                options.inJustDecodeBounds = false;
                // Disabling density scaling leaves inSampleSize as the only reduction applied to
                // the decoded size.
                options.inScaled = false;
                bitmap = decodeFileSafely(path, options);
            } catch (OutOfMemoryError e) {
                // Up to two retries follow, each with inSampleSize one larger than the last
                // attempt; if both fail, null is returned.
                try {
                    options.inSampleSize += 1;
                    options.inJustDecodeBounds = false;
                    bitmap = decodeFileSafely(path, options);
                } catch (OutOfMemoryError e2) {
                    try {
                        options.inSampleSize += 1;
                        options.inJustDecodeBounds = false;
                        bitmap = decodeFileSafely(path, options);
                    } catch (OutOfMemoryError e3) {
                        System.gc();
                    }
                }
            }
        }
        return bitmap;
    }

    /**
     * rotate the Bitmap to the given angles
     * 
     * @param srcBitmap
     *            the src Bitmap
     * @param degrees
     *            angle
     * @return the rotated Bitmap
     */
    public static Bitmap rotateBitmap(Bitmap srcBitmap, int degrees) {
        // Returns null for a null source or when the new bitmap cannot be allocated, and never
        // recycles the source; callers do that. The rotated result is sized to the rotated bounds,
        // so turning 400x300 by 90 degrees gives 300x400.
        if (srcBitmap == null) {
            return null;
        }
        Matrix matrix = new Matrix();
        matrix.reset();
        matrix.setRotate(degrees);
        Bitmap resizeBmp = null;
        try {
            resizeBmp = Bitmap.createBitmap(srcBitmap, 0, 0, srcBitmap.getWidth(), srcBitmap.getHeight(), matrix, true);
        } catch (OutOfMemoryError outOfMemoryError) {
        }
        return resizeBmp;
    }

    /**
     * decode safely, printing and swallowing I/O errors
     */
    private static Bitmap decodeFileSafely(String path, BitmapFactory.Options options) {
        // Only FileNotFoundException and IOException are caught; OutOfMemoryError propagates to
        // the caller's retry logic.
        Bitmap result = null;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(path);
            if (null != options) {
                result = BitmapFactory.decodeFileDescriptor(fis.getFD(), null, options);
            } else {
                result = BitmapFactory.decodeFileDescriptor(fis.getFD());
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (null != fis) {
                try {
                    fis.close();
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }
        }

        return result;
    }

    @SuppressLint("NewApi")
    public static Bitmap decodeSampledBytes(byte[] data, boolean keepRatio, int reqWidth, int reqHeight) {
        Bitmap bitmap = null;
        if (null != data) {
            if (!keepRatio) {
                try {
                    bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                    return bitmap;
                } catch (OutOfMemoryError e) {
                }
            }

            // First decode with inJustDecodeBounds=true to check dimensions
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;

            try {
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeByteArray(data, 0, data.length, options);
                // If we couldn't decode the image, we are done.
                if (options.mCancel || options.outWidth == -1 || options.outHeight == -1) {
                    return null;
                }

                // Calculate inSampleSize
                options.inSampleSize = calculateInSampleSize(options, -1, reqWidth * reqHeight);
                // Decode bitmap with inSampleSize set
                options.inJustDecodeBounds = false;
                options.inScaled = false;
                bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
            } catch (OutOfMemoryError e) {
                try {
                    options.inSampleSize += 1;
                    options.inJustDecodeBounds = false;
                    bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
                } catch (OutOfMemoryError e2) {
                    try {
                        options.inSampleSize += 1;
                        options.inJustDecodeBounds = false;
                        bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
                    } catch (OutOfMemoryError e3) {
                    }
                }
            }
        }
        return bitmap;
    }

    /**
     * Null and already recycled bitmaps are skipped, so calling this twice on the same bitmap does
     * nothing the second time.
     */
    public static void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }
}
