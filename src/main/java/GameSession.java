/**
 * Holds the static state of one race and runs its frame step. initGame builds the world, the
 * single player body `mainBody` and the pool of `ballCount` balls. resetRound and spawnAll read
 * `mainBody` and `balls`, so they need initGame to have run first. Each call to step runs
 * beginStep on all bodies, then physics and body-ball collisions, then endStep, then moves the
 * ball nodes. In state 0 it also recycles passed balls and checks the timer. Balls are placed
 * ahead of the player in six lanes. Passing the goal x adds time and moves the goal further ahead.
 */
class GameSession {
	static Settings[] bodies; // bodies array
	static Ball[] balls; // balls array
	static Settings mainBody;
	static int phase = 0; // initial phase of the game

	static Config world; // physics environment of the track

	/**
	 * Smallest positive float. resolveCollision uses twice this value as its overlap box only when
	 * the two radii add up to less than it.
	 */
	static float epsilon =  Float.MIN_VALUE;
	
	final static float ballRadius = Config.sizes[0][0];
	/**
	 * Distance ahead of the player where spawnAll places the first ball.
	 */
	final static float spacing = Config.sizes[0][0]*Config.sectorCount;
	
	static int ballCount = 6;
	/**
	 * Largest number of balls placed at the same x before spawnBall starts a new group further
	 * ahead.
	 */
	static int maxChain = 2;

	
	static long timeLimit = 0;
	static long timeLeft = 0;
	static long startTime = 0;
	
	static float progress = 0;
	
	static float startX = 0;
	static float goalX = 0;
	
	static int addedCount = 0;
	
	/**
	 * Grows by 62.5 at every checkpoint, so each new goal lies further away. resetRound sets it
	 * back to 625.
	 */
	static float segmentLength = 625;
	static float nextSpawnX = 0;
	static int lastBall = 0;
	
	/**
	 * Lanes already used at the current `nextSpawnX`. Only the first `recentCount` entries are
	 * valid.
	 */
	static int[] recentLanes = new int[6];
	static int  recentCount = 0;
	/**
	 * Set while the sector three ahead of the player has type 1, so recycleBalls calls alignBall
	 * at most once per such stretch.
	 */
	static boolean spawning = false;
	
	// inits method
	public static void initGame(int phase) {
		// Only phase 0 builds anything. Any other phase only requests garbage collection.
		if(phase == 0) {
			world = new Config(0); // physics environment initialization
			// bodies init
			bodies = new Settings[1]; 
			bodies[0] = new Settings(CarRaceScreen.selectedCar);
			mainBody = bodies[0];
			GameSession.phase = 1; // phase switch
			
			mainBody.velocity[0] = 200;
			
			createBalls();
			
			// init cars
			for(int i = 0; i < bodies.length; i++) {
				// Runs one begin/end pair for each body before the first step, with no physics in
				// between.
				bodies[i].beginStep();
				bodies[i].endStep();
			}
			
			timeLeft = 60000;
			
			progress = 0;
		}
		
		// collect garbage
		System.gc();
	}

	static void createBalls() {
		balls = new Ball[ballCount];
		
		// car indices without the player's car, in random order
		int[] inds = new int[ballCount];
		
		// `offset` walks the car indices upward and skips the player's car by repeating `i`. For
		// example, with six balls and `selectedCar` 2, `inds` becomes 0, 1, 3, 4, 5, 6.
		int offset = 0;
		for(int i = 0; i < ballCount; i++) {
			if(offset==CarRaceScreen.selectedCar) {
				i--;
				
			} else {
				inds[i] = offset;
			}
			offset++;
		}
		
		Sounds.shuffle(inds);
		
		for(int i = 0; i < ballCount; i++) {
			// The node index wraps with modulo, so car indices beyond `carNodeIds.length` reuse
			// earlier node ids.
			balls[i] = new Ball(Scene3D.carGroups[inds[i]], 0, inds[i]%Scene3D.carNodeIds.length);
			// Parks the ball at x = -10000, behind the player. recycleBalls respawns any ball
			// there on its first pass unless spawnAll has placed it first.
			balls[i].position[0] = -10000;
			balls[i].refresh();
			balls[i].updateNode();
		}
	}
	
