/*
 * Lists the learning stages of the category whose guid RuntimeClass.educateGuid holds when the
 * view is built, and opens TestActivity for a chosen stage. A tap on a locked stage only shows a
 * message. For an open stage, the fragment checks for a test saved as JSON in shared preferences.
 * If that test belongs to the same category and stage, a dialog offers to resume it; otherwise a
 * new TestClass is filled from ServiceClass data. The list is reloaded from ServiceClass on every
 * resume. The host must be an EducateActivity, because the action bar, the root layout and Up
 * navigation are reached through casts to it.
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
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import belvarel.vitaly.securitytestsmobilenoads.activities.EducateActivity;
import belvarel.vitaly.securitytestsmobilenoads.activities.TestActivity;
import belvarel.vitaly.securitytestsmobilenoads.adapters.StagesAdapter;
import belvarel.vitaly.securitytestsmobilenoads.classes.RuntimeClass;
import belvarel.vitaly.securitytestsmobilenoads.classes.StageClass;
import belvarel.vitaly.securitytestsmobilenoads.classes.TestClass;
import belvarel.vitaly.securitytestsmobilenoads.classes.UniversalClass;
import belvarel.vitaly.securitytestsmobilenoads.listeners.OnStageItemClickListener;
import belvarel.vitaly.securitytestsmobilenoads.services.ServiceClass;

public class StagesFragment extends Fragment{

    /**
     * Typed as the base adapter; onResume casts it back to StagesAdapter to call swap.
     */
    private RecyclerView.Adapter mAdapter;
    /**
     * The most recent resume dialog, kept so onPause can dismiss it and it is not left showing
     * over a paused screen.
     */
    private AlertDialog mDialog;
    /**
     * Copied from RuntimeClass.educateGuid in onCreateView. The click handlers and onResume reuse
     * this copy, so a later change to the runtime value does not reach this list until the view is
     * rebuilt.
     */
    private String chooseCategoryGuid;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onOptionsItemSelected never receives the Up (home) button.
        setHasOptionsMenu(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        if(mDialog != null){
            mDialog.dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_stages, container, false);

        // This cast throws ClassCastException under any host that is not an EducateActivity.
        ActionBar actionBar = ((EducateActivity) getActivity()).getSupportActionBar();
        if (actionBar != null){
            actionBar.setHomeAsUpIndicator(R.drawable.svg_back);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("Все этапы обучения");
            actionBar.setSubtitle(null);
        }


        RecyclerView mStagesRecycleView = view.findViewById(R.id.stages_recycle_view);
        mStagesRecycleView.setHasFixedSize(true);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        mStagesRecycleView.setLayoutManager(mLayoutManager);

        chooseCategoryGuid = RuntimeClass.educateGuid;
        mAdapter = new StagesAdapter(ServiceClass.getAllStages(getActivity().getApplicationContext(), chooseCategoryGuid), getActivity().getApplicationContext(), new OnStageItemClickListener() {
            @Override
            public void onItemClick(final StageClass item, final View outView) {
                // A locked stage only shows a hint. The tapped view is enabled again so the row
                // can be tapped once more.
                if(item.isLock()){
                    ServiceClass.viewMessage("Успешно пройдите предыдущие этапы", ((EducateActivity)getActivity()).getRootLayout(), getActivity().getApplicationContext());
                    outView.setEnabled(true);
                }
                else{
                    // A one-element array, because the anonymous dialog listeners can capture only
                    // effectively final locals but must be able to replace the TestClass.
                    final TestClass[] testClass = {new TestClass()};
                    String oldTest = ServiceClass.getSharedPrefString(getActivity().getString(R.string.JSON_EDUCATE_PREF), getActivity().getApplicationContext());
                    boolean oldActual = false;
                    // A saved test is considered only when the preference holds non-empty text. A
                    // null or "" value leaves oldActual false, and a new test is built.
                    if((oldTest != null) && (!oldTest.equals(""))) {
                        Gson gson = new GsonBuilder().create();
                        testClass[0] = gson.fromJson(oldTest, TestClass.class);

                        // Resume is offered only when both the category guid and the stage number
                        // match. For example, a test saved at stage 2, then a tap on stage 2 of
                        // the same category, shows the dialog. A tap on stage 3 starts fresh and
                        // leaves the saved JSON untouched.
                        if(chooseCategoryGuid.equals(testClass[0].getChooseCategoryGuid()) && (item.getNum() == testClass[0].getCurrentStage())){
                            oldActual = true;
                        }
                    }
                    if(oldActual) {
                        final AlertDialog.Builder alertBld = new AlertDialog.Builder(getActivity());

                        alertBld.setMessage("Возобновить сохраненный тест?");
                        alertBld.setPositiveButton("Да", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                                dialog.dismiss();

                                Bundle bundle = new Bundle();
                                // The restored object is passed on as parsed, with whatever
                                // progress fields it was saved with.
                                bundle.putSerializable("EXTRA_TEST", testClass[0]);
                                Intent intent = new Intent(getActivity(), TestActivity.class);
                                intent.putExtras(bundle);
                                startActivity(intent);
                            }
                        });
                        alertBld.setNegativeButton("Нет", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // Declining clears the saved JSON for this stage before a fresh
                                // test replaces it, so the old progress is discarded and not
                                // offered again.
                                if(item.getNum() == testClass[0].getCurrentStage()){
                                    ServiceClass.setSharedPrefString(StagesFragment.this.getString(R.string.JSON_EDUCATE_PREF), "", getActivity().getApplicationContext());
                                }
                                testClass[0] = new TestClass();

                                testClass[0].setTest(true);
                                testClass[0].setCurrentNum(1);
                                testClass[0].setEducate(true);
                                testClass[0].setChooseCategoryGuid(chooseCategoryGuid);
                                testClass[0].setCurrentStage(item.getNum());

                                UniversalClass category = ServiceClass.getCategoryByGuid(getActivity().getApplicationContext(), chooseCategoryGuid);
                                // If no category matches the guid, the title is an empty string
                                // instead of a null dereference.
                                testClass[0].setTitleName(category == null ? "" : category.getText());
                                // Carries the stored best percentage for this category and stage
                                // into the new test.
                                int bestPercent = ServiceClass.getPercentCategoryEducateAsInteger(getActivity().getApplicationContext(), chooseCategoryGuid, item.getNum());
                                testClass[0].setBestPercent(bestPercent);

                                // Questions are loaded for this category and stage number at the
                                // moment the user declines, not when the list is built.
                                testClass[0].setQuestions(ServiceClass.getEducateQuestions(getActivity().getApplicationContext(), chooseCategoryGuid, item.getNum()));

                                dialog.dismiss();

                                Bundle bundle = new Bundle();
                                bundle.putSerializable("EXTRA_TEST", testClass[0]);
                                Intent intent = new Intent(getActivity(), TestActivity.class);
                                intent.putExtras(bundle);
                                startActivity(intent);
                            }
                        });
                        // Stored in mDialog so onPause can dismiss it. A cancel (back key or
                        // outside touch) re-enables the tapped row; the two buttons open
                        // TestActivity instead and leave the row as it is.
                        mDialog = alertBld.create();
                        mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialogInterface) {
                                outView.setEnabled(true);
                            }
                        });
                        mDialog.show();
                    }
                    else{

                        // No matching saved test: the same setup as the "Нет" branch, starting at
                        // question 1 of the tapped stage. Here any unrelated saved JSON is kept.
                        testClass[0] = new TestClass();

                        testClass[0].setTest(true);
                        testClass[0].setCurrentNum(1);
                        testClass[0].setEducate(true);
                        testClass[0].setChooseCategoryGuid(chooseCategoryGuid);
                        testClass[0].setCurrentStage(item.getNum());

                        UniversalClass category = ServiceClass.getCategoryByGuid(getActivity().getApplicationContext(), chooseCategoryGuid);
                        testClass[0].setTitleName(category == null ? "" : category.getText());
                        int bestPercent = ServiceClass.getPercentCategoryEducateAsInteger(getActivity().getApplicationContext(), chooseCategoryGuid, item.getNum());
                        testClass[0].setBestPercent(bestPercent);

                        testClass[0].setQuestions(ServiceClass.getEducateQuestions(getActivity().getApplicationContext(), chooseCategoryGuid, item.getNum()));

                        Bundle bundle = new Bundle();
                        bundle.putSerializable("EXTRA_TEST", testClass[0]);
                        Intent intent = new Intent(getActivity(), TestActivity.class);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                }
            }
        });
        mStagesRecycleView.setAdapter(mAdapter);

        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()){
            case android.R.id.home:
                ((EducateActivity)getActivity()).selectFragment(R.integer.EDUCATE_FRAGMENT);
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the stages with the guid captured at view creation. It is skipped when no view
        // has built the adapter yet or the fragment is detached.
        if((mAdapter != null) && (getActivity() != null)){
            ((StagesAdapter) mAdapter).swap(ServiceClass.getAllStages(getActivity().getApplicationContext(), chooseCategoryGuid));
        }
    }
}
