/*
 * Stand-in for the JSR-184 M3G engine: a node that holds child nodes.
 */
package javax.microedition.m3g;

import java.util.Vector;

public class Group extends Node {
    private Vector children = new Vector();

    /**
     * M3G rejects a child that already has a parent; this stub takes it and leaves it in the old
     * group too.
     */
    public void addChild(Node child) {
        children.addElement(child);
        child.setParent(this);
    }

    public void removeChild(Node child) {
        if (children.removeElement(child)) {
            child.setParent(null);
        }
    }

    public Node getChild(int index) {
        return (Node) children.elementAt(index);
    }

    public int getChildCount() {
        return children.size();
    }

    public Object3D find(int userID) {
        Object3D found = super.find(userID);
        for (int i = 0; found == null && i < children.size(); i++) {
            found = getChild(i).find(userID);
        }
        return found;
    }

    public Object3D duplicate() {
        Group copy = (Group) super.duplicate();
        copy.children = new Vector();
        for (int i = 0; i < children.size(); i++) {
            copy.addChild((Node) getChild(i).duplicate());
        }
        return copy;
    }
}