	static void resetRound() {
		segmentLength = 625;

		timeLimit = 60000;
		timeLeft = timeLimit;
		startTime = System.currentTimeMillis();
		
		// The goal distance is `segmentLength` times `speed`, halved. For example, at fps 20 the
		// speed is 600, so the goal lies 625*600/2 = 187500 ahead of the start.
		float speed = 30.0F * GameView.fps;
		startX = mainBody.position[0];
		goalX = mainBody.position[0] + segmentLength*speed/2;
		
		addedCount  = 0;
		Scene3D.markerNode.setTranslation(goalX, Scene3D.markerPosition[1], Scene3D.markerPosition[2]);
	}
	
	static void spawnAll() {

		// Sets the first spawn x. Each spawnBall call then moves `nextSpawnX` forward or keeps it
		// for a chain.
		nextSpawnX = mainBody.position[0]+spacing;
		for(int i = 0; i < ballCount; i++) {
			balls[i].reset(true);
			spawnBall(i);
		}
		
		spawning = false;
	}
	
	static void spawnBall(int i) {
		// Chooses a random lane, then either adds the ball to the current group at the same x or
		// opens a new group further ahead.
		float offset = nextSpawnX;
		int lane = Sounds.random(6);
		// either chain the ball beside the previous ones or start a new group further ahead
		if(recentCount < maxChain && Sounds.random(2) != 0) {
			for(int j = 0; j < recentCount; j++) {
				if(lane == recentLanes[j]) {
					// Each match with a used lane moves the lane to the next one, wrapping from 5
					// to 0.
					lane = (recentLanes[j]+1)%6;
				}
			}
			recentLanes[recentCount] = lane;
			recentCount++;
		} else {
			// A new group advances the spawn x by (random(sectorCount / 2) + 2) units of
			// `Config.sizes[0][0]`.
			offset += (Sounds.random(Config.sectorCount / 2) + 2)*Config.sizes[0][0];

			recentLanes[0] = lane;
			recentCount = 1;
		}
		
		nextSpawnX = offset;
	
		// Remembered so that alignBall can later move the ball placed most recently.
		lastBall = i;
		float[] pos = Config.lanePosition(offset, lane, 0.0F);

		// Only x and y are copied from the lane position, so the ball keeps its height.
		for(int j = 0; j < 2; j++) {
			balls[i].position[j] = pos[j];
		
		}
		
		// Lanes 0 to 2 get direction (0, 0) and lanes 3 to 5 get direction (1, 0).
		if(lane < 3) {
			balls[i].setDirection(0, 0);
		} else {
			balls[i].setDirection(1, 0);
		}
	}
	
	public static void alignBall(int i) {
		// Moves the ball to the x of the sector three places ahead in `world.order`. Its y is set
		// to plus or minus `Config.sizes[0][1]`, chosen at random, with a matching direction.
		balls[i].position[0] = world.sectors[world.order[(mainBody.sectorIndex + 3)%Config.sectorCount]].position[0];
		
		if(Sounds.random(2) == 0) {

			balls[i].position[1] = Config.sizes[0][1];
			balls[i].setDirection(0, 1);
		} else {

			balls[i].position[1] = -Config.sizes[0][1];
			balls[i].setDirection(1, 1);
		}
	}

	/**
	 * Updates every body and every ball first. Only then does it test collisions, and only between
	 * grounded bodies and balls that are not disabled.
	 */
	public static void updateBodies() {		
		// update physics
		for(int i = 0; i < bodies.length; i++) {
			
			bodies[i].update();
		}
		
		for(int i = 0; i < ballCount; i++) {
			balls[i].update();
		}	
	
		for(int i = 0; i < bodies.length; i++) {
			if(!bodies[i].isAirborne()) {
				for(int j = 0; j < balls.length; j++) {
					if(!balls[j].disabled) {
						resolveCollision(bodies[i], balls[j]);
					}
				}
			}
		}
	}
	
