import javax.microedition.m3g.Group;

/**
 * A traffic car: it cruises along its heading, on the road or across it at a crossing, and is out
 * of play (disabled: hidden and never hit) while it is off the road.
 */
class Ball {
	static float cruiseSpeed = 100F;

	float[] position = new float[3];
	float[] velocity = new float[3];
	float[] direction = new float[2];
	float radius;
	float[][] bounds;
	float[][] shape = new float[4][2];
	boolean disabled = false;
	int type;
	Group node;

	/**
	 * way: the heading along x that the car starts with, as in setDirection.
	 */
	Ball(Group node, int way, int type) {
		this.node = node;
		this.type = type;
		bounds = Scene3D.boundsTable[type];
		radius = Scene3D.carRadii[type];
		setDirection(way, 0);
	}

	/**
	 * Heads along x (axis 0) or y (axis 1), toward the axis's negative end (way 0) or its positive
	 * end (way 1), at cruising speed.
	 */
	void setDirection(int way, int axis) {
		direction[0] = direction[1] = 0;
		direction[axis] = way == 0 ? -1 : 1;
		velocity[0] = direction[0]*cruiseSpeed;
		velocity[1] = direction[1]*cruiseSpeed;
	}

	/**
	 * The car stays still until setDirection gives it a velocity again.
	 */
	void reset(boolean inPlay) {
		disabled = !inPlay;
		velocity[0] = velocity[1] = velocity[2] = 0;
	}

	void update() {
		for(int i = 0; i < 3; i++) position[i] += velocity[i];
	}

	/**
	 * Brings the shape up to date, and puts the car out of play while it is off the road: behind
	 * its rearmost sector or beyond where crossing traffic starts.
	 */
	void refresh() {
		for(int i = 0; i < 4; i++) {
			shape[i][0] = bounds[i][0];
			shape[i][1] = bounds[i][1];
			// The corners turn with the heading before being moved to the car's position.
			Sounds.rotate(shape[i], heading());
			shape[i][0] += position[0];
			shape[i][1] += position[1];
		}
		Config world = GameSession.world;
		// Sector positions are their middles, so the road starts half a length behind the rearmost
		// one. For example, a rear sector at -2000 with a length of 2000 puts the rear edge at
		// -3000.
		float rear = world.sectors[world.order[0]].position[0] - Config.sizes[world.track][0]/2;
		// Crossing traffic starts at 1500 across the road, which is exactly the limit, so a car
		// standing there is still in play.
		disabled = position[0] < rear || Math.abs(position[1]) > Config.sizes[world.track][1];
	}

	void updateNode() {
		node.setRenderingEnable(!disabled);
		node.setTranslation(position[0], position[1], position[2] + Scene3D.carZ[type]);
		node.setOrientation(heading(), 0, 0, 1);
	}

	/**
	 * The heading in degrees counter-clockwise from +x: 0, 90, 180 or -90.
	 */
	float heading() {
		// (1,0) gives 90-90=0, (-1,0) gives 180, and (0,1) and (0,-1) give 90 and -90.
		return direction[1] != 0 ? 90*direction[1] : 90 - 90*direction[0];
	}

	/**
	 * The player hit it: resolveCollision has stopped it, and it stays where it stands until it
	 * is placed ahead again.
	 */
	void onCollision() {
	}
}
