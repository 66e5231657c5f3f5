/*
 * Draws decorations under and between the child title views of a LinearLayout: a coloured
 * selection indicator near the bottom edge, which slides and blends toward the next tab as the
 * scroll offset grows, and vertical separators between neighbouring titles. Colours come from a
 * set TabColorizer, whose values are colour resource ids, or else from built-in defaults holding
 * raw ARGB values. Callers pass the scroll state through setScrollPosition and the colour source
 * through setColorProvider, and each of these triggers a redraw.
 */
package com.pelsavio.safesync4biz.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import com.pelsavio.safesync4biz.R;

class TabStrip extends LinearLayout {
    private final int bottomBorderThickness;
    private final Paint bottomBorderPaint;

    private final int indicatorThickness;
    /**
     * Gap in pixels between the indicator and the bottom edge, which is also trimmed from both
     * ends of the indicator.
     */
    private final int indicatorMarginThickness;
    private final Paint indicatorPaint;

    private final float heightFraction;
    private final Paint dividerPaint;
    
    /**
     * Index of the tab the indicator starts from; positionOffset is the fraction of the way toward
     * the next tab and is used only when above 0.
     */
    private int selectedPosition;
    private float positionOffset;

    private TabColorizer colorProvider;
    private final IndicatorColors defaultColors;

    TabStrip(Context context) {
        this(context, null);
    }

    TabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A LinearLayout skips onDraw by default, so without this flag neither the indicator nor
        // the separators would be drawn.
        setWillNotDraw(false);

        final TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.colorForeground, typedValue, true);
        final int themeForegroundColor = typedValue.data;
        final int defaultBottomBorderColor = withAlpha(themeForegroundColor, (byte)38);

        defaultColors = new IndicatorColors();
        defaultColors.setColors(new int[]{0xFF33B5E5});
        defaultColors.setDividerColors(new int[]{withAlpha(themeForegroundColor, (byte)32)});

        final Resources resources = getResources();
        indicatorMarginThickness = resources.getDimensionPixelSize(R.dimen.tab_strip_indicator_margin_thickness);
        indicatorThickness = resources.getDimensionPixelSize(R.dimen.tab_strip_indicator_thickness);
        indicatorPaint = new Paint();
        
        bottomBorderThickness = resources.getDimensionPixelSize(R.dimen.tab_strip_bottom_border_thickness);
        bottomBorderPaint = new Paint();
        bottomBorderPaint.setColor(defaultBottomBorderColor);

        // Separators span the middle half of the strip's height.
        heightFraction = 0.5f;
        
        dividerPaint = new Paint();
        dividerPaint.setStrokeWidth(resources.getDimensionPixelSize(R.dimen.tab_strip_divider_thickness));
    }

    void setColorProvider(TabColorizer colorProvider) {
        this.colorProvider = colorProvider;
        invalidate();
    }

    void setScrollPosition(int position, float positionOffset) {
        selectedPosition = position;
        this.positionOffset = positionOffset;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final int height = getHeight();
        final int childCount = getChildCount();
        // The fraction is clamped to 0 to 1 before scaling, e.g. a height of 48 gives 24-pixel
        // separators.
        final int dividerHeightPx = (int) (Math.min(Math.max(0f, heightFraction), 1f) * height);
        final TabColorizer tabColorizer = colorProvider != null ? colorProvider : defaultColors;

        if (childCount > 0) {
            // selectedPosition must be a valid child index here, or getChildAt returns null.
            View selectedTitle = getChildAt(selectedPosition);
            int left = selectedTitle.getLeft();
            int right = selectedTitle.getRight();
            // Values from a set colour provider are resolved as colour resource ids; the default
            // values are already colours.
            int color = resolveColor(tabColorizer, tabColorizer.getIndicatorColor(selectedPosition));

            // This applies only while scrolling toward an existing next tab; at the last tab or at
            // zero offset the indicator sits under the selected title.
            if (positionOffset > 0f && selectedPosition < (getChildCount() - 1)) {
                int nextColor = resolveColor(tabColorizer, tabColorizer.getIndicatorColor(selectedPosition + 1));
                if (color != nextColor) {
                    // blendColors weights its first argument by the ratio, so the next tab's
                    // colour grows with the offset.
                    color = blendColors(nextColor, color, positionOffset);
                }
                // Draw the selection partway between the tabs
                View nextTitle = getChildAt(selectedPosition + 1);
                // Linear interpolation, e.g. left 0, next left 100 and offset 0.25 give 25.
                left = (int) (positionOffset * nextTitle.getLeft() + (1.0f - positionOffset) * left);
                right = (int) (positionOffset * nextTitle.getRight() + (1.0f - positionOffset) * right);
            }

            indicatorPaint.setColor(color);

            canvas.drawRect(left + indicatorMarginThickness, height - indicatorThickness - indicatorMarginThickness, right - indicatorMarginThickness, height - indicatorMarginThickness, indicatorPaint);
        }

        // Vertical separators between the titles
        final int separatorTop = (height - dividerHeightPx) / 2;
        // One separator is drawn at the right edge of each title except the last, and separator i
        // uses divider colour i.
        for (int i = 0; i < childCount - 1; i++) {
            View child = getChildAt(i);
            dividerPaint.setColor(resolveColor(tabColorizer, tabColorizer.getDividerColor(i)));
            canvas.drawLine(child.getRight(), separatorTop, child.getRight(), separatorTop + dividerHeightPx, dividerPaint);
        }
    }

    /**
     * Set the alpha value of the {@code color} to be the given {@code alpha} value.
     */
    private static int withAlpha(int color, byte alpha) {
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
    }

    /**
     * Default colours are raw ARGB values; colours from a set provider are resource ids.
     */
    private int resolveColor(TabColorizer tabColorizer, int value) {
        return tabColorizer == defaultColors ? value : ContextCompat.getColor(getContext(), value);
    }

    /**
     * Blend {@code color1} and {@code color2} using the given ratio.
     *
     * @param ratio of which to blend. 1.0 will return {@code color1}, 0.5 will give an even blend,
     * 0.0 will return {@code color2}.
     */
    private static int blendColors(int color1, int color2, float ratio) {
        // Example: red 200 blended with 100 at ratio 0.25 gives 125; channels are truncated to int
        // and the result is fully opaque.
        final float inverseRatio = 1f - ratio;
        float r = (Color.red(color1) * ratio) + (Color.red(color2) * inverseRatio);
        float g = (Color.green(color1) * ratio) + (Color.green(color2) * inverseRatio);
        float b = (Color.blue(color1) * ratio) + (Color.blue(color2) * inverseRatio);
        return Color.rgb((int) r, (int) g, (int) b);
    }
}
