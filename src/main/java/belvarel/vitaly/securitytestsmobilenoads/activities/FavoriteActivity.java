/*
 * Hosts the favorites screen. onCreate sets the layout, installs the toolbar and keeps the root
 * layout. selectFragment then places a FavoriteFragment into fragment_favorite_activity, unless
 * the manager's first non-null fragment is already one, as it is after a restore.
 */
package belvarel.vitaly.securitytestsmobilenoads.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.RelativeLayout;

import belvarel.vitaly.securitytestsmobilenoads.FavoriteFragment;
import belvarel.vitaly.securitytestsmobilenoads.R;

public class FavoriteActivity extends AppCompatActivity {
    /**
     * Looked up in onCreate and exposed through getRootLayout; it is null before then.
     */
    private RelativeLayout rootLayout;

    public RelativeLayout getRootLayout() {
        return rootLayout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorite);

        // Добавление тулбара
        Toolbar toolbar = findViewById(R.id.toolbar_main);
        setSupportActionBar(toolbar);

        rootLayout = findViewById(R.id.favoriteLayout);

        selectFragment();
    }

    // Вызов фрагмента
    public void selectFragment(){
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment currentFragment;

        if (!isFragmentExist(fragmentManager,FavoriteFragment.class)) {
            currentFragment = new FavoriteFragment();
            fragmentManager.beginTransaction().replace(R.id.fragment_favorite_activity, currentFragment).commit();
        }
        
    }

    // Функция проверки, открыт ли фрагмент (проверяется первый непустой фрагмент)
    private boolean isFragmentExist(FragmentManager manager, Class fragmentClass){
        // Only the first non-null fragment is compared. For example, a list holding another
        // fragment followed by a FavoriteFragment returns false.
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
