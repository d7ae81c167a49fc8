/*
 * Shows the marathon screen. onCreate sets the layout, installs the toolbar as the action bar and
 * stores the root layout for getRootLayout, then calls selectFragment. selectFragment places a
 * MarathonFragment in the fragment_marathon_activity container unless isFragmentExist reports that
 * the fragment manager already holds one.
 */
package belvarel.vitaly.securitytestsmobilenoads.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.RelativeLayout;

import belvarel.vitaly.securitytestsmobilenoads.MarathonFragment;
import belvarel.vitaly.securitytestsmobilenoads.R;

/**
 * Активити для отображения фрагмента с марафоном
 */
public class MarathonActivity extends AppCompatActivity{
    /**
     * Assigned in onCreate, so getRootLayout returns null until onCreate has run.
     */
    private RelativeLayout rootLayout;

    public RelativeLayout getRootLayout() {
        return rootLayout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_marathon);
        //Установка тулбара
        Toolbar toolbar = findViewById(R.id.toolbar_main);
        setSupportActionBar(toolbar);

        rootLayout = findViewById(R.id.marathonLayout);

        //Вызов фрагмента
        selectFragment();
    }

    //Создание фрагмента
    public void selectFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // When the activity is recreated, the manager can already hold the restored
        // MarathonFragment, and skipping replace keeps that instance instead of swapping in a
        // fresh one.
        if (!isFragmentExist(fragmentManager, MarathonFragment.class)) {
            Fragment currentFragment = new MarathonFragment(); //Если фрагмента нет
            //то создается новый
            fragmentManager.beginTransaction().replace(R.id.fragment_marathon_activity, currentFragment).commit(); //Запуск фрагмента
        }
    }

    //Поиск фрагмента
    private boolean isFragmentExist(FragmentManager manager, Class fragmentClass) { //проверяется только первый непустой фрагмент менеджера
        // The loop returns at the first non-null entry, so only that fragment's exact class is
        // compared. An empty list, or one holding only nulls, gives false.
        if (manager.getFragments() != null) {
            for (Fragment f : manager.getFragments()) {
                if (f != null) {
                    return f.getClass() == fragmentClass;
                }
            }
        }
        return false;
    }
}
