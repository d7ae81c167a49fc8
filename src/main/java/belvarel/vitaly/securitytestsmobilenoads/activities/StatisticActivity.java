/*
 * Shows the user statistics screen. onCreate sets the layout, installs the toolbar as the action
 * bar and stores the root layout for getRootLayout, then calls selectFragment. selectFragment adds
 * a StatisticFragment to the fragment_statistic_activity container only if the fragment manager
 * does not already hold one.
 */
package belvarel.vitaly.securitytestsmobilenoads.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.RelativeLayout;

import belvarel.vitaly.securitytestsmobilenoads.R;
import belvarel.vitaly.securitytestsmobilenoads.StatisticFragment;

/**
 * Активити для отображения фрагмента со статистикой пользователя
 */
public class StatisticActivity extends AppCompatActivity{
    /**
     * Assigned in onCreate, so getRootLayout returns null before onCreate has run.
     */
    private RelativeLayout rootLayout;

    public RelativeLayout getRootLayout() {
        return rootLayout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_statistic);

        //Установка тулбара
        Toolbar toolbar = findViewById(R.id.toolbar_main);
        setSupportActionBar(toolbar);

        rootLayout = findViewById(R.id.statisticLayout);

        //Вызов фрагмента
        selectFragment();
    }

    //Создание фрагмента
    public void selectFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // After recreation, the manager may already contain the restored StatisticFragment, and
        // this check keeps that instance instead of replacing it with a new one.
        if (!isFragmentExist(fragmentManager, StatisticFragment.class)) {
            Fragment currentFragment = new StatisticFragment(); //Если фрагмента нет
            //то создается новый
            fragmentManager.beginTransaction().replace(R.id.fragment_statistic_activity, currentFragment).commit(); //Запуск фрагмента
        }
    }

    //Поиск фрагмента
    private boolean isFragmentExist(FragmentManager manager, Class fragmentClass) { //проверяется только первый непустой фрагмент менеджера
        // Only the first non-null fragment is examined, and its class must equal fragmentClass
        // exactly; a subclass, or a matching fragment later in the list, gives false. An empty
        // list also gives false.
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
