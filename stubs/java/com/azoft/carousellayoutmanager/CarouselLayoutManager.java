// Stand-in for CarouselLayoutManager (com.azoft.carousellayoutmanager), which no registry here
// serves: a linear layout manager that tells its listeners when the item nearest the centre
// changes and lets a CarouselZoomPostLayoutListener shrink the items away from it. The first and
// last items get room on their outer side, so that every item can be centred.
package com.azoft.carousellayoutmanager;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class CarouselLayoutManager extends LinearLayoutManager {

    public static final int HORIZONTAL = RecyclerView.HORIZONTAL;

    public interface OnCenterItemSelectionListener {
        void onCenterItemChanged(int adapterPosition);
    }

    private final List<OnCenterItemSelectionListener> listeners = new ArrayList<>();
    private CarouselZoomPostLayoutListener postLayoutListener;
    private int centerItem = RecyclerView.NO_POSITION;
    private final RecyclerView.ItemDecoration sides = new RecyclerView.ItemDecoration() {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view);
            int side = Math.max(0, (parent.getWidth() - view.getLayoutParams().width) / 2);
            outRect.left = position == 0 ? side : 0;
            outRect.right = position == state.getItemCount() - 1 ? side : 0;
        }
    };

    public CarouselLayoutManager(int orientation) {
        super(null, orientation, false);
    }

    public void setPostLayoutListener(CarouselZoomPostLayoutListener postLayoutListener) {
        this.postLayoutListener = postLayoutListener;
    }

    public void addOnItemSelectionListener(OnCenterItemSelectionListener listener) {
        listeners.add(listener);
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        view.addItemDecoration(sides);
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        view.removeItemDecoration(sides);
        super.onDetachedFromWindow(view, recycler);
    }

    @Override
    public void onLayoutCompleted(RecyclerView.State state) {
        super.onLayoutCompleted(state);
        afterLayout();
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int scrolled = super.scrollHorizontallyBy(dx, recycler, state);
        afterLayout();
        return scrolled;
    }

    /** The child nearest the centre, or null when there is none. */
    View centerChild() {
        View nearest = null;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (nearest == null || Math.abs(offset(child)) < Math.abs(offset(nearest))) {
                nearest = child;
            }
        }
        return nearest;
    }

    /** How far the child's centre lies right of the centre, in pixels. */
    private float offset(View child) {
        return (getDecoratedLeft(child) + getDecoratedRight(child)) / 2f - getWidth() / 2f;
    }

    private void afterLayout() {
        for (int i = 0; postLayoutListener != null && i < getChildCount(); i++) {
            View child = getChildAt(i);
            postLayoutListener.transformChild(child, offset(child) / Math.max(1, child.getWidth()));
        }
        View nearest = centerChild();
        if (nearest != null && getPosition(nearest) != centerItem) {
            centerItem = getPosition(nearest);
            // Told after the layout or scroll, when the listener may change the adapter.
            int position = centerItem;
            new Handler(Looper.getMainLooper()).post(() -> {
                for (OnCenterItemSelectionListener listener : listeners) {
                    listener.onCenterItemChanged(position);
                }
            });
        }
    }
}