	static void updateTimer() {
		// Time left comes from the wall clock, measured from `startTime`.
		timeLeft = timeLimit - (System.currentTimeMillis()-startTime);
		progress = mainBody.position[0] - startX;
		
		// Running out of time sets state 6 on state object 2. The checkpoint test below still runs
		// in the same call.
		if(timeLeft <= 0) {
			((CarRaceScreen) GameEngine.states[2]).setState(6);
		}
		
		// Passing the goal adds time. Any remaining time above 30000 ms is cut to 30000, then
		// 30000 ms is added. For example, 42000 ms left becomes 60000, and 12000 ms becomes 42000.
		// `startTime` restarts so the next call counts down from the new limit.
		if(mainBody.position[0] > goalX) {
			mainBody.markCheckpoint(true);
			segmentLength += 62.5F;
			System.out.println("time added");
			
			if(timeLeft > 30000) {
				timeLeft = 30000;
			}
			
			timeLimit = timeLeft + 30000;
			timeLeft = timeLimit;

			startTime = System.currentTimeMillis();
			float speed = 30.0F * GameView.fps;
			// The goal moves forward using the `segmentLength` that was just enlarged.
			goalX += segmentLength*speed/2;
			addedCount++;
			Scene3D.markerNode.setTranslation(goalX, Scene3D.markerPosition[1], Scene3D.markerPosition[2]);
			CarRaceScreen.blinkTimer = 10;
		}
	}
	
	static void recycleBalls() {
		for(int i = 0; i < ballCount; i++) {
			// A ball further than one ball radius behind the player is placed ahead again at the
			// next spawn x.
			if(balls[i].position[0] < mainBody.position[0] - ballRadius) {
				spawnBall(i);
			}
			
			// Only balls behind the player's x plus `Config.viewDistance` are refreshed.
			if(balls[i].position[0] < mainBody.position[0] + Config.viewDistance) {

				balls[i].refresh();
			}
		}
		
		// sector of type 1 ahead of the player: possibly move the last ball onto it once
		if(world.sectors[world.order[(mainBody.sectorIndex + 3)%Config.sectorCount]].type == 1) {
			if(addedCount > 3) {
				if(!spawning) {
					if(Sounds.random(2) == 0) {
						alignBall(lastBall);
					}
				}
			}
			spawning = true;
			
		} else {
			spawning = false;
		}
	}
	
	// public step method
	public static void step(int state) {
		for(int i = 0; i < bodies.length; i++) {
			
			// beginStep runs for every body before physics and endStep after.
			bodies[i].beginStep();
		}
		
		// update all physics
		updateBodies();
		
		for(int i = 0; i < bodies.length; i++) {

			bodies[i].endStep();	
		}
		
		
		for(int i = 0; i < ballCount; i++) {

			balls[i].updateNode();	
		}
		
		// State 0 runs the race logic. State 1 only keeps the player accelerating.
		if(state == 0) {
			recycleBalls();
			updateTimer();
		} else if(state == 1) {
			mainBody.accelerate(1.0F);
		}
	}

	// apply raw values on movement controller
	public static void applyInput(int[] input) {
		// `input[2]` steers one way and takes precedence over `input[3]`. A value above 2 passes
		// true as the second argument, 1 passes false, and 2 does nothing.
		if(input[2] > 0) {
			if(input[2] > 2) {
				mainBody.steer(false, true);
			} else if(input[2] == 1) {
				mainBody.steer(false, false);
			}
		} else if(input[3] > 0) {
			if(input[3] > 2) {
				mainBody.steer(true, true);
			} else if(input[3] == 1) {
				mainBody.steer(true, false);
			}
		}
		
		// The brake only acts when `input[1]` is positive. Otherwise the car accelerates at full
		// throttle whatever `input[0]` is.
		if(input[1] > 0) {
			mainBody.brake();
		} else if(input[0] > 0) {
			mainBody.accelerate(1.0F);
		} else {
			mainBody.accelerate(1.0F);
		}
	}

	
	
