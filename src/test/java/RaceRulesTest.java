/*
 * Checks the race's rules on GameSession directly, with no emulator. Each test starts from a new
 * round on car 0, then sets positions, velocities or clocks by hand and runs step or the session's
 * helpers. The frame rate is fixed at 20, so the values derived from it have known numbers.
 * Geometry is checked against Scene3D.boundsTable and Config.sizes, and the ray helpers of Sounds
 * are checked on a small box.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

/**
 * The rules that a race rests on, through GameSession on the scene that Scene3D loads, with the
 * game's classes on the test's own class path.
 */
public class RaceRulesTest {
	Settings car;

	@Before
	public void race() {
		// The scene is loaded first, because the car and the road take their bounds, radii and
		// nodes from Scene3D's tables when they are created.
		Scene3D.loadScene();
		GameView.fps = 20;
		CarRaceScreen.selectedCar = 0;
		GameSession.initGame(0);
		GameSession.resetRound();
		car = GameSession.mainBody;
	}

	@Test
	public void passingTheCheckpointGrantsTimeAndMovesTheGoalOn() {
		// 45 s left: at most 30 s are carried over, and 30 s more are granted
		GameSession.startTime = System.currentTimeMillis() - 15000;
		float goal = GameSession.goalX;
		car.position[0] = goal + 1;
		GameSession.updateTimer();
		assertEquals(60000, GameSession.timeLimit);
		// The goal moves on by 687.5*30*20/2 = 206250 units, with 20 being the fps set in race.
		assertEquals(goal + 687.5F*30*20/2, GameSession.goalX, 0.1);
		assertEquals(1, GameSession.addedCount);
		assertTrue(car.checkpointPassed);

		// 20 s left: all of it is carried over
		GameSession.startTime = System.currentTimeMillis() - 40000;
		car.position[0] = GameSession.goalX + 1;
		GameSession.updateTimer();
		// 20 s carried over plus 30 s granted gives 50 s. The 50 ms slack covers the clock ticking
		// between setting startTime and the call to updateTimer.
		assertEquals(50000, GameSession.timeLimit, 50);
	}

	@Test
	public void drivingIntoTrafficLeavesTheCarOutsideItAndStopsIt() {
		Ball ball = GameSession.balls[0];
		// Ball 0 is put in play 2000 units ahead in the car's lane, heading +x at 100 a step. The
		// car runs at 360, so the gap closes by 260 a step.
		ball.reset(true);
		ball.position[0] = car.position[0] + 2000;
		ball.position[1] = car.position[1];
		ball.setDirection(1, 0);
		car.velocity[0] = Settings.topSpeed;
		for(int i = 0; i < 40 && ball.velocity[0] != 0; i++) {
			GameSession.step(1);
			// refresh rebuilds the ball's shape at its new position, and the collision test in the
			// next step works on that shape.
			ball.refresh();
		}
		assertEquals(0, ball.velocity[0], 0);
		// Corner 1 is a front corner and corner 0 a rear one, as in the box of the ray test. The
		// ball heads +x, at heading 0, so its corners are not rotated. The half unit allows for
		// float error.
		float carFront = car.position[0] + Scene3D.boundsTable[0][1][0];
		float ballRear = ball.position[0] + Scene3D.boundsTable[ball.type][0][0];
		assertTrue(carFront <= ballRear + 0.5F);
		assertTrue(car.velocity[0] < 0);
	}

	@Test
	public void steeringMovesAcrossTheRoadButNotOffItAndBrakingSlows() {
		float y = car.position[1];
		GameSession.applyInput(new int[] {0, 0, 1, 0, 0}); // left
		GameSession.step(1);
		// Input slot 2 steers left, which is toward +y, since steer gives the right turn a
		// negative sideways velocity.
		assertTrue(car.position[1] > y);
		for(int i = 0; i < 60; i++) {
			GameSession.applyInput(new int[] {0, 0, 0, 3, 0}); // hard right
			GameSession.step(1);
		}
		// Sixty hard-right steps push the car well past the edge. update clamps it at three lane
		// widths less corner 0's y offset, here on the -y side.
		assertEquals(-(3*Config.sizes[0][2] - Scene3D.boundsTable[0][0][1]), car.position[1], 0.01);

		float speed = car.velocity[0];
		GameSession.applyInput(new int[] {0, 1, 0, 0, 0});
		// Slot 1 brakes, and the slowdown shows right after applyInput, before any step.
		assertTrue(car.velocity[0] < speed);
	}

