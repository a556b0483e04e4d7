/*
 * Shows a dialog without a title bar that holds a tab strip tied to a view pager. The pager has a
 * single tab, labelled with the config_menu_bg string, whose page is an AvatarCustomFragment
 * created for "bg" and given this dialog.
 */
package com.solrinex.app.helper.avatar;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.solrinex.app.R;
import com.solrinex.app.adapter.avatar.AvatarCustomAdapter;
import com.solrinex.app.fragment.AvatarCustomFragment;
import com.solrinex.app.helper.Co;

public class AvatarBGTabbedDialog extends DialogFragment{
    public TabLayout tabLayout;
    public ViewPager viewPager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        // requestFeature must run before the dialog's content is set, so it comes before the
        // layout is inflated.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View rootview=inflater.inflate(R.layout.avatar_dialog,container,false);
        tabLayout=(TabLayout)rootview.findViewById(R.id.tabLayout);
        viewPager=(ViewPager)rootview.findViewById(R.id.masterViewPager);

        // The adapter uses the child fragment manager so that its pages belong to this dialog.
        AvatarCustomAdapter adapter=new AvatarCustomAdapter(getChildFragmentManager());
        adapter.addFragment(Co.get(R.string.config_menu_bg),AvatarCustomFragment.createInstance("bg",this));
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
        return rootview;
    }
}
