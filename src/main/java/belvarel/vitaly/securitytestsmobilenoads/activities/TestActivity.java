package belvarel.vitaly.securitytestsmobilenoads.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;

import belvarel.vitaly.securitytestsmobilenoads.R;
import belvarel.vitaly.securitytestsmobilenoads.TestFragment;
import belvarel.vitaly.securitytestsmobilenoads.classes.AnswerClass;
import belvarel.vitaly.securitytestsmobilenoads.classes.QuestionClass;
import belvarel.vitaly.securitytestsmobilenoads.classes.StatisticClass;
import belvarel.vitaly.securitytestsmobilenoads.classes.TestClass;
import belvarel.vitaly.securitytestsmobilenoads.classes.TestViewPager;
import belvarel.vitaly.securitytestsmobilenoads.classes.UniversalClass;
import belvarel.vitaly.securitytestsmobilenoads.listeners.OnAnswerEventListener;
import belvarel.vitaly.securitytestsmobilenoads.listeners.OnResultPanelEventListener;
import belvarel.vitaly.securitytestsmobilenoads.services.ServiceClass;

/**
 * Hosts the question pages and owns the session state; question fragments reach it through the
 * public getters and the two listener lists.
 */
public class TestActivity extends AppCompatActivity {

    /**
     * The same key is used to read the incoming test in onCreate and to pass the scored test on to
     * FinishActivity in stopTest.
     */
    public static final String EXTRA_TEST = "EXTRA_TEST";

    /**
     * A custom pager whose setPagingEnabled decides whether swiping between questions is allowed;
     * in strict test mode it is turned off and only the floating button moves forward.
     */
    private TestViewPager viewPager;
    /**
     * The whole session state, changed in place as the user works: chosen answers, blocked flags,
     * current number, seconds, results. It is serialized as a whole when saved on back press or
     * sent to FinishActivity.
     */
    private TestClass testClass;
    /**
     * 1-based number of the question on screen, so question lists are indexed with currentNum - 1;
     * for example the third question is currentNum 3 and list index 2.
     */
    private int currentNum;

    //Кнопка с плавающим окошком, кнопка результата, текст результата, изображение результата
    private FloatingActionButton floatingActionButton;
    /**
     * Panel that shows right or wrong for the current question; checkStatus hides it for unblocked
     * questions and setResultPanel fills and shows it.
     */
    private RelativeLayout resultPanel;
    private TextView resultText;
    private ImageView resultPic;

    private RelativeLayout rootLayout;
    private CoordinatorLayout rootCoordinate;

    /**
     * Notified by setResultPanel only when the revealed answer is wrong; every registered listener
     * is called in order of registration.
     */
    public ArrayList<OnAnswerEventListener> mListeners = new ArrayList<>();
    /**
     * Notified by checkStatus in view mode, and for an already blocked question when free
     * navigation is on.
     */
    public ArrayList<OnResultPanelEventListener> mResultListeners = new ArrayList<>();

    /**
     * Holds the last dialog built by onBackPressed so onPause can dismiss it before the window
     * goes away.
     */
    private AlertDialog mDialog;

    /**
     * Called by the startTimer runnable on each tick; the seconds counter grows only for tests in
     * test mode and only while stopped is false, so time spent paused is not counted.
     */
    public void UpdateTimer(){
        if(testClass !=null && testClass.isTest() && !stopped){
            testClass.upSecond();
        }
    }

    /**
     * Delay in milliseconds between timer ticks; at 1000 each tick adds one second, so 60 ticks
     * while resumed make one minute.
     */
    private final int REFRESH_RATE = 1000;
    /**
     * Created while the activity is constructed, so it is bound to the main thread's looper and
     * the timer runnable runs on the UI thread alongside all view code.
     */
    private Handler mHandler = new Handler();
    /**
     * Built in onCreate; it reposts itself, so a single post keeps it ticking until
     * removeCallbacks is called.
     */
    private Runnable startTimer;
    /**
     * Starts true so no second is counted before onCreate has finished and started the timer.
     */
    private boolean stopped = true;

    /**
     * Adds to the list and does not replace: the same listener registered twice is called twice,
     * and nothing here removes listeners.
     */
    public void setOnAnswerEventListener(OnAnswerEventListener eventListener){
        mListeners.add(eventListener);
    }

    /**
     * Adds to mResultListeners under the same rule: no replacement, no removal, duplicates called
     * once per registration.
     */
    public void setOnResultPanelEventListener(OnResultPanelEventListener eventListener){
        mResultListeners.add(eventListener);
    }

    /**
     * rootLayout is also the parent used for the load-failure message in onCreate.
     */
    public RelativeLayout getRootLayout() {
        return rootLayout;
    }

    /**
     * Exposes the coordinator layout of the activity's layout to callers that need it as a parent
     * view.
     */
    public CoordinatorLayout getRootCoordinate() {
        return rootCoordinate;
    }

