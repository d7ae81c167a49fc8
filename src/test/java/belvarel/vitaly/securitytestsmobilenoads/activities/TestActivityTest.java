/*
 * Robolectric tests that drive TestActivity as a user would. Static helpers build a TestClass the
 * way the start and education screens do, pass it as a serializable extra, and bring the activity
 * to resumed. Other helpers find the fragment of the current page, pick answer views by matching
 * each view's tag to an answer id, and press dialog buttons. idle is called after each action so
 * that main-looper work (fragment transactions, dialogs, starts) is done before asserting.
 * Preferences set inside a test change how later launches behave.
 */
package belvarel.vitaly.securitytestsmobilenoads.activities;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

import belvarel.vitaly.securitytestsmobilenoads.R;
import belvarel.vitaly.securitytestsmobilenoads.classes.AnswerClass;
import belvarel.vitaly.securitytestsmobilenoads.classes.CategoryClass;
import belvarel.vitaly.securitytestsmobilenoads.classes.TestClass;
import belvarel.vitaly.securitytestsmobilenoads.classes.TestViewPager;
import belvarel.vitaly.securitytestsmobilenoads.services.ServiceClass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The test screen run as a user runs it: taps on the answers, the floating button, tabs, menu and back.
 */
@RunWith(RobolectricTestRunner.class)
public class TestActivityTest {
    private final Context c = RuntimeEnvironment.getApplication();

    static CategoryClass category() {
        // Index 0 of getAllCategories is a header row, so index 1 is the first real category.
        return ServiceClass.getAllCategories(RuntimeEnvironment.getApplication()).get(1);
    }

    /** An exam built the way the start screen builds it. */
    static TestClass exam() {
        Context c = RuntimeEnvironment.getApplication();
        CategoryClass category = category();
        // The logic id chosen for the category gives both the allowed error count and the question
        // set.
        int logicId = ServiceClass.getLogicByCategoryId(c, category.getId());
        TestClass test = new TestClass();
        test.setTest(true);
        test.setLogicId(logicId);
        test.setCategoryId(category.getId());
        test.setTitleName(category.getName());
        // currentNum is 1-based while the pager item is 0-based; the tests expect item 1 when
        // currentNum is 2.
        test.setCurrentNum(1);
        test.setErrors(ServiceClass.getErrorCountByLogicId(c, logicId));
        test.setQuestions(ServiceClass.getTestQuestions(c, logicId, category.getId()));
        return test;
    }

    /** The first education stage, built the way the education screen builds it. */
    static TestClass stageOne() {
        String guid = category().getGuid();
        TestClass test = new TestClass();
        test.setTest(true);
        test.setCurrentNum(1);
        test.setEducate(true);
        test.setChooseCategoryGuid(guid);
        test.setCurrentStage(1);
        // Stage 1 questions are fetched by the category guid and the stage number, not by a logic
        // id.
        test.setQuestions(ServiceClass.getEducateQuestions(RuntimeEnvironment.getApplication(), guid, 1));
        return test;
    }

