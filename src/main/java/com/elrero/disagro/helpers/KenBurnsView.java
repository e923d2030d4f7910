/*
 * Cross-fades between two stacked ImageViews that take turns. show loads the next image into the
 * hidden view, fades it in over the other and starts a slow random zoom and pan on it, then queues
 * swapRunnable to move on after swapMs. The images come from either the resource list or the path
 * list, whichever was loaded last, and each load starts again from the first image. A pager set
 * with setPager is moved to the matching page. The swap timer is cancelled on detach and queued
 * again on attach, so no swaps run while the view is off screen.
 */
package com.elrero.disagro.helpers;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Shows its images one after another. The image shown slowly zooms and pans, and every swapMs a
 * cross-fade of fadeInOutMs brings in the next one. The images are drawables (loadResourceIDs) or
 * image files (loadStrings). A pager set with setPager is kept on the page of the image shown, and
 * forceSelected shows an image at once.
 */
public class KenBurnsView extends FrameLayout {

    private final ImageView[] imageViews = new ImageView[2];
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Random random = new Random();
    private List<Integer> resourceIds;
    private List<String> paths;
    private LoopViewPager pager;
    private int swapMs = 10000;
    private int fadeInOutMs = 400;
    /**
     * Index of the ImageView that is on top; each show flips it between 0 and 1.
     */
    private int active = 0;
    /**
     * Position of the image on screen, or -1 before the first show, so the next swap computes
     * (shown + 1) % count() and wraps to 0 after the last image.
     */
    private int shown = -1;

    private final Runnable swapRunnable = new Runnable() {
        @Override
        public void run() {
            show((shown + 1) % count());
        }
    };

    public KenBurnsView(Context context) {
        this(context, null);
    }

    public KenBurnsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (int i = 0; i < imageViews.length; i++) {
            imageViews[i] = new ImageView(context);
            addView(imageViews[i], new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    public void setScaleType(ImageView.ScaleType scaleType) {
        for (ImageView imageView : imageViews) {
            imageView.setScaleType(scaleType);
        }
    }

    public void setSwapMs(int swapMs) {
        this.swapMs = swapMs;
    }

    public void setFadeInOutMs(int fadeInOutMs) {
        this.fadeInOutMs = fadeInOutMs;
    }

    public void loadResourceIDs(List<Integer> resourceIDs) {
        this.resourceIds = resourceIDs;
        this.paths = null;
        restart();
    }

    public void loadStrings(ArrayList<String> paths) {
        this.paths = paths;
        this.resourceIds = null;
        restart();
    }

    public void forceSelected(int position) {
        // Asking for the image already shown does nothing, so a pager that reports its own page
        // back does not restart the fade and the timer.
        if (position != shown && position >= 0 && position < count()) {
            show(position);
        }
    }

    public void setPager(LoopViewPager pager) {
        this.pager = pager;
    }

    private int count() {
        return resourceIds != null ? resourceIds.size() : paths != null ? paths.size() : 0;
    }

    private void restart() {
        shown = -1;
        if (count() > 0) {
            show(0);
        }
    }

    private void show(int position) {
        // Any pending swap is dropped first, so a forced show gets a full swapMs before the next
        // swap rather than swapping early.
        handler.removeCallbacks(swapRunnable);
        ImageView outgoing = imageViews[active];
        active = 1 - active;
        ImageView incoming = imageViews[active];
        if (resourceIds != null) {
            incoming.setImageResource(resourceIds.get(position));
        } else {
            incoming.setImageBitmap(BitmapFactory.decodeFile(paths.get(position)));
        }
        shown = position;
        bringChildToFront(incoming);

        // The end scale lies between 1.1 and 1.3, and the pan is at most half the extra size. For
        // example, width 1000 at scale 1.2 adds 200 px, so the pan is up to ±100 px and the image
        // edges never move inside the view.
        float scale = 1.1f + random.nextFloat() * 0.2f;
        // The incoming view still carries the scale and pan of its previous turn, so they are
        // reset before the new animation starts.
        incoming.setScaleX(1f);
        incoming.setScaleY(1f);
        incoming.setTranslationX(0f);
        incoming.setTranslationY(0f);
        ObjectAnimator.ofFloat(incoming, "alpha", 0f, 1f).setDuration(fadeInOutMs).start();
        // The zoom lasts swapMs + fadeInOutMs, so it keeps moving while this view fades out under
        // the next image.
        incoming.animate().scaleX(scale).scaleY(scale)
                .translationX((random.nextFloat() - 0.5f) * getWidth() * (scale - 1f))
                .translationY((random.nextFloat() - 0.5f) * getHeight() * (scale - 1f))
                .setDuration(swapMs + fadeInOutMs);
        ObjectAnimator.ofFloat(outgoing, "alpha", 0f).setDuration(fadeInOutMs).start();

        // The pager is moved within its current loop. For 5 images at item 2503, 2503 % 5 is 3, so
        // showing image 1 sets item 2503 - 3 + 1 = 2501 and the pager does not jump back to its
        // start.
        if (pager != null && pager.getCurrentItem() % count() != position) {
            pager.setCurrentItem(pager.getCurrentItem() - pager.getCurrentItem() % count() + position);
        }
        // With a single image there is nothing to swap to, so no timer is queued.
        if (count() > 1) {
            handler.postDelayed(swapRunnable, swapMs);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (count() > 1) {
            handler.removeCallbacks(swapRunnable);
            handler.postDelayed(swapRunnable, swapMs);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Dropping the callback stops swaps while the view is detached; onAttachedToWindow queues
        // them again.
        handler.removeCallbacks(swapRunnable);
        super.onDetachedFromWindow();
    }
}
