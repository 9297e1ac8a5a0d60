/*
 * Shows one GuideFragment per drawable in GUIDE_IMAGES, each built by the adapter when the pager
 * asks for its position.
 */
package com.jaldafen.app.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.jaldafen.app.R;
import com.jaldafen.app.fragment.GuideFragment;

/**
 * First-run guide: one page an image; the last page leads to the main screen or to register.
 */
public class GuideActivity extends AppCompatActivity {

    /**
     * The page count and the last-page test both follow this array, so adding an image adds a page
     * and moves the register option.
     */
    private static final int[] GUIDE_IMAGES = {R.drawable.guide1, R.drawable.guide2, R.drawable.guide3};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        ViewPager pager = (ViewPager) findViewById(R.id.guide_viewpager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                GuideFragment page = new GuideFragment(GUIDE_IMAGES[position]);
                // Only the last position, 2 with three images, gets the register option.
                page.setShowRegister(position == GUIDE_IMAGES.length - 1);
                return page;
            }

            @Override
            public int getCount() {
                return GUIDE_IMAGES.length;
            }
        });
    }
}
