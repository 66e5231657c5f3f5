/*
 * Shows a three-page tutorial. onCreate inflates one page view and one indicator dot per page,
 * then hands the pages to a pager through TutorialPagerAdapter. It passes the dot row to
 * TutorialPageChangeListener so the highlight can follow the page. The tutorial is flagged as read
 * on creation, and the finish button is wired to TutorialFinishListener.
 */
package com.pelsavio.safesync4biz.ui;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelsavio.safesync4biz.R;
import com.pelsavio.safesync4biz.base.BaseActivity;
import com.pelsavio.safesync4biz.data.AppPreferences;

import java.util.ArrayList;

/**
 * Three tutorial pages in a pager with one indicator dot per page. Showing it marks the tutorial
 * as read.
 */
public class TutorialActivity extends BaseActivity {

    /**
     * The page views, in order; TutorialPagerAdapter serves them.
     */
    ArrayList pageViews = null;
    /**
     * Index of the page whose indicator is highlighted.
     */
    int currentPage = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The flag is set as soon as the screen is created, before any page is viewed or the
        // finish button is tapped.
        AppPreferences.getInstance().setTutorialRead(true);

        LayoutInflater inflater = getLayoutInflater();
        LinearLayout indicators = (LinearLayout) findViewById(R.id.tutorial_indicator);
        pageViews = new ArrayList();
        for (int i = 0; i < 3; i++) {
            pageViews.add(inflater.inflate(R.layout.tutorial_page, null));
            ImageView dot = new ImageView(this);
            // Only the dot whose index equals currentPage starts highlighted. With currentPage 0,
            // dot 0 is selected and dots 1 and 2 are normal.
            dot.setBackgroundResource(i == currentPage ? R.drawable.tutorial_indicator_selected : R.drawable.tutorial_indicator_normal);
            indicators.addView(dot);
        }

        ViewPager pager = (ViewPager) findViewById(R.id.tutorial_pager);
        pager.setAdapter(new TutorialPagerAdapter(this));
        pager.addOnPageChangeListener(new TutorialPageChangeListener(this, indicators));

        View finish = findViewById(R.id.tutorial_finish);
        finish.setOnClickListener(new TutorialFinishListener(this));
    }

    @Override
    public int getLayoutResId() {
        return R.layout.tutorial_activity;
    }

    @Override
    public boolean isHomeEnabled() {
        return false;
    }

    @Override
    public boolean isHomeAsUpEnabled() {
        return false;
    }

    @Override
    public boolean isTransitionEnabled() {
        return false;
    }

    @Override
    public boolean isPermissionCheckNeeded() {
        return false;
    }
}
