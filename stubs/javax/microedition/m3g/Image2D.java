/*
 * Stand-in for the JSR-184 M3G engine: a 2D image made from an lcdui Image; it keeps both.
 */
package javax.microedition.m3g;

import javax.microedition.lcdui.Image;

public class Image2D extends Object3D {
    public static final int RGB = 99;

    private int format;
    private Image image;

    /**
     * A null image is accepted here, while M3G throws NullPointerException.
     */
    public Image2D(int format, Object image) {
        this.format = format;
        this.image = (Image) image;
    }
}
