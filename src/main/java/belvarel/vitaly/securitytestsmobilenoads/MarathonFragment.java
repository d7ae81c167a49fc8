/*
 * Screen for setting up and starting a marathon-mode test. Each time it resumes it rebuilds the
 * category label, the theme list and the question total, either from a saved marathon selection
 * or, if there is none, from the current block. Tapping the top area opens a filter dialog; its
 * result is saved and triggers another rebuild. The start button either resumes a test saved as
 * JSON or builds a new test from the chosen category and themes, then opens TestActivity.
 * mCategoryId, mBlockId, mThemeArrayInt and question_count are filled by updateMarathon or
 * onActivityResult and read later by the click handlers and startMarathonTest.
 */
package belvarel.vitaly.securitytestsmobilenoads;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;

import belvarel.vitaly.securitytestsmobilenoads.activities.MarathonActivity;
import belvarel.vitaly.securitytestsmobilenoads.activities.TestActivity;
import belvarel.vitaly.securitytestsmobilenoads.classes.BlockClass;
import belvarel.vitaly.securitytestsmobilenoads.classes.MarathonClass;
import belvarel.vitaly.securitytestsmobilenoads.classes.MarathonDialog;
import belvarel.vitaly.securitytestsmobilenoads.classes.TestClass;
import belvarel.vitaly.securitytestsmobilenoads.classes.UniversalClass;
import belvarel.vitaly.securitytestsmobilenoads.services.ServiceClass;

/**
 * The host activity must be a MarathonActivity, because onCreateView and the start handler cast
 * getActivity() to it for the action bar and the snackbar root layout.
 */
public class MarathonFragment extends Fragment {

    /**
     * Request code given to the filter dialog through setTargetFragment, so onActivityResult can
     * tell that dialog's result apart from any other.
     */
    private static final int FILTER_REQUEST_MODE = 101;

    private TextView mCategoryText;
    private TextView mThemesText;
    private TextView mMarathonCountText;
    private LinearLayout mTopLinear;
    private LinearLayout mSaveTestExistLinear;
    private Button mStartButton;

    private MarathonDialog marathonDialog;

    /**
     * Held in a field so onPause can dismiss the "resume saved test" prompt if it is still
     * showing.
     */
    private AlertDialog mDialog;

