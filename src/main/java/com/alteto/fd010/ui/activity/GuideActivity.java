/*
 * Runs a four-page intro pager before login, with a dot image tracking the current page. An
 * experience button appears on the last page. Tapping that button, or swiping again on the last
 * page, opens LoginActivity and closes this screen.
 */
package com.alteto.fd010.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.alteto.fd010.R;

import java.util.ArrayList;

public class GuideActivity extends BaseActivity {

    private ImageView dotsImageView;
    /**
     * Indexed by page position in onPageSelected, so it needs at least as many entries as mViews
     * has pages.
     */
    private int[] dotsResIdArray = { R.drawable.defoult_dots_1,
            R.drawable.defoult_dots_2, R.drawable.defoult_dots_3,
            R.drawable.defoult_dots_4, };
    private ViewPager mViewPager;
    private ArrayList<View> mViews;
    private Button experienceButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_layout_guide);
        initViews();
    }

    private void initViews() {
        dotsImageView = (ImageView) findViewById(R.id.guide_dots);
        experienceButton = (Button) findViewById(R.id.guide_btn_experience);
        LayoutInflater inflater = LayoutInflater.from(this);
        // Capacity comes from the dot array; the four pages are added in display order.
        mViews = new ArrayList<View>(dotsResIdArray.length);
        mViews.add(inflater.inflate(R.layout.viewpager_guide_1, null));
        mViews.add(inflater.inflate(R.layout.viewpager_guide_2, null));
        mViews.add(inflater.inflate(R.layout.viewpager_guide_3, null));
        mViews.add(inflater.inflate(R.layout.viewpager_guide_4, null));
        mViewPager = (ViewPager) findViewById(R.id.guide_viewpager);
        mViewPager.setAdapter(new GuidePagerAdapter());
        mViewPager.addOnPageChangeListener(mOnPageChangeListener);
        mViewPager.setCurrentItem(0);
    }

    public void viewOnClick(View v) {
        if (v.getId() == R.id.guide_btn_experience) {
            startActivity(new Intent(GuideActivity.this, LoginActivity.class));
            finish();
        }
    }
    
    private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
        private int curPage = 0;
        private int lastState = 0;

        @Override
        public void onPageSelected(int position) {
            curPage = position;
            dotsImageView.setImageResource(dotsResIdArray[position]);
            // The button is only ever made visible, so it stays shown after swiping back to
            // earlier pages.
            if(position == dotsResIdArray.length-1){
                experienceButton.setVisibility(View.VISIBLE);
            }
        }
        
        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }
        
        @Override
        public void onPageScrollStateChanged(int state) {
            // ViewPager reports dragging as 1 and idle as 0, and a drag that ends without a
            // settling phase goes straight from 1 to 0. On the last page, this catches a pull
            // beyond the final page.
            if (lastState == 1 && state == 0 && curPage == mViews.size()-1) {
                startActivity(new Intent(GuideActivity.this, LoginActivity.class));
                finish();
            }
            lastState = state;
        }
    };


    private class GuidePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are matched by identity, because instantiateItem returns the very view it
            // added.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView(mViews.get(position));
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(mViews.get(position), 0);
            return mViews.get(position);
        }
    }
}
