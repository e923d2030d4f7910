// Stand-in for CarouselLayoutManager's CenterScrollListener: see CarouselLayoutManager. When a
// scroll ends, it slides the item nearest the centre into the centre.
package com.azoft.carousellayoutmanager;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class CenterScrollListener extends RecyclerView.OnScrollListener {

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        if (newState == RecyclerView.SCROLL_STATE_IDLE && recyclerView.getLayoutManager() instanceof CarouselLayoutManager) {
            View centre = ((CarouselLayoutManager) recyclerView.getLayoutManager()).centerChild();
            if (centre != null) {
                int offset = (centre.getLeft() + centre.getRight()) / 2 - recyclerView.getWidth() / 2;
                if (offset != 0) {
                    recyclerView.smoothScrollBy(offset, 0);
                }
            }
        }
    }
}
