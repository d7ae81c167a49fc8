/*
 * Shows three tabs over a ViewPager whose adapter builds one fragment per page. Tabs and pages are
 * linked both ways: the pager updates the TabLayout through TabLayoutOnPageChangeListener, and the
 * tab listener moves the pager, so swiping and tapping keep each other in step. The launching
 * Intent can request page 1 first through IS_BOOKS_FIRST_EXTRA. The action bar's home arrow
 * behaves like Back.
 */
package belvarel.vitaly.securitytestsmobilenoads.activities;

import android.content.Intent;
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
import android.util.Log;
import android.view.MenuItem;
import android.widget.RelativeLayout;

import belvarel.vitaly.securitytestsmobilenoads.AppsLawFragment;
import belvarel.vitaly.securitytestsmobilenoads.AppsPddFragment;
import belvarel.vitaly.securitytestsmobilenoads.AppsTestFragment;
import belvarel.vitaly.securitytestsmobilenoads.R;

public class AppsActivity extends AppCompatActivity {
    /**
     * Intent extra key read as a boolean; true makes the pager start on page 1 instead of page 0.
     */
    public static String IS_BOOKS_FIRST_EXTRA = "IS_BOOKS_FIRST_EXTRA";
    private RelativeLayout rootLayout;
    /**
     * Icons are indexed by tab position, so their order must match the order the tabs are added
     * and the positions in AppsPagerAdapter.getItem.
     */
    private int[] tabIcons = {
            R.drawable.svg_apps,
            R.drawable.svg_law,
            R.drawable.svg_road_small
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apps);

        rootLayout = findViewById(R.id.appsLayout);


        // Добавление тулбара
        Toolbar toolbar = findViewById(R.id.toolbar_main);
        setSupportActionBar(toolbar);

        TabLayout tabLayout = findViewById(R.id.tab_layout_apps);

        ActionBar actionBar = getSupportActionBar();

        if(actionBar != null){
            actionBar.setHomeAsUpIndicator(R.drawable.svg_back);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(getString(R.string.products_text));
            actionBar.setSubtitle(null);

        }

        if(tabLayout!=null){
            // Tabs are added in the adapter's page order 0, 1, 2, because a tab's position is
            // passed straight to setCurrentItem.
            tabLayout.addTab(tabLayout.newTab().setText("Тестирование"));
            tabLayout.addTab(tabLayout.newTab().setText("Законы"));
            tabLayout.addTab(tabLayout.newTab().setText("ПДД"));
        }

        final ViewPager viewPager = findViewById(R.id.pager_apps);
        // A page count of 3 matches the three tabs and the three explicit cases in getItem.
        final PagerAdapter pagerAdapter = new AppsPagerAdapter(getSupportFragmentManager(), 3);
        if(viewPager!=null){
            viewPager.setAdapter(pagerAdapter);
            // Swiping the pager moves the selected tab to match.
            viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

            if(tabLayout!=null){
                tabLayout.addOnTabSelectedListener(onTabSelectedListener(viewPager));
            }

            boolean isLaw = false;
            Intent intent = getIntent();
            if(intent != null){
                isLaw = intent.getBooleanExtra(IS_BOOKS_FIRST_EXTRA, false);
            }

            // Example: extra true gives item 1; a missing intent, a missing extra or false gives
            // item 0. The listeners are attached first, so the tab selection follows this jump.
            viewPager.setCurrentItem(isLaw ? 1 : 0);

        }

        //установка иконок
        if(tabLayout != null){
            // getTabAt returns null for a missing position, and calling setIcon on it would throw;
            // the catch logs the error instead of crashing onCreate.
            try{
                tabLayout.getTabAt(0).setIcon(tabIcons[0]);
                tabLayout.getTabAt(1).setIcon(tabIcons[1]);
                tabLayout.getTabAt(2).setIcon(tabIcons[2]);
            }
            catch (Exception err){
                Log.e("STM", "Ошибка установки иконок", err);
            }
        }
    }

    private TabLayout.OnTabSelectedListener onTabSelectedListener(final ViewPager viewPager){
        return new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The tab position is used directly as the pager item index.
                viewPager.setCurrentItem(tab.getPosition());

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        };
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result;
        switch (item.getItemId()) {
            // This is the up arrow enabled in onCreate; it behaves exactly like the system Back
            // button.
            case android.R.id.home:
                // Кнопка назад на action bar
                onBackPressed();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    public RelativeLayout getRootLayout() {
        return rootLayout;
    }

    /**
     * FragmentStatePagerAdapter can destroy pages that move out of range and call getItem again
     * later, so every call creates a fresh fragment.
     */
    private class AppsPagerAdapter extends FragmentStatePagerAdapter {
        private int pageCount;
        AppsPagerAdapter(FragmentManager fm, int pageNum) {
            super(fm);
            pageCount = pageNum;
        }

        @Override
        public android.support.v4.app.Fragment getItem(int position) {
            android.support.v4.app.Fragment fragment;
                switch (position) {
                    case 0:
                        fragment = new AppsTestFragment();
                        break;
                    case 1:
                        fragment = new AppsLawFragment();
                        break;
                    case 2:
                        fragment = new AppsPddFragment();
                        break;
                    // Any position above 2 falls back to the first page's fragment; getCount keeps
                    // positions within 0 to 2 while pageCount is 3.
                    default:
                        fragment = new AppsTestFragment();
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
