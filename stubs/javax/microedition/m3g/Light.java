/*
 * Stand-in for the JSR-184 M3G engine: a light that keeps its settings and lights nothing.
 */
package javax.microedition.m3g;

public class Light extends Node {
    public static final int AMBIENT = 128;
    public static final int SPOT = 131;

    /**
     * Starts AMBIENT here, while M3G lights start DIRECTIONAL.
     */
    private int mode = AMBIENT;
    private float intensity = 1;
    private int color = 0xFFFFFF;
    private float spotAngle = 45;
    private float spotExponent = 0;

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setIntensity(float intensity) {
        this.intensity = intensity;
    }

    public void setColor(int rgb) {
        color = rgb;
    }

    public void setSpotAngle(float angle) {
        spotAngle = angle;
    }

    public void setSpotExponent(float exponent) {
        spotExponent = exponent;
    }
}
