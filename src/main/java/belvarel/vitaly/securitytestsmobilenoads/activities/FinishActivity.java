/*
 * Shows the result screen for a finished test. The TestClass arrives as a serializable Intent
 * extra under EXTRA_TEST. If it is missing, a message is shown and the activity finishes before
 * any further setup. The action bar subtitle comes from the test's mode, checked in a fixed order,
 * with ServiceClass deciding the exam label. FinishFragment is then added once, and getTestClass
 * and getRootLayout expose the loaded state.
 */
package belvarel.vitaly.securitytestsmobilenoads.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.RelativeLayout;

import belvarel.vitaly.securitytestsmobilenoads.FinishFragment;
import belvarel.vitaly.securitytestsmobilenoads.R;
import belvarel.vitaly.securitytestsmobilenoads.classes.TestClass;
import belvarel.vitaly.securitytestsmobilenoads.services.ServiceClass;

public class FinishActivity extends AppCompatActivity {
    public static final String EXTRA_TEST = "EXTRA_TEST";
    private RelativeLayout rootLayout;

    /**
     * Starts true; setIsViewAdsDisable is the only code shown that changes it.
     */
    private boolean isViewAds = true;

    public void setIsViewAdsDisable() {
        this.isViewAds = false;
    }

    private TestClass testClass;

    /**
     * Non-null whenever onCreate gets past its null check, because otherwise the activity finishes
     * and returns early.
     */
    public TestClass getTestClass() {
        return testClass;
    }

    public RelativeLayout getRootLayout() {
        return rootLayout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finish);

        // Добавление тулбара
        Toolbar toolbar = findViewById(R.id.toolbar_main);
        setSupportActionBar(toolbar);

        rootLayout = findViewById(R.id.finishLayout);

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if(bundle != null){
            testClass = (TestClass) getIntent().getSerializableExtra(EXTRA_TEST);
        }
        // testClass is null when EXTRA_TEST is absent. A message is shown and the screen closes.
        testClass = (TestClass) getIntent().getSerializableExtra(EXTRA_TEST);

        if(testClass == null){
            // The message is attached to rootLayout, which is already looked up. The return after
            // finish stops the title and fragment setup from running on a null test.
            ServiceClass.viewMessage("Не удалось загрузить данные теста", rootLayout, getApplicationContext());
            finish();
            return;
        }

        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null && testClass != null){
            actionBar.setHomeAsUpIndicator(R.drawable.svg_back);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(testClass.getTitleName());
            // The modes are checked in order and the first match wins. For example, a test flagged
            // as both educate and marathon shows "Этап" followed by its current stage.
            if(testClass.isEducate()){
                actionBar.setSubtitle("Этап " + testClass.getCurrentStage());
            }
            else
            if(testClass.isMarathon()){
                actionBar.setSubtitle("Марафон");
            }
            else
            if(testClass.isFavoriteTest()){
                actionBar.setSubtitle("Тест по избранному");
            }
            else
            if(testClass.isErrorWorkTest()){
                // A test flagged as error work shows an empty subtitle.
                actionBar.setSubtitle("");
            }
            else{
                // R.string.ekzamen_text is the default label. getTypeExist returning 0 or 1
                // replaces it with a fixed label; any other value keeps the default.
                String type = getString(R.string.ekzamen_text);

                switch (ServiceClass.getTypeExist(getApplicationContext())){
                    case 0:
                        type = "Квалификационный экзамен";
                        break;
                    case 1:
                        type = "Периодическая проверка";
                        break;
                }

                actionBar.setSubtitle(type);
            }
        }

        selectFragment();
    }

    // Вызов фрагмента
    public void selectFragment(){
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment currentFragment;

        // Skipped when the first non-null restored fragment is already a FinishFragment, so
        // recreation does not add a second one.
        if (!isFragmentExist(fragmentManager, FinishFragment.class)) {
            currentFragment = new FinishFragment();
            fragmentManager.beginTransaction().replace(R.id.fragment_finish, currentFragment).commit();
        }
    }

    // Функция проверки, открыт ли фрагмент (проверяется первый непустой фрагмент)
    private boolean isFragmentExist(FragmentManager manager, Class fragmentClass){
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
