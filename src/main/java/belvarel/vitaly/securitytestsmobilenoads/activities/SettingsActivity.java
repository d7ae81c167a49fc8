/*
 * Shows the program settings as three tabbed pages. onCreate adds three text tabs and binds a
 * ViewPager to a SettingsPagerAdapter. The pager and tabs are linked both ways: a page change
 * moves the tab indicator, and a tab selection moves the pager. The action bar shows a back arrow,
 * and onOptionsItemSelected routes it to onBackPressed.
 */
package belvarel.vitaly.securitytestsmobilenoads.activities;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.RelativeLayout;

import belvarel.vitaly.securitytestsmobilenoads.EducateSettingsFragment;
import belvarel.vitaly.securitytestsmobilenoads.InterfaceSettingsFragment;
import belvarel.vitaly.securitytestsmobilenoads.MainSettingsFragment;
import belvarel.vitaly.securitytestsmobilenoads.R;

/**
 * Активити, отображающее группу фрагментов для задания настроек программы
 */
public class SettingsActivity extends AppCompatActivity{
    private RelativeLayout rootLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        rootLayout = findViewById(R.id.settingsLayout);
        //Установка тулбара
        Toolbar toolbar = findViewById(R.id.toolbar_main);
        setSupportActionBar(toolbar);
        // The null checks on tabLayout and viewPager let the screen start even if the layout lacks
        // these views; without the pager, all paging setup is skipped.
        TabLayout tabLayout = findViewById(R.id.tab_layout_settings);
        if (tabLayout != null) {
            tabLayout.addTab(tabLayout.newTab().setText("Основные"));
            tabLayout.addTab(tabLayout.newTab().setText("Интерфейс"));
            tabLayout.addTab(tabLayout.newTab().setText("Режим обучения"));
        }
        final ViewPager viewPager = findViewById(R.id.pager_settings);
        // The count of 3 must match the three tabs added above and the three cases in getItem. A
        // larger count would make the extra pages fall to the default MainSettingsFragment.
        final PagerAdapter pagerAdapter = new SettingsPagerAdapter(getSupportFragmentManager(),3);
        if (viewPager != null) {
            viewPager.setAdapter(pagerAdapter);
            // Swiping between pages selects the tab at the same position.
            viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
            if (tabLayout != null) {
                // Tab positions map directly to pager positions, so tab 1 ("Интерфейс") shows
                // InterfaceSettingsFragment.
                tabLayout.addOnTabSelectedListener(onTabSelectedListener(viewPager));
            }
            // Opens on page 0, the "Основные" tab.
            viewPager.setCurrentItem(0);
        }
        //Установка тулбара
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(R.drawable.svg_back); //Значек для тулбара
            actionBar.setDisplayHomeAsUpEnabled(true); //Включение кнопки на тулбаре
            actionBar.setTitle(getString(R.string.draw_settings)); //Название активити на тулбаре
        }
    }

    public RelativeLayout getRootLayout() {
        return rootLayout;
    }

    //Установка листенера для таб лейаута
    private TabLayout.OnTabSelectedListener onTabSelectedListener(final ViewPager pager) {
        return new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                pager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        };
    }

    //Обработка нажатий кнопок на верхнем баре
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean bRes;
        switch (item.getItemId()) {
            // The home button shown by setDisplayHomeAsUpEnabled below is handled like the device
            // back key and reports the event as consumed.
            case android.R.id.home:
                onBackPressed();
                bRes = true;
                break;
            default:
                // Any other item is left to the default handling of the superclass.
                bRes = super.onOptionsItemSelected(item);
                break;
        }
        return bRes;
    }

    //Класс адаптера пейджера для табов настроек
    private class SettingsPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Set once in the constructor and returned by getCount, so it fixes how many pages the
         * pager can show.
         */
        private int pageCount;

        SettingsPagerAdapter(FragmentManager fm, int pageNum) {
            super(fm);
            pageCount = pageNum;
        }

        //Выбор фрагментов для трех табов
        @Override
        public Fragment getItem(int position) {
            // FragmentStatePagerAdapter may destroy pages and request them again, so each call
            // builds a new fragment instance.
            Fragment fragment;
            switch (position) {
                case 0:
                    fragment = new MainSettingsFragment();
                    break;
                case 1:
                    fragment = new InterfaceSettingsFragment();
                    break;
                case 2:
                    fragment = new EducateSettingsFragment();
                    break;
                // Any position outside 0..2 falls back to the main settings page.
                default:
                    fragment = new MainSettingsFragment();
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return pageCount;
        }
    }
}
