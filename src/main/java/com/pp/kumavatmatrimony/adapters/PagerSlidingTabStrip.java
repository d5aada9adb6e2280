/*
 * Draws a horizontally scrolling row of text tabs tied to a ViewPager. setViewPager must be called
 * first: it registers a page listener and builds one TextView per page into tabsContainer. The
 * listener copies the pager's position and scroll fraction into currentPosition and
 * currentPositionOffset, scrolls the strip to keep the current tab in view, and redraws. onDraw
 * then paints the indicator bar from those two fields. The tabs are built only in setViewPager, so
 * pages added to the adapter later get no tab.
 */
package com.pp.kumavatmatrimony.adapters;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A scrollable row of tabs, one per page of a ViewPager, titled by the adapter's getPageTitle.
 * A tap selects the page; a bar under the current tab follows the pager as it scrolls.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    LinearLayout tabsContainer;
    ViewPager pager;
    Paint indicatorPaint;

    int tabCount;
    int currentPosition = 0;
    /**
     * Fraction, from 0 to 1, of the way from the current page to the next; 0 when the pager is
     * settled.
     */
    float currentPositionOffset = 0f;

    int indicatorColor = Color.WHITE;
    /**
     * These sizes are in pixels, converted from dp in the constructor.
     */
    int indicatorHeight;
    int tabPadding;
    int scrollOffset;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Fill viewport makes the tab row at least as wide as the strip. setWillNotDraw(false) is
        // required, or onDraw, and with it the indicator, would never run.
        setFillViewport(true);
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);

        indicatorHeight = dp(3);
        tabPadding = dp(16);
        // When scrolled, the current tab sits this far from the left edge, so part of the previous
        // tab stays visible.
        scrollOffset = dp(52);

        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        tabsContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(tabsContainer);

        indicatorPaint = new Paint();
        indicatorPaint.setAntiAlias(true);
        indicatorPaint.setStyle(Paint.Style.FILL);
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        pager.addOnPageChangeListener(new PageListener());
        notifyDataSetChanged();
    }

    public void setIndicatorColor(int indicatorColor) {
        this.indicatorColor = indicatorColor;
        invalidate();
    }

    /**
     * Rebuilds every tab from the adapter and resets the bar to the pager's current page; a null
     * title becomes an empty tab.
     */
    private void notifyDataSetChanged() {
        tabsContainer.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        tabCount = adapter.getCount();
        for (int i = 0; i < tabCount; i++) {
            CharSequence title = adapter.getPageTitle(i);
            addTab(i, title == null ? "" : title);
        }
        currentPosition = pager.getCurrentItem();
        currentPositionOffset = 0f;
        updateTabStyles();
    }

    private void addTab(final int position, CharSequence title) {
        TextView tab = new TextView(getContext());
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine();
        tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        tab.setTypeface(null, Typeface.BOLD);
        tab.setTextColor(Color.WHITE);
        tab.setPadding(tabPadding, 0, tabPadding, 0);
        tab.setFocusable(true);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the pager changes here; the page listener then moves the bar and restyles
                // the tabs.
                pager.setCurrentItem(position);
            }
        });
        tabsContainer.addView(tab, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * The selected tab is drawn fully opaque and the others at 70% opacity.
     */
    private void updateTabStyles() {
        int selected = pager.getCurrentItem();
        for (int i = 0; i < tabCount; i++) {
            View tab = tabsContainer.getChildAt(i);
            tab.setSelected(i == selected);
            tab.setAlpha(i == selected ? 1f : 0.7f);
        }
    }

    /**
     * Scrolls so that the tab at position, moved offset pixels to the right, sits scrollOffset
     * from the left edge. The first tab at rest is not shifted, so the strip can return fully to
     * 0. Example: tab left 300, offset 40 and scrollOffset 156 give scrollX 184.
     */
    private void scrollToChild(int position, int offset) {
        if (tabCount == 0) {
            return;
        }
        int newScrollX = tabsContainer.getChildAt(position).getLeft() + offset;
        if (position > 0 || offset > 0) {
            newScrollX -= scrollOffset;
        }
        scrollTo(newScrollX, 0);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Tab positions are known only after layout, so the first scroll to the current tab
        // happens here.
        if (changed && tabCount > 0) {
            scrollToChild(currentPosition, 0);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (tabCount == 0) {
            return;
        }
        int height = getHeight();

        View currentTab = tabsContainer.getChildAt(currentPosition);
        float lineLeft = currentTab.getLeft();
        float lineRight = currentTab.getRight();

        // Between two pages the bar slides from one tab toward the next.
        if (currentPositionOffset > 0f && currentPosition < tabCount - 1) {
            View nextTab = tabsContainer.getChildAt(currentPosition + 1);
            // Linear blend: with offset 0.25, current left 0 and next left 200, lineLeft = 0.25 *
            // 200 + 0.75 * 0 = 50.
            lineLeft = currentPositionOffset * nextTab.getLeft() + (1f - currentPositionOffset) * lineLeft;
            lineRight = currentPositionOffset * nextTab.getRight() + (1f - currentPositionOffset) * lineRight;
        }

        indicatorPaint.setColor(indicatorColor);
        canvas.drawRect(lineLeft, height - indicatorHeight, lineRight, height, indicatorPaint);
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private class PageListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            currentPosition = position;
            currentPositionOffset = positionOffset;
            if (tabCount > 0 && position < tabCount) {
                // The strip scrolls by the same fraction of the current tab's width; for example,
                // half way across a 200-pixel tab scrolls 100 pixels further.
                scrollToChild(position, (int) (positionOffset * tabsContainer.getChildAt(position).getWidth()));
            }
            invalidate();
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // When the swipe settles, the strip snaps to the final tab with no offset.
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                scrollToChild(pager.getCurrentItem(), 0);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // The bar goes to the selected tab at once; later scroll callbacks, if any, move it on.
            currentPosition = position;
            currentPositionOffset = 0f;
            scrollToChild(position, 0);
            updateTabStyles();
            invalidate();
        }
    }
}
