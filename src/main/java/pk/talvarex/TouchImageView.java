/*
 * Keeps all image placement in one Matrix. fitImage resets it to a centred fit whenever the
 * drawable or the view size changes, the pinch listener scales it around the gesture's focus, and
 * one-finger moves translate it. After every change, keepInView measures the image's mapped bounds
 * and shifts them back into place. The scale field tracks zoom relative to the fit, and drags
 * apply only while it is above 1.
 */
package pk.talvarex;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

// An ImageView that fits its image, zooms it with a pinch (1 to maxZoom) and drags it when zoomed.
public class TouchImageView extends ImageView
{
	private Matrix matrix = new Matrix();
	private float maxZoom = 3f;
	/**
	 * Zoom relative to the fitted image: onScale keeps it between 1 and maxZoom, and fitImage
	 * resets it to 1.
	 */
	private float scale = 1f;
	/**
	 * The previous finger position, so each move translates by the distance since the last event.
	 */
	private PointF last = new PointF();
	private ScaleGestureDetector scaleDetector;

	public TouchImageView(Context context)
	{
		super(context);
		init(context);
	}

	public TouchImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}

	private void init(Context context)
	{
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener()
		{
			@Override
			public boolean onScale(ScaleGestureDetector detector)
			{
				// The product is clamped first and only the ratio is applied. At scale 2.5 with
				// maxZoom 3 and a gesture factor of 1.5, newScale is 3 and the matrix scales by
				// 1.2, stopping exactly at 3x.
				float newScale = Math.max(1f, Math.min(maxZoom, scale * detector.getScaleFactor()));
				float factor = newScale / scale;
				scale = newScale;
				matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				keepInView();
				return true;
			}
		});
	}

	public void setMaxZoom(float maxZoom)
	{
		// The new limit applies from the next pinch; the current scale is not clamped here.
		this.maxZoom = maxZoom;
	}

	@Override
	public void setImageDrawable(Drawable drawable)
	{
		super.setImageDrawable(drawable);
		// A new image is refitted, which discards any zoom.
		fitImage();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		// Before layout the width is 0 and fitImage returns early, so this call performs the first
		// fit once the view has a size.
		fitImage();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		scaleDetector.onTouchEvent(event);
		switch (event.getActionMasked())
		{
		case MotionEvent.ACTION_DOWN:
			// While zoomed, the pager must not take the drag.
			getParent().requestDisallowInterceptTouchEvent(scale > 1f);
			last.set(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			// A pinch is the image's, not the pager's.
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			// Moves are ignored during a pinch and at scale 1, but last is still updated, so a
			// drag after a pinch does not jump.
			if (!scaleDetector.isInProgress() && scale > 1f)
			{
				matrix.postTranslate(event.getX() - last.x, event.getY() - last.y);
				keepInView();
			}
			last.set(event.getX(), event.getY());
			break;
		}
		// The event is always consumed so the rest of the gesture keeps coming to this view.
		return true;
	}

	// Scale 1 is the image fitted and centred in the view.
	private void fitImage()
	{
		Drawable d = getDrawable();
		// If ImageView's constructor sets a drawable, this code runs before the field
		// initialisers, while matrix is still null.
		if (matrix == null || d == null || d.getIntrinsicWidth() <= 0 || getWidth() == 0 || getHeight() == 0)
			return;
		scale = 1f;
		// CENTER scales uniformly to fit and centres the result. For example, a 400x200 image in a
		// 200x200 view becomes 200x100, offset 50 down.
		matrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
				new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
		setImageMatrix(matrix);
	}

	// Centres the image where it is smaller than the view, else keeps its edges at the view's edges.
	private void keepInView()
	{
		Drawable d = getDrawable();
		if (d == null || d.getIntrinsicWidth() <= 0)
			return;
		RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		// r now holds the image's current on-screen bounds.
		matrix.mapRect(r);
		matrix.postTranslate(shift(r.left, r.right, getWidth()), shift(r.top, r.bottom, getHeight()));
		setImageMatrix(matrix);
	}

	private float shift(float start, float end, float size)
	{
		// If the image fits, it is centred: width 100 at start 20 in size 200 gives 50 - 20 = 30.
		// If it is larger, a gap is closed: start 10 gives -10, and start -150 with end 150 gives
		// 50.
		if (end - start <= size)
			return (size - (end - start)) / 2 - start;
		if (start > 0)
			return -start;
		if (end < size)
			return size - end;
		return 0;
	}
}
