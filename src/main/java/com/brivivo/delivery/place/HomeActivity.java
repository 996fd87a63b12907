/*
 * Shows a four-page swipeable home. The layout is set in initView, then addListener binds a pager
 * adapter over a fixed array of four fragment instances. The array sets both the page order and
 * the page count. The offscreen limit equals the array length, so each page stays attached once
 * created instead of being rebuilt on swipe.
 */
package com.brivivo.delivery.place;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.brivivo.delivery.place.base.BaseActivity;
import com.brivivo.delivery.place.ui.fragment.HomeFragmentFour;
import com.brivivo.delivery.place.ui.fragment.HomeFragmentOne;
import com.brivivo.delivery.place.ui.fragment.HomeFragmentThree;
import com.brivivo.delivery.place.ui.fragment.HomeFragmentTwo;

import org.xutils.view.annotation.ViewInject;

/**
 * 分站首页（OPERATE/PARTNER）：首页、商品、商户、统计四页
 */
public class HomeActivity extends BaseActivity {

    @ViewInject(R.id.vp)
    ViewPager vp;

    /**
     * Created once with the activity; a fragment's index in the array is its page position, and
     * getItem hands back that same instance.
     */
    private Fragment[] mFragment = {new HomeFragmentOne(), new HomeFragmentTwo(), new HomeFragmentThree(), new HomeFragmentFour()};

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_new_home);
    }

    @Override
    protected void addListener() {
        vp.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return mFragment[position];
            }

            @Override
            public int getCount() {
                return mFragment.length;
            }
        });
        vp.setOffscreenPageLimit(mFragment.length);
    }

    public ViewPager getVp() {
        return vp;
    }
}
