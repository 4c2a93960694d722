/*
 * Holds a left and a right slice value in milliseconds, maps them to pixels between two
 * thumb-radius margins, and draws a grey track, the green selected span, both thumbs and an
 * optional red playback marker. Touches and outside callers both go through setLeftProgress and
 * setRightProgress, which clamp the value and then call changed, so the listener hears of every
 * move, even one that clamps to the value it already had. maxValue and progressMinDiff should be
 * set before any progress or touch, since both clamps and toX read them.
 */
package com.synovel.vivaconvert;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Two-thumb slice picker over 0..max milliseconds. The thumbs stay inside the range and at least
 * the min diff apart; while the slice is blocked, touches move nothing.
 */
public class VideoSliceSeekBar extends View {

	public interface SeekBarChangeListener {
		void SeekBarValueChanged(int leftThumb, int rightThumb);
	}

	private static final float THUMB_RADIUS = 20;

	private SeekBarChangeListener listener;
	private int maxValue, progressMinDiff, leftProgress, rightProgress;
	private int videoProgress = -1;
	private boolean sliceBlocked, draggingLeft;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public VideoSliceSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSeekBarChangeListener(SeekBarChangeListener listener) {
		this.listener = listener;
	}

	public void setMaxValue(int maxValue) {
		this.maxValue = maxValue;
	}

	public void setProgressMinDiff(int progressMinDiff) {
		this.progressMinDiff = progressMinDiff;
	}

	public void setSliceBlocked(boolean sliceBlocked) {
		this.sliceBlocked = sliceBlocked;
	}

	public int getLeftProgress() {
		return leftProgress;
	}

	public int getRightProgress() {
		return rightProgress;
	}

	public void setLeftProgress(int progress) {
		// Clamps to the range 0 to right minus the minimum gap; with right 20000 and a gap of
		// 2000, a request of 25000 gives 18000, and while right is still 0 the left value becomes
		// 0.
		leftProgress = Math.max(0, Math.min(progress, rightProgress - progressMinDiff));
		changed();
	}

	public void setRightProgress(int progress) {
		// Clamps to the range left plus the gap up to maxValue; when left plus the gap is past
		// maxValue, maxValue wins.
		rightProgress = Math.min(maxValue, Math.max(progress, leftProgress + progressMinDiff));
		changed();
	}

	// Shows a marker at the playing position until removeVideoStatusThumb.
	public void videoPlayingProgress(int progress) {
		videoProgress = progress;
		invalidate();
	}

	public void removeVideoStatusThumb() {
		videoProgress = -1;
		invalidate();
	}

	private void changed() {
		invalidate();
		if (listener != null) {
			listener.SeekBarValueChanged(leftProgress, rightProgress);
		}
	}

	private float toX(int value) {
		// Maps 0..maxValue onto radius..width minus radius so the thumbs are never clipped; with
		// width 440, half of maxValue gives 20 + 400 * 0.5 = 220.
		return THUMB_RADIUS + (getWidth() - 2 * THUMB_RADIUS) * value / (float) maxValue;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (sliceBlocked) {
			// Returning false on the down event refuses the whole gesture, so its move events
			// never arrive either.
			return false;
		}
		// Inverse of toX; a touch left of the track gives a negative value and one right of it a
		// value above maxValue, and the setters clamp both.
		int value = (int) ((event.getX() - THUMB_RADIUS) * maxValue / (getWidth() - 2 * THUMB_RADIUS));
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// Only the down event picks the thumb, the one nearer by value, with a tie going to
			// the right thumb; the move events that follow keep that choice.
			draggingLeft = Math.abs(value - leftProgress) < Math.abs(value - rightProgress);
		}
		if (draggingLeft) {
			setLeftProgress(value);
		} else {
			setRightProgress(value);
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float y = getHeight() / 2f;
		paint.setColor(Color.LTGRAY);
		canvas.drawRect(toX(0), y - 4, toX(maxValue), y + 4, paint);
		paint.setColor(Color.rgb(40, 160, 60));
		canvas.drawRect(toX(leftProgress), y - 6, toX(rightProgress), y + 6, paint);
		paint.setColor(Color.DKGRAY);
		canvas.drawCircle(toX(leftProgress), y, THUMB_RADIUS, paint);
		canvas.drawCircle(toX(rightProgress), y, THUMB_RADIUS, paint);
		// A value of -1 means no marker, as set by removeVideoStatusThumb and the field's start
		// value.
		if (videoProgress >= 0) {
			paint.setColor(Color.RED);
			canvas.drawRect(toX(videoProgress) - 2, 0, toX(videoProgress) + 2, getHeight(), paint);
		}
	}
}
