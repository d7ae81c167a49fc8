/*
 * Shows one of two fragments in the fragment_educate_activity container. The choice is an id
 * stored in RuntimeClass, so the activity reopens on the screen last selected. selectFragment
 * saves the requested id in RuntimeClass. It skips the transaction when the first non-null
 * fragment already has the wanted class, adopting that instance as mCurrentFragment; otherwise it
 * replaces the container. onBackPressed goes from the stages fragment back to the educate fragment
 * instead of closing the activity.
 */
package belvarel.vitaly.securitytestsmobilenoads.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.RelativeLayout;

import belvarel.vitaly.securitytestsmobilenoads.EducateFragment;
import belvarel.vitaly.securitytestsmobilenoads.R;
import belvarel.vitaly.securitytestsmobilenoads.StagesFragment;
import belvarel.vitaly.securitytestsmobilenoads.classes.RuntimeClass;

public class EducateActivity extends AppCompatActivity {
    private RelativeLayout rootLayout;
    /**
     * Fragment currently shown, read by onBackPressed. It is set either after a replace or by
     * isFragmentExist when an existing instance is reused.
     */
    private Fragment mCurrentFragment;

    public RelativeLayout getRootLayout() {
        return rootLayout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_educate);

        // Добавление тулбара
        Toolbar toolbar = findViewById(R.id.toolbar_main);
        setSupportActionBar(toolbar);

        rootLayout = findViewById(R.id.educateLayout);

        // Reads the id saved by the last selectFragment call, so the same screen is restored.
        int fragmentId = RuntimeClass.getCurrentEducateFragment();

        selectFragment(fragmentId);
    }

    // Вызов фрагмента
    public void selectFragment(int fragmentId){
        FragmentManager fragmentManager = getSupportFragmentManager();

        Fragment currentFragment;

        switch (fragmentId){
            // R.integer resource identifiers are compile-time constants here, so they can serve as
            // switch labels.
            case R.integer.EDUCATE_FRAGMENT:
                RuntimeClass.setCurrentEducateFragment(fragmentId);
                if(!isFragmentExist(fragmentManager, EducateFragment.class)){
                    currentFragment = new EducateFragment();
                }
                else
                    return;
                break;
            case R.integer.STAGES_FRAGMENT:
                RuntimeClass.setCurrentEducateFragment(fragmentId);
                if(!isFragmentExist(fragmentManager, StagesFragment.class)){
                    currentFragment = new StagesFragment();
                }
                else
                    return;
                break;
            // An unknown id shows the educate fragment, and EDUCATE_FRAGMENT is stored instead of
            // the unknown value.
            default:
                RuntimeClass.setCurrentEducateFragment(R.integer.EDUCATE_FRAGMENT);
                if(!isFragmentExist(fragmentManager, EducateFragment.class)){
                    currentFragment = new EducateFragment();
                }
                else
                    return;
        }

        mCurrentFragment = currentFragment;

        // replace removes whatever fragment is currently in the container, so only one of the two
        // fragments is shown at a time.
        fragmentManager.beginTransaction().replace(R.id.fragment_educate_activity, currentFragment).commit();
    }

    // Функция проверки, открыт ли фрагмент (проверяется первый непустой фрагмент)
    private boolean isFragmentExist(FragmentManager manager, Class fragmentClass){
        boolean exist = false;

        if(manager.getFragments() != null)
            for (Fragment fr : manager.getFragments()) {
                if(fr != null){
                    if(fr.getClass() == fragmentClass){
                        exist = true;

                        // Adopting the restored instance lets onBackPressed see the right class
                        // after the activity is recreated.
                        mCurrentFragment = fr;
                    }
                    break;
                }
            }

        return exist;
    }

    @Override
    public void onBackPressed() {
        // Example: while StagesFragment is shown, Back calls selectFragment(EDUCATE_FRAGMENT). The
        // first non-null fragment is StagesFragment, not EducateFragment, so a new EducateFragment
        // replaces it.
        if ((mCurrentFragment != null) && (mCurrentFragment.getClass() == StagesFragment.class)) {
            RuntimeClass.setCurrentEducateFragment(R.integer.EDUCATE_FRAGMENT);
            selectFragment(R.integer.EDUCATE_FRAGMENT);
        } else
            super.onBackPressed();
    }
}
