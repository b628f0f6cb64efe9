package pk.talvarex;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

// Flips a card around its Y axis; half-way it hides one view and shows the other.
public class FlipAnimator extends Animation
{
	private Camera camera = new Camera();
	private View fromView;
	private View toView;
	private float centerX;
	private float centerY;
	private boolean forward = true;

	public FlipAnimator(View fromView, View toView, int centerX, int centerY)
	{
		this.fromView = fromView;
		this.toView = toView;
		this.centerX = centerX;
		this.centerY = centerY;
		setDuration(500);
	}

	// Flips back: half-way toView is hidden and fromView shown again.
	public void reverse()
	{
		forward = false;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t)
	{
		float degrees = 180f * interpolatedTime;
		if (interpolatedTime >= 0.5f)
		{
			// The second half turns the other side from edge-on back to flat.
			degrees -= 180f;
			fromView.setVisibility(forward ? View.GONE : View.VISIBLE);
			toView.setVisibility(forward ? View.VISIBLE : View.GONE);
		}
		if (!forward)
			degrees = -degrees;

		Matrix matrix = t.getMatrix();
		camera.save();
		camera.rotateY(degrees);
		camera.getMatrix(matrix);
		camera.restore();
		matrix.preTranslate(-centerX, -centerY);
		matrix.postTranslate(centerX, centerY);
	}
}
