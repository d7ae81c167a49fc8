/*
 * Robolectric tests that drive the main activity's question list the way a user does. Before each
 * test, openLists launches the activity through the shared launch helper, switches to the list
 * through the drawer and keeps the recycler view. The helpers read the count note, scroll to a row
 * and fetch a view inside it, type and submit a search, or pick an entry from a menu's list
 * dialog, and each helper that acts calls idle before anything is read. The tests cover the
 * default category's rows, the filter dialog, search with highlighting and the empty panel, a
 * stored block that no longer exists, the adapter's filter and swap called directly, font size,
 * going to the top, and voice search.
 */
package belvarel.vitaly.securitytestsmobilenoads;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.speech.RecognizerIntent;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;

import belvarel.vitaly.securitytestsmobilenoads.activities.MainActivity;
import belvarel.vitaly.securitytestsmobilenoads.adapters.SearchAdapter;
import belvarel.vitaly.securitytestsmobilenoads.classes.UniversalClass;
import belvarel.vitaly.securitytestsmobilenoads.services.ServiceClass;

import static belvarel.vitaly.securitytestsmobilenoads.activities.MainActivityTest.drawer;
import static belvarel.vitaly.securitytestsmobilenoads.activities.MainActivityTest.idle;
import static belvarel.vitaly.securitytestsmobilenoads.activities.MainActivityTest.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The question lists, reached through the drawer.
 */
@RunWith(RobolectricTestRunner.class)
public class ListsFragmentTest {
    /**
     * Application context, used for colours, resources and the preference calls on ServiceClass.
     */
    private Context context;
    private MainActivity activity;
    /**
     * The list's recycler view, looked up in openLists after the drawer has switched to the list
     * screen.
     */
    private RecyclerView list;

    /**
     * Runs before every test, so each one starts on the list screen with a fresh activity; the
     * view lookup comes after drawer because it is the drawer switch that brings the list up.
     */
    @Before
    public void openLists() throws Exception {
        context = RuntimeEnvironment.getApplication();
        activity = launch();
        drawer(activity, R.id.draw_list);
        list = activity.findViewById(R.id.search_recycle_view);
    }

    /**
     * Returns the count line as shown, for example "Выбрано вопросов: 24" for the default
     * category.
     */
    private String note() {
        return ((TextView) activity.findViewById(R.id.searchNoteText)).getText().toString();
    }

    /**
     * Scrolls first because RecyclerView binds holders only near the visible area;
     * findViewHolderForAdapterPosition gives null for an unbound position, which would end here in
     * a NullPointerException.
     */
    private TextView row(int position, int id) {
        list.scrollToPosition(position);
        idle();
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    /**
     * Sets the field's text directly and then taps the search button, so the button's handler
     * reads the new text; idle lets the filtered list settle before the test reads it.
     */
    private void search(String text) {
        ((TextView) activity.findViewById(R.id.autoCompleteTextView)).setText(text);
        activity.findViewById(R.id.searchViewBtn).performClick();
        idle();
    }

    /**
     * Opens the menu item, expects the latest dialog to be a support AlertDialog with a list, and
     * clicks the entry at position with no view, passing position again as the id.
     */
    private void chooseItem(int menuItem, int position) {
        shadowOf(activity).clickMenuItem(menuItem);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, position, position);
        idle();
    }

    @Test
    public void allQuestionsOfTheCategoryShowWithTheirAnswersRightOnesMarked() {
        // The default screen is "6-й разряд", with the drawer item at index 2 checked.
        assertEquals("6-й разряд", activity.getSupportActionBar().getTitle());
        assertTrue(activity.getNavigationView().getMenu().getItem(2).isChecked());
        assertEquals("Выбрано вопросов: 24", note());
        // 96 rows for 24 questions makes four rows a question; below, row 0 is the first question
        // and rows 1 and 2 are its answers.
        assertEquals(96, list.getAdapter().getItemCount());
        assertEquals(View.GONE, activity.findViewById(R.id.progressBar).getVisibility());
        assertTrue(row(0, R.id.questionSearchText).getText().toString().startsWith("1. Учебный вопрос 1 темы"));
        assertEquals("2. Вариант Б к вопросу 1", row(2, R.id.answerSearchText).getText().toString());
        // Row 2 holds the right answer and its background is a plain ColorDrawable in
        // ultraLightGreen; row 1, a wrong answer, stays backgroundGray.
        assertEquals(ContextCompat.getColor(context, R.color.ultraLightGreen),
                ((ColorDrawable) row(2, R.id.answerSearchText).getBackground()).getColor());
        assertEquals(ContextCompat.getColor(context, R.color.backgroundGray),
                ((ColorDrawable) row(1, R.id.answerSearchText).getBackground()).getColor());
    }

