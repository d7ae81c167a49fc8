/*
 * Drives the finish screen through Robolectric: a test screen is run to its end with the helpers
 * shared from TestActivityTest, and FinishActivity is built from the intent that run returns. The
 * cases check the result, error and statistics labels, the statistics ServiceClass stores per
 * category and theme, the error review opened from the finish screen, the pass rule of an
 * education stage, and closing when no test is passed in. Within one test method the statistics
 * build up over its successive finishes, so its later assertions depend on the earlier runs in
 * that method.
 */
package belvarel.vitaly.securitytestsmobilenoads.activities;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import belvarel.vitaly.securitytestsmobilenoads.R;
import belvarel.vitaly.securitytestsmobilenoads.classes.TestClass;
import belvarel.vitaly.securitytestsmobilenoads.services.ServiceClass;

import static belvarel.vitaly.securitytestsmobilenoads.activities.TestActivityTest.answerAll;
import static belvarel.vitaly.securitytestsmobilenoads.activities.TestActivityTest.category;
import static belvarel.vitaly.securitytestsmobilenoads.activities.TestActivityTest.exam;
import static belvarel.vitaly.securitytestsmobilenoads.activities.TestActivityTest.page;
import static belvarel.vitaly.securitytestsmobilenoads.activities.TestActivityTest.stageOne;
import static belvarel.vitaly.securitytestsmobilenoads.activities.TestActivityTest.start;
import static belvarel.vitaly.securitytestsmobilenoads.activities.TestActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The finish screen after a test taken on the test screen.
 */
@RunWith(RobolectricTestRunner.class)
public class FinishActivityTest {
    /**
     * Application context for the ServiceClass statistics and preference calls.
     */
    private final Context c = RuntimeEnvironment.getApplication();

    /**
     * setup() takes the activity through create, start and resume, so its labels are filled before
     * the caller reads them.
     */
    private static FinishActivity finish(Intent intent) {
        return Robolectric.buildActivity(FinishActivity.class, intent).setup().get();
    }

    @Test
    public void anExamPassesAtTheErrorLimitAndStoresItsStatistics() {
        // The exam is kept so its time string can be compared with the finish screen's time label.
        TestActivity test = start(exam());
        FinishActivity activity = finish(answerAll(test, 2));
        assertEquals("Сдано", text(activity, R.id.resultTextView));
        // Two errors shown as 20% means this exam has ten questions (2 / 10 = 20%).
        assertEquals("Ошибок: 2 (20%)", text(activity, R.id.errorTextView));
        assertEquals(test.getTestClass().getTimeString(), text(activity, R.id.timeView));
        assertEquals("+ 100.00%", text(activity, R.id.upDownTestTextView));
        // Eight of the ten answers are correct, which gives 80.00%.
        assertEquals("Верных ответов: 80.00%", text(activity, R.id.errorCountStatistic));
        String guid = category().getGuid();
        // One accepted exam for the category; the theme statistics count all ten answered
        // questions.
        assertEquals(1, ServiceClass.getStatisticsByCategoryGuid(c, guid).getAcceptCount());
        assertEquals(10, ServiceClass.getThemeStatisticsByCategoryGuid(c, guid).getTestCount());

        // A second exam with three errors (30%) fails, while two errors passed above, so two is
        // the highest error count this exam allows.
        activity = finish(answerAll(start(exam()), 3));
        assertEquals("Не сдано", text(activity, R.id.resultTextView));
        assertEquals("Ошибок: 3 (30%)", text(activity, R.id.errorTextView));
        // One passed test out of the two taken gives 50.00%.
        assertEquals("Количество успешных тестов:\n 1 из 2 (50.00%)", text(activity, R.id.testCountStatistic));
        // The share of passed tests falls from 100% after the first exam to 50%, which the screen
        // shows as "- 50.00%".
        assertEquals("- 50.00%", text(activity, R.id.upDownTestTextView));
        // Correct answers fall from 80% (8 of 10) to 75% (15 of 20), which the screen shows as "-
        // 5.00%".
        assertEquals("- 5.00%", text(activity, R.id.upDownErrorTextView));
        // The 8 correct answers of the first exam plus the 7 of the second give 15.
        assertEquals(15, ServiceClass.getThemeStatisticsByCategoryGuid(c, guid).getAcceptCount());
    }

    @Test
    public void theErrorPanelOpensAReviewOfTheWrongQuestionsAndWorkOnThem() {
        // ERROR_SHOW_PREF is turned on before the run; the review below is then expected to show
        // the "Неверно!" result on its first page.
        ServiceClass.setSharedPrefBoolean(c.getString(R.string.ERROR_SHOW_PREF), true, c);
        FinishActivity activity = finish(answerAll(start(exam()), 3));
        activity.findViewById(R.id.errorClickPanel).performClick();
        // The intent started by the panel click is run as a TestActivity through the shared start
        // helper.
        TestActivity review = start(shadowOf(activity).getNextStartedActivity());
        // The review is not a scored test and holds only the three questions answered wrongly.
        assertFalse(review.getTestClass().isTest());
        assertEquals(3, review.getTestClass().getQuestions().size());
        assertEquals("Ошибка 1 из 3, всего ошибок: 3", ((TextView) page(review).findViewById(R.id.questionNumText)).getText().toString());
        assertEquals("Неверно!", review.getResultText().getText().toString());

        // The review's error-work menu item starts another TestActivity, whose TestClass is read
        // back from the EXTRA_TEST extra.
        shadowOf(review).clickMenuItem(R.id.action_error_work);
        TestClass work = (TestClass) shadowOf(review).getNextStartedActivity().getSerializableExtra(TestActivity.EXTRA_TEST);
        assertTrue(work.isErrorWorkTest() && work.isTest());
        assertEquals(3, work.getQuestions().size());
        // The last question keeps its place, so the work test keeps the review's question order.
        assertEquals(review.getTestClass().getQuestions().get(2).getGuid(), work.getQuestions().get(2).getGuid());
    }

    @Test
    public void anEducationStagePassesOnlyWithinTheLevelsPercent() {
        // One error shown as 16.67% means this stage has six questions; even that one error fails
        // the stage.
        FinishActivity activity = finish(answerAll(start(stageOne()), 1));
        assertEquals("Не сдано", text(activity, R.id.resultTextView));
        assertEquals("Ошибок: 1 (16.67%)", text(activity, R.id.errorTextView));
        assertEquals("Попробуйте ещё раз", text(activity, R.id.stageFinishText));

        // A run without errors passes and moves the category's stored current stage to 2.
        activity = finish(answerAll(start(stageOne()), 0));
        assertEquals("Сдано", text(activity, R.id.resultTextView));
        assertEquals("Этап обучения успешно пройден!", text(activity, R.id.stageFinishText));
        assertEquals(2, ServiceClass.getCurrentStageByCategoryGuid(c, category().getGuid()));
    }

    @Test
    public void withoutATestTheScreenClosesWithAMessage() {
        // Built without an intent extra, so there is no test to load; the screen shows a toast and
        // finishes.
        FinishActivity activity = Robolectric.buildActivity(FinishActivity.class).setup().get();
        assertEquals("Не удалось загрузить данные теста", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
