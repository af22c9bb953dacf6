/*
 * Stand-in for the JSR-184 M3G loader. It parses no M3G file: the game's scene file is an engine
 * scene that is not shipped, so load returns a placeholder World holding an empty node, of the
 * class the game casts it to, under each user ID that the game looks up.
 */
package javax.microedition.m3g;

public class Loader {
    private static final int[] CAR_IDS = {215, 243, 271, 290, 309, 328};
    private static final int[] GROUP_IDS = {385, 391, 397, 60, 355, 367};
    private static final int[] MESH_IDS = {174, 71, 82, 88, 94, 100, 106, 112, 118,
            124, 130, 136, 142, 148, 154, 160, 166};

    /**
     * The name is ignored, while M3G reads the named file or resource.
     */
    public static Object3D[] load(String name) {
        World world = new World();
        add(world, new Light(), 2);
        for (int i = 0; i < MESH_IDS.length; i++) {
            add(world, new Mesh(), MESH_IDS[i]);
        }
        for (int i = 0; i < GROUP_IDS.length; i++) {
            add(world, new Group(), GROUP_IDS[i]);
        }
        // Each car model sits in a parent group and has four parts (children 1 and 3 are used).
        Group cars = (Group) add(world, new Group(), 0);
        for (int i = 0; i < CAR_IDS.length; i++) {
            Group car = (Group) add(cars, new Group(), CAR_IDS[i]);
            for (int j = 0; j < 4; j++) {
                add(car, new Group(), 0);
            }
        }
        add((Group) add(world, new Group(), 0), new Camera(), 3);
        add(world, new Camera(), 398);
        return new Object3D[] {world};
    }

    private static Node add(Group parent, Node node, int userID) {
        node.setUserID(userID);
        parent.addChild(node);
        return node;
    }
}