    /**
     * The category radio at index 1 gives "5-й разряd"; the theme radio at index 3 is read back
     * for its label, which must become the subtitle once the positive button applies the choice,
     * leaving 4 questions.
     */
    @Test
    public void filterDialogChangesCategoryAndTheme() {
        shadowOf(activity).clickMenuItem(R.id.action_filter);
        idle();
        Dialog filter = ShadowDialog.getLatestDialog();
        ((RadioGroup) filter.findViewById(R.id.categoryGroup)).getChildAt(1).performClick();
        RadioButton theme = (RadioButton) ((RadioGroup) filter.findViewById(R.id.themeGroup)).getChildAt(3);
        theme.performClick();
        ((AlertDialog) filter).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("5-й разряд", activity.getSupportActionBar().getTitle());
        assertEquals(theme.getText().toString(), activity.getSupportActionBar().getSubtitle());
        assertEquals("Выбрано вопросов: 4", note());
    }

    /**
     * The lower-case query matches "Огневая" in the first question, so matching ignores case and
     * the coloured span covers the text as written; only the first span is checked.
     */
    @Test
    public void searchKeepsMatchingQuestionsMarksTheTextAndShowsTheEmptyPanel() {
        search("огневая");
        assertEquals("Выбрано вопросов: 4", note());
        Spanned header = (Spanned) row(0, R.id.questionSearchText).getText();
        ForegroundColorSpan[] marks = header.getSpans(0, header.length(), ForegroundColorSpan.class);
        assertEquals("Огневая", header.subSequence(header.getSpanStart(marks[0]), header.getSpanEnd(marks[0])).toString());
        assertEquals(View.GONE, activity.findViewById(R.id.picPanel).getVisibility());

        // A query with no match gives a count of 0 and shows the empty picture panel; the close
        // button then restores all 24 questions and the full list.
        search("нет такого вопроса");
        assertEquals("Выбрано вопросов: 0", note());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.picPanel).getVisibility());
        activity.findViewById(R.id.closeViewBtn).performClick();
        idle();
        assertEquals("Выбрано вопросов: 24", note());
    }

    /**
     * A block guid that matches no block is stored, and pausing then resuming the activity makes
     * it reload from preferences, which leaves 0 questions.
     */
    @Test
    public void aSavedBlockThatIsGoneEmptiesTheListOnReturn() {
        ServiceClass.setSharedPrefString(context.getString(R.string.BLOCK_PREF), "NO-SUCH-BLOCK", context);
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
        idle();
        assertEquals("Выбрано вопросов: 0", note());
    }

    /**
     * "font" matches nothing, so the count drops to 0; clearing the filter brings the rows back,
     * and row 0 then carries no coloured span, so highlights from the earlier "огневая" search do
     * not stay on the rows.
     */
    @Test
    public void adapterRowsStayPlainAcrossSearchesAndSwapReplacesThem() {
        SearchAdapter adapter = (SearchAdapter) list.getAdapter();
        adapter.filterData("огневая");
        adapter.filterData("font");
        assertEquals(0, adapter.getItemCount());
        adapter.filterData("");
        Spanned header = (Spanned) row(0, R.id.questionSearchText).getText();
        assertEquals(0, header.getSpans(0, header.length(), ForegroundColorSpan.class).length);

        // The rows of the category at index 2 of getAllCategories replace the adapter's data; the
        // empty filter afterwards must show exactly the swapped rows.
        ArrayList<UniversalClass> rows = ServiceClass.getQuestions(context, ServiceClass.getAllCategories(context).get(2).getId(), 0);
        adapter.swap(rows);
        adapter.filterData("");
        assertEquals(rows.size(), adapter.getItemCount());
    }

    @Test
    public void fontAndGoToWork() {
        // Font dialog position 2 is stored as the font preference 3, which the next assertion
        // reads back.
        chooseItem(R.id.action_font, 2);
        assertEquals(3, ServiceClass.getSharedPrefInt(context.getString(R.string.FONT_SIZE_PREF), context));
        // The expected size is LARGE_TEXT_SIZE in sp turned into pixels with scaledDensity; the
        // 0.01 delta allows for float rounding.
        float large = context.getResources().getInteger(R.integer.LARGE_TEXT_SIZE) * context.getResources().getDisplayMetrics().scaledDensity;
        assertEquals(large, row(0, R.id.questionSearchText).getTextSize(), 0.01);

        // Called only for its scroll to row 60, so that the goto choice has a position to move
        // away from.
        row(60, R.id.questionSearchText);
        chooseItem(R.id.action_goto, 0);
        assertEquals(0, ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition());
    }

    @Test
    public void voiceSearchStartsTheRecogniserAndSearchesWhatWasHeard() {
        // The voice button must start a speech-recognition activity for a result; the intent is
        // read back so that the reply can be matched to it.
        activity.findViewById(R.id.voiceViewBtn).performClick();
        Intent recogniser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, recogniser.getAction());
        // The reply carries the heard phrases under EXTRA_RESULTS; receiveResult passes it to the
        // activity's result handling with RESULT_OK.
        Intent heard = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
                new ArrayList<>(Collections.singletonList("огневая")));
        shadowOf(activity).receiveResult(recogniser, Activity.RESULT_OK, heard);
        idle();
        // The heard phrase lands in the search field and runs the search, giving the same 4
        // questions as typing it.
        assertEquals("огневая", ((TextView) activity.findViewById(R.id.autoCompleteTextView)).getText().toString());
        assertEquals("Выбрано вопросов: 4", note());
    }
}
