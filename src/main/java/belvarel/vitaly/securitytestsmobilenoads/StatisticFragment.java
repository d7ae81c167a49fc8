/*
 * Shows test-result statistics as pie charts for either the whole current block or one chosen
 * category: an overall results chart, an error chart and one chart per theme. updateStatistic is
 * the single refresh path. It reads the chosen category guid from shared preferences into
 * chooseGuid and checks it against the block taken from BLOCK_PREF or the actual block. It then
 * calls showMainStatistic, showErrorStatistic and showThemesStatistic, which all read chooseGuid
 * and end in setChartRender. A choice from the header's category picker is saved to preferences
 * and triggers another refresh, and so does clearing all statistics from the options menu; the
 * last created dialog is kept in one field and dismissed in onPause.
 */
package belvarel.vitaly.securitytestsmobilenoads;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import belvarel.vitaly.securitytestsmobilenoads.activities.StatisticActivity;
import belvarel.vitaly.securitytestsmobilenoads.charting.charts.PieChart;
import belvarel.vitaly.securitytestsmobilenoads.charting.components.Legend;
import belvarel.vitaly.securitytestsmobilenoads.charting.data.PieData;
import belvarel.vitaly.securitytestsmobilenoads.charting.data.PieDataSet;
import belvarel.vitaly.securitytestsmobilenoads.charting.data.PieEntry;
import belvarel.vitaly.securitytestsmobilenoads.charting.formatter.PercentFormatter;
import belvarel.vitaly.securitytestsmobilenoads.classes.BlockClass;
import belvarel.vitaly.securitytestsmobilenoads.classes.StatisticClass;
import belvarel.vitaly.securitytestsmobilenoads.classes.UniversalClass;
import belvarel.vitaly.securitytestsmobilenoads.services.ServiceClass;

/**
 * Фрагмент статистики
 */
public class StatisticFragment extends Fragment {
    /**
     * Chart for overall test results; filled by showMainStatistic through setChartRender.
     */
    private PieChart mainChart;
    /**
     * Chart filled by showErrorStatistic from the figures that getThemeStatisticsByCategoryGuid
     * returns.
     */
    private PieChart errorChart;
    /**
     * Container that showThemesStatistic empties and refills on each refresh, with one chart plus
     * one separator line per theme.
     */
    private LinearLayout themeLinear;
    /**
     * Header label showing the selected category's text, "-" when the stored category does not
     * resolve, or the overall-statistics caption.
     */
    private TextView categoryStatistic;
    /**
     * Tappable header area; updateStatistic attaches the listener that opens the category picker.
     */
    private RelativeLayout topClickLayout;
    /**
     * Holds only the most recently created dialog, either the category picker or the clear
     * confirmation, so that onPause can dismiss whichever is open.
     */
    private AlertDialog mDialog;
    /**
     * null stands for overall statistics across the block's categories. The three show methods
     * branch on it, so it must be settled before they run.
     */
    private String chooseGuid; //guid выбранной категории

