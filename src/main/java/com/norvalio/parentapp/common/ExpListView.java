/*
 * Sets its own layout height to cover every row, so an enclosing scroll view can scroll the whole
 * list. On a draw where the item count has changed, it resizes to the count times the first row's
 * height, or to 1 pixel when the list is empty, and then draws as usual.
 */
package com.norvalio.parentapp.common;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ListView;

/*
* This custom list view modifies its height so the enclosing scroll view
* will display all the available items (expandable & collapsed ones)
* */
public class ExpListView extends ListView {
    private ViewGroup.LayoutParams params;
    private int old_count = 0;

    public ExpListView(Context context) {
        super(context);
    }

    public ExpListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = getCount();
        int itemHeight = 0;
        // setLayoutParams asks for a new layout and draw, and this check stops those later draws
        // from resizing again. For example, 5 items with an 80 px first row give a height of 400
        // px.
        if (getCount() != old_count) {
            old_count = getCount();
            params = getLayoutParams();
            if (old_count > 0)
                itemHeight = getChildAt(0).getHeight();
            if (count == 0)
                params.height = 1;
            else
                params.height = count * itemHeight;
            setLayoutParams(params);
        }

        super.onDraw(canvas);
    }

}
