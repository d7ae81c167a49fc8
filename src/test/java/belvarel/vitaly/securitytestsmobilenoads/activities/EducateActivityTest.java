/*
 * The tests share helpers from TestActivityTest: start runs the test screen from an intent,
 * answerAll, answer and press act on it, and dialog, text, category, stageOne and idle read state.
 * A typical flow is launch, then tapStage to get the stage test's intent, then running that test,
 * then back, which pauses and resumes the same controller so that the training screen reloads what
 * the test wrote to preferences. launch must come before back or runStage, because both use the
 * controller it stores. Progress, saved tests and the chosen category live in preferences through
 * ServiceClass, and the chosen screen lives in a static field on RuntimeClass.
 */
package belvarel.vitaly.securitytestsmobilenoads.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import belvarel.vitaly.securitytestsmobilenoads.R;
import belvarel.vitaly.securitytestsmobilenoads.classes.RuntimeClass;
import belvarel.vitaly.securitytestsmobilenoads.classes.TestClass;
import belvarel.vitaly.securitytestsmobilenoads.services.ServiceClass;

import static belvarel.vitaly.securitytestsmobilenoads.activities.TestActivityTest.answer;
import static belvarel.vitaly.securitytestsmobilenoads.activities.TestActivityTest.answerAll;
import static belvarel.vitaly.securitytestsmobilenoads.activities.TestActivityTest.category;
import static belvarel.vitaly.securitytestsmobilenoads.activities.TestActivityTest.dialog;
import static belvarel.vitaly.securitytestsmobilenoads.activities.TestActivityTest.idle;
import static belvarel.vitaly.securitytestsmobilenoads.activities.TestActivityTest.press;
import static belvarel.vitaly.securitytestsmobilenoads.activities.TestActivityTest.stageOne;
import static belvarel.vitaly.securitytestsmobilenoads.activities.TestActivityTest.start;
import static belvarel.vitaly.securitytestsmobilenoads.activities.TestActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The training screen and its stages list, used as a user uses them; stage tests run on the test screen.
 */
@RunWith(RobolectricTestRunner.class)
public class EducateActivityTest {
    /**
     * Application context for preferences, strings and ServiceClass lookups.
     */
    private final Context c = RuntimeEnvironment.getApplication();
    /**
     * Kept so that back can pause and resume the activity launch built; null until launch runs.
     */
    private ActivityController<EducateActivity> controller;

    /**
     * Runs before every test, so the field holds the same value at each launch whatever an earlier
     * test left in it.
     */
    @Before
    public void setUp() {
        // the chosen screen lives in a static field, which outlasts one test
        RuntimeClass.setCurrentEducateFragment(R.integer.EDUCATE_FRAGMENT);
    }

    private EducateActivity launch() {
        // setup takes the activity through create, start and resume; the controller is stored for
        // back.
        controller = Robolectric.buildActivity(EducateActivity.class, new Intent(c, EducateActivity.class)).setup();
        return controller.get();
    }

    /** The user comes back to the training screen from another one. */
    private void back() {
        controller.pause().resume();
        idle();
    }

    private static TestClass test(Intent intent) {
        // Reads the TestClass passed under EXTRA_TEST; getSerializableExtra gives null if the
        // intent has none.
        return (TestClass) intent.getSerializableExtra(TestActivity.EXTRA_TEST);
    }

