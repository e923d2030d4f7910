// Stand-in for DiscreteScrollView (com.yarolegovich:discrete-scrollview), which no registry here
// serves: a horizontal RecyclerView that snaps one item to its centre, tells its listeners when the
// centred item changes (scrollToPosition included) and lets a ScaleTransformer shrink the others.
package com.yarolegovich.discretescrollview;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.yarolegovich.discretescrollview.transform.ScaleTransformer;

import java.util.ArrayList;
import java.util.List;

public class DiscreteScrollView extends RecyclerView {

    public interface OnItemChangedListener<T extends ViewHolder> {
        void onCurrentItemChanged(@Nullable T viewHolder, int adapterPosition);
    }

    private final List<OnItemChangedListener> listeners = new ArrayList<>();
    private final LinearSnapHelper snapHelper = new LinearSnapHelper();
    private ScaleTransformer transformer;
    private int currentItem = NO_POSITION;

    public DiscreteScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context, HORIZONTAL, false));
        snapHelper.attachToRecyclerView(this);
        // The first and last items get room on their outer side, so that they too can be centred.
        addItemDecoration(new ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
                int position = parent.getChildAdapterPosition(view);
                int side = Math.max(0, (parent.getWidth() - view.getLayoutParams().width) / 2);
                outRect.left = position == 0 ? side : 0;
                outRect.right = position == state.getItemCount() - 1 ? side : 0;
            }
        });
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                View centre = snapHelper.findSnapView(getLayoutManager());
                if (newState == SCROLL_STATE_IDLE && centre != null && getChildAdapterPosition(centre) != currentItem) {
                    changeCurrentItem(getChildAdapterPosition(centre));
                }
            }
        });
    }

    public void addOnItemChangedListener(OnItemChangedListener<?> listener) {
        listeners.add(listener);
    }

    /** The snap keeps RecyclerView's own timing; the duration is accepted for the callers' sake. */
    public void setItemTransitionTimeMillis(int millis) {
    }

    /**
     * Accepts only a ScaleTransformer, where the library takes any DiscreteScrollItemTransformer.
     */
    public void setItemTransformer(ScaleTransformer transformer) {
        this.transformer = transformer;
    }

    @Override
    public void scrollToPosition(int position) {
        super.scrollToPosition(position);
        post(() -> {
            View view = getLayoutManager().findViewByPosition(position);
            if (view != null) {
                int[] distance = snapHelper.calculateDistanceToFinalSnap(getLayoutManager(), view);
                scrollBy(distance[0], distance[1]);
            }
        });
        changeCurrentItem(position);
    }

    private void changeCurrentItem(int position) {
        currentItem = position;
        for (OnItemChangedListener listener : listeners) {
            listener.onCurrentItemChanged(findViewHolderForAdapterPosition(position), position);
        }
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        // Scaling runs only from onScrolled, so items keep full size until the view first scrolls;
        // the library also applies its transformer after each layout.
        if (transformer != null) {
            float centre = getWidth() / 2f;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                float childCentre = (child.getLeft() + child.getRight()) / 2f;
                transformer.transformItem(child, Math.max(-1f, Math.min(1f, (childCentre - centre) / Math.max(1, child.getWidth()))));
            }
        }
    }
}
