package com.elrero.disagro.helpers;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A pager of count pages that loops round: it starts in the middle of a long strip whose page p
 * shows page p % count, so the user can swipe either way for a long time. Positions given to the
 * listener are always page indexes, 0 to count - 1. A tap is handed to the nearest clickable
 * ancestor, so a row or banner under the pager can still be tapped.
 */
public class LoopViewPager extends ViewPager {

    private static final int LOOPS = 1000;

    public interface LoopViewPagerListener {
        View OnInstantiateItem(int position);

        void onPageSelected(int position);

        void onPageScroll(int position, float positionOffset, int positionOffsetPixels);

        void onPageScrollChanged(int position);
    }

    private final GestureDetector tapDetector;

    public LoopViewPager(Context context, final int count, final LoopViewPagerListener listener) {
        super(context);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return count * LOOPS;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View view = listener.OnInstantiateItem(position % count);
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        });
        setCurrentItem(count * LOOPS / 2, false);
        addOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                listener.onPageScroll(position % count, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                listener.onPageSelected(position % count);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                listener.onPageScrollChanged(state);
            }
        });
        tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                for (ViewParent parent = getParent(); parent instanceof View; parent = parent.getParent()) {
                    if (((View) parent).isClickable()) {
                        return ((View) parent).performClick();
                    }
                }
                return false;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        tapDetector.onTouchEvent(ev);
        return super.onTouchEvent(ev);
    }
}
