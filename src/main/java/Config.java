import javax.microedition.m3g.Group;

/**
 * The road: a ring of sectorCount sectors along x, each plain road (type 0) or a crossing
 * (type 1). order lists the sectors from the rearmost on; as the player drives on, the sector left
 * behind moves to the front, a ring's length further, with its type drawn anew, so the road never
 * ends. Each sector shows a copy of its type's road piece from Scene3D.trackGroups.
 */
class Config {
	/**
	 * Per track: the length of a sector, how far from the road's middle crossing traffic starts,
	 * and the width of a lane (six lanes across the road).
	 */
	static float[][] sizes = {{2000F, 1500F, 250F}};
	static int sectorCount = 8;
	/**
	 * Sectors kept behind the player's sector before the rearmost moves to the front.
	 */
	static int sectorsBehind = 1;
	static int[] trackCopyCounts = {sectorCount, sectorCount};
	/**
	 * With length 2000, 8 sectors and 1 behind, this is 2000*6 = 12000, and farClip is 14000.
	 */
	static float viewDistance = sizes[0][0]*(sectorCount - sectorsBehind - 1);
	static float farClip = viewDistance + sizes[0][0];

	static class Sector {
		float[] position = new float[3];
		int type;
	}

	int track;
	Sector[] sectors = new Sector[sectorCount];
	int[] order = new int[sectorCount];

	Config(int track) {
		this.track = track;
		for(int i = 0; i < sectorCount; i++) {
			sectors[i] = new Sector();
			// Sector 0 lies at -2000, behind the player, and sector 1 lies at 0, where the player
			// starts.
			sectors[i].position[0] = (i - sectorsBehind)*sizes[track][0];
			// the player starts on plain road
			sectors[i].type = i <= sectorsBehind ? 0 : drawType();
			order[i] = i;
		}
		placeTrack();
	}

	static int drawType() {
		// A crossing comes up one time in four.
		return Sounds.random(4) == 0 ? 1 : 0;
	}

	/**
	 * {x, y of the lane, z}: lanes 0-2 lie on one side of the road's middle, 3-5 on the other.
	 */
	static float[] lanePosition(float x, int lane, float z) {
		// Lane 0 lies at 2.5*250 = 625, lane 4 at -375 and lane 5 at -625.
		return new float[] {x, (2.5F - lane)*sizes[0][2], z};
	}

	/**
	 * Moves the sectors left behind x to the front and returns the index in order of the sector
	 * that x lies on.
	 */
	int advance(float x) {
		float length = sizes[track][0];
		// The +0.5 maps x to the sector whose middle is nearest. For example, with the rear at
		// -2000, x = 1100 gives 3100/2000 + 0.5 = 2.05, which is index 2.
		int index = (int)Math.floor((x - sectors[order[0]].position[0])/length + 0.5F);
		// An x behind the rear sector gives a negative index, which is clamped to 0.
		if(index <= sectorsBehind) return Math.max(index, 0);

		for(; index > sectorsBehind; index--) {
			int rear = order[0];
			System.arraycopy(order, 1, order, 0, sectorCount - 1);
			order[sectorCount - 1] = rear;
			// A full ring ahead (8*2000 = 16000) puts the sector just past the former front one.
			sectors[rear].position[0] += sectorCount*length;
			sectors[rear].type = drawType();
		}
		placeTrack();
		return index;
	}

	/**
	 * Places a copy of each sector's road piece on it and hides the copies left over.
	 */
	void placeTrack() {
		int[] used = new int[Scene3D.trackGroups.length];
		for(int i = 0; i < sectorCount; i++) {
			Sector sector = sectors[order[i]];
			// Each type needs as many copies as there are sectors of that type, and up to
			// sectorCount sectors may draw the same type.
			Group piece = Scene3D.trackGroups[sector.type][used[sector.type]++];
			piece.setTranslation(sector.position[0], sector.position[1], Scene3D.trackZ[sector.type]);
			piece.setRenderingEnable(true);
		}
		for(int type = 0; type < used.length; type++) {
			for(int j = used[type]; j < Scene3D.trackGroups[type].length; j++) {
				Scene3D.trackGroups[type][j].setRenderingEnable(false);
			}
		}
	}
}
