/*
 * Draws its image through its own Matrix, which draw applies to the canvas, and changes that
 * matrix from touch events that the owner passes to handleTouch, since the view does not override
 * onTouchEvent. One finger drags; a second finger more than 10 px away switches to pinch scaling
 * plus rotation about the midpoint, with each move rebuilt from savedMatrix captured at gesture
 * start. rotation tracks the total angle, which rotate, setBitmapKeepingView and the two-finger
 * gesture read or update. Bitmaps handed to the replace methods are kept here, and the previous
 * one is recycled.
 */
package com.sytetra.android.PicGrid;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sytetra.android.ads.AppUtils;

/**
 * An ImageView that can be moved, resized and rotated by touch gestures.
 */
public final class ZoomImageView extends ImageView {
	public Context context = null;
	public Bitmap bitmap = null;
	public float rotation = 0;
	/**
	 * Scratch buffer reused by the methods that read the matrix's nine entries.
	 */
	float matrixValues[] = new float[9];

	// The 3x3 matrix for the image
	private Matrix savedMatrix = new Matrix();
	/**
	 * Replaced by a new instance in setBitmapKeepingView, so outside code should read this field
	 * afresh rather than keep the reference.
	 */
	public Matrix matrix = new Matrix();

	// modes for touch events.
	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;
	
	private int mode = NONE;

	// Remember some initial things.
	private PointF startPoint = new PointF();
	private PointF midPoint = new PointF();
	
	/**
	 * Finger spacing when the second finger touched; each move's spacing divided by it gives the
	 * scale.
	 */
	private float oldDistance = 1f;
	private float startAngle = 0f;
	private float startRotation = 0f;

	public ZoomImageView(Context context) {
		super(context);
		
		this.context = context;
	}