    static TestActivity start(TestClass test) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TestActivity.class);
        return start(intent.putExtra(TestActivity.EXTRA_TEST, test));
    }

    static TestActivity start(Intent intent) {
        return Robolectric.buildActivity(TestActivity.class, intent).setup().get();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The view of the page on screen. */
    static View page(TestActivity activity) {
        // Idles first so that the pager's fragments are attached. It then returns the view of the
        // fragment whose page-number argument equals currentNum, or null if that page has not been
        // created.
        idle();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f.getArguments().getInt("ARGUMENT_PAGE_NUMBER") == activity.getTestClass().getCurrentNum()) {
                return f.getView();
            }
        }
        return null;
    }

    /** The true answer's view of the question on screen, or a wrong one's. */
    static View answer(TestActivity activity, boolean right) {
        // Each answer view is tagged with its answer id; the tag is unboxed to int, so an untagged
        // child would throw. The first child whose answer has the requested truth is returned, or
        // null when the question has no such answer.
        LinearLayout answers = page(activity).findViewById(R.id.answerLayout);
        for (int i = 0; i < answers.getChildCount(); i++) {
            for (AnswerClass a : activity.getTestClass().getQuestions().get(activity.getTestClass().getCurrentNum() - 1).getAnswers()) {
                if (a.getId() == (int) answers.getChildAt(i).getTag() && a.isTrue() == right) {
                    return answers.getChildAt(i);
                }
            }
        }
        return null;
    }

    /** Answers every question, the first wrongCount wrongly, with the next and finish button. */
    static Intent answerAll(TestActivity activity, int wrongCount) {
        // Each round clicks an answer and then the floating button, which moves to the next
        // question. For example, with 10 questions and wrongCount 2, questions 1 and 2 get wrong
        // answers and 3 to 10 get right ones. The return value is the next activity the screen
        // started, or null if it started none.
        for (int i = 0; i < activity.getTestClass().getQuestions().size(); i++) {
            answer(activity, i >= wrongCount).performClick();
            activity.getFloatingActionButton().performClick();
        }
        return shadowOf(activity).getNextStartedActivity();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static AlertDialog dialog() {
        // Idles first so that a dialog opened by posted work exists before taking the latest one.
        idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Presses a button of the dialog on screen. */
    static void press(int which) {
        dialog().getButton(which).performClick();
        idle();
    }

    private static void swipe(View view) {
        // Builds a right-to-left drag at y = 200: down at x = 300, seven moves from x = 260 to 20
        // in steps of 40, then up at 20. Whether the pager turns decides whether swiping is
        // enabled.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 200, 0));
        for (int x = 260; x >= 20; x -= 40) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, 200, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 20, 200, 0));
        idle();
    }

    @Test
    public void resultShowChecksTheAnswerAndSwipingFollowsItsSetting() {
        // With the result-show preference on, the first press of the floating button checks the
        // chosen answer and shows the result panel instead of moving on; the right answer is then
        // highlighted green.
        ServiceClass.setSharedPrefBoolean(c.getString(R.string.RESULT_SHOW_PREF), true, c);
        TestActivity activity = start(exam());
        TestViewPager pager = activity.findViewById(R.id.pager);
        assertEquals(View.GONE, activity.findViewById(R.id.tab_layout).getVisibility());
        assertEquals(View.GONE, activity.getResultPanel().getVisibility());

        answer(activity, false).performClick();
        activity.getFloatingActionButton().performClick();
        assertEquals(View.VISIBLE, activity.getResultPanel().getVisibility());
        assertEquals("Неверно!", activity.getResultText().getText().toString());
        int green = activity.getResources().getColor(R.color.ultraLightGreen);
        assertEquals(green, ((ColorDrawable) answer(activity, true).getBackground()).getColor());

        // Without the pager preference, swiping leaves the pager on item 0, and only a second
        // press of the floating button moves it to item 1 and currentNum 2.
        swipe(pager);
        assertEquals(0, pager.getCurrentItem());
        activity.getFloatingActionButton().performClick();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(2, activity.getTestClass().getCurrentNum());
        answer(activity, true).performClick();
        activity.getFloatingActionButton().performClick();
        assertEquals("Верно!", activity.getResultText().getText().toString());

        // With the pager preference on, a fresh launch shows the tabs, a swipe turns the page, and
        // selecting tab 4 moves to item 4 and currentNum 5.
        ServiceClass.setSharedPrefBoolean(c.getString(R.string.PAGER_QUESTION_PREF), true, c);
        activity = start(exam());
        pager = activity.findViewById(R.id.pager);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tab_layout).getVisibility());
        swipe(pager);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(2, activity.getTestClass().getCurrentNum());
        ((TabLayout) activity.findViewById(R.id.tab_layout)).getTabAt(4).select();
        assertEquals(4, pager.getCurrentItem());
        assertEquals(5, activity.getTestClass().getCurrentNum());
    }

    @Test
    public void menuTogglesFavouriteRestartsChangesFontAndReports() throws Exception {
        TestActivity activity = start(exam());
        // Favourites are stored by question guid. Each toggle is checked both in the store and in
        // the menu item's title.
        String guid = activity.getTestClass().getQuestions().get(0).getGuid();
        MenuItem favourite = ((Toolbar) activity.findViewById(R.id.toolbar_main)).getMenu().findItem(R.id.action_favorite);
        shadowOf(activity).clickMenuItem(R.id.action_favorite);
        assertTrue(ServiceClass.isQuestInFavorite(c, guid));
        assertEquals("Убрать из избранного", favourite.getTitle().toString());
        shadowOf(activity).clickMenuItem(R.id.action_favorite);
        assertFalse(ServiceClass.isQuestInFavorite(c, guid));
        assertEquals("Добавить в избранное", favourite.getTitle().toString());

        // A confirmed restart starts a new TestActivity with a fresh exam of the same logic and 10
        // questions, and finishes the current one.
        shadowOf(activity).clickMenuItem(R.id.action_restart);
        press(DialogInterface.BUTTON_POSITIVE);
        TestClass fresh = (TestClass) shadowOf(activity).getNextStartedActivity().getSerializableExtra(TestActivity.EXTRA_TEST);
        assertTrue(fresh.isTest());
        assertEquals(activity.getTestClass().getLogicId(), fresh.getLogicId());
        assertEquals(10, fresh.getQuestions().size());
        assertTrue(activity.isFinishing());

        activity = start(exam());
        shadowOf(activity).clickMenuItem(R.id.action_test_font);
        // Font-list position 2 is stored as preference value 3. The activity starts again, and the
        // reopened page's question text has LARGE_TEXT_SIZE multiplied by scaledDensity, the
        // sp-to-pixel size.
        dialog().getListView().performItemClick(null, 2, 2);
        assertEquals(3, ServiceClass.getSharedPrefInt(c.getString(R.string.FONT_SIZE_TEST_PREF), c));
        TestActivity reopened = start(shadowOf(activity).getNextStartedActivity());
        float large = c.getResources().getInteger(R.integer.LARGE_TEXT_SIZE) * c.getResources().getDisplayMetrics().scaledDensity;
        assertEquals(large, ((TextView) page(reopened).findViewById(R.id.questionText)).getTextSize(), 0.01);

        // In the error-report dialog, the negative button writes an attachment file to external
        // storage and starts a chooser wrapping an ACTION_SEND intent whose subject ends with the
        // current question's guid.
        shadowOf(reopened).clickMenuItem(R.id.action_error);
        press(DialogInterface.BUTTON_NEGATIVE);
        File attachment = new File(Environment.getExternalStorageDirectory(), "STM/EmailAttachments/email_send_attachment.txt");
        assertTrue(attachment.exists());
        Intent chooser = shadowOf(reopened).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).endsWith(reopened.getTestClass().getQuestions().get(0).getGuid()));
    }

    @Test
    public void backAsksInAnExamAndSavesAMarathon() {
        // Backing out of an exam asks for confirmation; the positive button finishes the activity.
        TestActivity activity = start(exam());
        activity.onBackPressed();
        assertEquals("Прервать текущий тест?", ((TextView) dialog().findViewById(R.id.alertTitle)).getText().toString());
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());

        TestClass marathon = new TestClass();
        marathon.setTest(true);
        marathon.setMarathon(true);
        marathon.setCategoryId(category().getId());
        marathon.setCurrentNum(1);
        // A marathon draws its questions from the listed theme ids (1 and 2) of the category.
        marathon.setMarathonArrayTheme(new ArrayList<>(java.util.Arrays.asList(1, 2)));
        marathon.setQuestions(ServiceClass.getTestMarathonQuestions(c, category().getId(), marathon.getMarathonArrayTheme()));
        activity = start(marathon);
        // Backing out of a marathon asks to save instead. Confirming stores the test as JSON under
        // the marathon preference with all its questions.
        activity.onBackPressed();
        assertEquals("Сохранить прогресс данного теста?", ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
        TestClass saved = new Gson().fromJson(ServiceClass.getSharedPrefString(c.getString(R.string.JSON_MARATHON_PREF), c), TestClass.class);
        assertTrue(saved.isMarathon());
        assertEquals(marathon.getQuestions().size(), saved.getQuestions().size());
    }

    @Test
    public void aTestWithoutQuestionsClosesWithAMessage() {
        // With null questions the activity shows a toast and finishes during launch.
        TestClass test = exam();
        test.setQuestions(null);
        TestActivity activity = start(test);
        assertEquals("Не удалось загрузить данные для теста", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aSavedTestResumesWhereItStoppedWithItsOwnModes() {
        TestClass educate = stageOne();
        TestActivity activity = start(educate);
        // A wrong answer followed by the floating button (result-show is off here) moves to the
        // second question before back and the positive button save the stage.
        answer(activity, false).performClick();
        activity.getFloatingActionButton().performClick();
        activity.onBackPressed();
        press(DialogInterface.BUTTON_POSITIVE);

        // The pager preference is switched on only after the save. The saved test still reads
        // isPagerTest false, and resumes on item 1 with no tabs, keeping its own modes rather than
        // the current setting.
        ServiceClass.setSharedPrefBoolean(c.getString(R.string.PAGER_QUESTION_PREF), true, c);
        String json = ServiceClass.getSharedPrefString(c.getString(R.string.JSON_EDUCATE_PREF), c);
        TestClass saved = new Gson().fromJson(json, TestClass.class);
        assertTrue(saved.isSavedTest());
        assertFalse(saved.isPagerTest());
        activity = start(saved);
        assertEquals(1, ((TestViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
        assertEquals(View.GONE, activity.findViewById(R.id.tab_layout).getVisibility());
        assertEquals(educate.getQuestions().get(0).getGuid(), saved.getQuestions().get(0).getGuid());
        // The restored first question still carries the user's wrong choice.
        boolean chosen = false;
        for (AnswerClass a : saved.getQuestions().get(0).getAnswers()) {
            chosen |= a.isUserChoose() && !a.isTrue();
        }
        assertTrue(chosen);
    }
}
