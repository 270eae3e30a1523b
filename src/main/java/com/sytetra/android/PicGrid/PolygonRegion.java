package com.sytetra.android.PicGrid;

/**
 * A four-sided polygon used for point hit testing.
 */
public final class PolygonRegion {
	/** Number of polygon vertices. */
	private final int vertexCount;

	/** Cached vertex locations. */
	private final int[] xs, ys;

	/**
	 * Takes flattened x0,y0,...,x3,y3 and needs at least 8 values; extra values are ignored.
	 * Coordinates are truncated to int.
	 */
	public PolygonRegion(float[] vertices) {
		vertexCount = 4;
		xs = new int[vertexCount];
		ys = new int[vertexCount];
		
		int i = 0;
		int j = 0;
		while (j < vertexCount*2) {
			this.xs[i] = (int)vertices[j++];
			this.ys[i++] = (int)vertices[j++];
		}
	}
	
	/**
	 * Return true if the given point is contained inside the boundary.
	 */
	public boolean contains(float x, float y) {
		// How many sides will cross the y of the point along its x position.
		int crossings = 0;
		
		// For each line segment.
		for (int i = 0, j = vertexCount - 1; i < vertexCount; j = i++) {
			// Test if the line crosses the heightline. Since each point
			// is tested twice (once at the end of one line and once at the
			// start of another) we need one inclusive and one exclusive
			// test to avoid double counting when crossing directly through
			// a vertex.
			if (((ys[i] < y) && (ys[j] >= y))
					|| ((ys[j] < y) && (ys[i] >= y))) {
				// Find the point of crossing along x.
				float cx = xs[i] + (y - ys[i]) / ((float)(ys[j] - ys[i])) * (xs[j] - xs[i]);

				if (cx < x) {
					// Bitwise NOT toggles between 0 and -1, tracking whether an odd number of
					// edges cross to the left of the point.
					crossings = ~crossings;
				}
			}
		}
		return crossings != 0;
	}
}
