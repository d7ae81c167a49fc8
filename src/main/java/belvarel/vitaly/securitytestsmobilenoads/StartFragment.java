/*
 * Shows the start screen for one test category: its name, the exam type, the number of questions,
 * the errors allowed and the saved results. Pressing the button opens TestActivity with a new
 * TestClass. The category comes from the fragment arguments, else from RuntimeClass. If neither
 * has a named category, the host is sent to the category list. On each resume the start button is
 * enabled again, and the category is checked against the current block and the start-window
 * preference, either of which can send the host to the category list. The statistics are then
 * redrawn. The host must be a MainActivity.
 */
package belvarel.vitaly.securitytestsmobilenoads;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.util.Locale;

import belvarel.vitaly.securitytestsmobilenoads.activities.MainActivity;
import belvarel.vitaly.securitytestsmobilenoads.activities.StatisticActivity;
import belvarel.vitaly.securitytestsmobilenoads.activities.TestActivity;
import belvarel.vitaly.securitytestsmobilenoads.classes.BlockClass;
import belvarel.vitaly.securitytestsmobilenoads.classes.CategoryClass;
import belvarel.vitaly.securitytestsmobilenoads.classes.RuntimeClass;
import belvarel.vitaly.securitytestsmobilenoads.classes.StatisticClass;
import belvarel.vitaly.securitytestsmobilenoads.classes.TestClass;
import belvarel.vitaly.securitytestsmobilenoads.services.ServiceClass;

public class StartFragment extends Fragment {

    /**
     * Stays null until onCreateView resolves it; onResume checks it before calling
     * checkStatistics, which needs it.
     */
    private CategoryClass category;
    /**
     * Key under which callers put the CategoryClass into the fragment's arguments Bundle.
     */
    public static String CATEGORY_BUNDLE = "CATEGORY_BUNDLE";

    /**
     * Kept as fields so onResume can enable the button again and checkStatistics can write the two
     * texts. startButton stays null when onCreateView returns early.
     */
    Button startButton;
    TextView testCountText;
    TextView percentText;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so onCreateOptionsMenu and onOptionsItemSelected are called for this fragment.
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Bundle bundle = getArguments();
        if(bundle != null){
            category = (CategoryClass) bundle.getSerializable(CATEGORY_BUNDLE);
        }

        ActionBar actionBar = ((MainActivity) getActivity()).getSupportActionBar();
        if (actionBar != null){
            actionBar.setHomeAsUpIndicator(R.drawable.svg_back);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("Начать тест");
        }

        View view = inflater.inflate(R.layout.fragment_start, container, false);
        TextView startCategory = view.findViewById(R.id.start_category_text);
        TextView noteCategory = view.findViewById(R.id.note_category_text);
        testCountText = view.findViewById(R.id.testCountText);
        percentText = view.findViewById(R.id.percentText);

        // When the arguments carry no named category, the one kept in RuntimeClass is used. If
        // that has none either, the host is asked to show the category list and the view is left
        // empty.
        if((category == null) || (category.getName() == null)){
            if((RuntimeClass.getCategoryStartFragment() != null) && (RuntimeClass.getCategoryStartFragment().getName() != null)){
                category = RuntimeClass.getCategoryStartFragment();
            }
            else {
                ((MainActivity) getActivity()).selectFragment(R.integer.CATEGORY_FRAGMENT);
                // Returns before startButton is assigned and the texts are filled. onResume copes
                // with this through its null checks on startButton and category.
                return view;
            }
        }

        String categoryText = String.format("%s %s", "ТЕСТ НА", category.getName().toUpperCase());
        startCategory.setText(categoryText);

        // The resource text is kept when getTypeExist returns anything other than 0 or 1.
        String type = getString(R.string.ekzamen_text);
        switch (ServiceClass.getTypeExist(getActivity().getApplicationContext())) {
            case 0:  type = "Квалификационный экзамен";
                break;
            case 1:  type = "Периодическая проверка";
                break;

        }

        // The logic id and both counts are read once here. The click listener captures them, so
        // the test it starts uses the same error limit the screen shows.
        final int logic_id = ServiceClass.getLogicByCategoryId(getActivity().getApplicationContext(), category.getId());
        final int errorCount = ServiceClass.getErrorCountByLogicId(getActivity().getApplicationContext(), logic_id);
        final int qCount = ServiceClass.getQuestionsCountByLogicId(getActivity().getApplicationContext(), logic_id);
        String noteText = String.format("%s, количество вопросов: %s, допускается ошибок: %s", type, qCount, errorCount);
        noteCategory.setText(noteText);

        startButton = view.findViewById(R.id.startButton);

        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Disabled at once so repeated taps cannot launch several TestActivity instances.
                // onResume enables it again when the user comes back.
                view.setEnabled(false);

