/*
 * Mutable width and height pair that ImageUtil uses both as a requested size and as a computed
 * target size.
 */
package com.veltevia.toptenz.ui.image;

public class ImageSize {

    public int width;
    public int height;

    public ImageSize(int w, int h) {
        width = w;
        height = h;
    }
}
