/*
 * Supplies a ViewPager with nine NewsFragment pages, one per news category in a fixed order from
 * top stories to health. Each page is built lazily the first time its position is requested, given
 * a "type" argument holding its category constant, and cached in its own field. Later requests for
 * the same position return that cached instance instead of a new one. Positions outside 0–8 yield
 * null.
 */
package com.solrenia.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.solrenia.fragment.NewsFragment;
import com.solrenia.util.Constants;

public class MyFragmentPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Has to equal the number of switch cases; positions 0 through 8 map to the nine categories.
     */
    final int PAGE_COUNT = 9;

    public MyFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * One cache slot per position, filled on first request and then reused.
     */
    NewsFragment fragment1, fragment2, fragment3, fragment4, fragment5, fragment6, fragment7, fragment8, fragment9;

    @Override
    public Fragment getItem(int position) {

        switch (position) {

            case 0:

                if (fragment1 == null) {
                    // The arguments are attached once, when the fragment is created, and the
                    // fragment reads its category from the "type" key; for example, position 3
                    // gets KEY_BUSINESS and position 8 gets KEY_HEALTH.
                    Bundle bundle = new Bundle();
                    fragment1 = new NewsFragment();
                    bundle.putInt("type", Constants.KEY_TOPSTORIES);
                    fragment1.setArguments(bundle);
                }
                return fragment1;

            case 1:
                if (fragment2 == null) {

                    Bundle bundle = new Bundle();
                    fragment2 = new NewsFragment();
                    bundle.putInt("type", Constants.KEY_NATION);
                    fragment2.setArguments(bundle);
                }
                return fragment2;

            case 2:
                if (fragment3 == null) {

                    Bundle bundle = new Bundle();
                    fragment3 = new NewsFragment();
                    bundle.putInt("type", Constants.KEY_WORLD);
                    fragment3.setArguments(bundle);
                }
                return fragment3;

            case 3:
                if (fragment4 == null) {

                    Bundle bundle = new Bundle();
                    fragment4 = new NewsFragment();
                    bundle.putInt("type", Constants.KEY_BUSINESS);
                    fragment4.setArguments(bundle);
                }
                return fragment4;

            case 4:
                if (fragment5 == null) {

                    Bundle bundle = new Bundle();
                    fragment5 = new NewsFragment();
                    bundle.putInt("type", Constants.KEY_SPORTS);
                    fragment5.setArguments(bundle);
                }
                return fragment5;

            case 5:
                if (fragment6 == null) {

                    Bundle bundle = new Bundle();
                    fragment6 = new NewsFragment();
                    bundle.putInt("type", Constants.KEY_ENTERTAINMENT);
                    fragment6.setArguments(bundle);
                }
                return fragment6;

            case 6:
                if (fragment7 == null) {

                    Bundle bundle = new Bundle();
                    fragment7 = new NewsFragment();
                    bundle.putInt("type", Constants.KEY_TECHNOLOGY);
                    fragment7.setArguments(bundle);
                }
                return fragment7;

            case 7:
                if (fragment8 == null) {

                    Bundle bundle = new Bundle();
                    fragment8 = new NewsFragment();
                    bundle.putInt("type", Constants.KEY_SCIENCE);
                    fragment8.setArguments(bundle);
                }
                return fragment8;

            case 8:
                if (fragment9 == null) {

                    Bundle bundle = new Bundle();
                    fragment9 = new NewsFragment();
                    bundle.putInt("type", Constants.KEY_HEALTH);
                    fragment9.setArguments(bundle);
                }
                return fragment9;
        }

        // Reached only for a position outside 0–8, which getCount keeps the pager from asking for.
        return null;
    }

    @Override
    public int getCount() {
        return PAGE_COUNT;
    }

}