    /**
     * Order matters: window features and fullscreen flags come before setContentView, views are
     * found before the test is read, tabs are added before the adapter and listeners are attached,
     * and the timer starts last, once the test is known to be valid.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Устанавливаем настройки отображения, полноэкранный режим или нет ...
        boolean fullScreenMode = ServiceClass.getSharedPrefBoolean(getString(R.string.FULL_SCREEN_PREF), getApplicationContext());
        // supportRequestWindowFeature must be called before any content is set, which is why this
        // block runs ahead of setContentView.
        if(fullScreenMode){
            supportRequestWindowFeature(Window.FEATURE_ACTION_BAR);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        // All findViewById lookups below depend on this layout having been inflated first.
        setContentView(R.layout.activity_test);

        //Находим все элементы на форме
        rootLayout = findViewById(R.id.test_root_layout);
        rootCoordinate = findViewById(R.id.coordinateRoot);

        resultPanel = findViewById(R.id.resultPanel);
        resultText = findViewById(R.id.resultTextView);
        resultPic = findViewById(R.id.resultPicImage);
        floatingActionButton = findViewById(R.id.floating_button);

        //Прием данных
        Intent intent = getIntent();
        // The value read inside this check is replaced by the unconditional read that follows, so
        // only that second read decides testClass.
        Bundle arguments = intent.getExtras();
        if(arguments!=null){
            testClass = (TestClass) getIntent().getSerializableExtra(EXTRA_TEST);
        }

        //Прием данных
        testClass = (TestClass) getIntent().getSerializableExtra(EXTRA_TEST);
        // getSerializableExtra yields null when no extra was passed, so a missing test, or a test
        // with no question list, shows a message and ends the activity; the return keeps the rest
        // of onCreate from using the null test.
        if (testClass == null || testClass.getQuestions() == null) {
            ServiceClass.viewMessage("Не удалось загрузить данные для теста", rootLayout, getApplicationContext());
            finish();
            return;
        }

        // Page count equals question count; page index i shows question number i + 1.
        currentNum = testClass.getCurrentNum();
        int numOfPages = testClass.getQuestions().size();

        //Находим ToolBar, TabLayout и устанавливаем их
        Toolbar toolbar = findViewById(R.id.toolbar_main);
        setSupportActionBar(toolbar);
        TabLayout tabLayout = findViewById(R.id.tab_layout);

        //Показываем количество вопросов с помощью TabLayout
        if (tabLayout != null) {
            for(int i =0; i < numOfPages; i++ ) {
                // Tab labels use each question's own getNum, not its position: questions numbered
                // 5, 12, 3 give tabs "Вопрос 5", "Вопрос 12", "Вопрос 3", while tab position 1
                // still maps to page 1.
                tabLayout.addTab(tabLayout.newTab().setText("Вопрос " + testClass.getQuestions().get(i).getNum()));
            }
        }

        viewPager = findViewById(R.id.pager);
        // Each page gets a fragment from TestPagerAdapter.getItem, which turns the 0-based page
        // position into a 1-based question number.
        PagerAdapter pagerAdapter = new TestPagerAdapter(getSupportFragmentManager(), numOfPages);

        //Находим ActionBar и устанавливаем текст в зависимости от того какой это тест
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // The first matching flag picks the subtitle, checked in the order educate, marathon,
            // favorite, error work; any other test is treated as an exam.
            actionBar.setTitle(testClass.getTitleName());
            if(testClass.isEducate()){
                actionBar.setSubtitle("Этап " + testClass.getCurrentStage());
            }else if(testClass.isMarathon()){
                actionBar.setSubtitle("Марафон");
            }else if(testClass.isFavoriteTest()){
                actionBar.setSubtitle("Тест по избранному");
            }else if(testClass.isErrorWorkTest()){
                actionBar.setSubtitle("");
            }else {
                String type = getString(R.string.ekzamen_text);
                // Type value 0 and 1 map to fixed names; any other value keeps the string resource
                // read just above.
                switch (ServiceClass.getTypeExist(getApplicationContext())) {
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

        //Заполняем viewPager данными, что и + там listeners заполняем
        if(viewPager != null){
            //Заполняем ViewPager данными нашими
            viewPager.setAdapter(pagerAdapter);

            //Также заполняем данные viewPager и tabLayout соответственно
            viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

            //Заполняем tabListener
            if (tabLayout != null) {
                // The two listeners keep tabs and pager in step both ways: a swipe selects the
                // matching tab through the page-change listener, and a tab selection (from a tap
                // or that swipe) runs onTabSelectedListener, which also updates the current number
                // and calls checkStatus.
                tabLayout.addOnTabSelectedListener(onTabSelectedListener(viewPager));
            }

            //Показываем вопрос, с какого номера показывать
            viewPager.setCurrentItem(testClass.getCurrentNum()-1);

            // Called directly because the starting page may already have its tab selected, in
            // which case onTabSelected does not fire and the floating button would not be set up
            // for the first question shown.
            checkStatus();
        }

        //Если режим теста или обучения
        if(testClass.isTest()){
            // A saved test keeps the navigation setting stored with it, so a resumed test behaves
            // as it did when first saved; a new test takes the current preference. True means tabs
            // shown and swiping on; false means tabs hidden and forward moves only through the
            // button.
            boolean pagerMode;
            if(testClass.isSavedTest()){
                pagerMode = testClass.isPagerTest();
            }else {
                pagerMode = ServiceClass.getSharedPrefBoolean(getString(R.string.PAGER_QUESTION_PREF), getApplicationContext());
            }
            if(pagerMode){
                if (tabLayout != null) {
                    tabLayout.setVisibility(View.VISIBLE);
                }
                viewPager.setPagingEnabled(true);
            }else {
                if (tabLayout != null) {
                    tabLayout.setVisibility(View.GONE);
                }
                viewPager.setPagingEnabled(false);
            }
        }else {
            // Outside test mode the questions are only browsed, so tabs and swiping are always on.
            if (tabLayout != null) {
                tabLayout.setVisibility(View.VISIBLE);
            }
            viewPager.setPagingEnabled(true);
        }

        //Устанавливаем таймер ...
        startTimer = new Runnable(){
            // Each run counts at most one second and schedules the next run REFRESH_RATE later,
            // forming a chain that lasts until the callbacks are removed.
            @Override
            public void run() {
                UpdateTimer();
                mHandler.postDelayed(this, REFRESH_RATE);
            }
        };

        // Callbacks are removed before posting so the runnable is never queued twice; onResume,
        // which runs right after onCreate, repeats the removal and post, and that removal keeps a
        // single chain alive.
        stopped = false;
        mHandler.removeCallbacks(startTimer);
        mHandler.postDelayed(startTimer, 0);
    }

    /**
     * Установка текущей страницы
     * @param num - номер страницы
     */
    public void setCurrentPage(int num){
        // num is 1-based; setCurrentPage(3) shows page index 2. The resulting page change selects
        // the tab, and onTabSelected then updates currentNum and the test's current number.
        viewPager.setCurrentItem(num - 1);
    }

    /**
     * Returns the live session object, not a copy, so callers change the same test that is later
     * saved or scored.
     */
    public TestClass getTestClass() {
        return testClass;
    }

    /**
     * The icon and click listener of this button are replaced on each checkStatus call, so callers
     * should not rely on a listener they set themselves staying in place.
     */
    public FloatingActionButton getFloatingActionButton() {
        return floatingActionButton;
    }

    /**
     * checkStatus hides this panel for unblocked questions and setResultPanel shows it again once
     * a question is checked.
     */
    public RelativeLayout getResultPanel() {
        return resultPanel;
    }

    /**
     * setResultPanel writes the right or wrong message into this view.
     */
    public TextView getResultText() {
        return resultText;
    }

    /**
     * setResultPanel sets this image's background to the right or wrong icon.
     */
    public ImageView getResultPic() {
        return resultPic;
    }

