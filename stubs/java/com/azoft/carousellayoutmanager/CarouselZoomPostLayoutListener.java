// Stand-in for CarouselLayoutManager's CarouselZoomPostLayoutListener: see CarouselLayoutManager.
// The centred item is drawn at full size, the others smaller with their distance from it.
package com.azoft.carousellayoutmanager;

import android.view.View;

public class CarouselZoomPostLayoutListener {

    void transformChild(View child, float itemPositionToCenterDiff) {
        float scale = 1f / (1f + Math.min(Math.abs(itemPositionToCenterDiff), 2f) * 0.25f);
        child.setScaleX(scale);
        child.setScaleY(scale);
    }
}
