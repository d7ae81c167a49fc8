/*
 * Starts the app the way a launcher does, through the package manager's launch intent, then drives
 * MainActivity by clicks on the main-screen buttons, drawer items, options menu and dialogs. The
 * static helpers are public or package-visible so that other tests can reuse them. launch resets
 * the static RuntimeClass values and runs AsyncTasks inline, so the loads done at start are
 * finished before any assertion. Each test reads its outcome either from the fragment in the
 * R.id.fragment container or from the next intent the activity started, as recorded by
 * Robolectric's activity shadow.
 */
package belvarel.vitaly.securitytestsmobilenoads.activities;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import belvarel.vitaly.securitytestsmobilenoads.BooksFragment;
import belvarel.vitaly.securitytestsmobilenoads.CategoryFragment;
import belvarel.vitaly.securitytestsmobilenoads.ListsFragment;
import belvarel.vitaly.securitytestsmobilenoads.MainFragment;
import belvarel.vitaly.securitytestsmobilenoads.R;
import belvarel.vitaly.securitytestsmobilenoads.classes.RuntimeClass;
import belvarel.vitaly.securitytestsmobilenoads.classes.TestClass;
import belvarel.vitaly.securitytestsmobilenoads.services.ServiceClass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app as a user starts it: the manifest's launcher activity, then taps.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Assigned in setUp before each test.
     */
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
    }

    /**
     * Starts the activity that the manifest names as the launcher, in a fresh process
     * (RuntimeClass as at a start); background loads run at once.
     */
    public static MainActivity launch() throws Exception {
        // Sets the static RuntimeClass values to the main fragment, no category start fragment,
        // and list category and theme ids of 0 before the activity reads them.
        RuntimeClass.setCurrentFragment(R.integer.MAIN_FRAGMENT);
        RuntimeClass.setCategoryStartFragment(null);
        RuntimeClass.setListCategoryId(0);
        RuntimeClass.setListThemeId(0);
        // Swaps the AsyncTask executor for one that runs each task on the calling thread, so the
        // background loads finish during setup() rather than later.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Context context = RuntimeEnvironment.getApplication();
        // The launcher is resolved from the manifest instead of naming MainActivity; the cast
        // below then fails if the launcher is another activity.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        MainActivity activity = (MainActivity) Robolectric.buildActivity(launcher, intent).setup().get();
        // Runs the main-looper work that the start posted, so the first fragment is in place when
        // launch returns.
        idle();
        return activity;
    }

    public static void idle() {
        // Runs every task on the main looper that is due at the current clock time, without moving
        // the clock on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets animations end and draws one frame, as the screen would. */
    static void frame(Activity activity) {
        // Moving the clock on by one second lets animations such as the drawer slide run to their
        // end before the frame is drawn.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Drawing the decor view into a 1x1 bitmap performs one draw pass, as the screen would.
        activity.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
        idle();
    }

    public static void drawer(MainActivity activity, int item) {
        // performIdentifierAction with flags 0 invokes the item as a tap would, through the
        // navigation view's listener; idle then applies any fragment change it posts.
        activity.getNavigationView().getMenu().performIdentifierAction(item, 0);
        idle();
    }

    public static Fragment shown(MainActivity activity) {
        // The fragment currently placed in the R.id.fragment container.
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment);
    }

    public static String started(Activity activity) {
        // getNextStartedActivity removes the intent it returns, so successive calls see successive
        // starts; if nothing was started it returns null and this line throws.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void startShowsTheMainScreenAfterDataCopiedAndOldStatisticMoved() throws Exception {
        // Statistics stored under SAVE_SETTINGS before launch; the start is expected to move their
        // finishCount of 4 into the database statistics of the category at index 1.
        ServiceClass.setSharedPrefString(context.getString(R.string.SAVE_SETTINGS),
                "{\"sixClass\":{\"falseCount\":1,\"finishCount\":4}}", context);
        MainActivity activity = launch();
        assertEquals(MainFragment.class, shown(activity).getClass());
        assertEquals(context.getString(R.string.app_name), activity.getSupportActionBar().getTitle());
        assertTrue(activity.getNavigationView().getMenu().getItem(0).isChecked());
        // The database file exists once start-up has copied the data.
        assertTrue(context.getDatabasePath("ohrana.db").exists());
        String six = ServiceClass.getAllCategories(context).get(1).getGuid();
        assertEquals(4, ServiceClass.getStatisticsByCategoryGuid(context, six).getTestCount());
    }

    @Test
    public void mainScreenEntriesOpenTheirSections() throws Exception {
        MainActivity activity = launch();
        // Parallel arrays: each button id is paired with the fragment class it should show.
        int[] fragments = {R.id.mainCategoryButton, R.id.mainListButton, R.id.mainBooksButton};
        Class<?>[] shownFragments = {CategoryFragment.class, ListsFragment.class, BooksFragment.class};
        for (int i = 0; i < fragments.length; i++) {
            activity.findViewById(fragments[i]).performClick();
            idle();
            assertEquals(shownFragments[i], shown(activity).getClass());
            // The buttons are on the main fragment, so it is put back before the next button is
            // clicked.
            activity.selectFragment(R.integer.MAIN_FRAGMENT);
            idle();
        }
        int[] activities = {R.id.mainEducateButton, R.id.mainMarathonButton, R.id.mainFavoriteButton,
                R.id.mainStatisticButton, R.id.mainSettingsButton};
        Class<?>[] started = {EducateActivity.class, MarathonActivity.class, FavoriteActivity.class,
                StatisticActivity.class, SettingsActivity.class};
        // These buttons start activities that Robolectric only records, so the main fragment stays
        // and no return is needed.
        for (int i = 0; i < activities.length; i++) {
            activity.findViewById(activities[i]).performClick();
            assertEquals(started[i].getName(), started(activity));
        }
    }

    @Test
    public void drawerItemsOpenTheirScreensAndRateOpensTheStore() throws Exception {
        MainActivity activity = launch();
        // draw_main comes last and brings the main fragment back.
        int[] fragments = {R.id.draw_category, R.id.draw_list, R.id.draw_books, R.id.draw_main};
        Class<?>[] shownFragments = {CategoryFragment.class, ListsFragment.class, BooksFragment.class, MainFragment.class};
        for (int i = 0; i < fragments.length; i++) {
            drawer(activity, fragments[i]);
            assertEquals(shownFragments[i], shown(activity).getClass());
        }
        int[] activities = {R.id.draw_educate, R.id.draw_marathon, R.id.draw_favorite, R.id.draw_settings,
                R.id.draw_statistics, R.id.draw_about, R.id.draw_products};
        Class<?>[] started = {EducateActivity.class, MarathonActivity.class, FavoriteActivity.class,
                SettingsActivity.class, StatisticActivity.class, AboutActivity.class, AppsActivity.class};
        for (int i = 0; i < activities.length; i++) {
            drawer(activity, activities[i]);
            assertEquals(started[i].getName(), started(activity));
        }
        // The rate item opens the store entry of this app's own package through a market URI.
        drawer(activity, R.id.draw_rate);
        Intent rate = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=" + context.getPackageName(), rate.getDataString());
    }

    @Test
    public void errorTestIsResumedOnlyWhenOneIsSaved() throws Exception {
        MainActivity activity = launch();
        // With nothing saved, the error-work item shows only a toast and no dialog.
        drawer(activity, R.id.draw_error_work);
        assertEquals("Нет сохраненных тестов", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        // A TestClass with questions from getTestQuestions(context, 1, 1) is saved as Gson JSON
        // under JSON_ERROR_PREF, so the same drawer item now asks for confirmation.
        TestClass saved = new TestClass();
        saved.setQuestions(ServiceClass.getTestQuestions(context, 1, 1));
        ServiceClass.setSharedPrefString(context.getString(R.string.JSON_ERROR_PREF), new Gson().toJson(saved), context);
        drawer(activity, R.id.draw_error_work);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Confirming starts TestActivity with the saved test, which is expected to hold 10
        // questions.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(TestActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(10, ((TestClass) intent.getSerializableExtra("EXTRA_TEST")).getQuestions().size());
    }

    @Test
    public void backClosesAnOpenDrawerFirstThenAsksBeforeLeaving() throws Exception {
        MainActivity activity = launch();
        // The home item opens the drawer; frame lets its animation finish so that isDrawerOpen
        // reports the result.
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        frame(activity);
        assertTrue(activity.getDrawerLayout().isDrawerOpen(GravityCompat.START));

        // With the drawer open, back closes it and shows no dialog.
        activity.onBackPressed();
        frame(activity);
        assertFalse(activity.getDrawerLayout().isDrawerOpen(GravityCompat.START));
        assertNull(ShadowDialog.getLatestDialog());

        // A second back asks for confirmation before leaving; the negative button closes the
        // dialog and the activity keeps running.
        activity.onBackPressed();
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(context.getString(R.string.exit_text), ((TextView) exit.findViewById(R.id.alertTitle)).getText().toString());
        exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(exit.isShowing());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void booksListShowsAndATapOpensTheStorePage() throws Exception {
        MainActivity activity = launch();
        drawer(activity, R.id.draw_books);
        assertEquals(context.getString(R.string.main_draw_books), activity.getSupportActionBar().getTitle());
        assertTrue(activity.getNavigationView().getMenu().findItem(R.id.draw_books).isChecked());
        RecyclerView books = activity.findViewById(R.id.books_recycle_view);
        // The adapter holds 19 books; a tap on position 1 opens the store page named in the
        // assertion below.
        assertEquals(19, books.getAdapter().getItemCount());
        books.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.example.lawapps.zakonukrf", store.getDataString());
    }

    @Test
    public void mainMenuOpensAboutAndProducts() throws Exception {
        MainActivity activity = launch();
        // Each menu item is checked to exist before it is clicked, so a missing item fails here
        // rather than inside clickMenuItem.
        assertNotNull(shadowOf(activity).getOptionsMenu().findItem(R.id.action_about));
        shadowOf(activity).clickMenuItem(R.id.action_about);
        assertEquals(AboutActivity.class.getName(), started(activity));
        assertNotNull(shadowOf(activity).getOptionsMenu().findItem(R.id.action_products));
        shadowOf(activity).clickMenuItem(R.id.action_products);
        assertEquals(AppsActivity.class.getName(), started(activity));
    }
}
