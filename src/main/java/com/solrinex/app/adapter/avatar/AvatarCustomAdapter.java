/*
 * Holds the avatar dialog's pages in two parallel lists that addFragment keeps in step, so a
 * position picks both the fragment and its tab title. The pager gets the page count from
 * fragments.
 */
package com.solrinex.app.adapter.avatar;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of the avatar dialog, each with the tab title it was added with.
 */
public class AvatarCustomAdapter extends FragmentPagerAdapter {
    public final List<Fragment> fragments = new ArrayList<>();
    public final List<String> titles = new ArrayList<>();

    public AvatarCustomAdapter(FragmentManager manager) {
        // With this behaviour only the visible page's fragment is resumed; the other pages stop at
        // STARTED.
        super(manager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    /**
     * A PagerAdapter must be notified when its count changes, so pages are meant to be added
     * before the pager shows them.
     */
    public void addFragment(String title, Fragment fragment) {
        titles.add(title);
        fragments.add(fragment);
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
        return titles.get(position);
    }
}
