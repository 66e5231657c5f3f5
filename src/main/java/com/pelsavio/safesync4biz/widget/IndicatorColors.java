/*
 * Supplies tab indicator and divider colours from two arrays that repeat by position, e.g. with
 * three colours, position 4 gets the colour at index 1.
 */
package com.pelsavio.safesync4biz.widget;

class IndicatorColors implements TabColorizer {

    private int[] colors;
    private int[] dividerColors;

    @Override
    public final int getIndicatorColor(int position) {
        // The array must be set and non-empty before this is called; an empty one divides by zero.
        return colors[position % colors.length];
    }
    
    @Override
    public final int getDividerColor(int position) {
        return dividerColors[position % dividerColors.length];
    }

    void setColors(int... colors) {
        this.colors = colors;
    }
    
    void setDividerColors(int... colors) {
        this.dividerColors = colors;
    }
}