    /**
     * Обработчик табов страниц ...
     * @param pager - viewPager
     */
    private TabLayout.OnTabSelectedListener onTabSelectedListener(final ViewPager pager){
        // Converts the 0-based tab position to the 1-based question number, stores it both here
        // and in the test so it is serialized with the test, moves the pager (no effect if it is
        // already there) and then recomputes the button state.
        return new TabLayout.OnTabSelectedListener(){
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                currentNum = tab.getPosition() + 1;
                testClass.setCurrentNum(currentNum);
                pager.setCurrentItem(tab.getPosition());
                checkStatus();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {}

            @Override
            public void onTabReselected(TabLayout.Tab tab) {}
        };
    }

    /**
     * Проверка состояния ...
     */
    private void checkStatus(){
        // Decides the floating button and panels for the current question. Test mode, unblocked
        // question: hide the result panel; no answer chosen hides the button; with an answer
        // chosen, result-show mode gives the check button, otherwise strict navigation gives
        // next/finish and free navigation gives finish only once all questions are answered. Test
        // mode, blocked question: strict gives next/finish, free fires the result listeners and
        // shows finish only when every question is blocked. View mode only fires the result
        // listeners.
        if(getTestClass().isTest()){ //Если режим тест или обучение
            // This line indexes by the test's current number and the loop below by currentNum;
            // both refer to the same question because onCreate and onTabSelected keep the two
            // equal.
            if(!getTestClass().getQuestions().get(getTestClass().getCurrentNum() - 1).isBlockQuestion()){ //Вопрос не заблокирован
                getResultPanel().setVisibility(View.GONE);

                // A question counts as answered when at least one of its answers has the
                // user-chosen flag.
                boolean isUserAnswerExist = false;
                for(AnswerClass a : getTestClass().getQuestions().get(currentNum - 1).getAnswers()){
                    if(a.isUserChoose()){
                        isUserAnswerExist = true;
                        break;
                    }
                }

                //Выбран ли какой-либо ответ
                if(isUserAnswerExist) {

                    //Если result show, то выводим кнопку с ?
                    boolean resultMode;
                    // A saved test uses the result-show setting stored with it; a new test reads
                    // the current preference.
                    if(testClass.isSavedTest()){
                        resultMode = testClass.isResultShowTest();
                    }else {
                        resultMode = ServiceClass.getSharedPrefBoolean(getString(R.string.RESULT_SHOW_PREF), getApplicationContext());
                    }
                    if (resultMode) { //Кнопка с ?
                        getFloatingActionButton().setImageDrawable(ResourcesCompat.getDrawable(getApplicationContext().getResources(), R.drawable.svg_question, null));
                        // The check button reveals whether the chosen answer is right and then
                        // blocks the question so it cannot be changed or checked again.
                        getFloatingActionButton().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Disabling first keeps a fast second tap from checking the
                                // question twice; the button is re-enabled only when no answer
                                // turns out to be chosen.
                                view.setEnabled(false);
                                //Еще 1 раз проверяем все ли нормально ...
                                boolean isUserAnswerExist = false;
                                // The answers are checked again because the user may have cleared
                                // the choice since checkStatus ran.
                                for(AnswerClass a : getTestClass().getQuestions().get(currentNum - 1).getAnswers()){
                                    if(a.isUserChoose()){
                                        isUserAnswerExist = true;
                                        break;
                                    }
                                }
                                if(!isUserAnswerExist){
                                    view.setEnabled(true);
                                }else {
                                    //Вопрос заблокирован, если что
                                    getTestClass().getQuestions().get(getTestClass().getCurrentNum() - 1).setBlockQuestion(true);

                                    //Устанавливаем панельку с результатом
                                    setResultPanel();

                                    //Устанавливаем отображение страниц
                                    boolean pagerMode;
                                    // After the check, strict navigation swaps the check button
                                    // for next or finish at once; free navigation shows finish
                                    // only when every question is both answered and blocked.
                                    if(testClass.isSavedTest()){
                                        pagerMode = testClass.isPagerTest();
                                    }else {
                                        pagerMode = ServiceClass.getSharedPrefBoolean(getString(R.string.PAGER_QUESTION_PREF), getApplicationContext());
                                    }
                                    if (!pagerMode) { //переключения вперед/назад не будет, то есть strict mode
                                        setPagerMode();
                                    } else { //переключение вперед/назад доступно
                                        setAllCheckAndBlock();
                                    }
                                }
                            }
                        });
                        // Enabled as well as shown because a previous click handler may have left
                        // the button disabled.
                        getFloatingActionButton().show();
                        getFloatingActionButton().setEnabled(true);
                    } else { //Кнопка вперед
                        // Without result-show there is no check step: the button moves on (strict)
                        // or finishes the test once all questions are answered (free).
                        boolean pagerMode;
                        if(testClass.isSavedTest()){
                            pagerMode = testClass.isPagerTest();
                        }else {
                            pagerMode = ServiceClass.getSharedPrefBoolean(getString(R.string.PAGER_QUESTION_PREF), getApplicationContext());
                        }
                        if (!pagerMode) { //переключения вперед/назад не будет

                            setPagerMode();
                        } else { //переключение вперед/назад доступно
                            setAllCheck();
                        }
                    }
                }else {
                    //Если вопрос не выброан, то пряем кнопку
                    getFloatingActionButton().hide();
                }
            }else {//Вопрос заблокирован

                // A blocked question has already been checked, so only navigation or finishing is
                // offered.
                boolean pagerMode;
                if(testClass.isSavedTest()){
                    pagerMode = testClass.isPagerTest();
                }else {
                    pagerMode = ServiceClass.getSharedPrefBoolean(getString(R.string.PAGER_QUESTION_PREF), getApplicationContext());
                }
                if (!pagerMode) { //переключения вперед/назад не будет
                    setPagerMode();
                } else { //переключение вперед/назад доступно
                    // Listeners are told to show the stored result for the revisited question,
                    // then finish is offered only if all questions are blocked.
                    for(OnResultPanelEventListener r : mResultListeners){
                        r.onEvent();
                    }
                    setAllBlock();
                }
            }
        }else { //режим просмотра

            // In view mode the button is left as it is; only the result listeners are notified for
            // the newly shown question.
            for(OnResultPanelEventListener r : mResultListeners){
                r.onEvent();
            }

        }
    }

    /**
     * Устанавливаем pagerMode, то есть переключения вперед/назад не будет
     */
    private void setPagerMode(){
        ///Устанавливаем кнопку финиша или кнопку вперед
        boolean last_button = false;
        // With 20 questions, current number 20 gives the finish icon and current number 7 gives
        // the next icon; the choice is fixed into final_button when the listener is created, so it
        // matches the question on screen at that time.
        if(getTestClass().getQuestions().size() == getTestClass().getCurrentNum()){
            last_button = true;
            getFloatingActionButton().setImageDrawable(ResourcesCompat.getDrawable(getApplicationContext().getResources(), R.drawable.svg_finish, null));
        }else {
            getFloatingActionButton().setImageDrawable(ResourcesCompat.getDrawable(getApplicationContext().getResources(), R.drawable.svg_next, null));
        }
        final boolean final_button = last_button;
        getFloatingActionButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabled at once against double taps, and re-enabled only if no answer is chosen
                // for the current question.
                view.setEnabled(false);
                boolean isUserAnswerExist = false;
                for(AnswerClass a : getTestClass().getQuestions().get(currentNum - 1).getAnswers()){
                    if(a.isUserChoose()){
                        isUserAnswerExist = true;
                        break;
                    }
                }
                if(!isUserAnswerExist){
                    view.setEnabled(true);
                }else {
                    // Next goes to current number + 1, so from question 7 it shows page index 7,
                    // question 8; on the last question the test is finished instead.
                    if(!final_button){
                        //Переход на следующий вопрос ...
                        setCurrentPage(getTestClass().getCurrentNum() + 1);
                    }else {
                        stopTest();
                    }
                }
            }
        });
        // Shown and enabled every time because the previous handler may have hidden or disabled
        // the button.
        getFloatingActionButton().show();
        getFloatingActionButton().setEnabled(true);
    }

    /**
     * Устанавливаем на кнопку во фрагменте выставление проверки на завершение тестирования
     */
    private void setAllCheck() {
        // Starts true so an empty question list counts as fully answered; each question resets the
        // flag to false and sets it back only if some answer is chosen. With 3 questions and the
        // second unanswered, the loop stops there with false and the button is hidden; a question
        // with no answers also gives false.
        boolean allCheck = true;
        for (QuestionClass q : getTestClass().getQuestions()) {
            allCheck = false;
            for (AnswerClass answer : q.getAnswers()) {
                if (answer.isUserChoose()) {
                    allCheck = true;
                    break;
                }
            }
            if(!allCheck){
                break;
            }
        }
        if (allCheck) {
            getFloatingActionButton().setImageDrawable(ResourcesCompat.getDrawable(getApplicationContext().getResources(), R.drawable.svg_finish, null));
            getFloatingActionButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Even with every question answered, finishing still requires an answer on the
                    // question on screen; otherwise the button is re-enabled and nothing happens.
                    view.setEnabled(false);
                    boolean isUserAnswerExist = false;
                    for(AnswerClass a : getTestClass().getQuestions().get(currentNum - 1).getAnswers()){
                        if(a.isUserChoose()){
                            isUserAnswerExist = true;
                            break;
                    }
                    }
                    if(!isUserAnswerExist){
                        view.setEnabled(true);
                    }else {
                        stopTest();
                    }
                }
            });
            getFloatingActionButton().show();
            getFloatingActionButton().setEnabled(true);
        } else {
            getFloatingActionButton().hide();
        }
    }

    /**
     * Устанавливаем на кнопку во фрагменте выставление проверки на завершение тестирования
     */
    private void setAllBlock() {
        // True only when every question is blocked, that is, already checked; one unblocked
        // question hides the finish button. An empty list stays true.
        boolean allBlock = true;
        for (QuestionClass q : getTestClass().getQuestions()) {
            if(!q.isBlockQuestion()){
                allBlock = false;
                break;
            }
        }
        if (allBlock) {
            getFloatingActionButton().setImageDrawable(ResourcesCompat.getDrawable(getApplicationContext().getResources(), R.drawable.svg_finish, null));

            getFloatingActionButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Disabled against a double tap; finishing also needs a chosen answer on the
                    // current question.
                    view.setEnabled(false);

                    boolean isUserAnswerExist = false;
                    for(AnswerClass a : getTestClass().getQuestions().get(currentNum - 1).getAnswers()){
                        if(a.isUserChoose()){
                            isUserAnswerExist = true;
                            break;
                        }
                    }
                    if(!isUserAnswerExist){
                        view.setEnabled(true);
                    }else {
                        stopTest();
                    }
                }
            });

            getFloatingActionButton().show();
            getFloatingActionButton().setEnabled(true);
        } else {
            getFloatingActionButton().hide();
        }
    }

    /**
     * Used after a check in free navigation: finish is offered only when every question has a
     * chosen answer and every question is blocked. Both flags start true, so an empty list passes.
     */
    private void setAllCheckAndBlock() {
        boolean allCheck = true;
        for (QuestionClass q : getTestClass().getQuestions()) {
            allCheck = false;
            for (AnswerClass answer : q.getAnswers()) {
                if (answer.isUserChoose()) {
                    allCheck = true;
                    break;
                }
            }
            if(!allCheck){
                break;
            }
        }

        boolean allBlock = true;
        for (QuestionClass q : getTestClass().getQuestions()) {
            if(!q.isBlockQuestion()){
                allBlock = false;
                break;
            }
        }

        if (allCheck && allBlock) {
            getFloatingActionButton().setImageDrawable(ResourcesCompat.getDrawable(getApplicationContext().getResources(), R.drawable.svg_finish, null));

            getFloatingActionButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Same guard as the other finish handlers: disable first, and stop the test
                    // only if the current question has a chosen answer.
                    view.setEnabled(false);

                    boolean isUserAnswerExist = false;
                    for(AnswerClass a : getTestClass().getQuestions().get(currentNum - 1).getAnswers()){
                        if(a.isUserChoose()){
                            isUserAnswerExist = true;
                            break;
                        }
                    }
                    if(!isUserAnswerExist){
                        view.setEnabled(true);
                    }else {
                        stopTest();
                    }
                }
            });

            getFloatingActionButton().show();
            getFloatingActionButton().setEnabled(true);
        } else {
            getFloatingActionButton().hide();
        }
    }

    /**
     * Установка панели результата
     */
    private void setResultPanel(){
        //Проверяем, если выбранный для этого вопроса юзер ответ == правильный ответ,
        // то устанавливаем правильный, рисуем галочку и окрашиваем панель результата в нужный цвет
        boolean isUserRight = false;
        // The answer counts as right when at least one chosen answer is marked true; a chosen
        // wrong answer alongside it does not change the outcome.
        for(AnswerClass answer : getTestClass().getQuestions().get(getTestClass().getCurrentNum() - 1).getAnswers()){
            if(answer.isUserChoose() && answer.isTrue()){
                isUserRight = true;
                break;
            }
        }
        if(isUserRight){
            getResultPanel().setBackgroundColor(ResourcesCompat.getColor(getApplicationContext().getResources(), R.color.buttonGreen, null));
            getResultText().setText(R.string.true_answer_text);
            // setBackground exists from API 16 on; older devices use setBackgroundDrawable for the
            // same icon.
            if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN){
                getResultPic().setBackground(ResourcesCompat.getDrawable(getApplicationContext().getResources(), R.drawable.svg_true, null));
            }else {
                getResultPic().setBackgroundDrawable(ResourcesCompat.getDrawable(getApplicationContext().getResources(), R.drawable.svg_true, null));
            }
        }else {
            getResultPanel().setBackgroundColor(ResourcesCompat.getColor(getApplicationContext().getResources(), R.color.redTestColor, null));
            getResultText().setText(R.string.false_answer_text);
            if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN){
                getResultPic().setBackground(ResourcesCompat.getDrawable(getApplicationContext().getResources(), R.drawable.svg_false, null));
            }else {
                getResultPic().setBackgroundDrawable(ResourcesCompat.getDrawable(getApplicationContext().getResources(), R.drawable.svg_false, null));
            }

            //Оповещаем слушателей о неправильном ответе
            for(OnAnswerEventListener l : mListeners){
                l.onEvent();
            }
        }
        // The panel is made visible before the fade-in starts, so the animation runs on a shown
        // view.
        getResultPanel().setVisibility(View.VISIBLE);
        animateResultPanel(); //анимируем появление панели результата
    }

    /**
     * Uses the platform fade_in animation; it is public, so other callers can replay the fade on
     * the result panel.
     */
    public void animateResultPanel() {
        getResultPanel().startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
    }

    /**
     * Обработка остановки теста, тестирование завершено ...
     */
    public void stopTest() {
        // Each test kind scores itself, updates its own preferences and then opens FinishActivity
        // with the test; finish() follows so Back cannot return to the completed test.
        if(testClass.isEducate()){ //Если обучение
            // The saved educate test is cleared only if it belongs to the same category and stage,
            // so a save made for another stage survives finishing this one.
            String oldTest = ServiceClass.getSharedPrefString(getString(R.string.JSON_EDUCATE_PREF), getApplicationContext());
            //Удаляем из Pref сохраненный тест
            if (oldTest != null && !oldTest.equals("")) {
                Gson gson = new GsonBuilder().create();
                TestClass saveTestClass = gson.fromJson(oldTest, TestClass.class);
                if (saveTestClass.getChooseCategoryGuid().equals(testClass.getChooseCategoryGuid())
                        && saveTestClass.getCurrentStage() == testClass.getCurrentStage()) {
                    ServiceClass.setSharedPrefString(getString(R.string.JSON_EDUCATE_PREF), "", getApplicationContext());
                }
            }

            //***********************************************************************************************
            //Находим счет и на основе % вывод в предел ...
            boolean result = false;
            // A question adds one error when any correct answer was left unchosen; the break stops
            // after the first. If correct answers A and C exist and only A was chosen, that is one
            // error; choosing A, C and a wrong B counts as no error.
            int errorCount = 0;
            for (QuestionClass q : getTestClass().getQuestions()) {
                for (AnswerClass a : q.getAnswers()) {
                    if (a.isTrue() && !a.isUserChoose()) {
                        errorCount++;
                        break;
                    }
                }
            }
            testClass.setPercentError(true);

            //Допустимый процент ошибок будет в зависимости от настройки
            final int[] educate_level = {ServiceClass.getSharedPrefInt(getApplicationContext().getString(R.string.EDUCATE_LEVEL), getApplicationContext())};
            if(educate_level[0] == -1){
                ServiceClass.setSharedPrefInt(getApplicationContext().getString(R.string.EDUCATE_LEVEL), 2, getApplicationContext());
                educate_level[0] = 2;
            }
            switch (educate_level[0]){
                case 1: {
                    testClass.setErrors(0);
                }break;
                case 2: {
                    testClass.setErrors(10);
                }break;
                case 3: {
                    testClass.setErrors(20);
                }break;
                default: {
                    testClass.setErrors(10);
                }
            }

            // The error percentage is compared with the allowed percentage, inclusive: 2 errors
            // out of 20 is 10.0 and passes at level 2, 3 out of 20 is 15.0 and fails. With no
            // questions 0.0/0.0 is NaN, which fails the comparison.
            double percent_errors = ((double)errorCount / (double)testClass.getQuestions().size()) * 100;
            if(percent_errors <= getTestClass().getErrors()){
                result = true;
            }
            testClass.setEducatePercentError(percent_errors);// Процент ошибок (зависит от настроек)
            testClass.setEducateErrorCount(errorCount); // кол-во ошибок
            testClass.setResult(result); // Итоговый результат теста
            //***********************************************************************************************

            //Найдем итоговое значение результата пользователя, закончен ли этап или экзамен ...
            boolean isEducateFinished = ServiceClass.isEducateFinishByCategoryGuid(getApplicationContext(), testClass.getChooseCategoryGuid());
            // The finish flag and the current stage are read before anything is saved, so they
            // reflect progress as it was before this attempt.
            int current_stage = ServiceClass.getCurrentStageByCategoryGuid(getApplicationContext(), testClass.getChooseCategoryGuid());

            //Сохраняем процент лучшего этапа. Этап не обязательно пройден...
            ServiceClass.savePercentByCategoryGuid(getApplicationContext(), testClass.getChooseCategoryGuid(), testClass.getCurrentStage(), testClass.getBestPercent(), testClass.getEducatePercentError());

            //Устанавливаем в преференс следующий этап
            if(testClass.isResult()){
                // Passing stage 0 advances to stage 2, any other stage advances by one: stage 3
                // gives 4. The next stage is stored only if it is beyond the recorded stage, so
                // repeating an earlier stage never moves progress backwards.
                int stage_plus = testClass.getCurrentStage() + (testClass.getCurrentStage() == 0?2:1);
                int stage_count = ServiceClass.getMaxStageByCategoryGuid(getApplicationContext(), testClass.getChooseCategoryGuid());
                //Запоминаем следующий этап и его номер
                if(stage_plus > current_stage){
                    //Запоминаем текущий этап
                    ServiceClass.saveCurrentEducateStage(getApplicationContext(),
                            testClass.getChooseCategoryGuid(),
                            stage_plus,
                            stage_plus > stage_count,
                            isEducateFinished);
                }

                // Set when this pass goes past the last stage for the first time: with 5 stages,
                // passing stage 5 gives stage_plus 6 > 5, and the flag is set only if the category
                // was not already marked finished.
                if(!isEducateFinished && stage_plus > stage_count){
                    testClass.setStayLast(true);
                }
            }


            //*********************************************************************************************************

            Bundle bundle = new Bundle();
            // The scored test, with its error counts and result, travels to FinishActivity in the
            // same extra key it arrived with.
            bundle.putSerializable(EXTRA_TEST, testClass);
            Intent intent = new Intent(this, FinishActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);
            this.finish();
        }else if(testClass.isMarathon()){

            //*********************************************************************************************************
            int errorCount = 0;
            // Same error rule as the educate branch: one error per question with an unchosen
            // correct answer.
            for (QuestionClass q : getTestClass().getQuestions()) {
                for (AnswerClass a : q.getAnswers()) {
                    if (a.isTrue() && !a.isUserChoose()) {
                        errorCount++;
                        break;
                    }
                }
            }

            // The saved marathon progress is cleared because the marathon is now complete.
            ServiceClass.setSharedPrefString(getString(R.string.JSON_MARATHON_PREF), "", getApplicationContext());

            testClass.setPercentError(true);

            // Only the percentage and count are stored for a marathon; there is no pass or fail
            // result here.
            double percent_errors = ((double)errorCount / (double)testClass.getQuestions().size()) * 100;

            testClass.setMarathonPercentError(percent_errors);// Процент ошибок
            testClass.setMarathonErrorCount(errorCount); // кол-во ошибок

            //*********************************************************************************************************
            Bundle bundle = new Bundle();
            bundle.putSerializable(EXTRA_TEST, testClass);
            Intent intent = new Intent(this, FinishActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);
            this.finish();

        }else if(testClass.isFavoriteTest()){

            //*********************************************************************************************************
            int errorCount = 0;
            // Errors are counted by the same rule as the other branches.
            for (QuestionClass q : getTestClass().getQuestions()) {
                for (AnswerClass a : q.getAnswers()) {
                    if (a.isTrue() && !a.isUserChoose()) {
                        errorCount++;
                        break;
                    }
                }
            }

            // Finishing clears the saved favorites test, so it cannot be resumed afterwards.
            ServiceClass.setSharedPrefString(getString(R.string.JSON_FAVORITE_PREF), "", getApplicationContext());

            testClass.setPercentError(true);

            // Stored as a percentage of the question count, for example 1 error in 4 questions
            // gives 25.0.
            double percent_errors = ((double)errorCount / (double)testClass.getQuestions().size()) * 100;

            testClass.setFavoritePercentError(percent_errors); // Процент ошибок
            testClass.setFavoriteErrorCount(errorCount); // кол-во ошибок
            //*********************************************************************************************************
            Bundle bundle = new Bundle();
            bundle.putSerializable(EXTRA_TEST, testClass);
            Intent intent = new Intent(this, FinishActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);
            this.finish();

        }else if(testClass.isErrorWorkTest()){

            //*********************************************************************************************************
            int errorCount = 0;

            // Errors are counted by the same per-question rule as the other branches.
            for (QuestionClass q : getTestClass().getQuestions()) {
                for (AnswerClass a : q.getAnswers()) {
                    if (a.isTrue() && !a.isUserChoose()) {
                        errorCount++;
                        break;
                    }
                }
            }

            //Удаляем из Pref сохраненный тест
            ServiceClass.setSharedPrefString(getString(R.string.JSON_ERROR_PREF), "", getApplicationContext());

            // Percentage and count are stored in the error-work fields of the test.
            testClass.setPercentError(true);

            double percent_errors = ((double)errorCount / (double)testClass.getQuestions().size()) * 100;

            testClass.setWorkPercentError(percent_errors); // Процент ошибок
            testClass.setWorkErrorCount(errorCount); // кол-во ошибок
            //*********************************************************************************************************
            Bundle bundle = new Bundle();
            bundle.putSerializable(EXTRA_TEST, testClass);
            Intent intent = new Intent(this, FinishActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);
            this.finish();
        }else { //Если другие тесты
            // If no category is found, an empty guid is passed to each statistics call in this
            // branch.
            UniversalClass categoryClass = ServiceClass.getCategoryById(getApplicationContext(), getTestClass().getCategoryId());
            StatisticClass statisticClass = ServiceClass.getStatisticsByCategoryGuid(getApplicationContext(), categoryClass == null? "": categoryClass.getGuid());
            StatisticClass themesStatisticClass = ServiceClass.getThemeStatisticsByCategoryGuid(getApplicationContext(), categoryClass == null? "": categoryClass.getGuid());
            // Theme statistics are attached to the test before the loop below updates them, so the
            // previous values stay available for comparison.
            if(themesStatisticClass != null)
                getTestClass().setOldThemesStatistics(themesStatisticClass); // Предыдущая статистика тем ...

            //***********************************************************************************************
            //Находим счет и на основе % вывод в предел ...
            boolean result = false;
            int errorCount = 0;

            //Цикл по вопросам с подсчетом ошибок
            for (QuestionClass q : getTestClass().getQuestions()) {
                // Tracks whether this single question is right, so its theme statistics can be
                // updated in the same pass as the error count.
                boolean rightAnswer = true;
                for (AnswerClass a : q.getAnswers()) {
                    if (a.isTrue() && !a.isUserChoose()) {
                        errorCount++;
                        rightAnswer = false;
                        break;
                    }
                }
                // Per question, the theme's question count always goes up by one and its accepted
                // count only when the answer is right: a theme at 10/7 becomes 11/8 after a right
                // answer and 11/7 after a wrong one. Questions whose theme is not found are left
                // out of theme statistics but still count toward errors.
                UniversalClass themeClass = ServiceClass.getThemeById(getApplicationContext(), q.getThemeId());
                if(themeClass != null){
                    int q_count = ServiceClass.getThemeStatisticCount(getApplicationContext(), themeClass.getGuid(), categoryClass == null? "": categoryClass.getGuid());
                    int accept_count = ServiceClass.getThemeStatisticAccept(getApplicationContext(), themeClass.getGuid(), categoryClass == null? "": categoryClass.getGuid());

                    //Находим статистику ответов на темы и сохраняем в пределах одной категории ...
                    if(rightAnswer){
                        ServiceClass.saveThemeStatistic(getApplicationContext(), themeClass.getGuid(), categoryClass == null? "": categoryClass.getGuid(), q_count + 1, accept_count + 1);
                    }else {
                        ServiceClass.saveThemeStatistic(getApplicationContext(), themeClass.getGuid(), categoryClass == null? "": categoryClass.getGuid(), q_count + 1, accept_count);
                    }
                }
            }

            //результат теста
            if(errorCount <= getTestClass().getErrors()){
                result = true;
            }
            // Here the raw error count is compared with the allowed count: with 2 allowed, 2
            // errors pass and 3 fail.
            getTestClass().setResult(result);

            //Сохраняем общую статистику по категории
            if(statisticClass != null){
                // The old totals are kept on the test for comparison, then new totals are built:
                // one more test, and one more accepted test only when this one passed. Nothing is
                // written when no statistics exist yet.
                getTestClass().setOldTestStatistics(statisticClass);// Предыдущая статистика, нужна для сравнений ...

                StatisticClass resultStatisticClass = new StatisticClass();
                resultStatisticClass.setCategoryGuid(statisticClass.getCategoryGuid());
                resultStatisticClass.setTestCount(statisticClass.getTestCount() + 1);
                resultStatisticClass.setAcceptCount(result?statisticClass.getAcceptCount() + 1:statisticClass.getAcceptCount());

                ServiceClass.saveGlobalStatisticByCategoryGuid(getApplicationContext(), resultStatisticClass, categoryClass == null? "": categoryClass.getGuid());
            }

            Bundle bundle = new Bundle();
            bundle.putSerializable(EXTRA_TEST, testClass);
            Intent intent = new Intent(this, FinishActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);
            this.finish();
        }
    }

    /**
     * In test mode Back never leaves directly: each kind shows a dialog, and only the dialog's
     * buttons call closeActivity. In view mode the normal back behaviour runs at once.
     */
    @Override
    public void onBackPressed() {
        if(getTestClass().isTest()) { //Режим теста или обучения
            if (testClass.isEducate()) { //Если это обучение
                AlertDialog.Builder alertPostBld = new AlertDialog.Builder(this);
                alertPostBld.setMessage("Сохранить прогресс данного теста?");
                alertPostBld.setPositiveButton("Да", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {

                        // The first save snapshots the current result-show and navigation
                        // preferences into the test, so a resumed test keeps them even if the
                        // settings change later; a test already saved keeps its original snapshot.
                        if(!testClass.isSavedTest()){
                            //Находим основные настройки, как пользвоатель указал
                            testClass.setSavedTest(true);
                            testClass.setResultShowTest(ServiceClass.getSharedPrefBoolean(getString(R.string.RESULT_SHOW_PREF), getApplicationContext()));
                            testClass.setPagerTest(ServiceClass.getSharedPrefBoolean(getString(R.string.PAGER_QUESTION_PREF), getApplicationContext()));
                        }

                        //Записываем в pref
                        Gson gson = new GsonBuilder().create();

                        // The whole test, with answers, blocked flags, current number and seconds,
                        // is stored as JSON; a later save replaces the earlier one under the same
                        // key.
                        ServiceClass.setSharedPrefString(getString(R.string.JSON_EDUCATE_PREF), gson.toJson(testClass), getApplicationContext());

                        closeActivity();
                    }

                });
                alertPostBld.setNegativeButton("Нет",
                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                                //Удаляем из Pref сохраненный тест
                                String oldTest = ServiceClass.getSharedPrefString(getString(R.string.JSON_EDUCATE_PREF), getApplicationContext());
                                // Declining removes the saved educate test only when it is for the
                                // same category and stage as this one; saves for other stages are
                                // left alone.
                                if(oldTest != null && !oldTest.equals("")) {
                                    Gson gson = new GsonBuilder().create();
                                    TestClass testOldClass = gson.fromJson(oldTest, TestClass.class);
                                    if (testClass.getChooseCategoryGuid().equals(testOldClass.getChooseCategoryGuid())
                                            && testClass.getCurrentStage() == testOldClass.getCurrentStage()) {
                                        ServiceClass.setSharedPrefString(getString(R.string.JSON_EDUCATE_PREF), "", getApplicationContext());
                                    }
                                }

                                closeActivity();
                            }
                        });
                alertPostBld.setNeutralButton("Продолжить",
                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                                // Continue only closes the dialog, leaving the test and timer
                                // running.
                                dialog.dismiss();
                            }
                        });

                mDialog = alertPostBld.create();
                mDialog.show();
            }else if(testClass.isMarathon()){ //Марафон

                AlertDialog.Builder alertPostBld = new AlertDialog.Builder(this);
                alertPostBld.setMessage("Сохранить прогресс данного теста?");
                alertPostBld.setPositiveButton("Да", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {

                        // Same snapshot rule as the educate branch, applied to the marathon.
                        if(!testClass.isSavedTest()){
                            //Находим основные настройки, как пользвоатель указал
                            testClass.setSavedTest(true);
                            testClass.setResultShowTest(ServiceClass.getSharedPrefBoolean(getString(R.string.RESULT_SHOW_PREF), getApplicationContext()));
                            testClass.setPagerTest(ServiceClass.getSharedPrefBoolean(getString(R.string.PAGER_QUESTION_PREF), getApplicationContext()));
                        }

                        //Сохраняем вопросы ...
                        //Записываем в pref
                        Gson gson = new GsonBuilder().create();

                        // Written under the marathon key, which stopTest clears once the marathon
                        // finishes.
                        ServiceClass.setSharedPrefString(getString(R.string.JSON_MARATHON_PREF), gson.toJson(testClass), getApplicationContext());

                        closeActivity();
                    }

                });
                alertPostBld.setNegativeButton("Нет",
                        new DialogInterface.OnClickListener() {

                            // Unlike the educate branch, declining here clears the saved marathon
                            // without checking which test it was.
                            public void onClick(DialogInterface dialog, int which) {
                                //Удаляем из Pref сохраненный тест
                                ServiceClass.setSharedPrefString(getString(R.string.JSON_MARATHON_PREF), "", getApplicationContext());

                                closeActivity();
                            }
                        });
                alertPostBld.setNeutralButton("Продолжить",
                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });

                mDialog = alertPostBld.create();
                mDialog.show();
            }else if(testClass.isErrorWorkTest()){ //Тест при работе над ошибками

                AlertDialog.Builder alertPostBld = new AlertDialog.Builder(this);
                alertPostBld.setMessage("Сохранить прогресс данного теста?");
                alertPostBld.setPositiveButton("Да", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Same snapshot rule as the other saving branches, for the error-work
                        // test.
                        if(!testClass.isSavedTest()){
                            //Находим основные настройки, как пользвоатель указал
                            testClass.setSavedTest(true);
                            testClass.setResultShowTest(ServiceClass.getSharedPrefBoolean(getString(R.string.RESULT_SHOW_PREF), getApplicationContext()));
                            testClass.setPagerTest(ServiceClass.getSharedPrefBoolean(getString(R.string.PAGER_QUESTION_PREF), getApplicationContext()));
                        }

                        //Сохраняем вопросы ...
                        //Записываем в pref
                        Gson gson = new GsonBuilder().create();

                        // Written under the error-work key, which stopTest clears when this test
                        // finishes.
                        ServiceClass.setSharedPrefString(getString(R.string.JSON_ERROR_PREF), gson.toJson(testClass), getApplicationContext());

                        closeActivity();
                    }

                });
                alertPostBld.setNegativeButton("Нет",
                        new DialogInterface.OnClickListener() {

                            // Declining clears any saved error-work test unconditionally.
                            public void onClick(DialogInterface dialog, int which) {
                                //Удаляем из Pref сохраненный тест
                                ServiceClass.setSharedPrefString(getString(R.string.JSON_ERROR_PREF), "", getApplicationContext());

                                closeActivity();
                            }
                        });
                alertPostBld.setNeutralButton("Продолжить",
                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });

                mDialog = alertPostBld.create();
                mDialog.show();
            }else if(testClass.isFavoriteTest()){ //Тест по избранным вопросам

                AlertDialog.Builder alertPostBld = new AlertDialog.Builder(this);
                alertPostBld.setMessage("Сохранить прогресс данного теста?");
                alertPostBld.setPositiveButton("Да", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {

                        // Same snapshot rule as the other saving branches, for the favorites test.
                        if(!testClass.isSavedTest()){
                            //Находим основные настройки, как пользвоатель указал
                            testClass.setSavedTest(true);
                            testClass.setResultShowTest(ServiceClass.getSharedPrefBoolean(getString(R.string.RESULT_SHOW_PREF), getApplicationContext()));
                            testClass.setPagerTest(ServiceClass.getSharedPrefBoolean(getString(R.string.PAGER_QUESTION_PREF), getApplicationContext()));
                        }

                        //Сохраняем вопросы ...
                        //Записываем в pref
                        Gson gson = new GsonBuilder().create();

                        // Written under the favorites key, which stopTest clears when this test
                        // finishes.
                        ServiceClass.setSharedPrefString(getString(R.string.JSON_FAVORITE_PREF), gson.toJson(testClass), getApplicationContext());

                        closeActivity();
                    }

                });
                alertPostBld.setNegativeButton("Нет",
                        new DialogInterface.OnClickListener() {

                            // Declining clears any saved favorites test unconditionally.
                            public void onClick(DialogInterface dialog, int which) {
                                //Удаляем из Pref сохраненный тест
                                ServiceClass.setSharedPrefString(getString(R.string.JSON_FAVORITE_PREF), "", getApplicationContext());

                                closeActivity();
                            }
                        });
                alertPostBld.setNeutralButton("Продолжить",
                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });

                mDialog = alertPostBld.create();
                mDialog.show();
            } else {
                // Other tests cannot be saved; the only choice is to abandon the run or keep
                // going.
                AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
                builder.setTitle("Прервать текущий тест?");

                // Kept so the dialog listener can call closeActivity on the activity rather than
                // on itself.
                final TestActivity activity = this;

                //При подтверждении закрываем тест
                builder.setPositiveButton(getApplicationContext().getString(R.string.yes_text),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                activity.closeActivity();
                            }
                        });

                // A null listener means No simply closes the dialog and the test goes on.
                builder.setNegativeButton(getApplicationContext().getString(R.string.no_text), null);

                mDialog = builder.create();
                mDialog.show();
            }
        }else { //режим просмотра
            super.onBackPressed();
        }
    }

    /**
     * Calls the superclass back handling directly, skipping the override above, so leaving after a
     * dialog choice does not open the dialog again.
     */
    private void closeActivity(){
        super.onBackPressed();
    }

    /**
     * Dismisses any open back dialog and stops the timer: stopped blocks a tick that might still
     * run, and removeCallbacks ends the repost chain.
     */
    @Override
    public void onPause() {
        super.onPause();

        if(mDialog!=null){
            mDialog.dismiss();
        }
        stopped = true;
        mHandler.removeCallbacks(startTimer);
    }

    /**
     * Restarts the one-second chain each time the activity returns; removing first ensures only
     * one chain runs, including right after onCreate has already started one.
     */
    @Override
    protected void onResume() {
        super.onResume();

        stopped=false;
        mHandler.removeCallbacks(startTimer);
        mHandler.postDelayed(startTimer, 0);
    }

    /**
     *Адаптер для viewPager
     */
    private class TestPagerAdapter extends FragmentStatePagerAdapter{

        /**
         * Fixed when the adapter is built from the question count; it does not follow later
         * changes to the list.
         */
        private int pageCount;

        TestPagerAdapter(FragmentManager fm, int pageNum) {
            super(fm);
            pageCount = pageNum;
        }

        @Override
        public Fragment getItem(int position) {
            // Position is 0-based and the fragment gets the 1-based question number, so position 0
            // shows question 1. The state adapter may destroy off-screen fragments and recreate
            // them here.
            return TestFragment.newInstance(position+1);
        }

        @Override
        public int getCount() {
            // Returns the page count given at construction, which is the number of questions in
            // the test.
            return pageCount;
        }
    }
}
