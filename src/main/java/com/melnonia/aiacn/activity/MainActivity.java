package com.melnonia.aiacn.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.melnonia.aiacn.R;
import com.melnonia.aiacn.fragment.AbsFragment;
import com.melnonia.aiacn.fragment.CategoryFragment;
import com.melnonia.aiacn.fragment.FindFragment;
import com.melnonia.aiacn.fragment.MyFragment;
import com.melnonia.aiacn.fragment.SettingFragment;
import com.melnonia.aiacn.utils.KeepLiveManager;
import com.melnonia.aiacn.view.ScrollTabsViewPager;

/**
 * The main screen: four tabs (find, category, my, setting) in a ScrollTabsViewPager.
 */
public class MainActivity extends FragmentActivity {
    private ScrollTabsViewPager tabsPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        tabsPager = (ScrollTabsViewPager) findViewById(R.id.tabs_pager);
        tabsPager.addTab(getString(R.string.tab_find), R.drawable.tab_find, new FindFragment())
                .addTab(getString(R.string.tab_category), R.drawable.tab_category, new CategoryFragment())
                .addTab(getString(R.string.tab_my), R.drawable.tab_my, new MyFragment())
                .addTab(getString(R.string.tab_setting), R.drawable.tab_setting, new SettingFragment());
        tabsPager.setUp(this);
        tabsPager.setCurrentFragment(0);

        // Nothing else starts the call and keep-alive services.
        KeepLiveManager.getInstance().startServices(this);
    }

    /**
     * LoginGuard starts LoginActivity for a result on this activity; a RESULT_OK goes to the tab
     * shown, under the request code it chose.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            AbsFragment fragment = tabsPager.getCurrentSelectedFragment();
            if (fragment != null) {
                fragment.onActivityResult(requestCode, data);
            }
        }
    }
}