                TestClass testClass = new TestClass();
                testClass.setTest(true);
                testClass.setLogicId(logic_id);
                testClass.setCategoryId(category.getId());
                testClass.setTitleName(category.getName());
                testClass.setCurrentNum(1);
                testClass.setErrors(errorCount);
                // Questions are fetched at click time for this logic id and category, not when the
                // view is built.
                testClass.setQuestions(ServiceClass.getTestQuestions(getActivity().getApplicationContext(), logic_id, category.getId()));

                Bundle bundle = new Bundle();
                bundle.putSerializable("EXTRA_TEST", testClass);
                Intent intent = new Intent(getActivity(), TestActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Starts as true so both handled items report the event as consumed; only the default case
        // defers to super.
        boolean result = true;

        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up behaves exactly like the back key here.
                getActivity().onBackPressed();
                break;
            case R.id.action_statistic:
                Intent intentStatistic = new Intent(getActivity().getApplicationContext(), StatisticActivity.class);
                startActivity(intentStatistic);

                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.menu_start, menu);
    }

    @Override
    public void onResume() {
        super.onResume();
        if((startButton != null) && (!startButton.isEnabled())){
            startButton.setEnabled(true);
        }

        BlockClass blockClass = null;
        // A non-empty saved block guid selects that block. A null or empty value falls back to
        // getActualBlock.
        String block_guid = ServiceClass.getSharedPrefString(getActivity().getApplicationContext().getString(R.string.BLOCK_PREF), getActivity().getApplicationContext());

        if((block_guid != null) && !block_guid.equals("")){
            blockClass = ServiceClass.getBlockByGuid(getActivity().getApplicationContext(), block_guid);
        }
        else {
            blockClass = ServiceClass.getActualBlock(getActivity().getApplicationContext());
        }

        // A category from another block than the chosen one sends the host to the category list.
        // For example, a category with block id 3 and a current block with id 4 redirects.
        // Execution continues after the call, so the later checks and the statistics still run.
        if((category != null) && (blockClass != null) && (category.getBlockId() != blockClass.getId())){
            ((MainActivity) getActivity()).selectFragment(R.integer.CATEGORY_FRAGMENT);
        }

        // When this preference reads false, the start screen is skipped for the category list. In
        // one resume this may call selectFragment a second time after the block check.
        boolean showStartMode = ServiceClass.getSharedPrefBooleanInvertDefault(getString(R.string.START_WINDOW_PREF), getActivity().getApplicationContext());
        if(!showStartMode){
            ((MainActivity) getActivity()).selectFragment(R.integer.CATEGORY_FRAGMENT);
        }

        // Runs on every resume, so the figures include a test that has just ended. Skipped while
        // the fragment has no category and the category list is on its way.
        if (category != null)
            checkStatistics();
    }

    /**
     * Fills the two result texts from stored statistics for the category guid. A null result
     * leaves that text as it was.
     */
    private void checkStatistics() {


        StatisticClass statisticClass = ServiceClass.getStatisticsByCategoryGuid(getActivity().getApplicationContext(), category.getGuid());
        if(statisticClass != null){
            // The pass rate is accepted / (tests / 100.0). For example, 3 passed out of 4 gives 3
            // / 0.04 = 75.0, shown as "75.00" in the default locale's number format. With 0 passed
            // out of 0 tests, the result is 0 / 0.0 = NaN, which is shown as "0.00".
            double percent = statisticClass.getAcceptCount()/(statisticClass.getTestCount()/100.0);

            String statistic_text = String.format("%s: %s из %s (%s%s)",
                    "Количество успешных тестов",
                    statisticClass.getAcceptCount(),
                    statisticClass.getTestCount(),
                    Double.isNaN(percent) ? "0.00" : String.format(Locale.getDefault(), "%.2f", percent),
                    "%");
            testCountText.setText(statistic_text);
        }

        StatisticClass questionStatisticClass = ServiceClass.getThemeStatisticsByCategoryGuid(getActivity().getApplicationContext(), category.getGuid());
        if(questionStatisticClass != null){
            // The same formula applied to answer-level counts. For example, 45 correct out of 60
            // gives 45 / 0.6 = 75.0, shown as "75.00%". A NaN from 0 / 0 is again shown as "0.00".
            double q_percent = questionStatisticClass.getAcceptCount()/(questionStatisticClass.getTestCount()/100.0);

            String q_statistic_text = String.format("%s: %s%s",
                    "Верных ответов",
                    Double.isNaN(q_percent) ? "0.00" : String.format(Locale.getDefault(), "%.2f", q_percent),
                    "%");
            percentText.setText(q_statistic_text);
        }
    }

}
