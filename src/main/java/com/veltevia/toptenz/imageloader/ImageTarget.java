/*
 * Receives loaded images through setImage, possibly null; isReady and getTag drive queue
 * deduplication.
 */
package com.veltevia.toptenz.imageloader;

import com.veltevia.toptenz.ui.BitmapHolder;

public  interface ImageTarget {


  public abstract boolean isReady();

  public abstract void setImage( BitmapHolder bm);


  public abstract Object getTag();
}