	@Override
	public void draw(Canvas canvas) {
		// Paint.ANTI_ALIAS_FLAG - smooth edges,
		// Paint.DITHER_FLAG - dithering,
		// Paint.FILTER_BITMAP_FLAG - smooth bitmap (image).
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0, 
				Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG | Paint.FILTER_BITMAP_FLAG));
		
		// setMatrix replaces the canvas's current transform instead of concatenating to it.
		canvas.setMatrix(matrix);
		super.draw(canvas);
	}

	/**
	 * Post-concatenates onto the existing matrix, so calling it twice compounds the scales.
	 */
	public void loadFittedBitmap(Bitmap bitmap, int x, int y, int degree) {
		this.setScaleType(ScaleType.FIT_XY);

		this.bitmap = bitmap;

		int width = AppUtils.displayWidth;
		int height = AppUtils.displayHeight;

		try {
			// Example: a 1080-px-wide bitmap on a 720-px display gives sx 1.5; the scaled width
			// 1620 exceeds 360, so the second step applies 360/1620 ≈ 0.22 on both axes.
			float sx = (float) bitmap.getWidth() / width;
			float sy = (float) bitmap.getHeight() / height;
			
			matrix.postScale(sx, sy, x, y);
			float bitmapWidth = bitmap.getWidth() * sx;
			
			// scale down very large photos.
			if (bitmapWidth > (width / 2)) {			
				sx = ((float) (width / 2)) / bitmapWidth;
				sy = sx;
				
				matrix.postScale(sx, sy, x, y);
			}

			// Rotates about the origin, unlike the pivoted calls elsewhere, and sets rotation
			// rather than adding to it.
			matrix.postRotate(degree);
			rotation = degree;

			this.setImageBitmap(bitmap);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void setBitmapKeepingView(Bitmap bitmap) {
		try {
			int screenWidth = AppMain.screenWidth;
			int screenHeight = AppMain.screenHeight;
			
			matrix.getValues(matrixValues);
			// The pivot approximates where the screen centre maps under the current matrix, using
			// only the scale and translation terms.
			float x = matrixValues[Matrix.MTRANS_X] + matrixValues[Matrix.MSCALE_X]*(screenWidth/2.0F);	
			float y = matrixValues[Matrix.MTRANS_Y] + matrixValues[Matrix.MSCALE_Y]*(screenHeight/2.0F);

			// analyze new bitmap's scale, and adjust
			float sx = (float) bitmap.getWidth() / screenWidth;
			float sy = (float) bitmap.getHeight() / screenHeight;
			
			matrix.getValues(matrixValues);
			// With scale s and angle θ the entries are s·cosθ and s·sinθ, so this recovers s at
			// any rotation; e.g. s=2 at 90° gives entries 0 and 2, result 2.
			float scale = (float)Math.sqrt(matrixValues[Matrix.MSCALE_X] * matrixValues[Matrix.MSCALE_X] +
								matrixValues[Matrix.MSKEW_Y] * matrixValues[Matrix.MSKEW_Y]);

			matrix = new Matrix();
			// The fresh matrix keeps the scale and rotation but not the old translation; sy/sx
			// adjusts the y scale when the new bitmap's aspect ratio differs.
			matrix.postScale(scale, scale * sy/sx, (int)x, (int)y);
			matrix.postRotate(rotation, (int)x, (int)y);
			
			// The old bitmap is recycled before the new one is set, so callers must not keep using
			// it.
			if (this.bitmap != null) {
				this.bitmap.recycle();
			}
			this.bitmap = bitmap;
			this.setImageBitmap(this.bitmap);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void rotate(float degree) {
		try {
			int screenWidth = AppMain.screenWidth;
			int screenHeight = AppMain.screenHeight;
			
			matrix.getValues(matrixValues);
			float x = matrixValues[Matrix.MTRANS_X] + matrixValues[Matrix.MSCALE_X]*(screenWidth/2.0F);	
			float y = matrixValues[Matrix.MTRANS_Y] + matrixValues[Matrix.MSCALE_Y]*(screenHeight/2.0F);
			
			// Added to the total, so later keep-view rebuilds and gestures start from the new
			// angle.
			rotation += degree;
			matrix.postRotate(degree, (int)x, (int)y);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void replaceBitmap(Bitmap bitmap) {
		try {
			if (this.bitmap != null) {
				this.bitmap.recycle();
			}
			this.bitmap = bitmap;
			this.setImageBitmap(this.bitmap);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void handleTouch(MotionEvent event) {
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			savedMatrix.set(matrix);
			startPoint.set(event.getX(), event.getY());
			mode = DRAG;
			break;
			
		// Lifting any finger ends the gesture; the remaining finger does nothing until a new
		// ACTION_DOWN.
		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_UP:
			mode = NONE;
			break;
			
		case MotionEvent.ACTION_POINTER_DOWN:
			oldDistance = spacing(event);
			// With fingers 10 px apart or closer the mode stays DRAG, which keeps the scale ratio
			// from dividing by a tiny spacing; startAngle is still taken.
			if (oldDistance > 10f) {
				savedMatrix.set(matrix);
				startRotation = rotation;
				midPoint(midPoint, event);				
				mode = ZOOM;
			}
			startAngle = rotationAngle(event);
			
			break;
			
		case MotionEvent.ACTION_MOVE:
			if (mode == NONE) {
				// do nothing.
			} else if (mode == DRAG) {
				// Each move restarts from the snapshot taken at gesture start, so offsets are
				// totals, not increments.
				matrix.set(savedMatrix);
				float dx = event.getX() - startPoint.x;
				float dy = event.getY() - startPoint.y;
				matrix.postTranslate(dx, dy);
			} else if (mode == ZOOM) {
				float newDistance = spacing(event);
				if (newDistance > 10f) {
					matrix.set(savedMatrix);
					// Example: fingers 100 px apart at start and 150 px now give a scale of 1.5
					// about the midpoint.
					float scale = newDistance / oldDistance;
					matrix.postScale(scale, scale, midPoint.x, midPoint.y);
				}
				
				// Guards the two-finger reads in rotationAngle.
				if(event.getPointerCount() >= 2) {
	                float degrees = rotationAngle(event) - startAngle;
	                matrix.postRotate(degrees, midPoint.x, midPoint.y);
					// The angle since the gesture started, added to the rotation before it.
					this.rotation = startRotation + degrees;
                }
			}
			
			// The parent is invalidated too, so it redraws along with the moved image.
			invalidate();
			if(getParent() != null)
				((ViewGroup)getParent()).invalidate();
			break;
		}
	}
	
	/** Determine the space between the first two fingers */
	private static float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		
		return (float) Math.sqrt(x * x + y * y);
	}
	
	/** Calculate the mid point of the first two fingers */
	private void midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}
	
	/** calculate the degree to be rotated by. */
	private static float rotationAngle(MotionEvent event) {
		double deltaX = (event.getX(0) - event.getX(1));
        double deltaY = (event.getY(0) - event.getY(1));
        // atan2 of the vector from finger 1 to finger 0 gives degrees in −180..180; e.g. deltaX 0
        // and deltaY 10 give 90.
        double radians = Math.atan2(deltaY, deltaX);
        
        return (float)Math.toDegrees(radians);
    }
}
