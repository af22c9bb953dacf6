/*
 * Stand-in for the JSR-184 M3G engine: a camera that keeps its perspective parameters.
 */
package javax.microedition.m3g;

public class Camera extends Node {
    public static final int PERSPECTIVE = 50;

    /**
     * Starts as a perspective camera here, while M3G cameras start GENERIC with an identity
     * matrix.
     */
    private int projection = PERSPECTIVE;
    private float[] params = {60, 1, 1, 1000};

    public void setPerspective(float fovy, float aspectRatio, float near, float far) {
        projection = PERSPECTIVE;
        params = new float[] {fovy, aspectRatio, near, far};
    }

    /** Fills params with fovy, aspect ratio, near and far, and returns the projection type. */
    public int getProjection(float[] params) {
        if (params != null) {
            System.arraycopy(this.params, 0, params, 0, 4);
        }
        return projection;
    }

    public Object3D duplicate() {
        Camera copy = (Camera) super.duplicate();
        copy.params = (float[]) params.clone();
        return copy;
    }
}
