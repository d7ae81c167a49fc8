/*
 * Favourites are stored through ServiceClass: star writes them straight into storage, while one
 * test stars a question from a marathon's test screen instead. open builds a fresh favourites
 * screen, which reads the favourites stored at that moment, so starring must come first. startTest
 * taps the start button and returns the test passed to TestActivity, asserting that it is a
 * favourites test. The tests check the listing per category, removing one favourite, clearing all
 * of them, the size of the favourites test, the adapter's filter and swap, and the empty state.
 */
package belvarel.vitaly.securitytestsmobilenoads.activities;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import belvarel.vitaly.securitytestsmobilenoads.R;
import belvarel.vitaly.securitytestsmobilenoads.adapters.FavoriteAdapter;
import belvarel.vitaly.securitytestsmobilenoads.classes.TestClass;
import belvarel.vitaly.securitytestsmobilenoads.classes.UniversalClass;
import belvarel.vitaly.securitytestsmobilenoads.services.ServiceClass;

import static belvarel.vitaly.securitytestsmobilenoads.activities.TestActivityTest.press;
import static belvarel.vitaly.securitytestsmobilenoads.activities.TestActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The favourites screen as a user drives it, on the shipped questions of the current block.
 */
@RunWith(RobolectricTestRunner.class)
public class FavoriteActivityTest {
    /**
     * Application context for ServiceClass calls and preference keys.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Each call builds a new activity, so it shows the favourites stored when it is created.
     */
    private FavoriteActivity open() {
        return Robolectric.buildActivity(FavoriteActivity.class, new Intent(context, FavoriteActivity.class)).setup().get();
    }

    // stars the first count questions of the current block's top category, as the test screen does
    private void star(int count) {
        int category = ServiceClass.getTopCategoryFromBlock(context, ServiceClass.getActualBlock(context).getId()).getId();
        ArrayList<UniversalClass> rows = ServiceClass.getQuestions(context, category, 0);
        // Stars only header rows, that is questions and not their answer rows, until count have
        // been starred; count must not exceed the category's questions, or get runs past the end
        // and throws.
        for (int i = 0; count > 0; i++) {
            if (rows.get(i).isHeader()) {
                ServiceClass.addToFavorite(context, rows.get(i).getGuid());
                count--;
            }
        }
    }

    private static TestClass startTest(Activity activity) {
        activity.findViewById(R.id.startFavoriteTestButton).performClick();
        // getNextStartedActivity removes the intent, so each call to startTest reads its own
        // start.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(TestActivity.class.getName(), started.getComponent().getClassName());
        TestClass test = (TestClass) started.getSerializableExtra(TestActivity.EXTRA_TEST);
        assertTrue(test.isFavoriteTest());
        return test;
    }

    @Test
    public void questionStarredInATestIsListedWithItsAnswersForTheChosenCategory() {
        // a marathon of the top category, its first question starred from the test's menu
        MarathonActivity marathon = Robolectric.buildActivity(MarathonActivity.class, new Intent(context, MarathonActivity.class)).setup().get();
        marathon.findViewById(R.id.startMarathonButton).performClick();
        Intent started = shadowOf(marathon).getNextStartedActivity();
        TestActivity test = Robolectric.buildActivity(TestActivity.class, started).setup().get();
        shadowOf(test).clickMenuItem(R.id.action_favorite);
        String starred = ((TestClass) started.getSerializableExtra(TestActivity.EXTRA_TEST)).getQuestions().get(0).getName();

        FavoriteActivity activity = open();
        assertEquals("6-й разряд", text(activity, R.id.categoryChooseText));
        // One starred question with its answers gives 4 rows, and row 0 shows it numbered "1. ".
        assertEquals("1", text(activity, R.id.allFavoriteCount));
        RecyclerView list = activity.findViewById(R.id.favorite_recycle_view);
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals("1. " + starred, ((TextView) list.getChildAt(0).findViewById(R.id.questionFavoriteText)).getText().toString());

        // another category has none
        activity.findViewById(R.id.topStagePanel).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        assertEquals("5-й разряд", text(activity, R.id.categoryChooseText));
        assertEquals("0", text(activity, R.id.allFavoriteCount));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.picPanelFavorite).getVisibility());
    }

    @Test
    public void starRemovesTheQuestionAfterAsking() {
        // With two favourites, the first row's star asks for confirmation; the positive answer
        // removes it from storage and from the count, leaving 1.
        star(2);
        FavoriteActivity activity = open();
        RecyclerView list = activity.findViewById(R.id.favorite_recycle_view);
        list.getChildAt(0).findViewById(R.id.starImageButton).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Вопрос успешно удален из избранного", ShadowToast.getTextOfLatestToast());
        assertEquals("1", text(activity, R.id.allFavoriteCount));
        assertEquals(1, ServiceClass.getAllFavoriteGuids(context).size());
    }

    @Test
    public void deleteMenuClearsAll() {
        // The delete menu, once confirmed, empties storage and sets the count to 0.
        star(3);
        FavoriteActivity activity = open();
        shadowOf(activity).clickMenuItem(R.id.action_delete);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Список избранного очищен", ShadowToast.getTextOfLatestToast());
        assertEquals("0", text(activity, R.id.allFavoriteCount));
        assertTrue(ServiceClass.getAllFavoriteGuids(context).isEmpty());
    }

    @Test
    public void startRunsAFavouritesTestOfTheSizeTheSettingGives() {
        star(12);
        FavoriteActivity activity = open();
        // by default the category's exam size (10), with the setting 2 every favourite
        assertEquals(10, startTest(activity).getQuestions().size());
        // Each startTest call taps start again on the same screen, so the new setting applies to
        // the second test.
        ServiceClass.setSharedPrefInt(context.getString(R.string.FAVORITE_TEST_COUNT_PREF), 2, context);
        assertEquals(12, startTest(activity).getQuestions().size());
    }

    @Test
    public void adapterRowsStayPlainAcrossFiltersAndSwapReplacesThem() {
        star(2);
        FavoriteActivity activity = open();
        FavoriteAdapter adapter = (FavoriteAdapter) ((RecyclerView) activity.findViewById(R.id.favorite_recycle_view)).getAdapter();
        // "font" matches no favourite, so the adapter drops to 0 rows even right after another
        // filter.
        adapter.filterData("вопрос");
        adapter.filterData("font");
        assertEquals(0, adapter.getItemCount());

        int category = ServiceClass.getTopCategoryFromBlock(context, ServiceClass.getActualBlock(context).getId()).getId();
        // Replaces the adapter's data with the rows of both favourites in the top category; the
        // empty filter must then show exactly those rows.
        ArrayList<UniversalClass> rows = ServiceClass.getFavoriteQuestions(context, ServiceClass.getAllFavoriteGuids(context), category);
        adapter.swap(rows);
        adapter.filterData("");
        assertEquals(rows.size(), adapter.getItemCount());
    }

    @Test
    public void emptyListSaysSo() {
        // With nothing starred the count is 0 and the list card is hidden; start only shows a
        // toast and starts no activity.
        FavoriteActivity activity = open();
        assertEquals("0", text(activity, R.id.allFavoriteCount));
        assertEquals(View.GONE, activity.findViewById(R.id.card_viewFavorite).getVisibility());
        activity.findViewById(R.id.startFavoriteTestButton).performClick();
        assertEquals("Список избранного пуст", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