    /** Taps the stage panel and gives the test screen it starts. */
    private static Intent tapStage(EducateActivity activity) {
        activity.findViewById(R.id.bottomStagePanel).performClick();
        idle();
        // getNextStartedActivity removes the intent it returns, so each call sees the next start,
        // or null when nothing was started.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Runs the shown stage's test to its end, the first wrongCount answers wrong, and comes back. */
    private void runStage(EducateActivity activity, int wrongCount) {
        // start(tapStage(activity)) opens the stage's test screen, answerAll finishes it with
        // wrongCount wrong answers, and back lets the training screen pick up the result.
        answerAll(start(tapStage(activity)), wrongCount);
        back();
    }

    @Test
    public void showsTheFirstCategoryItsDifficultyAndStageOneAndTakesAnotherCategory() {
        EducateActivity activity = launch();
        // The first category is shown at medium difficulty, at stage 1, with three themes of two
        // questions each, six questions in all.
        assertEquals("6-й разряд", text(activity, R.id.categoryChooseText));
        assertEquals("Сложность: средняя", text(activity, R.id.levelText));
        assertEquals("Этап 1", text(activity, R.id.stageText));
        assertEquals("Правовая подготовка (2), Тактико-специальная подготовка (2), Огневая подготовка (2)", text(activity, R.id.themesStage));

        activity.findViewById(R.id.topStagePanel).performClick();
        // Dialog position 1 picks "5-й разряд", which is the category at index 2 of
        // getAllCategories, and its guid is stored in EDUCATE_CATEGORY_GUID_PREF.
        dialog().getListView().performItemClick(null, 1, 1);
        idle();
        assertEquals("5-й разряд", text(activity, R.id.categoryChooseText));
        assertEquals(ServiceClass.getAllCategories(c).get(2).getGuid(), ServiceClass.getSharedPrefString(c.getString(R.string.EDUCATE_CATEGORY_GUID_PREF), c));

        // The settings menu item opens SettingsActivity.
        shadowOf(activity).clickMenuItem(R.id.action_settings_educate);
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aStagePassedWithinTheDifficultysErrorLimitOpensTheNext() {
        EducateActivity activity = launch();
        Intent intent = tapStage(activity);
        // The stage test holds the known stage-one questions, checked on the sixth question's
        // guid.
        assertEquals(stageOne().getQuestions().get(5).getGuid(), test(intent).getQuestions().get(5).getGuid());
        // one wrong answer of six (17%) is over the medium limit of 10%
        answerAll(start(intent), 1);
        back();
        assertEquals("Этап 1", text(activity, R.id.stageText));
        // Five right out of six is 83.3%, shown as "83%" and kept as the stage's best while it
        // stays at stage 1.
        assertEquals("83%", text(activity, R.id.bestPercentText));

        // Difficulty preference 3 shows as "Сложность: низкая", and at that level the same single
        // wrong answer passes the stage.
        ServiceClass.setSharedPrefInt(c.getString(R.string.EDUCATE_LEVEL), 3, c);
        runStage(activity, 1);
        assertEquals("Сложность: низкая", text(activity, R.id.levelText));
        assertEquals("Этап 2", text(activity, R.id.stageText));
        // One stage done out of three is 33%, shown both as text and on the progress bar; the new
        // stage has no best yet ("-%"), while stage 1 keeps its 83%.
        assertEquals("33%", text(activity, R.id.educatePercent));
        assertEquals(33, ((ProgressBar) activity.findViewById(R.id.educateProgressBar)).getProgress());
        assertEquals("-%", text(activity, R.id.bestPercentText));
        assertEquals("83%", ServiceClass.getPercentCategoryEducateAsString(c, category().getGuid(), 1));
    }

    @Test
    public void aStageTestSavedOnBackIsOfferedAgain() {
        EducateActivity activity = launch();
        TestActivity stage = start(tapStage(activity));
        // One answer and the floating button move the test to question 2; back, then the positive
        // button, saves it before returning.
        answer(stage, true).performClick();
        stage.getFloatingActionButton().performClick();
        stage.onBackPressed();
        press(DialogInterface.BUTTON_POSITIVE);
        back();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.saveEducateImage).getVisibility());

        activity.findViewById(R.id.bottomStagePanel).performClick();
        // Tapping the stage with a saved test asks to resume, and the positive answer continues at
        // question 2.
        assertEquals("Возобновить сохраненный тест?", ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(2, test(shadowOf(activity).getNextStartedActivity()).getCurrentNum());

        back();
        activity.findViewById(R.id.bottomStagePanel).performClick();
        // The negative answer starts afresh at question 1 of 6 and empties the saved-test
        // preference, so the saved mark is hidden after returning.
        press(DialogInterface.BUTTON_NEGATIVE);
        TestClass fresh = test(shadowOf(activity).getNextStartedActivity());
        assertEquals(1, fresh.getCurrentNum());
        assertEquals(6, fresh.getQuestions().size());
        assertEquals("", ServiceClass.getSharedPrefString(c.getString(R.string.JSON_EDUCATE_PREF), c));
        back();
        assertEquals(View.GONE, activity.findViewById(R.id.saveEducateImage).getVisibility());
    }

    @Test
    public void theStagesListRefusesLockedStagesStartsOpenOnesAndBackReturns() {
        EducateActivity activity = launch();
        shadowOf(activity).clickMenuItem(R.id.action_stages);
        idle();
        RecyclerView list = activity.findViewById(R.id.stages_recycle_view);
        // Three stages; the second is locked, so its lock icon shows.
        assertEquals(3, list.getAdapter().getItemCount());
        // getChildAt counts laid-out children; with three rows at the top of the list, index and
        // adapter position agree.
        View second = list.getChildAt(1);
        assertEquals("Этап 2", ((TextView) second.findViewById(R.id.stageMainText)).getText().toString());
        assertEquals(View.VISIBLE, second.findViewById(R.id.lockImageView).getVisibility());
        // the open stage's title takes the row's width, as the locked one's does
        int titleWidth = second.findViewById(R.id.stageMainText).getWidth();
        assertTrue(titleWidth > 0);
        assertEquals(titleWidth, list.getChildAt(0).findViewById(R.id.stageMainText).getWidth());

        // A locked stage only shows a toast and starts nothing; stage 1 starts its six-question
        // test.
        second.performClick();
        assertEquals("Успешно пройдите предыдущие этапы", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        list.getChildAt(0).performClick();
        TestClass test = test(shadowOf(activity).getNextStartedActivity());
        assertEquals(1, test.getCurrentStage());
        assertEquals(6, test.getQuestions().size());

        // Back on the stages list returns to the training screen, so the list's view is no longer
        // found.
        activity.onBackPressed();
        idle();
        assertEquals("Этап 1", text(activity, R.id.stageText));
        assertNull(activity.findViewById(R.id.stages_recycle_view));
    }

    @Test
    public void afterTheLastStageTheScreenOffersToStartAgainWhichClearsTheProgress() {
        String guid = category().getGuid();
        // The category is stored at stage 3, so two of three stages count as done: 67%.
        ServiceClass.saveCurrentEducateStage(c, guid, 3, false, false);
        EducateActivity activity = launch();
        assertEquals("Этап 3", text(activity, R.id.stageText));
        assertEquals("67%", text(activity, R.id.educatePercent));

        runStage(activity, 0);
        // Passing the last stage with no mistakes gives 100% and "Начать заново", and the themes
        // line is hidden.
        assertEquals("Начать заново", text(activity, R.id.stageText));
        assertEquals("100%", text(activity, R.id.educatePercent));
        assertEquals(View.GONE, activity.findViewById(R.id.themesStage).getVisibility());

        // Tapping it resets progress: a toast, stage 1 and 0% on screen, and 0 as the stored
        // stage.
        activity.findViewById(R.id.bottomStagePanel).performClick();
        assertEquals("Прогресс сброшен", ShadowToast.getTextOfLatestToast());
        assertEquals("Этап 1", text(activity, R.id.stageText));
        assertEquals("0%", text(activity, R.id.educatePercent));
        assertEquals(0, ServiceClass.getCurrentStageByCategoryGuid(c, guid));
    }

    @Test
    public void aCategoryOfAnotherBlockGivesWayToTheChosenBlocksFirst() {
        // the older block's "5-й разряд" while the current block is in use
        String oldBlock = ServiceClass.getAllBlocksGuid(c).get(ServiceClass.getAllBlocksGuid(c).size() - 1);
        // The category at index 1 of the last block in getAllBlocksGuid is stored as the chosen
        // category while another block is current.
        String oldFive = ServiceClass.getCategoriesByBlockId(c, ServiceClass.getBlockByGuid(c, oldBlock).getId()).get(1).getGuid();
        ServiceClass.setSharedPrefString(c.getString(R.string.EDUCATE_CATEGORY_GUID_PREF), oldFive, c);
        EducateActivity activity = launch();
        // The screen ignores it and shows the current block's first category, whose guid, at index
        // 1 of getAllCategories, the stage test carries.
        assertEquals("6-й разряд", text(activity, R.id.categoryChooseText));
        assertEquals(ServiceClass.getAllCategories(c).get(1).getGuid(), test(tapStage(activity)).getChooseCategoryGuid());

        ServiceClass.setSharedPrefString(c.getString(R.string.BLOCK_PREF), oldBlock, c);
        // Once that block is made current, the stored guid is honoured again, so the first launch
        // left the preference as it was.
        back();
        assertEquals("5-й разряд", text(activity, R.id.categoryChooseText));
        assertEquals(oldFive, test(tapStage(activity)).getChooseCategoryGuid());
    }

    @Test
    public void aTestSavedForAnotherStageIsNeitherMarkedNorOffered() {
        // A stage-one test marked as stage 2 is saved as Gson JSON while the category is at stage
        // 1.
        TestClass saved = stageOne();
        saved.setCurrentStage(2);
        String json = new Gson().toJson(saved);
        ServiceClass.setSharedPrefString(c.getString(R.string.JSON_EDUCATE_PREF), json, c);
        EducateActivity activity = launch();
        assertEquals(View.GONE, activity.findViewById(R.id.saveEducateImage).getVisibility());
        // The saved mark stays hidden, the stage starts at stage 1 with no resume dialog, and the
        // saved JSON is left unchanged.
        assertEquals(1, test(tapStage(activity)).getCurrentStage());
        assertNull(dialog());
        assertEquals(json, ServiceClass.getSharedPrefString(c.getString(R.string.JSON_EDUCATE_PREF), c));
    }
}
