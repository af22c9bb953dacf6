import javax.microedition.m3g.Group;

/**
 * A car body driven by the player: x along the road, y across it, z height. The car heads along
 * +x; it accelerates, brakes and steers across the road, and stays on it.
 */
class Settings {
	static int selectedCar = 0;
	/**
	 * The intro's limit on the car's speed, as a share of topSpeed: held still below 0, free at 1.
	 */
	static float introSpeed = 1.0F;
	static float introSpeedScale = 0.8F;

	/**
	 * Units a step; the HUD shows 0.25 * speed.
	 */
	static float topSpeed = 360F;
	static float acceleration = 6F;
	static float braking = 20F;
	static float steering = 60F;

	static float[] cameraOffset = null;

	float[] position = new float[3];
	float[] velocity = new float[3];
	float speed = 0;
	float gaugeRatio = 0;
	float radius;
	float[][] bounds;
	float[][] shape = new float[4][2];
	int sectorIndex = 0;
	int car;
	Group node;
	boolean checkpointPassed = false;

	Settings(int car) {
		this.car = car;
		bounds = Scene3D.boundsTable[car];
		radius = Scene3D.carRadii[car];
		node = Scene3D.carGroups[car];
		float[] start = Config.lanePosition(0, 4, 0);
		position[1] = start[1];
		updateShape();
	}

	void accelerate(float f) {
		// introSpeed is clamped to 0..1: 0.5 gives a limit of 180, and anything below 0 gives 0,
		// which holds the car still.
		float limit = topSpeed*Math.max(0, Math.min(1, introSpeed));
		// f scales the step. A speed above a lowered limit drops to that limit at once.
		velocity[0] = Math.min(velocity[0] + acceleration*f, limit);
	}

	void brake() {
		// Braking never goes below 0, and braking from a backward push stops the car at 0.
		velocity[0] = Math.max(velocity[0] - braking, 0);
	}

	/**
	 * Moves the car across the road in the next step, twice as far on a strong turn; the sideways
	 * motion dies out, halving each step, when the car is not steered.
	 */
	void steer(boolean right, boolean strong) {
		// Right is -y, since +y lies to the left of the +x heading. Each step moves 60, or 120 on
		// a strong turn.
		velocity[1] = (right ? -steering : steering)*(strong ? 2 : 1);
	}

	void beginStep() {
		checkpointPassed = false;
		// Without steering the sideways speed goes 120, 60, 30 and so on.
		velocity[1] /= 2;
	}

	void update() {
		position[0] += velocity[0];
		position[1] += velocity[1];
		position[2] += velocity[2];
		// the car stays between the road's edges
		float edge = 3*Config.sizes[0][2] - bounds[0][1];
		if(Math.abs(position[1]) > edge) {
			position[1] = position[1] > 0 ? edge : -edge;
			velocity[1] = 0;
		}
		updateSpeed();
		updateShape();
		// This comes after the move; sectorIndex is an index into world.order.
		sectorIndex = GameSession.world.advance(position[0]);
	}

	void updateSpeed() {
		// Speed counts x and y only.
		speed = Sounds.length(velocity);
		gaugeRatio = Math.min(1, speed/topSpeed);
	}

	void updateShape() {
		for(int i = 0; i < 4; i++) {
			// The corners are not rotated, because the player's car always heads along +x.
			shape[i][0] = bounds[i][0] + position[0];
			shape[i][1] = bounds[i][1] + position[1];
		}
	}

	/**
	 * Places the car's node, and the main camera behind it at the offset it had in the scene.
	 */
	void endStep() {
		node.setTranslation(position[0], position[1], position[2] + Scene3D.carZ[car]);
		node.setOrientation(0, 0, 0, 1);
		// The offset is read once, from the camera's place in the scene, and is kept for all later
		// cars and races.
		if(cameraOffset == null) {
			cameraOffset = new float[3];
			Scene3D.mainCamera.getTranslation(cameraOffset);
		}
		// The camera's height does not follow the car's z.
		Scene3D.mainCamera.setTranslation(cameraOffset[0] + position[0], cameraOffset[1] + position[1], cameraOffset[2]);
	}

	boolean isAirborne() {
		return position[2] > 0;
	}

	void markCheckpoint(boolean passed) {
		checkpointPassed = passed;
	}

	/**
	 * After being pushed off traffic: the speed and the gauge follow the new velocity at once.
	 */
	void onCollision() {
		updateSpeed();
		updateShape();
	}
}
