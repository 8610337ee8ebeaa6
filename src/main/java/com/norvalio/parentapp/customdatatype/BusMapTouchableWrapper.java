/*
 * Notifies the hosting BusScreen through handleMapTouch on every touch, before the event is
 * dispatched to children as usual, so this view must be inflated inside a BusScreen.
 */
package com.norvalio.parentapp.customdatatype;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.norvalio.parentapp.BusScreen;

public class BusMapTouchableWrapper extends FrameLayout {
    public BusMapTouchableWrapper(Context context) {
        super(context);
    }

    public BusMapTouchableWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        ((BusScreen) getContext()).handleMapTouch();
        return super.dispatchTouchEvent(ev);
    }
}
