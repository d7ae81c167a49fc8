/*
 * Hosts the about screen. onCreate sets the layout, installs the toolbar as the action bar, keeps
 * the root layout for getRootLayout, then calls selectFragment. selectFragment puts an
 * AboutFragment into the fragment_about_activity container only when the fragment manager's first
 * non-null fragment is not already one. This keeps a recreated activity, whose manager has
 * restored its fragments, from getting a second copy.
 */
package belvarel.vitaly.securitytestsmobilenoads.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.RelativeLayout;

import belvarel.vitaly.securitytestsmobilenoads.AboutFragment;
import belvarel.vitaly.securitytestsmobilenoads.R;

public class AboutActivity extends AppCompatActivity {
    private RelativeLayout rootLayout;

    /**
     * Returns null until onCreate has done the lookup.
     */
    public RelativeLayout getRootLayout() {
        return rootLayout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        // Добавление тулбара
        Toolbar toolbar = findViewById(R.id.toolbar_main);
        setSupportActionBar(toolbar);

        rootLayout = findViewById(R.id.aboutLayout);

        selectFragment();
    }

    // Вызов фрагмента
    public void selectFragment(){
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment currentFragment;

        if (!isFragmentExist(fragmentManager,AboutFragment.class)) {
            currentFragment = new AboutFragment();
            fragmentManager.beginTransaction().replace(R.id.fragment_about_activity, currentFragment).commit();
        }
    }

    // Функция проверки, открыт ли фрагмент (проверяется первый непустой фрагмент)
    private boolean isFragmentExist(FragmentManager manager, Class fragmentClass){
        // The loop stops at the first non-null entry whatever its class, so a matching fragment
        // further down the list does not count.
        boolean exist = false;

        if(manager.getFragments() != null)
            for (Fragment fr : manager.getFragments()) {
                if(fr != null){
                    if(fr.getClass() == fragmentClass){
                        exist = true;
                    }
                    break;
                }
            }

        return exist;
    }
}
