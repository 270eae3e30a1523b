/*
 * Unit tests for PolygonRegion.contains, on an axis-aligned rectangle and on a square turned 45
 * degrees, with points inside, outside and inside only the bounding box.
 */
package com.sytetra.android.PicGrid;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PolygonRegionTest {
	@Test
	public void containsPointsInsideARectangleOnly() {
		// The corners are flat x,y pairs in order around the shape, here (10,10), (110,10),
		// (110,60) and (10,60).
		PolygonRegion box = new PolygonRegion(new float[] {10, 10, 110, 10, 110, 60, 10, 60});
		assertTrue(box.contains(50, 30));
		assertFalse(box.contains(5, 30));
		assertFalse(box.contains(120, 30));
		assertFalse(box.contains(50, 70));
		assertFalse(box.contains(50, 5));
	}

	@Test
	public void containsPointsInsideARotatedQuad() {
		// A square turned 45 degrees around (50, 50): its corners lie on the axes through the centre.
		PolygonRegion diamond = new PolygonRegion(new float[] {50, 0, 100, 50, 50, 100, 0, 50});
		assertTrue(diamond.contains(50, 50));
		// For this diamond, a point is inside when |x-50|+|y-50| is at most 50; (80,45) gives
		// 30+5=35.
		assertTrue(diamond.contains(80, 45));
		// Inside the square's bounding box but outside the diamond.
		assertFalse(diamond.contains(10, 10));
		// The point (90,90) gives 40+40=80, which is over 50, so it lies outside.
		assertFalse(diamond.contains(90, 90));
	}
}
