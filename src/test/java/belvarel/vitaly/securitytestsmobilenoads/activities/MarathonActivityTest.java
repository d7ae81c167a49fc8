/*
 * Drives the marathon screen on the shipped questions with the idle, press and text helpers from
 * TestActivityTest. With 4 questions per category and theme, the default of all themes gives 24
 * questions (six themes), and each unticked theme takes 4 away, which gives the 20 and 16 checked
 * below. The cases cover the filter dialog, starting a marathon, saving it on back and resuming
 * it, an empty filter, a saved filter that comes back on reopening, the reset after a block
 * change, and declining a saved marathon. Each marathon start is read from the next intent the
 * screen recorded.
 */
package belvarel.vitaly.securitytestsmobilenoads.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import belvarel.vitaly.securitytestsmobilenoads.R;
import belvarel.vitaly.securitytestsmobilenoads.classes.QuestionClass;
import belvarel.vitaly.securitytestsmobilenoads.classes.TestClass;
import belvarel.vitaly.securitytestsmobilenoads.services.ServiceClass;

import static belvarel.vitaly.securitytestsmobilenoads.activities.TestActivityTest.idle;
import static belvarel.vitaly.securitytestsmobilenoads.activities.TestActivityTest.press;
import static belvarel.vitaly.securitytestsmobilenoads.activities.TestActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The marathon screen as a user drives it, on the shipped questions (4 per category and theme).
 */
@RunWith(RobolectricTestRunner.class)
public class MarathonActivityTest {
    /**
     * Application context for building intents and for the preference calls.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    private MarathonActivity open() {
        // Built from an explicit intent and run through setup(), so the labels hold the loaded
        // filter.
        return Robolectric.buildActivity(MarathonActivity.class, new Intent(context, MarathonActivity.class)).setup().get();
    }

    // opens the filter, taps the category at categoryIndex and the theme boxes at themeIndexes, applies
    private static void filter(MarathonActivity activity, int categoryIndex, int... themeIndexes) {
        // The top panel opens the filter dialog; idle lets it show so that the latest dialog is
        // this one.
        activity.findViewById(R.id.topLinearLayout).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((RadioGroup) dialog.findViewById(R.id.categoryGroup)).getChildAt(categoryIndex).performClick();
        LinearLayout themes = dialog.findViewById(R.id.themeGroup);
        for (int i : themeIndexes) themes.getChildAt(i).performClick();
        // The positive button applies the filter; press acts on the dialog that is open.
        press(DialogInterface.BUTTON_POSITIVE);
    }

    private static TestClass startedTest(Activity activity) {
        // Takes the next started intent, checks that it targets TestActivity, and returns the
        // TestClass from its EXTRA_TEST extra.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(TestActivity.class.getName(), started.getComponent().getClassName());
        return (TestClass) started.getSerializableExtra(TestActivity.EXTRA_TEST);
    }

    private static ArrayList<String> guids(TestClass test) {
        // GUIDs in question order, so comparing two lists also checks that the order is kept.
        ArrayList<String> result = new ArrayList<>();
        for (QuestionClass q : test.getQuestions()) result.add(q.getGuid());
        return result;
    }

    @Test
    public void filterSetsCategoryThemesAndCountAndStartRunsThatManyQuestions() {
        MarathonActivity activity = open();
        assertEquals("6-й разряд", text(activity, R.id.categoryMarathonText));
        assertTrue(text(activity, R.id.themesMarathonText).contains("Огневая подготовка"));
        // 24 is six themes times 4 questions.
        assertEquals("24", text(activity, R.id.marathonCountText));

        // second category, first theme box unticked (box 0 is "all themes")
        filter(activity, 1, 1);
        assertEquals("5-й разряд", text(activity, R.id.categoryMarathonText));
        // One theme unticked leaves five themes times 4, which gives 20.
        assertEquals("20", text(activity, R.id.marathonCountText));

        activity.findViewById(R.id.startMarathonButton).performClick();
        TestClass test = startedTest(activity);
        assertTrue(test.isMarathon());
        assertEquals(20, test.getQuestions().size());
    }

    @Test
    public void marathonSavedOnBackIsOfferedAgain() {
        MarathonActivity activity = open();
        assertEquals(View.GONE, activity.findViewById(R.id.saveTestLinear).getVisibility());
        activity.findViewById(R.id.startMarathonButton).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        // The started intent is run as a TestActivity; back and then the positive button of its
        // dialog save the marathon.
        TestActivity test = Robolectric.buildActivity(TestActivity.class, started).setup().get();
        test.onBackPressed();
        press(DialogInterface.BUTTON_POSITIVE);
        // The GUIDs are read from the started intent, the test that was just saved.
        ArrayList<String> saved = guids((TestClass) started.getSerializableExtra(TestActivity.EXTRA_TEST));

        MarathonActivity again = open();
        // A saved marathon makes the save panel visible; starting then asks, and the positive
        // button resumes the saved test with the same GUIDs in the same order.
        assertEquals(View.VISIBLE, again.findViewById(R.id.saveTestLinear).getVisibility());
        again.findViewById(R.id.startMarathonButton).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        TestClass resumed = startedTest(again);
        assertTrue(resumed.isSavedTest());
        assertEquals(saved, guids(resumed));
    }

    @Test
    public void filterWithNoQuestionsSaysSo() {
        MarathonActivity activity = open();
        // Tapping box 0 ("all themes") clears every theme, leaving no questions.
        filter(activity, 0, 0);
        assertEquals("0", text(activity, R.id.marathonCountText));
        assertTrue(text(activity, R.id.themesMarathonText).endsWith("не выбраны"));

        // With no questions, start shows a toast and no activity is started.
        activity.findViewById(R.id.startMarathonButton).performClick();
        assertEquals("Нет вопросов по заданному фильтру", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void savedFilterComesBackUnlessItsCategoryIsFromAnotherBlock() {
        // Category 2 with boxes 1 and 2 unticked keeps four themes, 16 questions; reopening the
        // screen restores this filter.
        filter(open(), 2, 1, 2);
        MarathonActivity again = open();
        assertEquals("4-й разряд", text(again, R.id.categoryMarathonText));
        assertEquals("16", text(again, R.id.marathonCountText));

        // another block chosen in the settings: its top category and all its themes
        ArrayList<String> blocks = ServiceClass.getAllBlocksGuid(context);
        // The last block's GUID is stored as BLOCK_PREF, so the saved category no longer belongs
        // to the chosen block.
        ServiceClass.setSharedPrefString(context.getString(R.string.BLOCK_PREF), blocks.get(blocks.size() - 1), context);
        MarathonActivity other = open();
        assertEquals("6-й разряд", text(other, R.id.categoryMarathonText));
        assertEquals("24", text(other, R.id.marathonCountText));
    }

    @Test
    public void declinedSavedMarathonStartsAFreshOne() {
        // A saved marathon with only its marathon flag set is enough for the start to offer
        // resuming.
        ServiceClass.setSharedPrefString(context.getString(R.string.JSON_MARATHON_PREF), "{\"isMarathon\":true}", context);
        MarathonActivity activity = open();
        activity.findViewById(R.id.startMarathonButton).performClick();
        // Declining starts a fresh marathon, not flagged as saved, over the default 24 questions.
        press(DialogInterface.BUTTON_NEGATIVE);
        TestClass test = startedTest(activity);
        assertFalse(test.isSavedTest());
        assertEquals(24, test.getQuestions().size());
    }
}
