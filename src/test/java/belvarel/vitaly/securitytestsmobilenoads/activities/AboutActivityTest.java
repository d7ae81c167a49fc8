/*
 * Checks the about screen: after setup and one pass over the main looper, the toolbar carries its
 * title, the app name, the version line and the contact address appear among the screen's text
 * views, and the toolbar's home item finishes the activity.
 */
package belvarel.vitaly.securitytestsmobilenoads.activities;

import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import belvarel.vitaly.securitytestsmobilenoads.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    /**
     * Walks the view tree depth first and collects the text of every TextView, subclasses
     * included; a TextView is not searched further, and other plain views are skipped.
     */
    private static void texts(View view, List<String> out) {
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    @Test
    public void showsNameVersionAndAddressAndTheBackArrowClosesIt() {
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // Runs work still posted to the main looper, so that any text set after setup is present
        // before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("О приложении", ((Toolbar) activity.findViewById(R.id.toolbar_main)).getTitle().toString());

        List<String> shown = new ArrayList<>();
        texts(activity.findViewById(R.id.fragment_about_activity), shown);
        assertTrue(shown.contains(activity.getString(R.string.app_name)));
        assertTrue(shown.contains("Версия 2.4.1"));
        assertTrue(shown.contains("feedback@mail.example"));

        // Checked before the click, so the later assertion shows that the home item itself
        // finishes the activity.
        assertFalse(activity.isFinishing());
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }
}
