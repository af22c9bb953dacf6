/*
 * Stand-in for the JSR-184 M3G engine: a scene graph node with its parent, scope and visibility.
 */
package javax.microedition.m3g;

public abstract class Node extends Transformable {
    private Node parent;
    private int scope = -1;
    private boolean renderingEnabled = true;

    public Node getParent() {
        return parent;
    }

    void setParent(Node parent) {
        this.parent = parent;
    }

    public void setScope(int scope) {
        this.scope = scope;
    }

    public void setRenderingEnable(boolean enable) {
        renderingEnabled = enable;
    }

    public Object3D duplicate() {
        Node copy = (Node) super.duplicate();
        copy.parent = null;
        return copy;
    }
}
