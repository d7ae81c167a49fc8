/*
 * Tests of the other-apps screen, a ViewPager of three pages tied to a TabLayout, each page a
 * fragment with a recycler list of a header row and item rows. start builds the activity with the
 * books-first extra and idles the main looper; row finds a page's fragment by its exact class and
 * returns a bound row view; tapTab clicks a tab's view. installViewer registers a fake activity
 * for ACTION_VIEW on one URI scheme, so that with checkActivities(true) only intents using that
 * scheme resolve, which lets the tests check the store link and the web link the screen falls back
 * to.
 */
package belvarel.vitaly.securitytestsmobilenoads.activities;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import belvarel.vitaly.securitytestsmobilenoads.AppsLawFragment;
import belvarel.vitaly.securitytestsmobilenoads.AppsPddFragment;
import belvarel.vitaly.securitytestsmobilenoads.AppsTestFragment;
import belvarel.vitaly.securitytestsmobilenoads.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppsActivityTest {

    /**
     * With the extra true the pager opens on page 1, as tabTapAndPageSwipeStayInStep asserts.
     */
    private static AppsActivity start(boolean booksFirst) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppsActivity.class)
                .putExtra(AppsActivity.IS_BOOKS_FIRST_EXTRA, booksFirst);
        AppsActivity activity = Robolectric.buildActivity(AppsActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void tapTab(AppsActivity activity, int position) {
        TabLayout tabs = activity.findViewById(R.id.tab_layout_apps);
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(position).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Matches the fragment's class exactly, so subclasses do not count; the fragment must have its
     * view and the row must be bound, otherwise this ends in a NullPointerException. A page not
     * held by the fragment manager gives an AssertionError naming it.
     */
    private static View row(AppsActivity activity, Class<?> page, int listId, int position) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment.getClass() == page) {
                RecyclerView list = fragment.getView().findViewById(listId);
                return list.findViewHolderForAdapterPosition(position).itemView;
            }
        }
        throw new AssertionError(page.getSimpleName() + " not shown");
    }

    /**
     * The name must match exactly, the description only on a prefix the length of start (substring
     * throws if the text is shorter), and the cover by the resource id its drawable was created
     * from.
     */
    private static void assertItem(View item, String name, String start, int cover) {
        assertEquals(name, ((TextView) item.findViewById(R.id.minBookText)).getText().toString());
        assertEquals(start, ((TextView) item.findViewById(R.id.maxBookText)).getText().toString().substring(0, start.length()));
        ImageView image = item.findViewById(R.id.bookImage);
        assertEquals(cover, shadowOf(image.getDrawable()).getCreatedFromResId());
    }

    private static String header(View row) {
        return ((TextView) row.findViewById(R.id.headerText)).getText().toString();
    }

    @Test
    public void eachTabListsHeadersAndItemsWithCovers() {
        AppsActivity activity = start(false);
        assertEquals("Приложения тестирования", header(row(activity, AppsTestFragment.class, R.id.test_recycle_view, 0)));
        assertItem(row(activity, AppsTestFragment.class, R.id.test_recycle_view, 2),
                "Ведомственная охрана", "Приложение тестирования работников", R.mipmap.ts_vohr);

        tapTab(activity, 1);
        assertEquals("Кодексы РФ и Конституция", header(row(activity, AppsLawFragment.class, R.id.books_recycle_view, 0)));
        assertItem(row(activity, AppsLawFragment.class, R.id.books_recycle_view, 1),
                "Уголовный кодекс", "Уголовный кодекс Российской", R.mipmap.bk_ukrf);

        tapTab(activity, 2);
        assertEquals("Правила дорожного движения", header(row(activity, AppsPddFragment.class, R.id.books_recycle_view, 0)));
        assertItem(row(activity, AppsPddFragment.class, R.id.books_recycle_view, 1),
                "ПДД и штрафы 2018", "Удобный и актуальный", R.mipmap.bk_pdd);
    }

    @Test
    public void tabTapAndPageSwipeStayInStep() {
        AppsActivity activity = start(true);
        TabLayout tabs = activity.findViewById(R.id.tab_layout_apps);
        ViewPager pager = activity.findViewById(R.id.pager_apps);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(1, tabs.getSelectedTabPosition());

        tapTab(activity, 2);
        assertEquals(2, pager.getCurrentItem());

        pager.setCurrentItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, tabs.getSelectedTabPosition());
    }

    /**
     * The component names are made up for the test; CATEGORY_DEFAULT is needed because
     * startActivity resolves implicit intents only to activities whose filters include that
     * category.
     */
    private static void installViewer(String scheme) {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName viewer = new ComponentName("viewer." + scheme, "viewer." + scheme + ".View");
        pm.addActivityIfNotPresent(viewer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        pm.addIntentFilterForActivity(viewer, filter);
    }

    @Test
    public void tappingAnItemOpensItsStorePageAndAHeaderNothing() {
        // With checkActivities on, the shadow throws ActivityNotFoundException for an intent no
        // registered activity handles, instead of recording it.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        installViewer("market");
        AppsActivity activity = start(true);

        // Row 0 is the header, and tapping it must start nothing.
        row(activity, AppsLawFragment.class, R.id.books_recycle_view, 0).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Row 1 is an item, and with a market viewer installed it opens the market URI of its
        // package.
        row(activity, AppsLawFragment.class, R.id.books_recycle_view, 1).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(Uri.parse("market://details?id=com.example.lawapps.zakonukrf"), started.getData());
    }

    @Test
    public void withoutAStoreAppTheWebPageOpens() {
        // Only an http viewer exists here, so the web address of the store page is what opens.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        installViewer("http");
        AppsActivity activity = start(false);

        row(activity, AppsTestFragment.class, R.id.test_recycle_view, 1).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(Uri.parse("http://play.google.com/store/apps/details?id=com.example.securitytestsmobile"), started.getData());
        // Exactly one start is recorded, the web page.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
