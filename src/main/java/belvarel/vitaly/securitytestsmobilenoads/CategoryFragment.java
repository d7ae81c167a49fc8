/*
 * Shows the category list inside MainActivity and sends a tapped category to one of four places:
 * the learning screen, the marathon screen, the host's start fragment, or a TestActivity started
 * with a serialized TestClass. A top panel lets the user pick one of two check types. The chosen
 * index is saved in shared preferences, and setTopPanel rebuilds the panel from
 * ServiceClass.getTypeExist on every resume. onCreateView must run before onResume and onPause,
 * because they reuse the adapter, panel views and dialogs it sets up, and the host must be a
 * MainActivity or the casts throw.
 */
package belvarel.vitaly.securitytestsmobilenoads;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import belvarel.vitaly.securitytestsmobilenoads.activities.EducateActivity;
import belvarel.vitaly.securitytestsmobilenoads.activities.MainActivity;
import belvarel.vitaly.securitytestsmobilenoads.activities.MarathonActivity;
import belvarel.vitaly.securitytestsmobilenoads.activities.SettingsActivity;
import belvarel.vitaly.securitytestsmobilenoads.activities.TestActivity;
import belvarel.vitaly.securitytestsmobilenoads.adapters.CategoriesAdapter;
import belvarel.vitaly.securitytestsmobilenoads.classes.CategoryClass;
import belvarel.vitaly.securitytestsmobilenoads.classes.RuntimeClass;
import belvarel.vitaly.securitytestsmobilenoads.classes.TestClass;
import belvarel.vitaly.securitytestsmobilenoads.listeners.OnCategoryItemClickListener;
import belvarel.vitaly.securitytestsmobilenoads.services.ServiceClass;

public class CategoryFragment extends Fragment {

    /**
     * Package-private, unlike the other view fields; onResume sets the adapter on it again after
     * reloading data.
     */
    RecyclerView mCategoriesRecycleView;

    private LinearLayout topTypePanel;
    private TextView typeChoose, qCountType;

    private RecyclerView.Adapter mAdapter;
    /**
     * Holds the most recent type-picker dialog so onPause can dismiss it; each panel click
     * replaces it with a new one.
     */
    private AlertDialog mDialog;