    private int mCategoryId;
    private int mBlockId;
    /**
     * Theme ids currently selected. Each rebuild and each filter result replaces this list rather
     * than clearing it.
     */
    private ArrayList<Integer> mThemeArrayInt = new ArrayList<>();
    /**
     * Sum of the per-theme question counts for the current category; zero blocks starting a new
     * test.
     */
    private int question_count;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, the fragment would not receive the home/up item in onOptionsItemSelected.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ActionBar actionBar = ((MarathonActivity)getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(R.drawable.svg_back);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("Режим марафона");
        }
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_marathon, container, false);

        mTopLinear = view.findViewById(R.id.topLinearLayout);
        mCategoryText = view.findViewById(R.id.categoryMarathonText);
        mThemesText = view.findViewById(R.id.themesMarathonText);
        mMarathonCountText = view.findViewById(R.id.marathonCountText);
        mSaveTestExistLinear = view.findViewById(R.id.saveTestLinear);
        mStartButton = view.findViewById(R.id.startMarathonButton);
        return view;
    }

    /**
     * Resolves the block first: an empty or missing block preference means the actual block,
     * otherwise the block with the stored guid. With no saved marathon, it shows the block's top
     * category and every theme of the block. With a saved marathon, it shows the saved category
     * and themes, unless that category belongs to a different block. It then re-binds both click
     * listeners and the saved-test notice.
     */
    private void updateMarathon() {
        MarathonClass marathon = ServiceClass.getMarathonClass(getActivity().getApplicationContext());
        if (marathon == null) {
            String block_guid = ServiceClass.getSharedPrefString(getString(R.string.BLOCK_PREF), getActivity().getApplicationContext());
            BlockClass blockClass;
            if (block_guid == null || block_guid.equals("")) {
                blockClass = ServiceClass.getActualBlock(getActivity().getApplicationContext());
            } else {
                blockClass = ServiceClass.getBlockByGuid(getActivity().getApplicationContext(), block_guid);
            }
            // If no block is found, mBlockId keeps its previous value, which starts at 0, and the
            // labels are left unchanged.
            if (blockClass != null) mBlockId = blockClass.getId();
            if (blockClass != null) {
                UniversalClass categoryClass = ServiceClass.getTopCategoryFromBlock(getActivity().getApplicationContext(), blockClass.getId());
                if (categoryClass != null) {
                    mCategoryText.setText(categoryClass.getText());
                    mCategoryId = categoryClass.getId();
                }
                ArrayList<UniversalClass> themes = ServiceClass.getThemesByBlockId(getActivity().getApplicationContext(), blockClass.getId());
                String themeString = "Темы: ";
                // The count is reset before summing. If themes is null, it stays 0 and the theme
                // and count labels are not updated, so a start attempt shows the "no questions"
                // message.
                question_count = 0;
                if (themes != null) {
                    mThemeArrayInt = new ArrayList<>();
                    for (int i = 0; i < themes.size(); i++) {
                        // Questions are only counted when a top category exists; theme names and
                        // ids are still collected without one.
                        if (categoryClass != null)
                            question_count += ServiceClass.getThemeQuestionCount(categoryClass.getId(), themes.get(i).getId(), getActivity().getApplicationContext());
                        // The first name is appended without a separator. For themes A and B the
                        // label becomes "Темы: A, B".
                        if (i == 0) {
                            themeString += themes.get(i).getText();
                        } else {
                            themeString += ", " + themes.get(i).getText();
                        }
                        mThemeArrayInt.add(themes.get(i).getId());
                    }
                    mThemesText.setText(themeString);
                    mMarathonCountText.setText(String.valueOf(question_count));
                }
            }

        } else {
            String block_guid = ServiceClass.getSharedPrefString(getString(R.string.BLOCK_PREF), getActivity().getApplicationContext());
            BlockClass blockClass;
            if (block_guid == null || block_guid.equals("")) {
                blockClass = ServiceClass.getActualBlock(getActivity().getApplicationContext());
            } else {
                blockClass = ServiceClass.getBlockByGuid(getActivity().getApplicationContext(), block_guid);
            }
            if (blockClass != null) mBlockId = blockClass.getId();
            // A saved marathon stores the category by guid, so it is looked up again here to get
            // its id and text.
            UniversalClass categoryClass = ServiceClass.getCategoryByGuid(getActivity().getApplicationContext(), marathon.getGuid());
            // A missing category passes an empty guid. Only a nonzero block id that differs from
            // the current block triggers the fallback below.
            int category_block_id = ServiceClass.getBlockIdByCategoryGuid(getActivity().getApplicationContext(), (categoryClass == null) ?
                    "" : categoryClass.getGuid());
            if (blockClass != null) {
                // Saved category belongs to another block: fall back to the block's top category and all its themes
                if (category_block_id != 0 && category_block_id != blockClass.getId()) {
                    // mBlockId equals blockClass.getId() at this point, because blockClass is
                    // non-null.
                    categoryClass = ServiceClass.getTopCategoryFromBlock(getActivity().getApplicationContext(), mBlockId);
                    if (categoryClass != null) {
                        mCategoryText.setText(categoryClass.getText());
                        mCategoryId = categoryClass.getId();
                    }
                    ArrayList<UniversalClass> themes = ServiceClass.getThemesByBlockId(getActivity().getApplicationContext(), blockClass.getId());
                    String themeString = "Темы: ";
                    question_count = 0;
                    if (themes != null) {
                        mThemeArrayInt = new ArrayList<>();
                        for (int i = 0; i < themes.size(); i++) {
                            if (categoryClass != null)
                                question_count += ServiceClass.getThemeQuestionCount(categoryClass.getId(), themes.get(i).getId(), getActivity().getApplicationContext());
                            if (i == 0) {
                                themeString += themes.get(i).getText();
                            } else {
                                themeString += ", " + themes.get(i).getText();
                            }
                            mThemeArrayInt.add(themes.get(i).getId());
                        }
                        mThemesText.setText(themeString);
                        mMarathonCountText.setText(String.valueOf(question_count));
                    }
                } else {
                    if (categoryClass != null) {
                        mCategoryText.setText(categoryClass.getText());
                        mCategoryId = categoryClass.getId();
                    }
                    String[] themeStringArray;
                    // The saved theme string is the comma-joined id list written by
                    // onActivityResult. For example, "3,7" splits to ids 3 and 7, and an empty
                    // string means no themes. Integer.parseInt throws on any piece that is not an
                    // integer.
                    if (marathon.getThemeString().equals("")) {
                        themeStringArray = new String[0];
                    } else {
                        themeStringArray = marathon.getThemeString().split(",");
                    }

                    String themeString = "Темы: ";
                    question_count = 0;
                    mThemeArrayInt = new ArrayList<>();
                    for (int i = 0; i < themeStringArray.length; i++) {
                        if (categoryClass != null)
                            question_count += ServiceClass.getThemeQuestionCount(categoryClass.getId(), Integer.parseInt(themeStringArray[i]), getActivity().getApplicationContext());
                        if (i == 0) {
                            themeString += ServiceClass.getThemeNameById(getActivity().getApplicationContext(), Integer.parseInt(themeStringArray[i]));
                        } else {
                            themeString += (", " + ServiceClass.getThemeNameById(getActivity().getApplicationContext(), Integer.parseInt(themeStringArray[i])));
                        }
                        mThemeArrayInt.add(Integer.parseInt(themeStringArray[i]));
                    }
                    // With no saved themes the label reads "Темы: не выбраны" and question_count
                    // stays 0.
                    if (themeStringArray.length == 0) themeString += "не выбраны";
                    mThemesText.setText(themeString);
                    mMarathonCountText.setText(String.valueOf(question_count));
                }
            }
        }
        // The listener is set again on every rebuild. The dialog is created on each click, so it
        // always receives the current block, category and theme ids.
        mTopLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                marathonDialog = MarathonDialog.newInstance(mBlockId, mCategoryId, mThemeArrayInt);
                // Makes this fragment the dialog's target under FILTER_REQUEST_MODE, which
                // onActivityResult checks.
                marathonDialog.setTargetFragment(MarathonFragment.this, FILTER_REQUEST_MODE);
                marathonDialog.show(fragmentManager, "filter_marathon");
            }
        });
        // The notice is visible only when a serialized marathon test is stored under
        // JSON_MARATHON_PREF.
        String oldTest = ServiceClass.getSharedPrefString(getString(R.string.JSON_MARATHON_PREF), getActivity().getApplicationContext());
        if (oldTest == null || oldTest.equals("")) {
            mSaveTestExistLinear.setVisibility(View.GONE);
        } else {
            mSaveTestExistLinear.setVisibility(View.VISIBLE);
        }
        mStartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The preference is read again at click time rather than reusing the value from
                // updateMarathon, so the choice reflects what is stored now.
                final String oldTest = ServiceClass.getSharedPrefString(getString(R.string.JSON_MARATHON_PREF), getActivity().getApplicationContext());
                if (oldTest == null || oldTest.equals("")) {
                    if (question_count == 0) {
                        ServiceClass.viewMessage("Нет вопросов по заданному фильтру",
                                ((MarathonActivity)getActivity()).getRootLayout(),
                                getActivity().getApplicationContext());
                    } else {
                        startMarathonTest();
                    }
                } else {
                    AlertDialog.Builder alertBld = new AlertDialog.Builder(getActivity());
                    alertBld.setMessage("Возобновить сохраненный тест?");
                    alertBld.setPositiveButton("Да", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                            // The stored JSON is turned back into a TestClass and passed
                            // unchanged, so the saved test resumes with its own questions and
                            // position instead of the current filter.
                            final Gson gson = new GsonBuilder().create();
                            TestClass testClass = gson.fromJson(oldTest, TestClass.class);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("EXTRA_TEST", testClass);
                            Intent intent = new Intent(getActivity(), TestActivity.class);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    });
                    alertBld.setNegativeButton("Нет", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Declining the resume prompt applies the same zero-count check as
                            // when nothing was saved.
                            if (question_count == 0) {
                                ServiceClass.viewMessage("Нет вопросов по заданному фильтру",
                                        ((MarathonActivity)getActivity()).getRootLayout(),
                                        getActivity().getApplicationContext());
                            } else {
                                startMarathonTest();
                            }
                        }
                    });
                    mDialog = alertBld.create();
                    mDialog.show();
                }
            }
        });
    }

    /**
     * Builds a fresh marathon test from the current mCategoryId and mThemeArrayInt, starting at
     * question 1. The question list is fetched for that category and theme set at the moment of
     * the call.
     */
    private void startMarathonTest() {
        TestClass testClass = new TestClass();
        testClass.setTest(true);
        testClass.setMarathon(true);
        testClass.setCategoryId(mCategoryId);
        UniversalClass universalClass = ServiceClass.getCategoryById(getActivity().getApplicationContext(), mCategoryId);
        // If the category id no longer resolves, the title is left empty rather than null.
        testClass.setTitleName((universalClass == null) ? "" : universalClass.getText());
        testClass.setCurrentNum(1);
        testClass.setMarathonArrayTheme(mThemeArrayInt);
        testClass.setQuestions(ServiceClass.getTestMarathonQuestions(getActivity().getApplicationContext(), mCategoryId, mThemeArrayInt));
        Bundle bundle = new Bundle();
        bundle.putSerializable("EXTRA_TEST", testClass);
        Intent intent = new Intent(getActivity(), TestActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == FILTER_REQUEST_MODE) {
            if (resultCode == Activity.RESULT_OK) {
                // The extra is unboxed from Integer, so a missing CATEGORY_RESULT would throw a
                // NullPointerException here.
                int category = (Integer) data.getSerializableExtra("CATEGORY_RESULT");
                // The theme list is replaced even when category is 0. In that case nothing is
                // saved, and the next onResume rebuild overwrites it from stored data.
                mThemeArrayInt = data.getIntegerArrayListExtra("THEME_RESULT");
                if (category != 0) {
                    UniversalClass universalClass = ServiceClass.getCategoryById(getActivity().getApplicationContext(), category);
                    // An unknown category id leaves the stored marathon untouched, and
                    // super.onActivityResult is skipped.
                    if (universalClass == null) return;
                    MarathonClass marathonClass = new MarathonClass();
                    marathonClass.setGuid(universalClass.getGuid());
                    // Stored in the same comma-joined form that updateMarathon splits. For
                    // example, ids [3, 7] become "3,7".
                    marathonClass.setThemeString(TextUtils.join(",", mThemeArrayInt));
                    ServiceClass.saveMarathon(marathonClass, getActivity().getApplicationContext());
                    // Refreshes the labels at once from the just-saved selection.
                    updateMarathon();
                }
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow acts as the back button instead of navigating to a parent activity.
                getActivity().onBackPressed();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismisses the resume prompt so it does not outlive the paused fragment's window.
        if (mDialog != null) mDialog.dismiss();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilding on every resume means that returning from TestActivity refreshes the
        // saved-test notice and the totals.
        updateMarathon();
    }
}
