/*
 * Robolectric tests of the statistics screen. Each test first writes statistics through
 * ServiceClass, the same way a finished test would, and then launches the activity. Charts are
 * checked by drawing them into bitmaps and counting pixels that exactly match the green and red
 * statistic colours. setUp loads the current block's categories and themes so that save can refer
 * to them by index. The class runs in native graphics mode so that drawing fills real pixels to
 * count.
 */
package belvarel.vitaly.securitytestsmobilenoads.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.util.ArrayList;

import belvarel.vitaly.securitytestsmobilenoads.R;
import belvarel.vitaly.securitytestsmobilenoads.charting.charts.PieChart;
import belvarel.vitaly.securitytestsmobilenoads.charting.formatter.PercentFormatter;
import belvarel.vitaly.securitytestsmobilenoads.classes.StatisticClass;
import belvarel.vitaly.securitytestsmobilenoads.classes.UniversalClass;
import belvarel.vitaly.securitytestsmobilenoads.services.ServiceClass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The statistics screen on statistics saved as a finished test saves them; the charts are read
 * from their drawn pixels.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StatisticActivityTest {
    private Context context;
    private ArrayList<UniversalClass> categories;
    private ArrayList<UniversalClass> themes;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Resolves the current block's id once; the categories and themes fetched with it are the
        // lists that save indexes into, so index 1 must exist for the tests that save to a second
        // category.
        int block = ServiceClass.getActualBlock(context).getId();
        categories = ServiceClass.getCategoriesByBlockId(context, block);
        themes = ServiceClass.getThemesByBlockId(context, block);
    }

    /** Saves what a finished test of the category saves: tests passed and answers right. */
    private void save(int category, int tests, int passed, int theme, int questions, int right) {
        // The global record (tests, passed) drives the category chart. The theme record
        // (questions, right) is stored under the theme's guid and the same category guid. For
        // example, save(0, 4, 3, 0, 4, 3) puts 3 right of 4 into both, which the charts show as a
        // 0.75 share.
        StatisticClass statistic = new StatisticClass();
        statistic.setTestCount(tests);
        statistic.setAcceptCount(passed);
        ServiceClass.saveGlobalStatisticByCategoryGuid(context, statistic, categories.get(category).getGuid());
        ServiceClass.saveThemeStatistic(context, themes.get(theme).getGuid(), categories.get(category).getGuid(), questions, right);
    }

    private StatisticActivity launch() {
        // setup() takes the activity through create, start and resume, so its views are laid out
        // with a size before draw reads their width and height.
        return Robolectric.buildActivity(StatisticActivity.class, new Intent(context, StatisticActivity.class)).setup().get();
    }

    private static Bitmap draw(View view) {
        // The bitmap takes the view's laid-out size; a view that was never measured has zero
        // width, and createBitmap rejects a zero dimension.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Counts only exact ARGB matches, so blended edge pixels of a slice are not counted; this is
     * why the shares are checked with a tolerance.
     */
    private static int count(Bitmap bitmap, int color) {
        int n = 0;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                if (bitmap.getPixel(x, y) == color) n++;
            }
        }
        return n;
    }

    /** Green (right) pixels to red (wrong) ones of a drawn chart; -1 when no slice is drawn. */
    private float share(View chart) {
        Bitmap bitmap = draw(chart);
        int green = count(bitmap, context.getResources().getColor(R.color.statisticGreenColor));
        int red = count(bitmap, context.getResources().getColor(R.color.statisticRedColor));
        // Under 1000 coloured pixels counts as no slice drawn, which keeps stray matching pixels
        // such as legend marks from producing a share. For example, 30000 green and 10000 red give
        // 30000 / 40000 = 0.75.
        return green + red < 1000 ? -1 : (float) green / (green + red);
    }

    /**
     * The 2800dp-tall window lets the theme charts below the main charts lay out with a real size,
     * so they can be drawn and counted.
     */
    @Test
    @Config(qualifiers = "w360dp-h2800dp")
    public void savedCountsShowAsPercentagesWithOneChartPerTheme() throws Exception {
        save(0, 4, 3, 0, 4, 3);
        StatisticActivity activity = launch();
        View root = activity.getWindow().getDecorView();
        // Writes the whole window to a PNG under target for viewing by eye; nothing asserts on the
        // file.
        FileOutputStream out = new FileOutputStream("target/statistic-screen.png");
        draw(root).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();

        assertEquals("Общая статистика", ((TextView) activity.findViewById(R.id.categoryStatisticText)).getText().toString());
        // Both top charts reflect the single save of 3 out of 4.
        assertEquals(0.75f, share(activity.findViewById(R.id.mainChart)), 0.03f);
        assertEquals(0.75f, share(activity.findViewById(R.id.errorChart)), 0.03f);
        assertEquals("75 %", new PercentFormatter().getFormattedValue(75f));
        LinearLayout themeCharts = activity.findViewById(R.id.themesLinear);
        // themesLinear holds two children per theme with the chart at each even index. The first
        // theme's chart shows the saved 3 of 4, and every later theme, having no data, draws no
        // slice.
        assertEquals(2 * themes.size(), themeCharts.getChildCount());
        assertEquals(0.75f, share(themeCharts.getChildAt(0)), 0.03f);
        for (int i = 1; i < themes.size(); i++) {
            assertTrue(themeCharts.getChildAt(2 * i) instanceof PieChart);
            assertEquals(-1f, share(themeCharts.getChildAt(2 * i)), 0f);
        }
    }

    @Test
    public void choosingACategoryShowsItsFiguresAndGeneralShowsAll() {
        // Two categories are saved: 3 of 4 and 1 of 4. The general view sums them to 4 of 8, which
        // is the 0.5 expected before any category is chosen.
        save(0, 4, 3, 0, 4, 3);
        save(1, 4, 1, 0, 4, 1);
        StatisticActivity activity = launch();
        View mainChart = activity.findViewById(R.id.mainChart);
        TextView title = activity.findViewById(R.id.categoryStatisticText);
        assertEquals(0.5f, share(mainChart), 0.03f);

        // In the category dialog, item 0 is the general view and item 1 is the first category;
        // this order is confirmed by clicking item 0 below, which brings the general title back.
        activity.findViewById(R.id.topRelativeStatisticLayout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 0);
        assertEquals(categories.get(0).getText(), title.getText().toString());
        assertEquals(0.75f, share(mainChart), 0.03f);

        activity.findViewById(R.id.topRelativeStatisticLayout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        assertEquals("Общая статистика", title.getText().toString());
        assertEquals(0.5f, share(mainChart), 0.03f);
    }

    @Test
    public void deleteAsksThenEmptiesTheTablesAndTheChartsRedrawEmpty() {
        save(0, 4, 3, 0, 4, 3);
        StatisticActivity activity = launch();
        // The delete menu item only opens a confirmation dialog; the stored count is still 4 until
        // the positive button is pressed.
        shadowOf(activity).clickMenuItem(R.id.action_delete);
        String category = categories.get(0).getGuid();
        assertEquals(4, ServiceClass.getStatisticsByCategoryGuid(context, category).getTestCount());

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the work posted by the positive button, so the toast has been shown and the
        // charts redrawn before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Статистика очищена", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ServiceClass.getStatisticsByCategoryGuid(context, category).getTestCount());
        assertEquals(0, ServiceClass.getThemeStatisticsByCategoryGuid(context, category).getTestCount());
        assertEquals(-1f, share(activity.findViewById(R.id.mainChart)), 0f);
        assertEquals(-1f, share(activity.findViewById(R.id.errorChart)), 0f);
    }

    @Test
    public void allPassedDrawsOneSliceAndNoDataDrawsNone() {
        // Only the global record is saved here. The main chart is therefore all green (share 1),
        // while the error chart, which gets no theme data, draws nothing.
        StatisticClass statistic = new StatisticClass();
        statistic.setTestCount(4);
        statistic.setAcceptCount(4);
        ServiceClass.saveGlobalStatisticByCategoryGuid(context, statistic, categories.get(0).getGuid());
        StatisticActivity activity = launch();
        assertEquals(1f, share(activity.findViewById(R.id.mainChart)), 0.01f);
        assertEquals(-1f, share(activity.findViewById(R.id.errorChart)), 0f);
    }
}
