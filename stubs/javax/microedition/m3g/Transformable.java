/*
 * Stand-in for the JSR-184 M3G engine: translation and orientation are stored and read back.
 */
package javax.microedition.m3g;

public abstract class Transformable extends Object3D {
    private float[] translation = new float[3];
    private float[] orientation = {0, 0, 0, 1};

    public void setTranslation(float tx, float ty, float tz) {
        translation[0] = tx;
        translation[1] = ty;
        translation[2] = tz;
    }

    public void getTranslation(float[] xyz) {
        System.arraycopy(translation, 0, xyz, 0, 3);
    }

    /** Angle in degrees about the axis (ax, ay, az). */
    public void setOrientation(float angle, float ax, float ay, float az) {
        orientation[0] = angle;
        orientation[1] = ax;
        orientation[2] = ay;
        orientation[3] = az;
    }

    public void getOrientation(float[] angleAxis) {
        System.arraycopy(orientation, 0, angleAxis, 0, 4);
    }

    public Object3D duplicate() {
        Transformable copy = (Transformable) super.duplicate();
        copy.translation = (float[]) translation.clone();
        copy.orientation = (float[]) orientation.clone();
        return copy;
    }
}
