/*
 * Stand-in for the JSR-184 M3G renderer: it renders nothing 3D; render clears the bound lcdui
 * Graphics target to black.
 */
package javax.microedition.m3g;

import javax.microedition.lcdui.Graphics;

public class Graphics3D {
    private static Graphics3D instance;

    private Graphics target;

    public static synchronized Graphics3D getInstance() {
        if (instance == null) {
            instance = new Graphics3D();
        }
        return instance;
    }

    public void bindTarget(Object target) {
        this.target = (Graphics) target;
    }

    /**
     * Unbound, this throws NullPointerException, while M3G throws IllegalStateException.
     */
    public void render(World world) {
        target.setColor(0x000000);
        target.fillRect(target.getClipX(), target.getClipY(), target.getClipWidth(), target.getClipHeight());
    }

    public void releaseTarget() {
        target = null;
    }
}
