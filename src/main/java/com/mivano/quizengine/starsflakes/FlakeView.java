package com.mivano.quizengine.starsflakes;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.View;

import com.mivano.quizengine.R;
import com.nineoldandroids.animation.ValueAnimator;

import java.util.ArrayList;
import java.util.Random;

/**
 * The end-of-game celebration: stars (drawable star) falling and turning across the whole view.
 * A star that leaves the bottom comes back in at the top at a new place. The stars move while the
 * animation started by startFlakeAnimation runs; finishAnimations stops them where they are.
 */
public class FlakeView extends View {

	private static final int NUM_FLAKES = 16;

	private final Drawable mStar;
	private final ArrayList<Flake> mFlakes = new ArrayList<Flake>();
	private final Random mRandom = new Random();
	private final ValueAnimator mAnimator = ValueAnimator.ofFloat(0, 1);
	private long mPrevTime;

	private static class Flake {
		float x, y, size, speed, rotation, rotationSpeed;
	}

	@SuppressWarnings("deprecation")
	public FlakeView(Context context) {
		super(context);
		mStar = getResources().getDrawable(R.drawable.star);
		// The animator only paces the frames; every frame moves the stars by the time since the
		// previous one.
		mAnimator.setDuration(3000);
		mAnimator.setRepeatCount(ValueAnimator.INFINITE);
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			public void onAnimationUpdate(ValueAnimator animation) {
				long now = SystemClock.uptimeMillis();
				float secs = (now - mPrevTime) / 1000f;
				mPrevTime = now;
				moveFlakes(secs);
				invalidate();
			}
		});
	}

	public void startFlakeAnimation() {
		mPrevTime = SystemClock.uptimeMillis();
		mAnimator.start();
	}

	public void finishAnimations() {
		mAnimator.cancel();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mFlakes.clear();
		float density = getResources().getDisplayMetrics().density;
		float baseSize = mStar.getIntrinsicWidth() > 0 ? mStar.getIntrinsicWidth() : 32 * density;
		for (int i = 0; i < NUM_FLAKES; i++) {
			Flake flake = new Flake();
			flake.size = baseSize * (0.5f + mRandom.nextFloat() * 0.5f);
			flake.x = mRandom.nextFloat() * w;
			// Spread above the top edge so the stars come in one after another.
			flake.y = -flake.size - mRandom.nextFloat() * h;
			flake.speed = (50 + mRandom.nextFloat() * 150) * density;
			flake.rotation = mRandom.nextFloat() * 360;
			flake.rotationSpeed = mRandom.nextFloat() * 90 - 45;
			mFlakes.add(flake);
		}
	}

	private void moveFlakes(float secs) {
		for (Flake flake : mFlakes) {
			flake.y += flake.speed * secs;
			flake.rotation += flake.rotationSpeed * secs;
			if (flake.y - flake.size / 2 > getHeight()) {
				flake.y = -flake.size / 2;
				flake.x = mRandom.nextFloat() * getWidth();
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		for (Flake flake : mFlakes) {
			int half = (int) (flake.size / 2);
			canvas.save();
			canvas.translate(flake.x, flake.y);
			canvas.rotate(flake.rotation);
			mStar.setBounds(-half, -half, half, half);
			mStar.draw(canvas);
			canvas.restore();
		}
	}
}
