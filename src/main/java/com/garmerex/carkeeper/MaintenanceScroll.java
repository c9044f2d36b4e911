/*
 * A horizontal scroll view that draws no fading shadow at either edge, because both edge strengths
 * are reported as zero; both constructors just forward to the platform view.
 */
package com.garmerex.carkeeper;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class MaintenanceScroll extends HorizontalScrollView{

	public MaintenanceScroll(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public MaintenanceScroll(Context context) {
		super(context);
	}
	
	@Override
    protected float getLeftFadingEdgeStrength() {
            return 0;
    }
	
	@Override
    protected float getRightFadingEdgeStrength() {
            return 0;
    }
	
}