	@Test
	public void theRoadsSectorsMoveAheadAsTheCarDrivesOn() {
		Config road = GameSession.world;
		float length = Config.sizes[0][0];
		// Half a sector, 1000 units, a step, so the runs below carry the car past many sectors of
		// the 8-sector ring.
		car.velocity[0] = length/2;
		GameEngine.vibrationOn = false; // the car drives on with vibration off
		try {
			for(int i = 0; i < 2*Config.sectorCount; i++) GameSession.step(2);
		} finally {
			GameEngine.vibrationOn = true;
		}

		// After all the moves, order still lists the sectors from back to front, exactly one
		// length apart, and the rearmost now lies ahead of the origin.
		float rear = road.sectors[road.order[0]].position[0];
		assertTrue(rear > 0);
		for(int i = 0; i < Config.sectorCount; i++) {
			assertEquals(rear + i*length, road.sectors[road.order[i]].position[0], 0);
		}
		// sectorIndex indexes order, and the car lies within half a sector of that sector,
		// matching the rounding in advance.
		assertEquals(road.sectors[road.order[car.sectorIndex]].position[0], car.position[0], length/2);
		assertTrue(road.sectors[road.order[(car.sectorIndex + 3)%Config.sectorCount]].position[0] > car.position[0]);
	}

	@Test
	public void crossingTrafficDrivesAcrossTheRoadThreeSectorsAheadThenLeavesPlay() {
		GameSession.spawnAll();
		GameSession.alignBall(0);
		Ball ball = GameSession.balls[0];
		Config road = GameSession.world;
		// alignBall puts ball 0 on the sector three places ahead in order, at the road's edge,
		// 1500 units out from its middle.
		assertEquals(road.sectors[road.order[car.sectorIndex + 3]].position[0], ball.position[0], 0);
		float side = ball.position[1];
		assertEquals(Config.sizes[0][1], Math.abs(side), 0);
		// 2*1500/100 = 30 steps carry the ball across to the other side. |y| never exceeds 1500 on
		// the way, so refresh keeps it in play.
		for(int i = 0; i < 2*Config.sizes[0][1]/Ball.cruiseSpeed; i++) {
			ball.update();
			ball.refresh();
			assertFalse(ball.disabled);
		}
		assertEquals(-side, ball.position[1], 0.01);
		// One more step puts |y| at 1600, beyond 1500, so refresh disables the ball.
		ball.update();
		ball.refresh();
		assertTrue(ball.disabled);
	}

	@Test
	public void raysFindTheEdgesTheyEnterAndLeaveBy() {
		float[][] box = {{-2, 1}, {2, 1}, {2, -1}, {-2, -1}}; // heading +x: left, front, right, rear
		float[] out = new float[8];
		// Coming from -x, the ray enters by the rear edge, edge 3 from corner 3 to corner 0, at
		// (-2, 0).
		assertTrue(Sounds.sweepShape(new float[] {-10, 0}, new float[] {-9, 0}, box, out));
		assertArrayEquals(new float[] {-2, 0, 3}, new float[] {out[0], out[1], out[2]}, 1e-5F);
		// From +y the ray enters by edge 0, the left side, and from +x by edge 1, the front.
		assertTrue(Sounds.sweepShape(new float[] {0, 5}, new float[] {0, 4}, box, out));
		assertEquals(0, out[2], 0);
		assertTrue(Sounds.sweepShape(new float[] {10, 0}, new float[] {9, 0}, box, out));
		assertEquals(1, out[2], 0);
		// A ray along y = 5 passes above the box and meets no edge.
		assertFalse(Sounds.sweepShape(new float[] {-10, 5}, new float[] {-9, 5}, box, out));
		assertFalse(Sounds.sweepShape(new float[] {0, 0}, new float[] {1, 0}, box, out)); // leaving only

		// intersectShape also counts edges that the ray leaves by: from the centre straight down
		// it meets edge 2 at (0, -1), one unit away.
		assertTrue(Sounds.intersectShape(new float[] {0, 0}, new float[] {0, -1}, box, out));
		assertArrayEquals(new float[] {0, -1, 2, 1}, new float[] {out[0], out[1], out[2], out[3]}, 1e-5F);

		assertTrue(Sounds.isBetween(new float[] {1, 1}, new float[] {0, 0}, new float[] {2, 2}));
		// (3, 3) lies on the line through the two points but past (2, 2), so it is not between
		// them.
		assertFalse(Sounds.isBetween(new float[] {3, 3}, new float[] {0, 0}, new float[] {2, 2}));

		float[] needle = {1, 0};
		Sounds.rotate(needle, 90);
		// The turn is counter-clockwise: +x turned by 90 degrees becomes +y.
		assertArrayEquals(new float[] {0, 1}, needle, 1e-6F);
	}
}
