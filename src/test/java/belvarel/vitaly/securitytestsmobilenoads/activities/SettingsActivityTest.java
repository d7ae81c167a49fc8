/*
 * Covers the three settings tabs: each step opens a fresh SettingsActivity, selects a tab by
 * index, taps views and list-dialog items, then checks both the labels and the values ServiceClass
 * stored in shared preferences. Opening the tab again after changes checks that the screen reads
 * the stored values back. The helpers work on the activity field that open assigns, so open must
 * run before tap, text or dialog.
 */
package belvarel.vitaly.securitytestsmobilenoads.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import belvarel.vitaly.securitytestsmobilenoads.R;
import belvarel.vitaly.securitytestsmobilenoads.classes.UniversalClass;
import belvarel.vitaly.securitytestsmobilenoads.services.ServiceClass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The three settings tabs, driven by taps as a user does.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    private Context context;
    /**
     * Replaced by each open call; the helpers act on whichever instance was opened last.
     */
    private SettingsActivity activity;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
    }

    private void open(int tab) {
        // setup() runs the activity up to resume before the tab is selected; idle then runs the
        // work the tab change posts.
        activity = Robolectric.buildActivity(SettingsActivity.class,
                new Intent(context, SettingsActivity.class)).setup().get();
        ((TabLayout) activity.findViewById(R.id.tab_layout_settings)).getTabAt(tab).select();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void tap(int id) {
        activity.findViewById(id).performClick();
        // Runs the posted work so that dialogs and toasts raised by the click exist when the test
        // checks for them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Taps item {@code which} of the list dialog that is open. */
    private void pick(int which) {
        ListView list = dialog().getListView();
        // The item view is built from the adapter and passed with position and id both set to
        // which, so the dialog's item listener runs as on a real tap.
        list.performItemClick(list.getAdapter().getView(which, null, list), which, which);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean pref(int key) {
        // The preference helpers read ServiceClass values under the key named by a string
        // resource.
        return ServiceClass.getSharedPrefBoolean(context.getString(key), context);
    }

    private int prefInt(int key) {
        return ServiceClass.getSharedPrefInt(context.getString(key), context);
    }

    private String prefString(int key) {
        return ServiceClass.getSharedPrefString(context.getString(key), context);
    }

    @Test
    public void mainTabSwitchesBlockAndFavouriteSizeAreStored() {
        open(0);
        // Parallel arrays of switch ids and their preference keys, compared by index.
        int[] switches = {R.id.resultSwitch, R.id.pagerSwitch, R.id.shuffleSwitch, R.id.justErrorSwitch, R.id.viewStartSwitch};
        int[] keys = {R.string.RESULT_SHOW_PREF, R.string.PAGER_QUESTION_PREF, R.string.SHUFFLE_PREF, R.string.ERROR_SHOW_PREF, R.string.START_WINDOW_PREF};
        // the start window is shown until it is switched off
        assertTrue(((SwitchCompat) activity.findViewById(R.id.viewStartSwitch)).isChecked());
        for (int i = 0; i < switches.length; i++) {
            tap(switches[i]);
            // Each tap flips a switch: the first four start off and end on, the start-window
            // switch starts on and ends off, hence i < 4.
            assertEquals(i < 4, pref(keys[i]));
        }
        // The toast comes from the last switch, the start window.
        assertEquals("Стартовое окно тестирования отображаться не будет", ShadowToast.getTextOfLatestToast());

        tap(R.id.blockLinearLayout);
        // Picking position 1 stores the second block's GUID and labels it as outdated, with a
        // toast for the change.
        pick(1);
        ArrayList<String> guids = ServiceClass.getAllBlocksGuid(context);
        assertEquals(guids.get(1), prefString(R.string.BLOCK_PREF));
        assertEquals("Сборник 2020 года, устаревший", text(R.id.chooseBlockTextView));
        assertEquals("Сборник вопросов изменен", ShadowToast.getTextOfLatestToast());

        tap(R.id.favoriteLayout);
        pick(1);
        // Position 1 of the favourite-size list is stored as 2.
        assertEquals(2, prefInt(R.string.FAVORITE_TEST_COUNT_PREF));
        assertEquals("Все вопросы", text(R.id.favoriteTestView));

        // A fresh screen shows the stored switches, block and favourite size.
        open(0);
        for (int i = 0; i < switches.length; i++) {
            assertEquals(i < 4, ((SwitchCompat) activity.findViewById(switches[i])).isChecked());
        }
        assertEquals("Сборник 2020 года, устаревший", text(R.id.chooseBlockTextView));
        assertEquals("Все вопросы", text(R.id.favoriteTestView));
    }

    @Test
    public void interfaceTabFontsAndSwitchesAreStored() {
        open(1);
        assertEquals("Средний", text(R.id.fontTestView));
        tap(R.id.fontLayout);
        pick(2);
        // In both font lists the stored value is the position plus one: 2 gives 3 and 0 gives 1.
        assertEquals(3, prefInt(R.string.FONT_SIZE_TEST_PREF));
        assertEquals("Крупный", text(R.id.fontTestView));
        tap(R.id.fontListLayout);
        pick(0);
        assertEquals(1, prefInt(R.string.FONT_SIZE_PREF));
        assertEquals("Мелкий", text(R.id.chooseListFont));

        tap(R.id.fullScreenSwitch);
        // The full-screen and light-colour switches both start off, so one tap stores true; a
        // second tap on light colour stores false and shows a toast.
        tap(R.id.lightColorSwitch);
        assertTrue(pref(R.string.FULL_SCREEN_PREF));
        assertTrue(pref(R.string.COLOR_LIGHT_PREF));
        tap(R.id.lightColorSwitch);
        assertFalse(pref(R.string.COLOR_LIGHT_PREF));
        assertEquals("Режим ярких цветов выделения выключен", ShadowToast.getTextOfLatestToast());

        open(1);
        assertEquals("Крупный", text(R.id.fontTestView));
        assertEquals("Мелкий", text(R.id.chooseListFont));
        assertTrue(((SwitchCompat) activity.findViewById(R.id.fullScreenSwitch)).isChecked());
    }

    @Test
    public void educationTabCategoryLevelAndClearProgress() {
        open(2);
        // nothing stored: the current block's top category, and the level -1 is written back as 2
        assertEquals("6-й разряд", text(R.id.categoryEducateView));
        assertEquals("средняя, допускается 10% ошибок", text(R.id.levelEducateView));
        // The level shown as medium with 10% errors allowed is stored as 2.
        assertEquals(2, prefInt(R.string.EDUCATE_LEVEL));

        tap(R.id.categoryLayout);
        pick(1);
        // The category picked at position 1 is the one at index 1 of
        // getCategoriesByBlockId(context, 1).
        UniversalClass five = ServiceClass.getCategoriesByBlockId(context, 1).get(1);
        assertEquals(five.getGuid(), prefString(R.string.EDUCATE_CATEGORY_GUID_PREF));
        assertEquals("5-й разряд", text(R.id.categoryEducateView));
        tap(R.id.levelLayout);
        pick(0);
        assertEquals(1, prefInt(R.string.EDUCATE_LEVEL));
        assertEquals("высокая, ошибки не допускаются", text(R.id.levelEducateView));

        // A stage of 2 and a stored education JSON are seeded so that clearing has something to
        // remove.
        ServiceClass.saveCurrentEducateStage(context, five.getGuid(), 2, false, false);
        ServiceClass.setSharedPrefString(context.getString(R.string.JSON_EDUCATE_PREF), "{}", context);
        tap(R.id.clearLayout);
        // The clear tap only asks; the stage stays 2 until the positive button is pressed, then it
        // becomes 0 and the JSON is emptied.
        assertEquals(2, ServiceClass.getCurrentStageByCategoryGuid(context, five.getGuid()));
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ServiceClass.getCurrentStageByCategoryGuid(context, five.getGuid()));
        assertEquals("", prefString(R.string.JSON_EDUCATE_PREF));
        assertEquals("Прогресс обучения очищен", ShadowToast.getTextOfLatestToast());

        // Clearing progress keeps the chosen category and level.
        open(2);
        assertEquals("5-й разряд", text(R.id.categoryEducateView));
        assertEquals("высокая, ошибки не допускаются", text(R.id.levelEducateView));
    }

    @Test
    public void blockLabelTellsCurrentFromOutdatedAndSameBlockIsNoChange() {
        open(0);
        assertEquals("Сборник 2026 года, актуальный", text(R.id.chooseBlockTextView));
        tap(R.id.blockLinearLayout);
        // Picking position 0, the block already in use, stores the current block's GUID and raises
        // no toast.
        pick(0);
        assertEquals(ServiceClass.getActualBlock(context).getGuid(), prefString(R.string.BLOCK_PREF));
        assertEquals(null, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void educationCategoryOfAnotherBlockGivesWayToThatBlocksTop() {
        ArrayList<String> guids = ServiceClass.getAllBlocksGuid(context);
        // The education category stored here is from the list of block 1, while BLOCK_PREF is set
        // to the second block, so on the tab the shown category becomes the top one of the chosen
        // block.
        ServiceClass.setSharedPrefString(context.getString(R.string.EDUCATE_CATEGORY_GUID_PREF),
                ServiceClass.getCategoriesByBlockId(context, 1).get(2).getGuid(), context);
        ServiceClass.setSharedPrefString(context.getString(R.string.BLOCK_PREF), guids.get(1), context);
        open(2);
        assertEquals("6-й разряд", text(R.id.categoryEducateView));
        // the category list offered is the chosen block's
        tap(R.id.categoryLayout);
        // Position 2 in the dialog stores the GUID at index 2 of getCategoriesByBlockId(context,
        // 2).
        pick(2);
        assertEquals(ServiceClass.getCategoriesByBlockId(context, 2).get(2).getGuid(),
                prefString(R.string.EDUCATE_CATEGORY_GUID_PREF));
    }
}
