/*
 * Draws a round progress indicator: a translucent dark disc, a thin white outline circle and a
 * thicker arc that sweeps clockwise from the top in proportion to progress. setProgress stores a
 * target, and draw eases the shown value toward it, calling invalidate each frame until the two
 * meet. setIndeterminateMode instead makes draw animate two growing and shrinking arcs for as long
 * as the mode stays on. onSizeChanged must run before drawing, since it computes the centre, radii
 * and rectangles that draw uses.
 */
package com.valravex.app.ui.chats;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.valravex.app.utils.carrillo.ImageUtils;

public class ProgressIndicator extends View {
	/**
	 * Progresso que podem mostrarse no cuadro de progreso
	 */
	private float mProgressFinal = 0.0f;
	/**
	 * Progresso mostrado de momento
	 */
	private float mProgressShown = 0.0f;

	/**
	 * Circulos, para aliñado e calculo de liñas e aneis
	 */
	private RectF mOval, mOvalIndeterminate, mOvalProgress;

	/**
	 * Limite do panel, valora direccion e anchura
	 */
	private float cX, cY, cR, pR;

	/**
	 * Cor do fondo do panel
	 */
	private Paint mBackground;

	/**
	 * Liñas do panel
	 */
	private Paint mLine;

	/**
	 * En caso de mostrar o proceso anel do progreso
	 */
	private Paint mProgress;

	private boolean mIndeterminate = false;
	private int mIndeterminatePos1 = 0;
	private int mIndeterminatePos2 = 360;
	private boolean mIndeterminatePos1Up = true;
	private boolean mIndeterminatePos2Up = false;

	private float mDelta;

	public ProgressIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Fondo
		mBackground = new Paint();
		mBackground.setColor(0x7f000000);
		mBackground.setStyle(Paint.Style.FILL);
		mBackground.setAntiAlias(true);

		// Liñas
		mLine = new Paint();
		mLine.setColor(0xffffffff);
		mLine.setAntiAlias(true);
		mLine.setStyle(Paint.Style.STROKE);
		mLine.setStrokeWidth(ImageUtils.getPx(2));
		mLine.setStrokeJoin(Paint.Join.ROUND);
		mLine.setStrokeCap(Paint.Cap.SQUARE);

		// Progreso
		mProgress = new Paint();
		mProgress.setColor(0xffffffff);
		mProgress.setAntiAlias(true);
		mProgress.setStyle(Paint.Style.STROKE);
		mProgress.setStrokeWidth(ImageUtils.getPx(5));
		mProgress.setStrokeJoin(Paint.Join.ROUND);
		mProgress.setStrokeCap(Paint.Cap.SQUARE);
	}

	/**
	 * Takes dp values. The inner rectangles are derived from these widths in onSizeChanged, so a
	 * change shows fully only after the next size change.
	 */
	public void setLinesStrokeWidths(int dpIn, int dpProg) {
		mLine.setStrokeWidth(ImageUtils.getPx(dpIn));
		mProgress.setStrokeWidth(ImageUtils.getPx(dpProg));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		cX = w / 2;
		cY = h / 2;
		// The radius is half the smaller side: for a 200x100 view cX=100, cY=50 and cR=50, so
		// pR=37.5.
		if (w < h) {
			cR = cX;
		} else {
			cR = cY;
		}
		pR = cR * 0.75f;
		mOval = new RectF(cX - pR, cY - pR, cX + pR, cY + pR);
		// The indeterminate inner arc sits inside the outline, clear of its stroke by 5 more
		// pixels.
		float r = pR - mLine.getStrokeWidth() - 5;
		mOvalIndeterminate = new RectF(cX - r, cY - r, cX + r, cY + r);
		// Insetting by half the stroke puts the thick ring's outer edge on the outline circle.
		r = pR - (mProgress.getStrokeWidth() / 2);
		mOvalProgress = new RectF(cX - r, cY - r, cX + r, cY + r);
	}

	public int getProgress() {
		// Returns the target, not the animated value: after setProgress(40) this gives 40 while
		// the ring is still moving.
		return (int) (mProgressFinal * 100.0f);
	}

	public void setProgress(int progress) {
		setProgress(progress, true);
	}

	public void setProgress(int progress, boolean animated) {
		mProgressFinal = progress / 100.0f;

		// Jump straight to the new value when restarting from an almost full ring or when not animated
		if (mProgressFinal <= 0.1 && mProgressShown >= 0.9f) {
			mProgressShown = mProgressFinal;
		} else if (!animated) {
			mProgressShown = mProgressFinal;
		}

		// Setting any progress leaves indeterminate mode.
		mIndeterminate = false;
		invalidate();
	}

	public void setIndeterminateMode(boolean indeterminate) {
		mIndeterminate = indeterminate;
		invalidate();
	}

	@Override
	public void draw(Canvas canvas) {
		// Poño o circulo de fondo
		canvas.drawCircle(cX, cY, cR, mBackground);

		if (mIndeterminate) {
			// The start angle moves with the sweep, so each arc turns as it grows and shrinks.
			canvas.drawArc(mOval, mIndeterminatePos1 - 90, mIndeterminatePos1,
					false, mLine);
			canvas.drawArc(mOvalIndeterminate, mIndeterminatePos2 - 90,
					mIndeterminatePos2, false, mLine);

			if (mIndeterminatePos1Up) {
				// Outer arc: grows 3 degrees a frame to a full circle, then shrinks 2 a frame to
				// nothing, and repeats.
				mIndeterminatePos1 += 3;
				if (mIndeterminatePos1 > 360) {
					mIndeterminatePos1 = 360;
					mIndeterminatePos1Up = false;
				}
			} else {
				mIndeterminatePos1 -= 2;
				if (mIndeterminatePos1 < 0) {
					mIndeterminatePos1 = 0;
					mIndeterminatePos1Up = true;
				}
			}

			if (mIndeterminatePos2Up) {
				// The inner arc starts full and shrinking; it shrinks 1 and grows 2 per frame, out
				// of step with the outer one.
				mIndeterminatePos2 += 2;
				if (mIndeterminatePos2 > 360) {
					mIndeterminatePos2 = 360;
					mIndeterminatePos2Up = false;
				}
			} else {
				mIndeterminatePos2 -= 1;
				if (mIndeterminatePos2 < 0) {
					mIndeterminatePos2 = 0;
					mIndeterminatePos2Up = true;
				}
			}

			if (mIndeterminatePos2 < 0)
				mIndeterminatePos2 = 360;

			// Redrawing at once keeps the animation running until indeterminate mode is turned
			// off.
			invalidate();
		} else {
			mDelta = (int) (mProgressShown * 360.0f);
			canvas.drawOval(mOval, mLine);
			canvas.drawArc(mOvalProgress, -90, mDelta, false, mProgress);

			if (mProgressShown != mProgressFinal) {
				// Each frame closes a fifth of the gap: going from 0 toward 0.5, the shown value
				// runs 0.1, 0.18, 0.244 and so on, and snaps to the target once a step is under
				// 0.01.
				mDelta = (mProgressFinal - mProgressShown) / 5.0f;

				if (Math.abs(mDelta) < 0.01f) {
					mProgressShown = mProgressFinal;
				} else {
					mProgressShown += mDelta;
				}

				invalidate();
			}
		}
	}
}