    /**
     * setHasOptionsMenu(true) is what makes the host call this fragment's onCreateOptionsMenu and
     * onOptionsItemSelected.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host must be a StatisticActivity, because any other activity makes this cast throw
        // ClassCastException. The title and up indicator are set only when the activity has an
        // action bar.
        ActionBar actionBar = ((StatisticActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(R.drawable.svg_back);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("Статистика");
        }
        View view = inflater.inflate(R.layout.fragment_statistic, container, false);
        // All views are looked up before updateStatistic runs, since it writes to the label, the
        // header listener and all three chart areas.
        topClickLayout = view.findViewById(R.id.topRelativeStatisticLayout);
        categoryStatistic = view.findViewById(R.id.categoryStatisticText);
        mainChart = view.findViewById(R.id.mainChart);
        errorChart = view.findViewById(R.id.errorChart);
        themeLinear = view.findViewById(R.id.themesLinear);
        updateStatistic();
        return view;
    }

    /**
     * Обновление статистики
     */
    private void updateStatistic() {
        // Called on first display, after a picker choice and after clearing. It resolves
        // chooseGuid from preferences and drops it when the category's block differs from the
        // current block. It then rebinds the header click listener and redraws the main, error and
        // theme charts in that order.
        chooseGuid = ServiceClass.getSharedPrefString(getString(R.string.STATISTIC_CHOOSE_GUID), getActivity().getApplicationContext()); //ищем выбранную категорию статистики
        if(chooseGuid == null || chooseGuid.equals("")) { //категория не выбрана
            categoryStatistic.setText("Общая статистика");
            // An empty string is normalised to null, so the checks that follow see a single value
            // for "no category".
            chooseGuid = null;
        } else { //категория выбрана - проверяем на принадлежность к блоку
            // Block resolution: a guid saved under BLOCK_PREF wins, otherwise the actual block is
            // used. The click listener and each show method repeat this same lookup.
            String block_guid = ServiceClass.getSharedPrefString(getString(R.string.BLOCK_PREF), getActivity().getApplicationContext()); //ищем выбранный блок в sharedPref
            BlockClass blockClass;
            if(block_guid != null && !block_guid.equals("")) { //был выбран блок в настройках
                blockClass = ServiceClass.getBlockByGuid(getActivity().getApplicationContext(), block_guid);
            } else { //нет выбранного блока в sharedPref - ставим актуальный
                blockClass = ServiceClass.getActualBlock(getActivity().getApplicationContext());
            }
            UniversalClass categoryClass = ServiceClass.getCategoryByGuid(getActivity().getApplicationContext(), chooseGuid);
            // A category that does not resolve is passed as an empty guid instead of null. A
            // result of 0 is treated by the check below as an unknown block, and the category is
            // kept.
            int category_block_id = ServiceClass.getBlockIdByCategoryGuid(getActivity().getApplicationContext(), categoryClass == null ? "" : categoryClass.getGuid());
            // When no block resolves, neither the label nor chooseGuid is changed here, so the
            // charts still use the stored guid.
            if(blockClass != null) {
                // Example: the stored category belongs to block 3 while the current block is 5, so
                // the view falls back to overall statistics. The preference itself is not
                // rewritten here.
                if(category_block_id != 0 && category_block_id != blockClass.getId()) { //не принадлежат выбранному блоку - ставим стандартное значение
                    categoryStatistic.setText("Общая статистика");
                    chooseGuid = null;
                } else { //предналежат актуальному блоку
                    categoryStatistic.setText(categoryClass == null ? "-" : categoryClass.getText());
                }
            }
        }
        // Each refresh replaces the previous listener. The block is read again at tap time, so the
        // picker follows the current preference rather than the one in force at setup.
        topClickLayout.setOnClickListener(new View.OnClickListener() { //ставим click на верхней вкладке для выбора статистики
            @Override
            public void onClick(View view) {
                BlockClass blockClass;
                String block_guid = ServiceClass.getSharedPrefString(getString(R.string.BLOCK_PREF), getActivity().getApplicationContext()); //ищем выбранный блок в sharedPref
                if(block_guid != null && !block_guid.equals("")) { //был выбран блок в настройках
                    blockClass = ServiceClass.getBlockByGuid(getActivity().getApplicationContext(), block_guid);
                }
                else { //нет выбранного блока в SharedPref - ставим актуальный
                    blockClass = ServiceClass.getActualBlock(getActivity().getApplicationContext());
                }
                if(blockClass != null) {
                    // When the block or its category list is null, the tap does nothing and no
                    // dialog appears.
                    final ArrayList<UniversalClass> categories = ServiceClass.getCategoriesByBlockId(getActivity().getApplicationContext(), blockClass.getId());
                    if(categories != null) {
                        // The array is one longer than the category list because slot 0 holds the
                        // overall option. Example: categories [A, B] give items ["Общая
                        // статистика", A, B].
                        String[] items = new String[categories.size() + 1];
                        items[0] = "Общая статистика";
                        for(int i = 0; i < categories.size(); i++) {
                            items[i + 1] = categories.get(i).getText();
                        }
                        //вывод AlertDialog'a
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);
                        builder.setTitle("Выберите категорию");
                        //выбор категории для статистики
                        builder.setItems(items, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // which indexes the items array, so a category sits at which - 1;
                                // in the example above, which = 2 picks B.
                                if(which == 0) { //выбрана общая статистика
                                    // Storing null clears the saved choice, and updateStatistic
                                    // then reads it back as no category.
                                    ServiceClass.setSharedPrefString(getString(R.string.STATISTIC_CHOOSE_GUID), null, getActivity().getApplicationContext());
                                    categoryStatistic.setText("Общая статистика");
                                    chooseGuid = null;
                                } else { //выбрана категория
                                    ServiceClass.setSharedPrefString(getString(R.string.STATISTIC_CHOOSE_GUID), categories.get(which - 1).getGuid(), getActivity().getApplicationContext());
                                    categoryStatistic.setText(categories.get(which - 1).getText());
                                    chooseGuid = categories.get(which - 1).getGuid();
                                }
                                // updateStatistic re-reads the preference just written, so the
                                // value saved above decides what is drawn.
                                updateStatistic();
                            }
                        });
                        // Kept in mDialog so that onPause can close it.
                        mDialog = builder.create();
                        mDialog.show();
                    }
                }
            }
        });
        //получаем статистику
        showMainStatistic(); //здесь же и отрисовка
        showErrorStatistic(); //отрисовка
        showThemesStatistic(); //отрисовка
    }

    /**
     * Данные для статистики по темам
     */
    private void showThemesStatistic() {
        // With no category, each theme of the block gets one chart whose counts are summed over
        // all of the block's categories. With a category, each theme of that category's block gets
        // the counts for that category alone. Every chart is followed by a thin separator view.
        if(chooseGuid == null || chooseGuid.equals("")) { //если нет выбранной категории - ищем все категории по блоку и выводим тему
            BlockClass blockClass;
            String block_guid = ServiceClass.getSharedPrefString(getString(R.string.BLOCK_PREF), getActivity().getApplicationContext()); //ищем выбранный блок в sharedPref
            if(block_guid != null && !block_guid.equals("")) { //был выбран блок в настройках
                blockClass = ServiceClass.getBlockByGuid(getActivity().getApplicationContext(), block_guid);
            }
            else { //нет выбранного блока в sharedPref - ставим актуальный
                blockClass = ServiceClass.getActualBlock(getActivity().getApplicationContext());
            }
            if(blockClass != null) {
                // Categories and themes both come from the same resolved block id.
                ArrayList<UniversalClass> universalClasses = ServiceClass.getCategoriesByBlockId(getActivity().getApplicationContext(), blockClass.getId());
                ArrayList<UniversalClass> themes = ServiceClass.getThemesByBlockId(getActivity().getApplicationContext(), blockClass.getId());
                if(themes != null) {
                    // Old charts are removed only when a theme list comes back; a null list leaves
                    // the previous content in place.
                    themeLinear.removeAllViews(); //убираем все layout'ы
                    for(UniversalClass theme : themes) {
                        PieChart pieChart = new PieChart(getActivity().getApplicationContext());
                        int accept_count = 0;
                        int total_count = 0;
                        // A theme's chart and separator are added only inside this check, so a
                        // null category list adds no charts for any theme.
                        if(universalClasses != null) {
                            for(UniversalClass u : universalClasses) {
                                // Both counters are summed across categories for each theme.
                                // Example: categories giving 2 of 3 and 1 of 1 yield accept 3 and
                                // total 4.
                                accept_count += ServiceClass.getThemeStatisticAccept(getActivity().getApplicationContext(), theme.getGuid(), u.getGuid());
                                total_count += ServiceClass.getThemeStatisticCount(getActivity().getApplicationContext(), theme.getGuid(), u.getGuid());
                            }
                            // A zero-zero result is drawn as two zero slices with a "нет данных"
                            // caption instead of dividing by a zero total.
                            if(accept_count == 0 && total_count == 0) { //нет статистики по данной теме и данной категории - выводим нулевые значения в статистике
                                ArrayList<PieEntry> yEntry = new ArrayList<>();
                                yEntry.add(new PieEntry(0, "ВЕРНО"));
                                yEntry.add(new PieEntry(0, "НЕ ВЕРНО"));
                                PieDataSet dataSet = new PieDataSet(yEntry, null);
                                PieData pieData = new PieData(dataSet);
                                setChartRender(pieChart, pieData, dataSet, theme.getText().toUpperCase() + " (нет данных)", "нет данных");
                            } else { //есть данные по теме и категории
                                // Percent correct divides by total/100. Example: accept 3, total 4
                                // gives 4/100f = 0.04, then 3/0.04 = 75, so the other slice is 25.
                                float accept = accept_count / (total_count / 100f);
                                float not_accept = 100f - accept;
                                ArrayList<PieEntry> yEntry = new ArrayList<>();
                                yEntry.add(new PieEntry(accept, "ВЕРНО"));
                                yEntry.add(new PieEntry(not_accept, "НЕ ВЕРНО"));
                                PieDataSet dataSet = new PieDataSet(yEntry, null);
                                PieData pieData = new PieData(dataSet);
                                setChartRender(pieChart, pieData, dataSet, theme.getText().toUpperCase(), "правильных " + accept_count + " из " + total_count);
                            }
                            // Convert the dips to pixels
                            float scale = getActivity().getApplicationContext().getResources().getDisplayMetrics().density;
                            int height_320dp = (int) (320 * scale + 0.5f);
                            int height_1dp = (int) (1 * scale + 0.5f);
                            int height_8dp = (int) (8 * scale + 0.5f);
                            // Each theme chart fills the width and is 320dp tall.
                            pieChart.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height_320dp));
                            themeLinear.addView(pieChart);
                            // This TextView has no text. It serves as a 1dp line in the disable
                            // color, with 8dp margins above and below, between charts.
                            TextView textView = new TextView(getActivity().getApplicationContext());
                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height_1dp);
                            layoutParams.setMargins(0, height_8dp, 0, height_8dp);
                            textView.setLayoutParams(layoutParams);
                            textView.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.disableColor, null));
                            themeLinear.addView(textView);
                        }
                    }
                }
            }
        } else { //есть выбранная категория - выводим темы по данной категории
            // Here the themes come from the block that the selected category belongs to, not from
            // BLOCK_PREF.
            int blockId = ServiceClass.getBlockIdByCategoryGuid(getActivity().getApplicationContext(), chooseGuid);
            ArrayList<UniversalClass> themes = ServiceClass.getThemesByBlockId(getActivity().getApplicationContext(), blockId);
            if(themes != null) {
                themeLinear.removeAllViews(); //убираем все layout'ы
                for(UniversalClass u : themes) {
                    PieChart pieChart = new PieChart(getActivity().getApplicationContext());
                    // Counts cover this theme and the selected category only.
                    int accept_count = ServiceClass.getThemeStatisticAccept(getActivity().getApplicationContext(), u.getGuid(), chooseGuid);
                    int total_count = ServiceClass.getThemeStatisticCount(getActivity().getApplicationContext(), u.getGuid(), chooseGuid);
                    if(accept_count == 0 && total_count == 0) { //нет статистики по данной теме и данной категории - выводим нулевые значения в статистике
                        ArrayList<PieEntry> yEntry = new ArrayList<>();
                        yEntry.add(new PieEntry(0, "ВЕРНО"));
                        yEntry.add(new PieEntry(0, "НЕ ВЕРНО"));
                        PieDataSet dataSet = new PieDataSet(yEntry, null);
                        PieData pieData = new PieData(dataSet);
                        setChartRender(pieChart, pieData, dataSet, u.getText().toUpperCase() + " (нет данных)", "нет данных");
                    } else { //есть данные по теме и категории
                        ArrayList<PieEntry> yEntry = new ArrayList<>();
                        // Uses the same percent formula as the all-categories branch: 1 of 4 gives
                        // 25 correct and 75 wrong.
                        float accept = accept_count / (total_count / 100f);
                        float not_accept = 100f - accept;
                        yEntry.add(new PieEntry(accept, "ВЕРНО"));
                        yEntry.add(new PieEntry(not_accept, "НЕ ВЕРНО"));
                        PieDataSet dataSet = new PieDataSet(yEntry, null);
                        PieData pieData = new PieData(dataSet);
                        setChartRender(pieChart, pieData, dataSet, u.getText().toUpperCase(), "правильных " + accept_count + " из " + total_count);
                    }
                    // Convert the dips to pixels
                    float scale = getActivity().getApplicationContext().getResources().getDisplayMetrics().density;
                    int height_320dp = (int) (320 * scale + 0.5f);
                    int height_1dp = (int) (1 * scale + 0.5f);
                    int height_8dp = (int) (8 * scale + 0.5f);
                    pieChart.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height_320dp));
                    themeLinear.addView(pieChart);
                    TextView textView = new TextView(getActivity().getApplicationContext());
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height_1dp);
                    layoutParams.setMargins(0, height_8dp, 0, height_8dp);
                    textView.setLayoutParams(layoutParams);
                    textView.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.disableColor, null));
                    themeLinear.addView(textView);
                }
            }
        }
    }

    /**
     * Данные для общей диаграммы ошибок
     */
    private void showErrorStatistic() {
        // With no category, the counts from getThemeStatisticsByCategoryGuid are summed over the
        // block's categories. With a category, that category's own figures are used.
        if(chooseGuid == null || chooseGuid.equals("")) { //не выбрана категория - перебираем все статистики по всем категориям
            BlockClass blockClass;
            String block_guid = ServiceClass.getSharedPrefString(getString(R.string.BLOCK_PREF), getActivity().getApplicationContext()); //ищем выбранный блок в sharedPref
            if(block_guid != null && !block_guid.equals("")) { //был выбран блок в настройках
                blockClass = ServiceClass.getBlockByGuid(getActivity().getApplicationContext(), block_guid);
            }
            else { //нет выбранного блока в sharedPref - ставим актуальный
                blockClass = ServiceClass.getActualBlock(getActivity().getApplicationContext());
            }
            if(blockClass != null) {
                ArrayList<UniversalClass> universalClasses = ServiceClass.getCategoriesByBlockId(getActivity().getApplicationContext(), blockClass.getId());
                if(universalClasses != null) {
                    int accept_count = 0;
                    int total_count = 0;
                    for(UniversalClass u : universalClasses) {
                        StatisticClass statisticClass = ServiceClass.getThemeStatisticsByCategoryGuid(getActivity().getApplicationContext(), u.getGuid());
                        if(statisticClass != null) {
                            // Null results and categories whose counts are both zero add nothing
                            // to the sums.
                            if(statisticClass.getAcceptCount() == 0 && statisticClass.getTestCount() == 0) continue;
                            accept_count += statisticClass.getAcceptCount();
                            total_count += statisticClass.getTestCount();
                        }
                    }
                    if(accept_count == 0 && total_count == 0) { //нет данных
                        ArrayList<PieEntry> yEntry = new ArrayList<>();
                        yEntry.add(new PieEntry(0, "ВЕРНО"));
                        yEntry.add(new PieEntry(0, "НЕ ВЕРНО"));
                        PieDataSet dataSet = new PieDataSet(yEntry, null);
                        PieData pieData = new PieData(dataSet);
                        setChartRender(errorChart, pieData, dataSet, "ОБЩАЯ ДИАГРАММА ОШИБОК (нет данных)", "нет данных");
                    } else { //есть данные
                        // Example: 7 of 10 gives 10/100f = 0.1, then 7/0.1 = 70 correct and 30
                        // wrong.
                        float accept = accept_count / (total_count / 100f);
                        float not_accept = 100f - accept;
                        ArrayList<PieEntry> yEntry = new ArrayList<>();
                        yEntry.add(new PieEntry(accept, "ВЕРНО"));
                        yEntry.add(new PieEntry(not_accept, "НЕ ВЕРНО"));
                        PieDataSet dataSet = new PieDataSet(yEntry, null);
                        PieData pieData = new PieData(dataSet);
                        setChartRender(errorChart, pieData, dataSet, "ОБЩАЯ ДИАГРАММА ОШИБОК", "правильных " + accept_count + " из " + total_count);
                    }
                }
            }
        } else { //выбрана категория
            StatisticClass statisticClass = ServiceClass.getThemeStatisticsByCategoryGuid(getActivity().getApplicationContext(), chooseGuid);
            // A null result and a zero-zero result take the same no-data path.
            if(statisticClass == null || (statisticClass.getAcceptCount() == 0 && statisticClass.getTestCount() == 0)) { //НЕТ НИКАКИХ ДАННЫХ
                ArrayList<PieEntry> yEntry = new ArrayList<>();
                yEntry.add(new PieEntry(0, "ВЕРНО"));
                yEntry.add(new PieEntry(0, "НЕ ВЕРНО"));
                PieDataSet dataSet = new PieDataSet(yEntry, null);
                PieData pieData = new PieData(dataSet);
                setChartRender(errorChart, pieData, dataSet, "ОБЩАЯ ДИАГРАММА ОШИБОК (нет данных)", "нет данных");
            } else { //ПРИСТВУТСВУЮТ ДАННЫЕ
                ArrayList<PieEntry> yEntry = new ArrayList<>();
                // Same percent formula, applied to the single category's counts.
                float accept = statisticClass.getAcceptCount() / (statisticClass.getTestCount() / 100f);
                float not_accept = 100f - accept;
                yEntry.add(new PieEntry(accept, "ВЕРНО"));
                yEntry.add(new PieEntry(not_accept, "НЕ ВЕРНО"));
                PieDataSet dataSet = new PieDataSet(yEntry, null);
                PieData pieData = new PieData(dataSet);
                setChartRender(errorChart, pieData, dataSet, "ОБЩАЯ ДИАГРАММА ОШИБОК", "правильных " + statisticClass.getAcceptCount() + " из " + statisticClass.getTestCount());
            }
        }
    }

    /**
     * Данные для основного статистического отчета
     */
    private void showMainStatistic() {
        // Same structure as showErrorStatistic, but it reads getStatisticsByCategoryGuid and draws
        // mainChart. Slice labels come from string resources, and the caption says "успешно"
        // instead of "правильных".
        if(chooseGuid == null || chooseGuid.equals("")) { //не выбрана категория
            BlockClass blockClass;
            String block_guid = ServiceClass.getSharedPrefString(getString(R.string.BLOCK_PREF), getActivity().getApplicationContext()); //ищем выбранный блок в sharedPref
            if(block_guid != null && !block_guid.equals("")) { //был выбран блок в настройках
                blockClass = ServiceClass.getBlockByGuid(getActivity().getApplicationContext(), block_guid);
            }
            else { //нет выбранного блока в sharedPref - ставим актуальный
                blockClass = ServiceClass.getActualBlock(getActivity().getApplicationContext());
            }
            if(blockClass != null) {
                ArrayList<UniversalClass> universalClasses = ServiceClass.getCategoriesByBlockId(getActivity().getApplicationContext(), blockClass.getId());
                if(universalClasses != null) {
                    int accept_count = 0;
                    int total_count = 0;
                    for(UniversalClass u : universalClasses) {
                        StatisticClass statisticClass = ServiceClass.getStatisticsByCategoryGuid(getActivity().getApplicationContext(), u.getGuid());
                        if(statisticClass != null) {
                            if(statisticClass.getAcceptCount() == 0 && statisticClass.getTestCount() == 0) continue;
                            accept_count += statisticClass.getAcceptCount();
                            total_count += statisticClass.getTestCount();
                        }
                    }
                    // With nothing counted, the chart shows two zero slices and the no-data
                    // captions.
                    if(accept_count == 0 && total_count == 0) { //НЕТ НИКАКИХ ДАННЫХ
                        ArrayList<PieEntry> yEntry = new ArrayList<>();
                        yEntry.add(new PieEntry(0, getString(R.string.true_result_text)));
                        yEntry.add(new PieEntry(0, getString(R.string.false_result_text)));
                        PieDataSet dataSet = new PieDataSet(yEntry, null);
                        PieData pieData = new PieData(dataSet);
                        setChartRender(mainChart, pieData, dataSet, "ДИАГРАММА РЕЗУЛЬТАТОВ (нет данных)", "нет данных");
                    } else { //ПРИСТВУТСВУЮТ ДАННЫЕ
                        // Example: 9 of 12 gives 12/100f = 0.12, then 9/0.12 = 75 correct and 25
                        // wrong.
                        float accept = accept_count / (total_count / 100f);
                        float not_accept = 100f - accept;
                        ArrayList<PieEntry> yEntry = new ArrayList<>();
                        yEntry.add(new PieEntry(accept, getString(R.string.true_result_text)));
                        yEntry.add(new PieEntry(not_accept, getString(R.string.false_result_text)));
                        PieDataSet dataSet = new PieDataSet(yEntry, null);
                        PieData pieData = new PieData(dataSet);
                        setChartRender(mainChart, pieData, dataSet, "ДИАГРАММА РЕЗУЛЬТАТОВ", "успешно " + accept_count + " из " + total_count);
                    }
                }
            }
        } else { //выбрана категория
            // For a selected category there is a single lookup, with no summing and no block
            // resolution.
            StatisticClass statisticClass = ServiceClass.getStatisticsByCategoryGuid(getActivity().getApplicationContext(), chooseGuid);
            if(statisticClass == null || (statisticClass.getAcceptCount() == 0 && statisticClass.getTestCount() == 0)) { //НЕТ НИКАКИХ ДАННЫХ
                ArrayList<PieEntry> yEntry = new ArrayList<>();
                yEntry.add(new PieEntry(0, getString(R.string.true_result_text)));
                yEntry.add(new PieEntry(0, getString(R.string.false_result_text)));
                PieDataSet dataSet = new PieDataSet(yEntry, null);
                PieData pieData = new PieData(dataSet);
                setChartRender(mainChart, pieData, dataSet, "ДИАГРАММА РЕЗУЛЬТАТОВ (нет данных)", "нет данных");
            } else { //ПРИСТВУТСВУЮТ ДАННЫЕ
                ArrayList<PieEntry> yEntry = new ArrayList<>();
                float accept = statisticClass.getAcceptCount() / (statisticClass.getTestCount() / 100f);
                float not_accept = 100f - accept;
                yEntry.add(new PieEntry(accept, getString(R.string.true_result_text)));
                yEntry.add(new PieEntry(not_accept, getString(R.string.false_result_text)));
                PieDataSet dataSet = new PieDataSet(yEntry, null);
                PieData pieData = new PieData(dataSet);
                setChartRender(mainChart, pieData, dataSet, "ДИАГРАММА РЕЗУЛЬТАТОВ", "успешно " + statisticClass.getAcceptCount() + " из " + statisticClass.getTestCount());
            }
        }
    }

    /**
     * Функция настройки диаграммы
     * @param pieChart диаграмма
     * @param pieData данные
     * @param pieDataSet данные
     * @param centerText текст в центре
     * @param descText текст описания
     */
    private void setChartRender(PieChart pieChart, PieData pieData, PieDataSet pieDataSet, String centerText, String descText) {
        // Styling shared by every chart. Colors are applied in entry order, so the first entry
        // (correct) is green and the second (wrong) is red; callers must add entries in that
        // order.
        ArrayList<Integer> colors = new ArrayList<>();
        colors.add(ResourcesCompat.getColor(getActivity().getResources(), R.color.statisticGreenColor, null));
        colors.add(ResourcesCompat.getColor(getActivity().getResources(), R.color.statisticRedColor, null));
        pieDataSet.setColors(colors);
        pieDataSet.setValueTextSize(14f);
        pieDataSet.setSliceSpace(5f);
        pieDataSet.setValueTextColor(ResourcesCompat.getColor(getActivity().getResources(), R.color.blackTextColor, null));
        // Values arrive as percentages that sum to 100, and PercentFormatter formats them for
        // display.
        pieDataSet.setValueFormatter(new PercentFormatter());
        pieChart.setData(pieData);
        // Entry labels are not drawn on the slices; the legend, placed left of the chart, carries
        // the labels instead.
        pieChart.setDrawEntryLabels(false);
        pieChart.setNoDataText("НЕТ ДАННЫХ");
        pieChart.setCenterText(centerText);
        pieChart.setDescription(descText);
        pieChart.setDescriptionTextSize(10f);
        pieChart.getLegend().setPosition(Legend.LegendPosition.LEFT_OF_CHART);
        // With touch off the charts take no user interaction; invalidate redraws them with the new
        // data and settings.
        pieChart.setTouchEnabled(false);
        pieChart.invalidate();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home acts as back, action_delete asks for confirmation, and any other item goes to the
        // superclass.
        switch(item.getItemId()) {
            case android.R.id.home:
                getActivity().onBackPressed();
                return true;
            case R.id.action_delete:
                AlertDialog.Builder alertBld = new AlertDialog.Builder(getActivity());
                alertBld.setMessage("Очистить всю статистику?");
                alertBld.setPositiveButton("Да", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                        // The success message appears only when clearing reports true. The charts
                        // are refreshed either way, so they show whatever the store now holds.
                        if(ServiceClass.clearAllStatistic(getActivity().getApplicationContext())) {
                            // The host activity's root layout anchors the message.
                            ServiceClass.viewMessage("Статистика очищена", ((StatisticActivity) getActivity()).getRootLayout(), getActivity().getApplicationContext());
                        }
                        updateStatistic();
                    }
                });
                alertBld.setNegativeButton("Нет", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                // Stored in mDialog, replacing any earlier picker reference.
                mDialog = alertBld.create();
                mDialog.show();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Adds the items from menu_statistic to the menu.
        inflater.inflate(R.menu.menu_statistic, menu);
    }

    @Override
    public void onPause() {
        // Dismisses the stored dialog on leaving the screen so it does not stay open over a paused
        // fragment; only the most recent dialog is tracked.
        super.onPause();
        if(mDialog != null) {
            mDialog.dismiss();
        }
    }
}
