/*
 * Feeds the view pager the fragments passed in, titling each page from TITLES by its index.
 */
package music.musicplayer.audioplayer.lite.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/** The main screen's tabs, in the order of TITLES. */
public class MainPagerAdapter extends FragmentPagerAdapter {
    /**
     * Index-aligned with the fragments list, which must hold at most four fragments in this order
     * so that getPageTitle stays inside the array.
     */
    private static final String[] TITLES = {"Playlists", "Songs", "Albums", "Artists"};
    private final ArrayList<Fragment> fragments;

    public MainPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return TITLES[position];
    }
}