	public static void resolveCollision(Settings body, Ball ball) {

		float body_radius = body.radius;
		float ball_radius = ball.radius;
		
		// Pairs more than 50 apart in height are skipped entirely.
		if(Math.abs(body.position[2] -ball.position[2]) > 50) {
			System.out.println("height PROBLEM!!!");
			return;
		}
		float dx = body.position[0] - ball.position[0];
		float dy = body.position[1] - ball.position[1];
		
		// Cheap box test on x and y before any shape work. It returns when either gap exceeds the
		// combined radii, or twice epsilon when the radii are smaller than that.
		if(epsilon*2 > body.radius+ball.radius) {
			if(Math.abs(dx) > epsilon*2|| Math.abs(dy) > epsilon*2) {
				return;
			} 
		} else {
			if(Math.abs(dx) > body.radius+ball.radius || Math.abs(dy) > body.radius+ball.radius) {
				return;
			} 
		}
		
		float[] pr = new float[4];
		
		// use the shape's extent towards the other object as radius
		if(Sounds.intersectShape(body.position, ball.position, body.shape, pr)) {
			body_radius = pr[3];
		}
		
		if(Sounds.intersectShape(ball.position, body.position, ball.shape, pr)) {
			ball_radius = pr[3];
		}

		float distance = Sounds.length(new float[] {
			dx,
			dy
		});
		
		float diff = body_radius+ball_radius - distance;
		
		// The body's position one step earlier, found by subtracting its velocity.
		float[] prev_pos = new float[] {
			body.position[0] - body.velocity[0],
			body.position[1] - body.velocity[1]
		};
		
		// The ball's direction turned by 90 degrees, (x, y) to (-y, x).
		float[] normal = new float[] {
			-ball.direction[1],
			ball.direction[0]
		};
		
		
		// When the centres coincide, both objects are pushed apart by half the overlap along x and
		// y, in opposite directions.
		if(distance == 0) {
			System.out.println("DISTANCE ZERO!!!!!!!!!!");
			GameEngine.setMessage(7, "distance zero!!");
			for(int i = 0; i < 2; i++) {
				body.position[i] += diff/2;
				ball.position[i] -= diff/2;
			}
			
			return;
		} 
		
		
		
		// Only a moving body gets the full response. A body at speed 0.1 or less with a nonzero
		// distance gets nothing.
		if(body.speed > 0.1f) {
			float[] prev_out = new float[8];
			// sweep the body's last movement against the ball's shape
			if(!Sounds.sweepShape(prev_pos, body.position, ball.shape, prev_out)) {
				return;
			
			} else {
				if(distance > body_radius + ball_radius && !Sounds.isBetween(prev_out, prev_pos, body.position)) {
					return;
				}
				
				float[] vec = new float[] {
					ball.direction[0],
					ball.direction[1]
				};
				
				// pick the push direction from the edge that was hit
				if(prev_out[2] == 0) {
					vec[0] = normal[0];
					vec[1] = normal[1];

				} else {
					if(prev_out[2] == 2) {
						vec[0] = -normal[0];
						vec[1] = -normal[1];
					} else if(prev_out[2] == 3) {
						vec[0] = -vec[0];
						vec[1] = -vec[1];
					}
				}
				float[] pen_pos = new float[] {
					0,
					0,
					0,
					0
				};
				
				// Finds the offset from the body's own shape edge, facing against the push, back
				// to its centre. The body is then placed at the hit point plus this offset, so its
				// edge touches the ball. If the intersection fails, the offset stays zero.
				if(Sounds.intersectShape(body.position, new float[] {
					body.position[0]-vec[0],
					body.position[1]-vec[1]
				}, body.shape, pen_pos)) {

					pen_pos[0] = body.position[0]-pen_pos[0];
					pen_pos[1] = body.position[1]-pen_pos[1];
				}
				
				for(int i = 0; i < 2; i++) {

					body.position[i] = prev_out[i] + pen_pos[i];
					// The body bounces along the push vector with one eighth of its speed, and the
					// ball stops. For example, speed 16 gives velocity 2 times the vector.
					body.velocity[i] =  vec[i]*body.speed/8;
					ball.velocity[i] = 0;
				}
				
				body.onCollision();
				ball.onCollision();
				
				return;
			} 
		}
	}
}