    public CategoryFragment() {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the framework never calls onCreateOptionsMenu or onOptionsItemSelected for
        // this fragment, and the settings item would not appear.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_category, container, false);

        // The action bar is shared with other screens of the host, so the title is set here and
        // any earlier subtitle is cleared.
        ActionBar actionBar = ((MainActivity)getActivity()).getSupportActionBar();
        if (actionBar!=null) {
            actionBar.setHomeAsUpIndicator(R.drawable.ic_menu);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(getString(R.string.category_name));
            actionBar.setSubtitle(null);
        }

        ((MainActivity)getActivity()).getNavigationView().getMenu().getItem(1).setChecked(true);

        mCategoriesRecycleView = view.findViewById(R.id.category_recycle_view);
        // use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        mCategoriesRecycleView.setHasFixedSize(true);

        // use a linear layout manager
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        mCategoriesRecycleView.setLayoutManager(mLayoutManager);

        topTypePanel = view.findViewById(R.id.topTypePanel);
        typeChoose = view.findViewById(R.id.typeChooseText);
        qCountType = view.findViewById(R.id.allTypeCount);
        // The dialog items and the label texts come from the same array, so a picked index always
        // matches what the panel then shows.
        topTypePanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String QUALIFICATION_EXAM = "Квалификационный экзамен";
                final String PERIODIC_CHECK = "Периодическая проверка";
                final String types[] = new String[]{
                        QUALIFICATION_EXAM
                        ,PERIODIC_CHECK
                };

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);
                builder.setTitle("Выберите тип проверки");
                builder.setItems(types, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialogInterface, final int which) {
                        // which is the tapped item's index, 0 or 1, and is saved as-is under
                        // TEST_TYPE_PREF; for example which=1 saves 1 and shows the second label
                        // with "190 из 330", while 0 shows "330 из 330".
                        ServiceClass.setSharedPrefInt(getActivity().getApplicationContext().getString(R.string.TEST_TYPE_PREF), which, getActivity().getApplicationContext());
                        typeChoose.setText(types[which]);
                        qCountType.setText(which==0?"330 из 330":"190 из 330");

                    }
                });
                mDialog = builder.create();
                mDialog.show();
            }
        });
        // The adapter reports taps through this listener; the educate and marathon flags are
        // checked in order, so a category with both flags opens only the learning screen.
        mAdapter = new CategoriesAdapter(ServiceClass.getAllCategories(getActivity().getApplicationContext()), getActivity().getApplicationContext(), getActivity(), new OnCategoryItemClickListener() {
            @Override
            public void onItemClick(CategoryClass category) {
                if (category.isEducateCategory()) {
                    Intent intent = new Intent(getActivity(), EducateActivity.class);
                    startActivity(intent);
                } else if (category.isMarathon()) {
                    Intent intentMarathon = new Intent(getActivity(), MarathonActivity.class);
                    startActivity(intentMarathon);
                } else {
                    // When this preference reads true, the category is stored in RuntimeClass and
                    // the host swaps in its start fragment; otherwise a test is built and started
                    // right away.
                    boolean showStartMode = ServiceClass.getSharedPrefBooleanInvertDefault(getString(R.string.START_WINDOW_PREF), getActivity().getApplicationContext());
                    if (showStartMode) {

                        RuntimeClass.setCategoryStartFragment(category);
                        ((MainActivity) getActivity()).selectStartFragment(category);

                    } else {

                        // The logic id is looked up first because both the saved error count and
                        // the question list are keyed by it.
                        int logic_id = ServiceClass.getLogicByCategoryId(getActivity().getApplicationContext(), category.getId());
                        int errorCount = ServiceClass.getErrorCountByLogicId(getActivity().getApplicationContext(), logic_id);

                        // The test starts at question 1 but carries the error count already
                        // recorded for this logic id.
                        TestClass testClass = new TestClass();
                        testClass.setTest(true);
                        testClass.setLogicId(logic_id);
                        testClass.setCategoryId(category.getId());
                        testClass.setTitleName(category.getName());
                        testClass.setCurrentNum(1);
                        testClass.setErrors(errorCount);
                        testClass.setQuestions(ServiceClass.getTestQuestions(getActivity().getApplicationContext(), logic_id, category.getId()));

                        Bundle bundle = new Bundle();
                        // TestActivity has to read the test back under the same "EXTRA_TEST" key.
                        bundle.putSerializable("EXTRA_TEST", testClass);
                        Intent intent = new Intent(getActivity(), TestActivity.class);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                }
            }
        });
        mCategoriesRecycleView.setAdapter(mAdapter);

        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // action with ID action_settings was selected
            case R.id.action_settings:
                Intent intent = new Intent(getActivity(), SettingsActivity.class);
                startActivity(intent);
                return true;
        }
        // Items not handled here, such as the home button, go to the default handling.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_category, menu);
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume also runs straight after the first onCreateView; swapping in a fresh category
        // list here makes changes made in other activities show when the user returns.
        if (mAdapter != null) {
            if (getActivity() != null) {
                ((CategoriesAdapter) mAdapter).swap(ServiceClass.getAllCategories(getActivity().getApplicationContext()));
                mCategoriesRecycleView.setAdapter(mAdapter);
            }
        }
        // Runs on every resume, so a type changed elsewhere, for example in settings, updates the
        // panel.
        setTopPanel();

    }

    /**
     * getTypeExist returns 0 or 1 for a chosen type, and the same texts are used as in the dialog;
     * any other value hides the whole panel.
     */
    private void setTopPanel(){
        switch (ServiceClass.getTypeExist(getActivity().getApplicationContext())){
            case 0: topTypePanel.setVisibility(View.VISIBLE);typeChoose.setText("Квалификационный экзамен"); qCountType.setText("330 из 330"); break;
            case 1: topTypePanel.setVisibility(View.VISIBLE);typeChoose.setText("Периодическая проверка"); qCountType.setText("190 из 330"); break;
            default: topTypePanel.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Both this fragment's dialog and the adapter's own dialog are closed so neither stays
        // open over a paused screen.
        if (mDialog != null) mDialog.dismiss();
        if (mAdapter != null && ((CategoriesAdapter) mAdapter).mDialog != null) ((CategoriesAdapter) mAdapter).mDialog.dismiss();
    }
}
