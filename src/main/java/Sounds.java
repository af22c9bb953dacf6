import java.util.Random;

import javax.microedition.media.Player;

/**
 * Static helpers of the game: the music player that GameSettings.playMusic holds, random numbers,
 * and the 2-D geometry that the race's physics rests on. Shapes are polygons of corners in world
 * space, edge i running from corner i to corner i+1, in the corner order of Scene3D.boundsTable.
 */
class Sounds {
	static Player music = null;

	static Random randomizer = new Random();

	/**
	 * Stops and closes the music player, if any.
	 */
	static void release() {
		if(music != null) {
			try {
				music.stop();
			} catch(Exception e) {
				GameEngine.setMessage(7, "stop music exp: "+e);
			}
			// The player is closed even when stop threw.
			music.close();
			music = null;
		}
	}

	static int random(int n) {
		return randomizer.nextInt(n);
	}

	static void shuffle(int[] a) {
		for(int i = a.length - 1; i > 0; i--) {
			// j runs over 0..i inclusive, so an element may stay where it is.
			int j = random(i + 1);
			int t = a[i];
			a[i] = a[j];
			a[j] = t;
		}
	}

	static float length(float[] v) {
		return (float)Math.sqrt(v[0]*v[0] + v[1]*v[1]);
	}

	/**
	 * Turns v counter-clockwise by the given degrees.
	 */
	static void rotate(float[] v, float degrees) {
		double a = Math.toRadians(degrees);
		float c = (float)Math.cos(a), s = (float)Math.sin(a);
		float x = v[0];
		v[0] = x*c - v[1]*s;
		v[1] = x*s + v[1]*c;
	}

	/**
	 * Casts a ray from "from" through "toward" and finds the nearest edge of the shape it meets:
	 * out[0], out[1] the point, out[2] the edge index, out[3] its distance from "from".
	 */
	static boolean intersectShape(float[] from, float[] toward, float[][] shape, float[] out) {
		return cast(from, toward, shape, out, false);
	}

	/**
	 * Finds the edge of the shape that the ray from "from" through "to" enters, crossing it from
	 * outside: out[0], out[1] the entry point, out[2] the edge index.
	 */
	static boolean sweepShape(float[] from, float[] to, float[][] shape, float[] out) {
		return cast(from, to, shape, out, true);
	}

	private static boolean cast(float[] from, float[] toward, float[][] shape, float[] out, boolean entering) {
		float dx = toward[0] - from[0], dy = toward[1] - from[1];
		float best = Float.MAX_VALUE;
		for(int i = 0; i < shape.length; i++) {
			float[] a = shape[i], b = shape[(i + 1) % shape.length];
			float ex = b[0] - a[0], ey = b[1] - a[1];
			// This cross product of the ray and the edge is zero when they are parallel.
			float denom = dx*ey - dy*ex;
			// Parallel edges are never met; the outward normal of edge i is (-ey, ex), so an
			// entering ray runs against it.
			if(denom == 0 || (entering && -ey*dx + ex*dy >= 0)) continue;
			float wx = a[0] - from[0], wy = a[1] - from[1];
			// t measures along the ray in units of (dx, dy), with t = 1 at "toward"; u measures
			// along the edge, from 0 at a to 1 at b.
			float t = (wx*ey - wy*ex) / denom;
			float u = (wx*dy - wy*dx) / denom;
			// t may exceed 1, so this is a ray, not a segment. On a tie the earlier edge is kept.
			// out needs at least four slots.
			if(t >= 0 && u >= 0 && u <= 1 && t < best) {
				best = t;
				out[0] = from[0] + t*dx;
				out[1] = from[1] + t*dy;
				out[2] = i;
				// For example, a ray from (0,0) toward (0,-1) meeting an edge at t = 1 gives a
				// distance of 1.
				out[3] = t * length(new float[] {dx, dy});
			}
		}
		// When no edge is met, out is left as it was.
		return best != Float.MAX_VALUE;
	}

	/**
	 * Whether p, a point on the line through a and b, lies on the stretch from a to b.
	 */
	static boolean isBetween(float[] p, float[] a, float[] b) {
		float dx = b[0] - a[0], dy = b[1] - a[1];
		float along = (p[0] - a[0])*dx + (p[1] - a[1])*dy;
		// along is the projection times |ab|, so it is compared with |ab|² and no square root is
		// needed. For example, p=(1,1) on (0,0)-(2,2) gives 4, against a limit of 8.
		return along >= 0 && along <= dx*dx + dy*dy;
	}
}
