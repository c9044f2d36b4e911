package com.garmerex.chart;

import android.graphics.RectF;

/**
 * Keeps the visible rect inside the required rect while scrolling; the drawing rect is only stored
 * here.
 */
public class MoveHelper {
	/**
	 * An axis whose required extent is not above this size never scrolls.
	 */
	static final float MIN_SIZE = 0.1f;
	//必要大小
	private RectF requiredRect;
	//可见部分
	private RectF visibleRect;
	//drawing subspace
	private RectF drawingRect;

	/**
	 * @return the requiredRect
	 */
	public RectF getRequiredRect() {
		return requiredRect;
	}

	/**
	 * @param requiredRect the requiredRect to set
	 */
	public void setRequiredRect(RectF requiredRect) {
		this.requiredRect = requiredRect;
	}

	/**
	 * @return the visibleRect
	 */
	public RectF getVisibleRect() {
		return visibleRect;
	}

	/**
	 * @param visibleRect the visibleRect to set
	 */
	public void setVisibleRect(RectF visibleRect) {
		this.visibleRect = visibleRect;
	}

	/**
	 * @return the drawingRect
	 */
	public RectF getDrawingRect() {
		return drawingRect;
	}

	/**
	 * @param drawingRect the drawingRect to set
	 */
	public void setDrawingRect(RectF drawingRect) {
		this.drawingRect = drawingRect;
	}

	/**
	 * judge whether rects setted 
	 * require rect and visible rect
	 * @return true if not null ,not empty
	 */
	public boolean isSet() {
		if (requiredRect != null
				&& visibleRect != null
				&& !requiredRect.isEmpty()
				&& !visibleRect.isEmpty()) {
			return true;
		} else {
			return false;
		}
	}
	/**
	 * reset rectnagle
	 */
	public void reset(){
		requiredRect = null;
		visibleRect = null;
	}

	/**
	 * @param deltalX required space's movement
	 * @param deltalY required space's movement
	 * @return true if the visible rect was moved
	 */
	public boolean move(float deltalX, float deltalY){
		float dx = 0;
		float dy = 0;
		boolean moved = false;
		if (deltalX > 0 && requiredRect.width() > MIN_SIZE) { // right move 
			if (requiredRect.right > visibleRect.right) {
				// when right part move exceeded
				float mergin = requiredRect.right - visibleRect.right;
				if (mergin < deltalX) {
					dx = mergin;
				} else {
					dx = deltalX;
				}
				moved = true;
			}
		} else if (deltalX < 0 && requiredRect.width() > MIN_SIZE) {
			// left move
			if (requiredRect.left < visibleRect.left) {
				// The margin is negative here, so taking the larger value clamps the move toward
				// the left.
				float mergin = requiredRect.left - visibleRect.left;
				if (mergin > deltalX) {
					dx = mergin;
				} else {
					dx = deltalX;
				}
				moved = true;
			}
		}
		if (deltalY > 0 && requiredRect.height() > MIN_SIZE) { // down move 
			if (requiredRect.bottom > visibleRect.bottom) {
				// when bottom part move exceeded
				float mergin = requiredRect.bottom - visibleRect.bottom;
				if (mergin < deltalY) {
					dy = mergin;
				} else {
					dy = deltalY;
				}
				moved = true;
			}
		} else if (deltalY < 0 && requiredRect.height() > MIN_SIZE) {
			// top move
			if (requiredRect.top < visibleRect.top) {
				float mergin = requiredRect.top - visibleRect.top;
				if (mergin > deltalY) {
					dy = mergin;
				} else {
					dy = deltalY;
				}
				moved = true;
			}
		}
		if (moved) {
			// Shifts the visible rect object in place, so every holder of this reference sees the
			// move.
			visibleRect.offset(dx, dy);
			return true;
		}
		return false;
	}
}
