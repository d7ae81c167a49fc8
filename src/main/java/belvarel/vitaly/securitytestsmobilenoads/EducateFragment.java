/*
 * Drives the training-mode screen: each time it resumes, it works out which category to train on
 * from stored preferences, shows that category's difficulty, current stage, themes, best result
 * and overall progress, and wires the two panels that change the category or start a test. The
 * category comes from the saved category preference, checked against the saved block (or the block
 * returned by getActualBlock); otherwise the first top-level category of that block is used. The
 * resolved category guid and stage number are kept in fields, because the click handlers and the
 * stages menu item read them later, when the user taps. Starting a stage builds a TestClass,
 * either resumed from the JSON kept in preferences or freshly filled with the stage's questions,
 * and passes it to TestActivity. Views are looked up in onCreateView, so updateEducate can only
 * run after it; onResume, a category choice and a progress reset each call updateEducate again.
 */
package belvarel.vitaly.securitytestsmobilenoads;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.Locale;

import belvarel.vitaly.securitytestsmobilenoads.activities.EducateActivity;
import belvarel.vitaly.securitytestsmobilenoads.activities.SettingsActivity;
import belvarel.vitaly.securitytestsmobilenoads.activities.TestActivity;
import belvarel.vitaly.securitytestsmobilenoads.classes.BlockClass;
import belvarel.vitaly.securitytestsmobilenoads.classes.RuntimeClass;
import belvarel.vitaly.securitytestsmobilenoads.classes.TestClass;
import belvarel.vitaly.securitytestsmobilenoads.classes.UniversalClass;
import belvarel.vitaly.securitytestsmobilenoads.services.ServiceClass;

/**
 * Host activity must be EducateActivity: both onCreateView and the menu and reset handlers cast
 * getActivity() to it.
 */
public class EducateFragment extends Fragment {
    private TextView bestPercentText, levelChoose, categoryChoose, stageTextView, educatePercentView, themesStageView;
    private RelativeLayout bottomLayout;
    private LinearLayout topLayout, bestResult;
    /**
     * Category the screen currently shows, set by updateEducate. It can be null or "" when a block
     * has no top category, and it is not written back to preferences, so the stored category guid
     * may differ from it.
     */
    private String chooseCategoryGuid;
    /**
     * Most recent dialog shown, either the category picker or the resume prompt, kept only so
     * onPause can close it.
     */
    private AlertDialog mDialog;
    private ProgressBar progressBar;
    private ImageView saveEducate;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this flag onCreateOptionsMenu and onOptionsItemSelected would not be called for
        // this fragment.
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Title and back arrow are set here, on every view creation, since the fragment owns the
        // action bar look while it is shown.
        ActionBar actionBar = ((EducateActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(R.drawable.svg_back);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("Режим обучения");
        }

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.fragment_educate, container, false);

        // Views are cached in fields because updateEducate and its click listeners update them
        // long after this method returns.
        progressBar = v.findViewById(R.id.educateProgressBar);
        categoryChoose = v.findViewById(R.id.categoryChooseText);
        topLayout = v.findViewById(R.id.topStagePanel);
        levelChoose = v.findViewById(R.id.levelText);

        stageTextView = v.findViewById(R.id.stageText);
        themesStageView = v.findViewById(R.id.themesStage);
        bestResult = v.findViewById(R.id.bestResultPanel);
        bottomLayout = v.findViewById(R.id.bottomStagePanel);
        bestPercentText = v.findViewById(R.id.bestPercentText);
        educatePercentView = v.findViewById(R.id.educatePercent);
        saveEducate = v.findViewById(R.id.saveEducateImage);

