/*
 * Stand-in for the JSR-184 M3G engine (no Java SE implementation is served): a plain scene graph
 * that keeps what the game sets and renders nothing 3D. It must be on the emulator's JVM class path.
 */
package javax.microedition.m3g;

public abstract class Object3D implements Cloneable {
    private int userID;

    public void setUserID(int userID) {
        this.userID = userID;
    }

    /** This object when it carries the ID, else the first match in its subtree, else null. */
    public Object3D find(int userID) {
        // Unlike M3G, referenced objects that are not children are never searched.
        return this.userID == userID ? this : null;
    }

    /** A copy that keeps the user IDs; groups copy their subtree. */
    public Object3D duplicate() {
        try {
            return (Object3D) clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e.toString());
        }
    }

    /** The stand-in holds no animation tracks, so there is nothing to advance. */
    public int animate(int time) {
        return 0;
    }
}
