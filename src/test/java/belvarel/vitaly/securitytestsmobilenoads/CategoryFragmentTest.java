/*
 * Robolectric tests that open MainActivity, switch to the category list through the drawer and
 * check it against the bundled data. They cover the row count and texts, the training and marathon
 * rows, the start screen with saved statistics, starting an exam with and without the start
 * window, and the question-type panel. The helpers categories, row and text share the activity
 * field, so categories must run before row or text.
 */
package belvarel.vitaly.securitytestsmobilenoads;

import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import belvarel.vitaly.securitytestsmobilenoads.activities.EducateActivity;
import belvarel.vitaly.securitytestsmobilenoads.activities.MainActivity;
import belvarel.vitaly.securitytestsmobilenoads.activities.MarathonActivity;
import belvarel.vitaly.securitytestsmobilenoads.activities.StatisticActivity;
import belvarel.vitaly.securitytestsmobilenoads.activities.TestActivity;
import belvarel.vitaly.securitytestsmobilenoads.classes.StatisticClass;
import belvarel.vitaly.securitytestsmobilenoads.classes.TestClass;
import belvarel.vitaly.securitytestsmobilenoads.services.ServiceClass;

import static belvarel.vitaly.securitytestsmobilenoads.activities.MainActivityTest.drawer;
import static belvarel.vitaly.securitytestsmobilenoads.activities.MainActivityTest.idle;
import static belvarel.vitaly.securitytestsmobilenoads.activities.MainActivityTest.launch;
import static belvarel.vitaly.securitytestsmobilenoads.activities.MainActivityTest.shown;
import static belvarel.vitaly.securitytestsmobilenoads.activities.MainActivityTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The categories list and the start screen, reached through the drawer.
 */
@RunWith(RobolectricTestRunner.class)
public class CategoryFragmentTest {
    private Context context;
    private MainActivity activity;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
    }

    /**
     * launch and drawer come from MainActivityTest; afterwards the category list is the shown
     * fragment.
     */
    private MainActivity categories() throws Exception {
        activity = launch();
        drawer(activity, R.id.draw_category);
        return activity;
    }

    /**
     * Scrolling and then idling makes the RecyclerView bind the row;
     * findViewHolderForAdapterPosition returns null for a position that is not bound.
     */
    private View row(int position) {
        RecyclerView list = activity.findViewById(R.id.category_recycle_view);
        list.scrollToPosition(position);
        idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void currentBlockCategoriesShowWithEducationAndMarathonRows() throws Exception {
        categories();
        assertEquals(context.getString(R.string.category_name), activity.getSupportActionBar().getTitle());
        assertTrue(activity.getNavigationView().getMenu().getItem(1).isChecked());
        assertEquals(7, ((RecyclerView) activity.findViewById(R.id.category_recycle_view)).getAdapter().getItemCount());
        assertEquals("6-й разряд", ((TextView) row(1).findViewById(R.id.nameCategoryText)).getText().toString());
        // Row 5 is the training row, which shows a percent; row 6 opens the marathon.
        assertEquals("0%", ((TextView) row(5).findViewById(R.id.advancedCategoryText)).getText().toString());
        row(5).performClick();
        assertEquals(EducateActivity.class.getName(), started(activity));
        row(6).performClick();
        assertEquals(MarathonActivity.class.getName(), started(activity));
        // scrolled back, an ordinary row may reuse the training row's view: no percent there
        assertEquals(View.GONE, row(1).findViewById(R.id.advancedInfoLayout).getVisibility());
    }

    @Test
    public void startScreenWithoutACategoryShowsTheCategoryList() throws Exception {
        categories();
        activity.selectFragment(R.integer.START_FRAGMENT);
        idle();
        // Without a chosen category, the start screen falls back to the category list.
        assertEquals(CategoryFragment.class, shown(activity).getClass());
    }

    @Test
    public void tappingACategoryOpensTheStartScreenThatStartsTheExam() throws Exception {
        categories();
        // Statistics are saved for the category at row 1 before the tap, so the start screen reads
        // them when it is built.
        String guid = ServiceClass.getAllCategories(context).get(1).getGuid();
        StatisticClass statistic = new StatisticClass();
        statistic.setTestCount(4);
        statistic.setAcceptCount(3);
        ServiceClass.saveGlobalStatisticByCategoryGuid(context, statistic, guid);
        ServiceClass.saveThemeStatistic(context, "T1", guid, 10, 7);

        row(1).performClick();
        idle();
        assertEquals(StartFragment.class, shown(activity).getClass());
        assertEquals("ТЕСТ НА 6-Й РАЗРЯД", text(R.id.start_category_text));
        // The exam type gives 10 questions with 2 errors allowed; the started test carries the
        // same counts.
        assertEquals("Квалификационный экзамен, количество вопросов: 10, допускается ошибок: 2", text(R.id.note_category_text));
        // 3 successes of 4 tests give 75.00%, and the theme's 7 right answers of 10 give 70.00%.
        assertEquals("Количество успешных тестов: 3 из 4 (75.00%)", text(R.id.testCountText));
        assertEquals("Верных ответов: 70.00%", text(R.id.percentText));

        activity.findViewById(R.id.startButton).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(TestActivity.class.getName(), intent.getComponent().getClassName());
        TestClass test = (TestClass) intent.getSerializableExtra("EXTRA_TEST");
        assertEquals(10, test.getQuestions().size());
        assertEquals(2, test.getErrors());

        // Back from the start screen returns to the category list instead of closing the activity.
        shadowOf(activity).clickMenuItem(R.id.action_statistic);
        assertEquals(StatisticActivity.class.getName(), started(activity));
        activity.onBackPressed();
        idle();
        assertEquals(CategoryFragment.class, shown(activity).getClass());
    }

    @Test
    public void withTheStartWindowOffATapStartsTheExamAtOnce() throws Exception {
        // The preference is set before launch so the fragment reads it when it is built.
        ServiceClass.setSharedPrefBoolean(context.getString(R.string.START_WINDOW_PREF), false, context);
        categories();
        row(2).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(TestActivity.class.getName(), intent.getComponent().getClassName());
        // Row 2 is 5-й разряд, and its name becomes the title of the test.
        assertEquals("5-й разряд", ((TestClass) intent.getSerializableExtra("EXTRA_TEST")).getTitleName());
        // With no start screen, the list stays shown.
        assertEquals(CategoryFragment.class, shown(activity).getClass());
    }

    @Test
    public void typePanelChoosesThePeriodicCheckAndTheStartScreenFollows() throws Exception {
        categories();
        assertEquals("Квалификационный экзамен", text(R.id.typeChooseText));
        // Opens a choice dialog; picking position 1 selects the periodic check.
        activity.findViewById(R.id.topTypePanel).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        idle();
        assertEquals("Периодическая проверка", text(R.id.typeChooseText));

        row(1).performClick();
        idle();
        // The periodic check has 6 questions with 1 error allowed, against 10 and 2 for the exam.
        assertEquals("Периодическая проверка, количество вопросов: 6, допускается ошибок: 1", text(R.id.note_category_text));
    }
}