        return v;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Defaults to true; only unknown items fall through to the superclass result.
        boolean handled = true;
        switch (item.getItemId())
        {
            case android.R.id.home:
                getActivity().onBackPressed();
                break;
            case R.id.action_stages:
                // Hands over the guid resolved by the last updateEducate call, so the stages
                // fragment sees the category displayed here, not necessarily the one stored in
                // preferences.
                RuntimeClass.setEducateGuid(chooseCategoryGuid);
                ((EducateActivity) getActivity()).selectFragment(R.integer.STAGES_FRAGMENT);
                break;
            case R.id.action_settings_educate:
                // Settings may change the category, block or level preferences; onResume re-reads
                // them when this screen returns.
                Intent intent = new Intent(getActivity(), SettingsActivity.class);
                startActivity(intent);
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_educate, menu);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismissing here keeps a shown dialog from outliving the paused window; mDialog is never
        // cleared, so an already closed dialog may be dismissed again.
        if (mDialog != null)
            mDialog.dismiss();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Recomputed on every resume so results from TestActivity and changes from
        // SettingsActivity appear without extra signalling.
        updateEducate();
    }

    /**
     * Resolves the category in four cases (category set or not, crossed with block set or not) and
     * then binds every view and listener from the result. Example: the stored category belongs to
     * block 5 while the stored block has id 7, so the first category of block 7 is shown instead.
     * A category whose block id comes back as 0 is never replaced.
     */
    private void updateEducate()
    {
        String category_guid = ServiceClass.getSharedPrefString(getActivity().getApplicationContext().getString(R.string.EDUCATE_CATEGORY_GUID_PREF), getActivity().getApplicationContext());
        if (category_guid != null && !category_guid.equals("")) // Категория выбрана в настройках
        {
            String block_guid = ServiceClass.getSharedPrefString(getActivity().getApplicationContext().getString(R.string.BLOCK_PREF), getActivity().getApplicationContext());
            if (block_guid != null && !block_guid.equals("")) // Блок выбран в настройках
            {
                // Проверяем, что данная категория принадлежит выбранному блоку
                BlockClass blockClass = ServiceClass.getBlockByGuid(getActivity().getApplicationContext(), block_guid);
                // A result of 0 never triggers a replacement in the test below; only a known,
                // different block id does.
                int category_block_id = ServiceClass.getBlockIdByCategoryGuid(getActivity().getApplicationContext(), category_guid);
                if (blockClass != null) {
                    if (category_block_id != 0 && category_block_id != blockClass.getId()) {
                        // Категория не принадлежит выбранному блоку - берем первую категорию блока
                        UniversalClass topCategory = ServiceClass.getTopCategoryFromBlock(getActivity().getApplicationContext(), blockClass.getId());
                        // The replacement is shown only; the category preference keeps its old
                        // guid and the check is repeated on the next call.
                        chooseCategoryGuid = topCategory == null ? "" : topCategory.getGuid();
                        String category_text = topCategory == null ? "-" : topCategory.getText();
                        categoryChoose.setText(category_text);
                    } else {
                        // Блок категории не найден (category_block_id == 0)
                        // или блок данной категории и блок в настройках совпали
                        chooseCategoryGuid = category_guid;
                        UniversalClass categoryClass = ServiceClass.getCategoryByGuid(getActivity().getApplicationContext(), category_guid);
                        String category_text = categoryClass == null ? "-" : categoryClass.getText();
                        categoryChoose.setText(category_text);
                    }
                } else {
                    // Блока из настроек с таким гуидом нет - отображаем данные категории, выбранной в настройках
                    chooseCategoryGuid = category_guid;
                    UniversalClass categoryClass = ServiceClass.getCategoryByGuid(getActivity().getApplicationContext(), category_guid);
                    String category_text = categoryClass == null ? "-" : categoryClass.getText();
                    categoryChoose.setText(category_text);
                }
            } else {
                // block_guid пустой - берем первый доступный блок
                BlockClass blockClass = ServiceClass.getActualBlock(getActivity().getApplicationContext());
                int category_block_id = ServiceClass.getBlockIdByCategoryGuid(getActivity().getApplicationContext(), category_guid);
                if (blockClass != null) {
                    if (category_block_id != 0 && category_block_id != blockClass.getId()) {
                        // Категория не принадлежит актуальному блоку - берем первую категорию блока
                        UniversalClass topCategory = ServiceClass.getTopCategoryFromBlock(getActivity().getApplicationContext(), blockClass.getId());
                        chooseCategoryGuid = topCategory == null ? "" : topCategory.getGuid();
                        String category_text = topCategory == null ? "-" : topCategory.getText();
                        categoryChoose.setText(category_text);
                    } else {
                        // Блок категории не найден (category_block_id == 0)
                        // или блок данной категории и актуальный блок совпали
                        chooseCategoryGuid = category_guid;
                        UniversalClass categoryClass = ServiceClass.getCategoryByGuid(getActivity().getApplicationContext(), category_guid);
                        String category_text = categoryClass == null ? "-" : categoryClass.getText();
                        categoryChoose.setText(category_text);
                    }
                } else {
                    // Актуального блока нет - отображаем данные категории, выбранной в настройках
                    chooseCategoryGuid = category_guid;
                    UniversalClass categoryClass = ServiceClass.getCategoryByGuid(getActivity().getApplicationContext(), category_guid);
                    String category_text = categoryClass == null ? "-" : categoryClass.getText();
                    categoryChoose.setText(category_text);
                }
            }
        } else // Категория для обучения не выбрана
        {
            String block_guid = ServiceClass.getSharedPrefString(getActivity().getApplicationContext().getString(R.string.BLOCK_PREF), getActivity().getApplicationContext());
            if (block_guid != null && !block_guid.equals("")) // Блок выбран в настройках
            {
                BlockClass blockClass = ServiceClass.getBlockByGuid(getActivity().getApplicationContext(), block_guid);
                if (blockClass != null) {
                    // Блок из настроек есть - просто берем первую категорию нулевого уровня 
                    UniversalClass categoryClass = ServiceClass.getTopCategoryFromBlock(getActivity().getApplicationContext(), blockClass.getId());
                    // Yields null (not "" as above) when the block has no top category; later
                    // equals checks start with a null guard, so neither value matches a saved
                    // test.
                    chooseCategoryGuid = categoryClass == null ? null : categoryClass.getGuid();
                    String category_text = categoryClass == null ? "-" : categoryClass.getText();
                    categoryChoose.setText(category_text);
                } else {
                    // Блока из настроек нет - берем актуальный блок и в нем берем первую категорию нулевого уровня
                    BlockClass actualBlock = ServiceClass.getActualBlock(getActivity().getApplicationContext());
                    if (actualBlock != null) {
                        UniversalClass categoryClass = ServiceClass.getTopCategoryFromBlock(getActivity().getApplicationContext(), actualBlock.getId());
                        chooseCategoryGuid = categoryClass == null ? null : categoryClass.getGuid();
                        String category_text = categoryClass == null ? "-" : categoryClass.getText();
                        categoryChoose.setText(category_text);
                    } else // Скорее всего нет никаких блоков
                    {
                        // Only the label changes here; chooseCategoryGuid keeps whatever the
                        // previous call set, null on the first call.
                        categoryChoose.setText("-");
                    }
                }
            } else {
                // block_guid пустой - Блок также не был выбран в настройках
                BlockClass actualBlock = ServiceClass.getActualBlock(getActivity().getApplicationContext());
                if (actualBlock != null) {
                    UniversalClass categoryClass = ServiceClass.getTopCategoryFromBlock(getActivity().getApplicationContext(), actualBlock.getId());
                    chooseCategoryGuid = categoryClass == null ? null : categoryClass.getGuid();
                    String category_text = categoryClass == null ? "-" : categoryClass.getText();
                    categoryChoose.setText(category_text);
                } else // Скорее всего нет никаких блоков
                {
                    categoryChoose.setText("-");
                }
            }
        }

        // A new listener is attached on each call. It re-reads the block preference at click time
        // instead of using the values resolved above.
        topLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BlockClass blockClass;
                String block_guid = ServiceClass.getSharedPrefString(getActivity().getApplicationContext().getString(R.string.BLOCK_PREF), getActivity().getApplicationContext());
                if (block_guid != null && !block_guid.equals("")) // Блок выбран в настройках
                    blockClass = ServiceClass.getBlockByGuid(getActivity().getApplicationContext(), block_guid);
                else
                    blockClass = ServiceClass.getActualBlock(getActivity().getApplicationContext());

                // Block id 0 is passed when neither the stored block nor an actual block exists.
                final ArrayList<UniversalClass> allCategory = ServiceClass.getCategoriesByBlockId(getActivity().getApplicationContext(), blockClass == null ? 0 : blockClass.getId());
                String[] categoriesArray = null;
                // A null list shows no dialog; an empty list still opens a dialog with no items.
                if (allCategory != null) {
                    categoriesArray = new String[allCategory.size()];
                    for (int i = 0; i < allCategory.size(); i++)
                        categoriesArray[i] = allCategory.get(i).getText();
                }

                if (categoriesArray != null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);
                    builder.setTitle("Выберите разряд");
                    builder.setItems(categoriesArray, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            // The choice is saved as the category preference before updateEducate
                            // runs, so the block check above decides whether it is actually shown.
                            ServiceClass.setSharedPrefString(getActivity().getApplicationContext().getString(R.string.EDUCATE_CATEGORY_GUID_PREF), allCategory.get(which).getGuid(), getActivity().getApplicationContext());
                            categoryChoose.setText(allCategory.get(which).getText());
                            updateEducate();
                        }
                    });
                    mDialog = builder.create();
                    mDialog.show();
                }
            }
        });

        // Stored as a field but only used inside this method; -1 is handled as "never set".
        educate_level = ServiceClass.getSharedPrefInt(getActivity().getApplicationContext().getString(R.string.EDUCATE_LEVEL), getActivity().getApplicationContext());
        if (educate_level == -1) // Уровень не задан - ставим средний
        {
            // Writing the default back means later reads, here or elsewhere, see 2 rather than -1.
            ServiceClass.setSharedPrefInt(getActivity().getApplicationContext().getString(R.string.EDUCATE_LEVEL), 2, getActivity().getApplicationContext());
            educate_level = 2;
        }
        // Lower numbers mean harder: 1 is high, 2 medium, 3 low; any other stored value shows a
        // dash.
        switch (educate_level) {
            case 1:
                levelChoose.setText("Сложность: высокая");
                break;
            case 2:
                levelChoose.setText("Сложность: средняя");
                break;
            case 3:
                levelChoose.setText("Сложность: низкая");
                break;
            default:
                levelChoose.setText("Сложность: -");
                break;
        }

        // Declared final so the bottom panel listener can capture it; it is fixed per call, while
        // chooseCategoryGuid and stage_num are fields read when the click happens.
        final boolean isEducateFinish = ServiceClass.isEducateFinishByCategoryGuid(getActivity().getApplicationContext(), chooseCategoryGuid);
        stage_num = ServiceClass.getCurrentStageByCategoryGuid(getActivity().getApplicationContext(), chooseCategoryGuid);
        if (isEducateFinish) // Обучение закончено
        {
            stageTextView.setText("Начать заново");

            themesStageView.setVisibility(View.GONE);
            bestResult.setVisibility(View.GONE);
        } else {
            // A stage of 0 is taken as "not started" and stored as 1, so the themes, best percent,
            // progress and any new test all use stage 1.
            if (stage_num != 0) {
                stageTextView.setText("Этап " + stage_num);
            } else {
                stage_num = 1;
                stageTextView.setText("Этап 1");
            }

            // Themes and the best-result panel are only shown while stages remain; a finished
            // category hides both.
            String themesString = ServiceClass.getThemesForEducateStage(getActivity().getApplicationContext(), chooseCategoryGuid, stage_num);
            themesStageView.setText(themesString);

            themesStageView.setVisibility(View.VISIBLE);
            bestResult.setVisibility(View.VISIBLE);
        }

        // The click handler disables the panel to block a second tap; this call turns it back on,
        // as does cancelling the resume prompt.
        bottomLayout.setEnabled(true);
        bottomLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.setEnabled(false);
                if (isEducateFinish) {
                    // Resetting removes the saved JSON test only when it belongs to this category;
                    // a saved test for another category is kept.
                    ServiceClass.clearCurrentEducate(getActivity().getApplicationContext(), chooseCategoryGuid);

                    String oldTest = ServiceClass.getSharedPrefString(getActivity().getString(R.string.JSON_EDUCATE_PREF), getActivity().getApplicationContext());
                    if (oldTest != null && !oldTest.equals("")) {
                        Gson gson = new GsonBuilder().create();
                        TestClass testInPref = gson.fromJson(oldTest, TestClass.class);

                        if (chooseCategoryGuid != null && chooseCategoryGuid.equals(testInPref.getChooseCategoryGuid())) {
                            ServiceClass.setSharedPrefString(getString(R.string.JSON_EDUCATE_PREF), "", getActivity().getApplicationContext());
                        }
                    }

                    // Confirms the reset in the activity's root layout.
                    ServiceClass.viewMessage("Прогресс сброшен", ((EducateActivity) getActivity()).getRootLayout(), getActivity().getApplicationContext());

                    // Re-running updateEducate rebinds this listener with isEducateFinish false
                    // and re-enables the panel.
                    updateEducate();
                } else {
                    // A one-element array lets the anonymous button handlers replace the test
                    // object, since captured locals must stay final.
                    final TestClass[] testClass = new TestClass[1];
                    testClass[0] = new TestClass();

                    String oldTest = ServiceClass.getSharedPrefString(getActivity().getString(R.string.JSON_EDUCATE_PREF), getActivity().getApplicationContext());
                    boolean oldActual = false;
                    if (oldTest != null && !oldTest.equals(""))
                    {
                        Gson gson = new GsonBuilder().create();
                        testClass[0] = gson.fromJson(oldTest, TestClass.class);

                        // A saved test counts as resumable only when both its category guid and
                        // its stage equal the current ones; a test for an earlier stage of the
                        // same category is not offered.
                        if (chooseCategoryGuid != null && chooseCategoryGuid.equals(testClass[0].getChooseCategoryGuid()) && stage_num == testClass[0].getCurrentStage())
                            oldActual = true;
                    }

                    if(oldActual) // Сохранен тест для этой же категории и этапа
                    {
                        AlertDialog.Builder alertBld = new AlertDialog.Builder(getActivity());
                        alertBld.setMessage("Возобновить сохраненный тест?");

                        // Yes resumes the deserialized test as it was saved, including its
                        // question position, passed under "EXTRA_TEST".
                        alertBld.setPositiveButton("Да",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.dismiss();

                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("EXTRA_TEST", testClass[0]);
                                    Intent intent = new Intent(getActivity(), TestActivity.class);
                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                }
                            }
                        );
                        alertBld.setNegativeButton("Нет",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // No first clears the saved JSON, then builds the same fresh
                                    // test as the branch below.
                                    if(stage_num == testClass[0].getCurrentStage())
                                        ServiceClass.setSharedPrefString(getString(R.string.JSON_EDUCATE_PREF), "", getActivity().getApplicationContext());
                                    // Создаем новый тест, начинающийся с первого вопроса
                                    testClass[0] = new TestClass();
                                    // Fresh test: position 1 means the first question; the stage's
                                    // best percent is attached so TestActivity can compare against
                                    // it.
                                    testClass[0].setTest(true);
                                    testClass[0].setCurrentNum(1);
                                    testClass[0].setEducate(true);
                                    testClass[0].setChooseCategoryGuid(chooseCategoryGuid);
                                    testClass[0].setCurrentStage(stage_num);
                                    UniversalClass category = ServiceClass.getCategoryByGuid(getActivity().getApplicationContext(), chooseCategoryGuid);
                                    testClass[0].setTitleName(category == null ? "" : category.getText());
                                    int bestPercent = ServiceClass.getPercentCategoryEducateAsInteger(getActivity().getApplicationContext(), chooseCategoryGuid, stage_num);
                                    testClass[0].setBestPercent(bestPercent);
                                    testClass[0].setQuestions(ServiceClass.getEducateQuestions(getActivity().getApplicationContext(), chooseCategoryGuid, stage_num));

                                    dialog.dismiss();

                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("EXTRA_TEST", testClass[0]);
                                    Intent intent = new Intent(getActivity(), TestActivity.class);
                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                }
                            }
                        );

                        mDialog = alertBld.create();
                        // Only cancelling (back key or tapping outside) re-enables the panel here;
                        // after Yes or No it stays disabled until the next updateEducate.
                        mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialogInterface) {
                                bottomLayout.setEnabled(true);
                            }
                        });
                        mDialog.show();
                    }
                    else
                    {
                        // Создаем новый тест, начинающийся с первого вопроса
                        testClass[0] = new TestClass();
                        testClass[0].setTest(true);
                        testClass[0].setCurrentNum(1);
                        testClass[0].setEducate(true);
                        testClass[0].setChooseCategoryGuid(chooseCategoryGuid);
                        testClass[0].setCurrentStage(stage_num);
                        UniversalClass category = ServiceClass.getCategoryByGuid(getActivity().getApplicationContext(), chooseCategoryGuid);
                        testClass[0].setTitleName(category == null ? "" : category.getText());
                        int bestPercent = ServiceClass.getPercentCategoryEducateAsInteger(getActivity().getApplicationContext(), chooseCategoryGuid, stage_num);
                        testClass[0].setBestPercent(bestPercent);
                        testClass[0].setQuestions(ServiceClass.getEducateQuestions(getActivity().getApplicationContext(), chooseCategoryGuid, stage_num));

                        Bundle bundle = new Bundle();
                        bundle.putSerializable("EXTRA_TEST", testClass[0]);
                        Intent intent = new Intent(getActivity(), TestActivity.class);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                }
            }
        });

        // Best result shown is for the current stage only, not for the whole category.
        String percentCategory = ServiceClass.getPercentCategoryEducateAsString(getActivity().getApplicationContext(), chooseCategoryGuid, stage_num);
        bestPercentText.setText(percentCategory);

        if (isEducateFinish) // Если был завершен
        {
            educatePercentView.setText("100%");
            progressBar.setProgress(100);
        } else {
            // Overall progress counts completed stages. Example: stage_num 3 of all_stage_count 5
            // gives (3 - 1) / 5 * 100 = 40, shown as "40%" with the bar at 40.
            int all_stage_count = ServiceClass.getMaxStageByCategoryGuid(getActivity().getApplicationContext(), chooseCategoryGuid);
            // stage_num - номер этапа, который надо пройти,
            // значит число пройденных этапов - (stage_num - 1)
            // и делим на число всех этапов all_stage_count
            if(all_stage_count == 0)
            {
                educatePercentView.setText("0%");
                progressBar.setProgress(0);
            }
            else
            {
                // Stage 1 means nothing is completed yet; the formula below would also give 0.
                if(stage_num == 1)
                {
                    educatePercentView.setText("0%");
                    progressBar.setProgress(0);
                }
                else
                {
                    Double resultDouble = ((double) (stage_num - 1) / all_stage_count) * 100;
                    // "%.0f" rounds while the int cast below truncates. Example: stage 3 of 3
                    // gives 66.67, shown as "67%" but with the bar at 66.
                    String percentResult = String.format(Locale.getDefault(), "%.0f", Double.isNaN(resultDouble) ? 0 : resultDouble) + "%";
                    educatePercentView.setText(percentResult);
                    progressBar.setProgress((int) (Double.isNaN(resultDouble) ? 0 : resultDouble));
                }
            }
        }

        // The save icon follows the same rule as the resume prompt: a saved test must match both
        // the current category and the current stage.
        String oldTest = ServiceClass.getSharedPrefString(getActivity().getString(R.string.JSON_EDUCATE_PREF), getActivity().getApplicationContext());
        if (oldTest != null && !oldTest.equals("")) {
            Gson gson = new GsonBuilder().create();
            TestClass testInPref = gson.fromJson(oldTest, TestClass.class);

            if (chooseCategoryGuid != null && chooseCategoryGuid.equals(testInPref.getChooseCategoryGuid()) && stage_num == testInPref.getCurrentStage()) {
                saveEducate.setVisibility(View.VISIBLE);
            } else {
                saveEducate.setVisibility(View.GONE);
            }
        } else {
            saveEducate.setVisibility(View.GONE);
        }
    }

    /**
     * Both fields are written by updateEducate; stage_num is also read later by the click
     * handlers, so it reflects the last update.
     */
    int educate_level;
    int stage_num;
}
