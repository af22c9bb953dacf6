/*
 * Stand-in for the JSR-184 M3G engine: a background that keeps its image, crop and image modes.
 */
package javax.microedition.m3g;

public class Background extends Object3D {
    public static final int REPEAT = 33;

    private Image2D image;
    private int[] crop = new int[4];
    private int[] imageModes = new int[2];

    public void setImage(Image2D image) {
        this.image = image;
    }

    /**
     * No check on negative width or height here, unlike M3G, which throws
     * IllegalArgumentException.
     */
    public void setCrop(int x, int y, int width, int height) {
        crop = new int[] {x, y, width, height};
    }

    public void setImageMode(int modeX, int modeY) {
        imageModes = new int[] {modeX, modeY};
    }
}
