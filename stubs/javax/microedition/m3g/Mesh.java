/*
 * Stand-in for the JSR-184 M3G engine: an empty mesh node (no vertices, nothing drawn).
 */
package javax.microedition.m3g;

public class Mesh extends Node {
    Mesh() {
    }
}
