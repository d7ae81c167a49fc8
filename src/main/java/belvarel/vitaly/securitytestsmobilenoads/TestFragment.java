/*
 * Shows one question of the quiz held by the hosting TestActivity as a page. The page has a header
 * with the number and theme, the question text and one tappable TextView per answer. It shares
 * state through the activity: the TestClass, the floating action button and the result panel. Taps
 * change AnswerClass.userChoose and QuestionClass.blockQuestion in place and then rewire the
 * floating button. Two settings, taken from a saved test or from shared preferences, decide
 * whether the button checks first or only moves on, and whether it pages. The options menu toggles
 * favorites, changes the font, restarts or builds an error-review test, or emails a JSON dump with
 * an optional screenshot.
 */
package belvarel.vitaly.securitytestsmobilenoads;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import belvarel.vitaly.securitytestsmobilenoads.activities.TestActivity;
import belvarel.vitaly.securitytestsmobilenoads.classes.AnswerClass;
import belvarel.vitaly.securitytestsmobilenoads.classes.QuestionClass;
import belvarel.vitaly.securitytestsmobilenoads.classes.TestClass;
import belvarel.vitaly.securitytestsmobilenoads.classes.UniversalClass;
import belvarel.vitaly.securitytestsmobilenoads.listeners.OnAnswerEventListener;
import belvarel.vitaly.securitytestsmobilenoads.listeners.OnResultPanelEventListener;
import belvarel.vitaly.securitytestsmobilenoads.services.ServiceClass;

/**
 * The fragment must be hosted by a TestActivity. Every helper below casts getActivity() to that
 * class, so any other host fails with a ClassCastException as soon as a view or menu callback
 * runs. The cast also returns null after detach, so the callbacks are only usable while the
 * fragment is attached.
 */
public class TestFragment extends Fragment {

    /**
     * Bundle key that newInstance writes and onCreate reads. It carries the page's one-based
     * question number through the fragment arguments.
     */
    private static final String
            ARGUMENT_PAGE_NUMBER = "ARGUMENT_PAGE_NUMBER";

    /**
     * One-based position of the question this page shows. Every lookup into the question list
     * subtracts one, so page 3 reads getQuestions().get(2). It is also compared with
     * getCurrentNum() to decide whether this page is the active one.
     */
    private int questionNum;
    /**
     * Holds the generated answer views. Each child is a TextView whose tag is the Integer id of
     * its AnswerClass. The click handler and both activity listeners walk these children and cast
     * each tag to int, matching it against getId() to find the view for a given answer.
     */
    private LinearLayout answerLinear;
    /**
     * Context saved in onAttach and cleared in onDetach. onPrepareOptionsMenu uses it only when
     * the activity or its application context is unavailable.
     */
    private Context mContext=null;
    /**
     * Last dialog created from the options menu, whether the restart confirmation, the font picker
     * or the error report. It is kept so that onPause can dismiss it instead of leaving it open
     * while the fragment is paused.
     */
    private AlertDialog mDialog;
    /**
     * Both are assigned in onPrepareOptionsMenu. The favorite branch of onOptionsItemSelected
     * writes to favoriteItem directly, so it depends on the menu having been prepared first.
     */
    private MenuItem errorWorkItem, favoriteItem;

    /**
     * Turns on options-menu callbacks for this fragment and reads the page number. It reads
     * getArguments() without a null check, so instances must come from newInstance.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        questionNum = getArguments().getInt(ARGUMENT_PAGE_NUMBER);
    }

    /**
     * Builds a page for the given one-based question number. The number is stored in the arguments
     * rather than in a field so that it is available again when the framework recreates the
     * fragment with its arguments.
     */
    public static TestFragment newInstance(int questionNum) {
        TestFragment pageFragment = new TestFragment();
        Bundle arguments = new Bundle();
        arguments.putInt(ARGUMENT_PAGE_NUMBER, questionNum);
        pageFragment.setArguments(arguments);
        return pageFragment;
    }

    /**
     * Builds the page in five steps: header, question text, one answer view per AnswerClass with a
     * tap handler, two listeners registered on the activity, and a replay of the verdict if this
     * is the current page and its question is already blocked. The answer click handler nests
     * further button listeners, and each of them is built from the current state of the TestClass
     * when it is created.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_test, container, false);
        // Puts the back arrow in the support action bar. The arrow is handled as android.R.id.home
        // in onOptionsItemSelected. The null check skips this when the activity has no action bar.
        ActionBar actionBar = ((TestActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(R.drawable.svg_back);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        TextView questionNumText = view.findViewById(R.id.questionNumText);
        String num_text;
        // Picks one of two escaped format strings for the header. The second is used only when the
        // error-only preference is on and the TestClass is not a running test. Both have two %s
        // slots, filled with questionNum and the size of the question list, so page 4 of a
        // 20-question set fills them with 4 and 20.
        boolean isJustErrorMode = ServiceClass.getSharedPrefBoolean(getString(R.string.ERROR_SHOW_PREF), getActivity().getApplicationContext());
        if (!isJustErrorMode || getTestClass().isTest())
            num_text = String.format(Locale.getDefault(), "\u0412\u043E\u043F\u0440\u043E\u0441 %s \u0438\u0437 %s", questionNum, ((TestActivity) getActivity()).getTestClass().getQuestions().size());
        else
            num_text = String.format(Locale.getDefault(), "\u041E\u0448\u0438\u0431\u043A\u0430 %s \u0438\u0437 %s", questionNum, ((TestActivity) getActivity()).getTestClass().getQuestions().size());
        // Outside a running test, the header also gets the total from getErrorsExist() appended
        // after a fixed escaped label.
        if (!getTestClass().isTest()) {
            num_text = num_text + ", \u0432\u0441\u0435\u0433\u043E \u043E\u0448\u0438\u0431\u043E\u043A: " + getTestClass().getErrorsExist();
        }
        questionNumText.setText(num_text);
        // Font preference, also used for the answer views below. The value 1 selects small, 2
        // medium and 3 large. Any other value falls through the switch and keeps the medium size
        // that is set just before it.
        int textSizeFont = ServiceClass.getSharedPrefInt(
                getActivity().getApplicationContext().getString(R.string.FONT_SIZE_TEST_PREF),
                getActivity().getApplicationContext());
        TextView textView = view.findViewById(R.id.questionText);
        textView.setText(((TestActivity) getActivity()).getTestClass().getQuestions().get(questionNum - 1).getName());
        textView.setTextSize(getActivity().getApplicationContext().getResources().getInteger(R.integer.MEDIUM_TEXT_SIZE));
        switch (textSizeFont) {
            case 1:
                textView.setTextSize(getActivity().getApplicationContext().getResources().getInteger(R.integer.SMALL_TEXT_SIZE));
                break;
            case 2:
                textView.setTextSize(getActivity().getApplicationContext().getResources().getInteger(R.integer.MEDIUM_TEXT_SIZE));
                break;
            case 3:
                textView.setTextSize(getActivity().getApplicationContext().getResources().getInteger(R.integer.LARGE_TEXT_SIZE));
                break;
        }
        TextView themeTextView = view.findViewById(R.id.themeTestText);
        // Theme label: a fixed escaped prefix plus the name that ServiceClass resolves from this
        // question's themeId.
        String text_theme = "\u0422\u0435\u043C\u0430: " + ServiceClass.getThemeNameById(getActivity().getApplicationContext(), ((TestActivity) getActivity()).getTestClass().getQuestions().get(questionNum - 1).getThemeId());
        themeTextView.setText(text_theme);
        // The colour scheme sets two resources. choose_color is the background of a selected
        // answer and green_color marks the correct answer after a check. In light mode both
        // highlights also switch the text to white; otherwise the text keeps defColor.
        boolean isLightColorMode = ServiceClass.getSharedPrefBoolean(getString(R.string.COLOR_LIGHT_PREF), getActivity().getApplicationContext());
        int choose_color;
        int green_color;
        if (isLightColorMode) {
            choose_color = R.color.lightBlueColor;
            green_color = R.color.lightGreenColor;
        } else {
            choose_color = R.color.blueTestColor;
            green_color = R.color.ultraLightGreen;
        }
        // Default text colour of the question text. Whenever a highlight is removed from an answer
        // view, its text colour is reset to this value.
        final ColorStateList defColor = textView.getTextColors();
        answerLinear = view.findViewById(R.id.answerLayout);
        TextView answerButton;
        // Creates one clickable TextView per answer of this page's question, in list order, and
        // adds each to answerLinear at the end of the loop body.
        for (AnswerClass a : ((TestActivity) getActivity()).getTestClass().getQuestions().get(questionNum - 1).getAnswers()) {
            answerButton = new TextView(getActivity().getApplicationContext());
            answerButton.setClickable(true);
            String s = a.getNum() + ". " + a.getName();
            answerButton.setText(s);
            // The tag links the view to its answer. Every later lookup compares the tag, cast to
            // int, with AnswerClass.getId(), so answer ids must be unique within a question.
            answerButton.setTag(a.getId());
            answerButton.setTextColor(defColor);
            // Restores a selection already stored in the model, for example when the page is
            // rebuilt. A chosen answer gets the solid choose colour; any other answer gets the
            // button_choose drawable.
            if (a.isUserChoose()) {
                answerButton.setBackgroundColor(ResourcesCompat.getColor(getActivity().getApplicationContext().getResources(),
                        choose_color, null));
                if (isLightColorMode) {
                    answerButton.setTextColor(ResourcesCompat.getColor(getResources(), R.color.colorWhite, null));
                } else {
                    answerButton.setTextColor(defColor);
                }
            } else {
                // setBackground exists only from API 16 (Jelly Bean). Older devices take the
                // deprecated setBackgroundDrawable with the same drawable, and the same version
                // split is repeated wherever a background drawable is set below.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                    answerButton.setBackground(ResourcesCompat.getDrawable(getActivity().getApplicationContext().getResources(), R.drawable.button_choose, null));
                else
                    answerButton.setBackgroundDrawable(ResourcesCompat.getDrawable(getActivity().getApplicationContext().getResources(), R.drawable.button_choose, null));
            }
            answerButton.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            // Converts dp to pixels by multiplying by the screen density and adding 0.5 before
            // truncating. At density 2.0, 4dp gives 8.5 and then 8px, and 16dp gives 32.5 and then
            // 32px. At density 1.5 the results are 6px and 24px.
            final float scale = getActivity().getApplicationContext().getResources().getDisplayMetrics().density;
            int padding_4dp = (int) (4 * scale + 0.5f);
            int padding_16dp = (int) (16 * scale + 0.5f);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(0, padding_4dp, 0, padding_4dp);
            answerButton.setLayoutParams(layoutParams);
            answerButton.setPadding(padding_16dp, padding_16dp, padding_16dp, padding_16dp);
            // Same font mapping as for the question text. Medium is set first and then replaced
            // for the values 1 to 3.
            answerButton.setTextSize(getActivity().getApplicationContext().getResources().getInteger(R.integer.MEDIUM_TEXT_SIZE));
            switch (textSizeFont) {
                case 1:
                    answerButton.setTextSize(getActivity().getApplicationContext().getResources().getInteger(R.integer.SMALL_TEXT_SIZE));
                    break;
                case 2:
                    answerButton.setTextSize(getActivity().getApplicationContext().getResources().getInteger(R.integer.MEDIUM_TEXT_SIZE));
                    break;
                case 3:
                    answerButton.setTextSize(getActivity().getApplicationContext().getResources().getInteger(R.integer.LARGE_TEXT_SIZE));
                    break;
            }
            // The tap handler works on getTestClass().getCurrentNum(), not on questionNum. It
            // therefore reads and changes the answers of the activity's current question, and
            // matches them against the tag of the tapped view.
            answerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Once a question is blocked by a check, taps do nothing. The whole handler
                    // body sits inside this test.
                    if (!getTestClass().getQuestions().get(getTestClass().getCurrentNum() - 1).isBlockQuestion()) {
                        for (AnswerClass a : getTestClass().getQuestions().get(getTestClass().getCurrentNum() - 1).getAnswers()) {
                            // Tapping the answer that is already chosen turns it off. The model
                            // flag is cleared, the drawable and text colour are restored and the
                            // floating button is hidden. The early return skips the selection and
                            // button rewiring below, leaving no answer chosen.
                            if ((int) v.getTag() == a.getId() && a.isUserChoose()) {
                                a.setUserChoose(false);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                                    v.setBackground(ResourcesCompat.getDrawable(getActivity().getApplicationContext().getResources(), R.drawable.button_choose, null));
                                else
                                    v.setBackgroundDrawable(ResourcesCompat.getDrawable(getActivity().getApplicationContext().getResources(), R.drawable.button_choose, null));
                                ((TextView) v).setTextColor(defColor);
                                getFloatingButton().hide();
                                return;
                            }
                        }
                        // Otherwise the tapped view is drawn as selected. The loop below then
                        // resets every other child, so only one answer looks selected at a time.
                        v.setBackgroundColor(ResourcesCompat.getColor(getActivity().getApplicationContext().getResources(),
                                choose_color, null));
                        if (isLightColorMode) {
                            ((TextView) v).setTextColor(ResourcesCompat.getColor(getResources(), R.color.colorWhite, null));
                        } else {
                            ((TextView) v).setTextColor(defColor);
                        }
                        for (int i = 0; i < answerLinear.getChildCount(); i++) {
                            // Compares the tag objects with != rather than comparing their int
                            // values. For each child whose tag differs, the button_choose drawable
                            // and defColor are restored.
                            if (answerLinear.getChildAt(i).getTag() != v.getTag()) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                                    answerLinear.getChildAt(i).setBackground(ResourcesCompat.getDrawable(getActivity().getApplicationContext().getResources(), R.drawable.button_choose, null));
                                else
                                    answerLinear.getChildAt(i).setBackgroundDrawable(ResourcesCompat.getDrawable(getActivity().getApplicationContext().getResources(), R.drawable.button_choose, null));
                                ((TextView) answerLinear.getChildAt(i)).setTextColor(defColor);
                            }
                        }
                        // Keeps the model in step with the views. The answer whose id matches the
                        // tapped tag gets userChoose true and every other answer gets false, so at
                        // most one answer per question is marked chosen.
                        for (AnswerClass a : getTestClass().getQuestions().get(getTestClass().getCurrentNum() - 1).getAnswers()) {
                            if ((int) v.getTag() == a.getId()) {
                                a.setUserChoose(true);
                            } else {
                                a.setUserChoose(false);
                            }
                        }
                        // A saved test keeps the result-display mode stored in it. A fresh test
                        // reads the current preference instead.
                        boolean result_show;
                        if (getTestClass().isSavedTest())
                            result_show = getTestClass().isResultShowTest();
                        else
                            result_show = ServiceClass.getSharedPrefBoolean(
                                    getString(R.string.RESULT_SHOW_PREF),
                                    getActivity().getApplicationContext());
                        // Check mode: the floating button shows a question icon and its listener
                        // grades the current answer before any navigation is offered.
                        if (result_show) {
                            getFloatingButton().setImageDrawable(ResourcesCompat.getDrawable(getActivity().getApplicationContext().getResources(),
                                    R.drawable.svg_question, null));
                            getFloatingButton().setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Disables the button while grading. If no answer is chosen it
                                    // is re-enabled and nothing else happens, so a press with no
                                    // selection is a no-op.
                                    v.setEnabled(false);
                                    boolean isUserAnswerExist = false;
                                    for (AnswerClass a : getTestClass().getQuestions().get(getTestClass().getCurrentNum() - 1).getAnswers()) {
                                        if (a.isUserChoose()) {
                                            isUserAnswerExist = true;
                                            break;
                                        }
                                    }
                                    if (!isUserAnswerExist) {
                                        v.setEnabled(true);
                                        return;
                                    }
                                    // Blocking the question freezes it: later answer taps are
                                    // ignored, and the question now counts towards the all-blocked
                                    // check used for the finish button.
                                    getTestClass().getQuestions().get(getTestClass().getCurrentNum() - 1).setBlockQuestion(true);
                                    // The answer is right when any chosen answer is marked true.
                                    // Because selection is single-choice, this is the one chosen
                                    // answer.
                                    boolean isUserRight=false;
                                    for (AnswerClass answer : getTestClass().getQuestions().get(getTestClass().getCurrentNum() - 1).getAnswers()) {
                                        if (answer.isUserChoose() && answer.isTrue()) {
                                            isUserRight = true;
                                            break;
                                        }
                                    }
                                    // A wrong answer turns the result panel red and shows the
                                    // false icon and text. The loop then paints the view of the
                                    // first true answer in green_color; the break after it stops
                                    // at that first true answer.
                                    if (!isUserRight) {
                                        getTestActivity().getResultPanel().setBackgroundColor(
                                                ResourcesCompat.getColor(getActivity().getApplicationContext().getResources(),
                                                        R.color.redTestColor, null));
                                        getTestActivity().getResultText().setText(R.string.false_answer_text);
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                                            getTestActivity().getResultPic().setBackground(ResourcesCompat.getDrawable(getActivity().getApplicationContext().getResources(), R.drawable.svg_false, null));
                                        else
                                            getTestActivity().getResultPic().setBackgroundDrawable(ResourcesCompat.getDrawable(getActivity().getApplicationContext().getResources(), R.drawable.svg_false, null));
                                        for (AnswerClass answer : getTestClass().getQuestions().get(getTestClass().getCurrentNum() - 1).getAnswers()) {
                                            if (answer.isTrue()) {
                                                for (int i = 0; i < answerLinear.getChildCount(); i++) {
                                                    if ((int) answerLinear.getChildAt(i).getTag() == answer.getId()) {
                                                        answerLinear.getChildAt(i).setBackgroundColor(ResourcesCompat.getColor(getActivity().getApplicationContext().getResources(),
                                                                green_color, null));
                                                        if (isLightColorMode) {
                                                            ((TextView) answerLinear.getChildAt(i)).setTextColor(ResourcesCompat.getColor(getResources(), R.color.colorWhite, null));
                                                        } else {
                                                            ((TextView) answerLinear.getChildAt(i)).setTextColor(defColor);
                                                        }
                                                    }
                                                }
                                                break;
                                            }
                                        }
                                    } else {
                                        getTestActivity().getResultPanel().setBackgroundColor(
                                                ResourcesCompat.getColor(getActivity().getApplicationContext().getResources(),
                                                        R.color.buttonGreen, null));
                                        getTestActivity().getResultText().setText(R.string.true_answer_text);
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                                            getTestActivity().getResultPic().setBackground(ResourcesCompat.getDrawable(getActivity().getApplicationContext().getResources(), R.drawable.svg_true, null));
                                        else
                                            getTestActivity().getResultPic().setBackgroundDrawable(ResourcesCompat.getDrawable(getActivity().getApplicationContext().getResources(), R.drawable.svg_true, null));
                                    }
                                    // The panel is made visible before the activity's animation
                                    // runs on it, for both right and wrong answers.
                                    getTestActivity().getResultPanel().setVisibility(View.VISIBLE);
                                    getTestActivity().animateResultPanel();
                                    // Paging mode is chosen like the result mode: the stored flag
                                    // for a saved test, otherwise the preference.
                                    boolean isPagerMode;
                                    if (getTestClass().isSavedTest())
                                        isPagerMode = getTestClass().isPagerTest();
                                    else
                                        isPagerMode = ServiceClass.getSharedPrefBoolean(TestFragment.this.getString(R.string.PAGER_QUESTION_PREF),
                                                TestFragment.this.getActivity().getApplicationContext());
                                    // Without paging, the button drives navigation. On the last
                                    // question (current number equals the list size, for example
                                    // 20 of 20) it shows the finish icon and calls stopTest. On
                                    // any other question it shows the next icon and calls
                                    // setCurrentPage with the current number plus one.
                                    if (!isPagerMode) {
                                        boolean last_button = false;
                                        if (getTestClass().getQuestions().size() == getTestClass().getCurrentNum()) {
                                            last_button = true;
                                            getFloatingButton().setImageDrawable(ResourcesCompat.getDrawable(getActivity().getApplicationContext().getResources(),
                                                    R.drawable.svg_finish, null));
                                        } else {
                                            getFloatingButton().setImageDrawable(ResourcesCompat.getDrawable(getActivity().getApplicationContext().getResources(),
                                                    R.drawable.svg_next, null));
                                        }
                                        // The anonymous listener below can only capture a final
                                        // local, so the last-question decision is fixed here. It
                                        // does not change even if the list were to change later.
                                        final boolean final_button = last_button;
                                        getFloatingButton().setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // Re-checks that an answer is chosen before moving
                                                // on. Without one the button is just re-enabled.
                                                v.setEnabled(false);
                                                boolean isUserAnswerExist = false;
                                                for (AnswerClass a : getTestClass().getQuestions().get(getTestClass().getCurrentNum() - 1).getAnswers()) {
                                                    if (a.isUserChoose()) {
                                                        isUserAnswerExist = true;
                                                        break;
                                                    }
                                                }
                                                if (!isUserAnswerExist) {
                                                    v.setEnabled(true);
                                                } else {
                                                    if (!final_button)
                                                        getTestActivity().setCurrentPage(((TestActivity) getActivity()).getTestClass().getCurrentNum() + 1);
                                                    else
                                                        getTestActivity().stopTest();
                                                }
                                            }
                                        });
                                        getFloatingButton().show();
                                        getFloatingButton().setEnabled(true);
                                    } else {
                                        // With paging, the button can only finish. The finish icon
                                        // appears once every question in the test is blocked,
                                        // meaning checked. Until then the button is hidden and the
                                        // user moves between pages.
                                        boolean all_question = true;
                                        for (QuestionClass q : getTestClass().getQuestions()) {
                                            if (!q.isBlockQuestion()) {
                                                all_question = false;
                                                break;
                                            }
                                        }
                                        if (all_question) {
                                            getFloatingButton().setImageDrawable(ResourcesCompat.getDrawable(getActivity().getApplicationContext().getResources(),
                                                    R.drawable.svg_finish, null));
                                            getFloatingButton().setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    v.setEnabled(false);
                                                    boolean isUserAnswerExist = false;
                                                    for (AnswerClass a : getTestClass().getQuestions().get(getTestClass().getCurrentNum() - 1).getAnswers()) {
                                                        if (a.isUserChoose()) {
                                                            isUserAnswerExist = true;
                                                            break;
                                                        }
                                                    }
                                                    if (!isUserAnswerExist) {
                                                        v.setEnabled(true);
                                                    } else {
                                                        getTestActivity().stopTest();
                                                    }
                                                }
                                            });
                                            getFloatingButton().show();
                                            getFloatingButton().setEnabled(true);
                                            // v here is the button that ran the check and was
                                            // disabled at its start. It is re-enabled together
                                            // with the new finish listener.
                                            v.setEnabled(true);
                                        } else {
                                            getFloatingButton().hide();
                                        }
                                    }
                                }
                            });
                            // Shows the check button after any answer tap in check mode. Its
                            // grading listener was installed just above.
                            getFloatingButton().show();
                            getFloatingButton().setEnabled(true);
                        } else {
                            // No-check mode: paging is resolved the same way, and navigation is
                            // offered right after an answer is chosen.
                            boolean isPagerMode;
                            if (getTestClass().isSavedTest())
                                isPagerMode = getTestClass().isPagerTest();
                            else
                                isPagerMode = ServiceClass.getSharedPrefBoolean(TestFragment.this.getString(R.string.PAGER_QUESTION_PREF),
                                        TestFragment.this.getActivity().getApplicationContext());
                            // Same next-or-finish wiring as after a check, but without grading or
                            // blocking the question.
                            if (!isPagerMode) {
                                boolean last_button = false;
                                if (getTestClass().getQuestions().size() == getTestClass().getCurrentNum()) {
                                    last_button = true;
                                    getFloatingButton().setImageDrawable(ResourcesCompat.getDrawable(getActivity().getApplicationContext().getResources(), R.drawable.svg_finish, null));
                                } else {
                                    getFloatingButton().setImageDrawable(ResourcesCompat.getDrawable(getActivity().getApplicationContext().getResources(), R.drawable.svg_next, null));
                                }
                                final boolean final_button = last_button;
                                getFloatingButton().setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        v.setEnabled(false);
                                        boolean isUserAnswerExist = false;
                                        for (AnswerClass a : getTestClass().getQuestions().get(getTestClass().getCurrentNum() - 1).getAnswers()) {
                                            if (a.isUserChoose()) {
                                                isUserAnswerExist = true;
                                                break;
                                            }
                                        }
                                        if (!isUserAnswerExist) {
                                            v.setEnabled(true);
                                        } else {
                                            if (!final_button)
                                                getTestActivity().setCurrentPage(((TestActivity) getActivity()).getTestClass().getCurrentNum() + 1);
                                            else
                                                getTestActivity().stopTest();
                                        }
                                    }
                                });
                                getFloatingButton().show();
                                getFloatingButton().setEnabled(true);
                            } else {
                                // With paging and no check, finish needs every question to have a
                                // chosen answer. For each question the flag starts false and turns
                                // true on the first chosen answer; the outer loop stops at the
                                // first question left false. A question with no answers counts as
                                // unanswered. An empty question list leaves the flag true.
                                boolean all_question = true;
                                for (QuestionClass q : getTestClass().getQuestions()) {
                                    all_question = false;
                                    for (AnswerClass a : q.getAnswers()) {
                                        if (a.isUserChoose()) {
                                            all_question = true;
                                            break;
                                        }
                                    }
                                    if (!all_question)
                                        break;
                                }
                                // If some question is still unanswered, the button is left as it
                                // is here.
                                if (all_question) {
                                    getFloatingButton().setImageDrawable(ResourcesCompat.getDrawable(getActivity().getApplicationContext().getResources(), R.drawable.svg_finish, null));
                                    getFloatingButton().setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            v.setEnabled(false);
                                            boolean isUserAnswerExist = false;
                                            for (AnswerClass a : getTestClass().getQuestions().get(getTestClass().getCurrentNum() - 1).getAnswers()) {
                                                if (a.isUserChoose()) {
                                                    isUserAnswerExist = true;
                                                    break;
                                                }
                                            }
                                            if (!isUserAnswerExist) {
                                                v.setEnabled(true);
                                            } else {
                                                getTestActivity().stopTest();
                                            }
                                        }
                                    });
                                    getFloatingButton().show();
                                    getFloatingButton().setEnabled(true);
                                }
                            }
                        }
                        // Leaves the click handler once a selection has been processed.
                        return;
                    }
                }
            });
            answerLinear.addView(answerButton);
        }
        ((TestActivity) getActivity()).setOnAnswerEventListener(new OnAnswerEventListener() {
            @Override
            public void onEvent() {
                if (getActivity() != null && getTestClass() != null && getTestClass().getCurrentNum() == questionNum) {
                    for (AnswerClass answerResult : getTestClass().getQuestions().get(getTestClass().getCurrentNum() - 1).getAnswers()) {
                        if (answerResult.isTrue()) {
                            for (int i = 0; i < answerLinear.getChildCount(); i++) {
                                if ((int) answerLinear.getChildAt(i).getTag() == answerResult.getId()) {
                                   answerLinear.getChildAt(i).setBackgroundColor(ResourcesCompat.getColor(getActivity().getApplicationContext().getResources(),
                                               green_color, null));
                                    if (isLightColorMode) {
                                        ((TextView) answerLinear.getChildAt(i)).setTextColor(ResourcesCompat.getColor(getResources(), R.color.colorWhite, null));
                                    } else {
                                        ((TextView) answerLinear.getChildAt(i)).setTextColor(defColor);
                                    }
                                }
                            }
                            // Returns after the first true answer, so a question with several true
                            // answers shows only the first one highlighted.
                            return;
                        }
                    }
                }
            }
        });
        ((TestActivity) getActivity()).setOnResultPanelEventListener(new OnResultPanelEventListener() {
            @Override
            public void onEvent() {
                boolean isExist = false;
                if (getActivity() != null && getTestClass() != null) {
                    boolean isUserRight=false;
                    // One pass sets both flags. isExist becomes true on any chosen answer, and the
                    // loop stops at a chosen true answer. For example, with A chosen but wrong and
                    // B true and unchosen, isExist is true and isUserRight is false.
                    for (AnswerClass answer : getTestClass().getQuestions().get(getTestClass().getCurrentNum() - 1).getAnswers()) {
                        if (answer.isUserChoose()){
                            isExist = true;
                        }
                        if (answer.isUserChoose() && answer.isTrue()) {
                            isUserRight = true;
                            break;
                        }
                    }
                    // The labelled break leaves both loops after the first true answer's view has
                    // been painted. The colour is choose_color if the user was right and
                    // green_color if not.
                    outerloop:
                    for (AnswerClass answerResult : getTestClass().getQuestions().get(getTestClass().getCurrentNum() - 1).getAnswers()) {
                        if (answerResult.isTrue()) {
                            for (int i = 0; i < answerLinear.getChildCount(); i++) {
                                if ((int) answerLinear.getChildAt(i).getTag() == answerResult.getId()) {
                                    if (isUserRight) {
                                        answerLinear.getChildAt(i).setBackgroundColor(ResourcesCompat.getColor(getActivity().getApplicationContext().getResources(),
                                                choose_color, null));
                                    } else {
                                        answerLinear.getChildAt(i).setBackgroundColor(ResourcesCompat.getColor(getActivity().getApplicationContext().getResources(),
                                                green_color, null));
                                    }
                                    if (isLightColorMode) {
                                        ((TextView) answerLinear.getChildAt(i)).setTextColor(ResourcesCompat.getColor(getResources(), R.color.colorWhite, null));
                                    } else {
                                        ((TextView) answerLinear.getChildAt(i)).setTextColor(defColor);
                                    }
                                }
                            }
                            break outerloop;
                        }
                    }
                    // Three outcomes: green panel with the true icon when right, red panel with
                    // the false icon when wrong, and red panel with the error icon and a fixed
                    // literal message when no answer was chosen.
                    if (isExist) {
                        if (isUserRight) {
                            getTestActivity().getResultPanel().setBackgroundColor(
                                    ResourcesCompat.getColor(getActivity().getApplicationContext().getResources(),
                                            R.color.buttonGreen, null));
                            getTestActivity().getResultText().setText(R.string.true_answer_text);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                                getTestActivity().getResultPic().setBackground(ResourcesCompat.getDrawable(getActivity().getApplicationContext().getResources(), R.drawable.svg_true, null));
                            else
                                getTestActivity().getResultPic().setBackgroundDrawable(ResourcesCompat.getDrawable(getActivity().getApplicationContext().getResources(), R.drawable.svg_true, null));
                        } else {
                            getTestActivity().getResultPanel().setBackgroundColor(
                                    ResourcesCompat.getColor(getActivity().getApplicationContext().getResources(),
                                            R.color.redTestColor, null));
                            getTestActivity().getResultText().setText(R.string.false_answer_text);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                                getTestActivity().getResultPic().setBackground(ResourcesCompat.getDrawable(getActivity().getApplicationContext().getResources(), R.drawable.svg_false, null));
                            else
                                getTestActivity().getResultPic().setBackgroundDrawable(ResourcesCompat.getDrawable(getActivity().getApplicationContext().getResources(), R.drawable.svg_false, null));

                        }
                    } else {
                        getTestActivity().getResultPanel().setBackgroundColor(
                                ResourcesCompat.getColor(getActivity().getApplicationContext().getResources(),
                                        R.color.redTestColor, null));
                        getTestActivity().getResultText().setText("ОШИБКА! НЕТ ОТВЕТА");
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                            getTestActivity().getResultPic().setBackground(ResourcesCompat.getDrawable(getActivity().getApplicationContext().getResources(), R.drawable.svg_error, null));
                        else
                            getTestActivity().getResultPic().setBackgroundDrawable(ResourcesCompat.getDrawable(getActivity().getApplicationContext().getResources(), R.drawable.svg_error, null));

                    }
                    getTestActivity().getResultPanel().setVisibility(View.VISIBLE);
                    getTestActivity().animateResultPanel();
                    // Only a running test changes the floating button here. Once every question is
                    // blocked it becomes a finish button that still requires a chosen answer on
                    // the current question; otherwise it is hidden.
                    if (getTestClass().isTest()) {
                        boolean all_question = true;
                        for (QuestionClass q : getTestClass().getQuestions()) {
                            if (!q.isBlockQuestion()) {
                                all_question = false;
                                break;
                            }
                        }
                        if (all_question) {
                            getFloatingButton().setImageDrawable(ResourcesCompat.getDrawable(getActivity().getApplicationContext().getResources(), R.drawable.svg_finish, null));
                            getFloatingButton().setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    v.setEnabled(false);
                                    boolean isUserAnswerExist = false;
                                    for (AnswerClass a : getTestClass().getQuestions().get(getTestClass().getCurrentNum() - 1).getAnswers()) {
                                        if (a.isUserChoose()) {
                                            isUserAnswerExist = true;
                                            break;
                                        }
                                    }
                                    if (!isUserAnswerExist) {
                                        v.setEnabled(true);
                                    } else {
                                        getTestActivity().stopTest();
                                    }
                                }
                            });
                            getFloatingButton().show();
                            getFloatingButton().setEnabled(true);
                        } else {
                            getFloatingButton().hide();
                        }
                    }
                }
            }
        });
        // Runs when the view is rebuilt for the current page and its question is already blocked.
        // It repeats the verdict steps of the result-panel listener so that the highlight and
        // panel match the stored answers. The floating button is not changed here.
        if (getTestClass().getCurrentNum() == questionNum && getTestClass().getQuestions().get(getTestClass().getCurrentNum() - 1).isBlockQuestion()) {
            boolean isExist = false;
            boolean isUserRight=false;
            // Same combined pass as in the listener: any chosen answer sets isExist, and a chosen
            // true answer sets isUserRight and ends the loop.
            for (AnswerClass answer : getTestClass().getQuestions().get(getTestClass().getCurrentNum() - 1).getAnswers()) {
                if (answer.isUserChoose()){
                    isExist = true;
                }
                if (answer.isUserChoose() && answer.isTrue()) {
                    isUserRight = true;
                    break;
                }
            }
            outerloop:
            for (AnswerClass answerResult : getTestClass().getQuestions().get(getTestClass().getCurrentNum() - 1).getAnswers()) {
                if (answerResult.isTrue()) {
                    for (int i = 0; i < answerLinear.getChildCount(); i++) {
                        if ((int) answerLinear.getChildAt(i).getTag() == answerResult.getId()) {
                            if (isUserRight) {
                                answerLinear.getChildAt(i).setBackgroundColor(ResourcesCompat.getColor(getActivity().getApplicationContext().getResources(),
                                        choose_color, null));
                            } else {
                                answerLinear.getChildAt(i).setBackgroundColor(ResourcesCompat.getColor(getActivity().getApplicationContext().getResources(),
                                        green_color, null));
                            }                            if (isLightColorMode) {
                                ((TextView) answerLinear.getChildAt(i)).setTextColor(ResourcesCompat.getColor(getResources(), R.color.colorWhite, null));
                            } else {
                                ((TextView) answerLinear.getChildAt(i)).setTextColor(defColor);
                            }
                        }
                    }
                    break outerloop;
                }
            }
            // The panel text, colour and icon follow the same three cases as the result-panel
            // listener: right, wrong, or no answer chosen.
            if (isExist) {
                if (isUserRight) {
                    getTestActivity().getResultPanel().setBackgroundColor(
                            ResourcesCompat.getColor(getActivity().getApplicationContext().getResources(),
                                    R.color.buttonGreen, null));
                    getTestActivity().getResultText().setText(R.string.true_answer_text);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                        getTestActivity().getResultPic().setBackground(ResourcesCompat.getDrawable(getActivity().getApplicationContext().getResources(), R.drawable.svg_true, null));
                    else
                        getTestActivity().getResultPic().setBackgroundDrawable(ResourcesCompat.getDrawable(getActivity().getApplicationContext().getResources(), R.drawable.svg_true, null));
                } else {
                    getTestActivity().getResultPanel().setBackgroundColor(
                            ResourcesCompat.getColor(getActivity().getApplicationContext().getResources(),
                                    R.color.redTestColor, null));
                    getTestActivity().getResultText().setText(R.string.false_answer_text);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                        getTestActivity().getResultPic().setBackground(ResourcesCompat.getDrawable(getActivity().getApplicationContext().getResources(), R.drawable.svg_false, null));
                    else
                        getTestActivity().getResultPic().setBackgroundDrawable(ResourcesCompat.getDrawable(getActivity().getApplicationContext().getResources(), R.drawable.svg_false, null));
                }
            } else {
                getTestActivity().getResultPanel().setBackgroundColor(
                        ResourcesCompat.getColor(getActivity().getApplicationContext().getResources(),
                                R.color.redTestColor, null));
                getTestActivity().getResultText().setText("ОШИБКА! НЕТ ОТВЕТА");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                    getTestActivity().getResultPic().setBackground(ResourcesCompat.getDrawable(getActivity().getApplicationContext().getResources(), R.drawable.svg_error, null));
                else
                    getTestActivity().getResultPic().setBackgroundDrawable(ResourcesCompat.getDrawable(getActivity().getApplicationContext().getResources(), R.drawable.svg_error, null));
            }
            getTestActivity().getResultPanel().setVisibility(View.VISIBLE);
            getTestActivity().animateResultPanel();
        }
        return view;
    }

    /**
     * The floating action button is owned by the activity and shared by all pages. Each listener
     * installed above replaces the one set before it.
     */
    private FloatingActionButton getFloatingButton() {
        return ((TestActivity) getActivity()).getFloatingActionButton();
    }

    /**
     * Reads the activity's current TestClass on every call instead of caching it, so handlers
     * always see the object the activity holds at that moment.
     */
    private TestClass getTestClass() {
        return ((TestActivity) getActivity()).getTestClass();
    }

    private TestActivity getTestActivity() {
        return ((TestActivity) getActivity());
    }

    /**
     * Handles the actions from menu_test. Every handled case returns true; anything else goes to
     * the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The action-bar arrow enabled in onCreateView acts like the back key.
                getActivity().onBackPressed();
                return true;
            case R.id.action_favorite:
                // Favorites are keyed by the current question's guid. The toggle checks
                // membership, adds or removes the guid, and updates favoriteItem's title and icon
                // to match before showing a short message in the activity's root layout.
                if (ServiceClass.isQuestInFavorite(getActivity().getApplicationContext(), getTestActivity().getTestClass().getQuestions().get(getTestActivity().getTestClass().getCurrentNum() - 1).getGuid())) {
                    ServiceClass.removeFromFavorite(getActivity().getApplicationContext(), getTestActivity().getTestClass().getQuestions().get(getTestActivity().getTestClass().getCurrentNum() - 1).getGuid());
                    favoriteItem.setTitle("Добавить в избранное");
                    favoriteItem.setIcon(ContextCompat.getDrawable(getActivity().getApplicationContext(), R.drawable.svg_favorite_disable));
                    ServiceClass.viewMessage("Вопрос убран из избранного", ((TestActivity) getActivity()).getRootLayout(), getActivity().getApplicationContext());
                } else {
                    ServiceClass.addToFavorite(getActivity().getApplicationContext(), getTestActivity().getTestClass().getQuestions().get(getTestActivity().getTestClass().getCurrentNum() - 1).getGuid());
                    favoriteItem.setTitle("Убрать из избранного");
                    favoriteItem.setIcon(ContextCompat.getDrawable(getActivity().getApplicationContext(), R.drawable.svg_favorite_enable));
                    ServiceClass.viewMessage("Вопрос добавлен в избранное", ((TestActivity) getActivity()).getRootLayout(), getActivity().getApplicationContext());
                }
                return true;
            case R.id.action_error_work:
                // Builds a review test from the questions that were not answered correctly.
                // onPrepareOptionsMenu shows this item only outside a running test when
                // getErrorsExist() is above zero.
                generateWorkTest(false);
                return true;
            case R.id.action_restart:
                // During a running test a restart needs confirmation; otherwise it happens at
                // once. Both paths check the flags in the same order: educate, marathon, favorite,
                // error work, then the plain test. The first flag that is set decides which
                // generator runs.
                if (getTestClass().isTest()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);
                    builder.setTitle("Прервать текущий тест и начать заново?");
                    builder.setPositiveButton(getActivity().getApplicationContext().getString(R.string.yes_text), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            if (getTestClass().isEducate()) {
                                generateEducateTest();
                            } else if (getTestClass().isMarathon()) {
                                generateMarathon();
                            } else if (getTestClass().isFavoriteTest()) {
                                generateFavoriteTest();
                            } else if (getTestClass().isErrorWorkTest()) {
                                generateWorkTest(true);
                            } else {
                                generateTest();
                            }
                        }
                    });
                    builder.setNegativeButton(getActivity().getApplicationContext().getString(R.string.no_text), null);
                    mDialog = builder.create();
                    mDialog.show();
                } else {
                    if (getTestClass().isEducate()) {
                        generateEducateTest();
                    } else if (getTestClass().isMarathon()) {
                        generateMarathon();
                    } else if (getTestClass().isFavoriteTest()) {
                        generateFavoriteTest();
                    } else if (getTestClass().isErrorWorkTest()) {
                        generateWorkTest(true);
                    } else {
                        generateTest();
                    }

                }
                return true;
            case R.id.action_test_font:
                // Font picker. Positions 0, 1 and 2 map to the stored values 1, 2 and 3. Choosing
                // the size already stored does nothing. Otherwise the new value is saved and the
                // current TestClass, with its selections and current number, is passed under
                // EXTRA_TEST to a new TestActivity while this one finishes. Every page is then
                // rebuilt at the new size.
                final String[] fonts = {
                        getString(R.string.small_font),
                        getString(R.string.medium_font),
                        getString(R.string.large_font)
                };
                final int fontSizeInt = ServiceClass.getSharedPrefInt(getActivity().getApplicationContext().getString(R.string.FONT_SIZE_TEST_PREF),
                        getActivity().getApplicationContext());
                AlertDialog.Builder builder_font = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);
                builder_font.setTitle("Выберите шрифт");
                builder_font.setItems(fonts, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Bundle bundle;
                        Intent intent;
                        switch (which) {
                            case 0:
                                if (fontSizeInt != 1) {
                                    ServiceClass.setSharedPrefInt(getString(R.string.FONT_SIZE_TEST_PREF),
                                            1, getActivity().getApplicationContext());
                                    bundle = new Bundle();
                                    bundle.putSerializable("EXTRA_TEST", ((TestActivity) getActivity()).getTestClass());
                                    intent = new Intent(getActivity(), TestActivity.class);
                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                    getActivity().finish();
                                }
                                break;
                            case 1:
                                if (fontSizeInt!=2) {
                                    ServiceClass.setSharedPrefInt(getString(R.string.FONT_SIZE_TEST_PREF),
                                            2, getActivity().getApplicationContext());
                                    bundle = new Bundle();
                                    bundle.putSerializable("EXTRA_TEST", ((TestActivity) getActivity()).getTestClass());
                                    intent = new Intent(getActivity(), TestActivity.class);
                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                    getActivity().finish();
                                }
                                break;
                            case 2:
                                if (fontSizeInt!=3) {
                                    ServiceClass.setSharedPrefInt(getString(R.string.FONT_SIZE_TEST_PREF),
                                            3, getActivity().getApplicationContext());
                                    bundle = new Bundle();
                                    bundle.putSerializable("EXTRA_TEST", ((TestActivity) getActivity()).getTestClass());
                                    intent = new Intent(getActivity(), TestActivity.class);
                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                    getActivity().finish();
                                }
                                break;
                        }
                    }
                });
                mDialog = builder_font.create();
                mDialog.show();
                return true;
            // Error report. The dialog asks whether to attach a screenshot. Yes writes a JPEG of
            // the window and a JSON dump of the test and sends both. No sends the JSON dump only.
            case R.id.action_error:
                //SEND TEST CLASS, SCREEN AND QUESTION GUID
                try {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);
                    builder.setTitle("Добавить скриншот текущего экрана?");
                    builder.setPositiveButton(getActivity().getApplicationContext().getString(R.string.yes_text), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            //CODE TO TAKE SCREEN
                            ArrayList<Uri> uris = new ArrayList<Uri>();
                            try {
                                String sFileImageName = "email_send_screenshot.jpg";
                                // Both attachments go into a fixed subfolder of the external
                                // storage directory under fixed names. Each report overwrites the
                                // files from the previous one.
                                File root = new File(Environment.getExternalStorageDirectory(), "STM/EmailAttachments");
                                if (!root.exists()) {
                                    root.mkdirs();
                                }
                                File fileImageMail = new File(root, sFileImageName);
                                View rootView = getActivity().getWindow().getDecorView().getRootView();
                                // The screen is captured from the decor view's drawing cache. The
                                // bitmap is copied before the cache is disabled again, so the copy
                                // stays usable after the cache is released.
                                rootView.setDrawingCacheEnabled(true);
                                Bitmap bitmap = Bitmap.createBitmap(rootView.getDrawingCache());
                                rootView.setDrawingCacheEnabled(false);
                                // The stream is closed in finally, so it is closed even if
                                // compress or flush throws. The IOException is still caught below.
                                FileOutputStream outputStream = new FileOutputStream(fileImageMail);
                                try {
                                    int quality = 100;
                                    bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
                                    outputStream.flush();
                                } finally {
                                    outputStream.close();
                                }
                                // A file's URI is added only after it was written without an
                                // IOException. After a failure the mail simply lacks that
                                // attachment.
                                uris.add(Uri.fromFile(fileImageMail));
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            //CODE FOR CREATE TEST TEXT
                            Gson gson = new Gson();
                            // Gson serializes the whole current TestClass, including all questions
                            // and the user's choices, as the text attachment.
                            String testSend = gson.toJson(getTestClass());
                            try {
                                String sFileName = "email_send_attachment.txt";
                                File root = new File(Environment.getExternalStorageDirectory(), "STM/EmailAttachments");
                                if (!root.exists()) {
                                    root.mkdirs();
                                }
                                File fileMail = new File(root, sFileName);
                                FileWriter writer = new FileWriter(fileMail);
                                try {
                                    writer.append(testSend);
                                    writer.flush();
                                } finally {
                                    writer.close();
                                }
                                uris.add(Uri.fromFile(fileMail));
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            //SEND EMAIL
                            Intent mailIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                            mailIntent.setType("message/rfc822");
                            mailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@mail.example"});
                            // The subject combines the app name and a fixed version label. Its %s
                            // slot is filled with the current question's guid, which identifies
                            // the question being reported.
                            final String subjectFormat = "Ошибка, " + getString(R.string.app_name)+", " + "2.4.1" + ", вопрос %s";
                            final String head = String.format(Locale.getDefault(), subjectFormat,
                                    getTestActivity().getTestClass().getQuestions().get(getTestActivity().getTestClass().getCurrentNum() - 1).getGuid());
                            mailIntent.putExtra(Intent.EXTRA_SUBJECT, head);
                            mailIntent.putExtra(Intent.EXTRA_TEXT, "");
                            mailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
                            mailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(Intent.createChooser(mailIntent, "Отправить email..."));
                        }
                    });
                    builder.setNegativeButton(getActivity().getApplicationContext().getString(R.string.no_text), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //CODE FOR CREATE TEST TEXT
                            Uri path = null;
                            Gson gson = new Gson();
                            String testSend = gson.toJson(getTestClass());
                            try {
                                String sFileName = "email_send_attachment.txt";
                                File root = new File(Environment.getExternalStorageDirectory(), "STM/EmailAttachments");
                                if (!root.exists()) {
                                    root.mkdirs();
                                }
                                File fileMail = new File(root, sFileName);
                                FileWriter writer = new FileWriter(fileMail);
                                try {
                                    writer.append(testSend);
                                    writer.flush();
                                } finally {
                                    writer.close();
                                }
                                path = Uri.fromFile(fileMail);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            //SEND EMAIL
                            Intent mailIntent = new Intent(Intent.ACTION_SEND);
                            mailIntent.setType("message/rfc822");
                            mailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@mail.example"});
                            final String head = String.format(Locale.getDefault()
                                    , "Ошибка, " + getString(R.string.app_name) + ", 2.4.1, вопрос %s"
                                    , getTestActivity().getTestClass().getQuestions().get(getTestActivity().getTestClass().getCurrentNum() - 1).getGuid());
                            mailIntent.putExtra(Intent.EXTRA_SUBJECT, head);
                            mailIntent.putExtra(Intent.EXTRA_TEXT, "");
                            mailIntent.putExtra(Intent.EXTRA_STREAM, path);
                            mailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(Intent.createChooser(mailIntent, "Отправить email..."));
                        }
                    });
                    mDialog = builder.create();
                    mDialog.show();
                } catch (ActivityNotFoundException e) {
                    ServiceClass.viewMessage("Не удалось отправить email", getTestActivity().getRootLayout(), getActivity().getApplicationContext());
                }
                return true;
            default:
                // Items this fragment does not handle go to the superclass.
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Builds a new favorites test for the same category and starts it in a new TestActivity. If
     * the favorites lookup returns null or an empty list, only a message is shown and the current
     * activity stays.
     */
    private void generateFavoriteTest() {
        TestClass test = new TestClass();
        test.setTest(true);
        test.setCurrentNum(1);
        test.setFavoriteTest(true);
        test.setCategoryId(getTestClass().getCategoryId());
        UniversalClass category = ServiceClass.getCategoryById(getActivity().getApplicationContext(), getTestClass().getCategoryId());
        test.setTitleName(category == null ? "" : category.getText());
        ArrayList<String> guids = ServiceClass.getAllFavoriteGuids(getActivity().getApplicationContext());
        ArrayList<UniversalClass> classes = ServiceClass.getFavoriteQuestions(
                getActivity().getApplicationContext(),
                guids,
                getTestClass().getCategoryId());
        int size = 0;
        if (classes != null && classes.size() != 0) {
            // Number of questions: entries whose isHeader() is true are counted. A stored value of
            // 2 takes all of them. Any other value caps them at the question count of the
            // category's logic. For example, a logic count of 20 with 35 counted entries gives 20,
            // and with 12 entries gives 12.
            int size_favorite = ServiceClass.getSharedPrefInt(getString(R.string.FAVORITE_TEST_COUNT_PREF), getActivity().getApplicationContext());
            switch (size_favorite) {
                default:
                    size = ServiceClass.getQuestionsCountByLogicId(getActivity().getApplicationContext(), ServiceClass.getLogicByCategoryId(getActivity().getApplicationContext(), getTestClass().getCategoryId()));
                    int counter = 0;
                    for (UniversalClass u : classes) {
                        if (u.isHeader()) {
                            counter++;
                        }
                    }
                    if (size > counter)
                        size = counter;
                    break;
                case 2:
                    for (UniversalClass u : classes) {
                        if (u.isHeader()) {
                            size++;
                        }
                    }
                    break;
            }
            // ServiceClass picks the questions from the favorite entries, limited to the size
            // computed above.
            test.setQuestions(ServiceClass.getTestFavoriteQuestions(
                    getActivity().getApplicationContext(),
                    getTestClass().getCategoryId(),
                    classes,
                    size));
            Bundle bundle = new Bundle();
            bundle.putSerializable("EXTRA_TEST", test);
            Intent intent = new Intent(getActivity(), TestActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);
            getActivity().finish();
        } else {
            ServiceClass.viewMessage("Список избранного пуст", ((TestActivity) getActivity()).getRootLayout(), getActivity().getApplicationContext());
        }
    }

    /**
     * Builds an error-review test. With isRestart true, every question of the current test is
     * copied. With false, only questions that have no chosen true answer are copied, so unanswered
     * ones count as errors. Copies are new objects, renumbered from 1, with blocks and choices
     * cleared, so the source test is left unchanged.
     */
    private void generateWorkTest(boolean isRestart) {
        TestClass test = new TestClass();
        test.setTest(true);
        test.setCurrentNum(1);
        test.setErrorWorkTest(true);
        test.setCategoryId(getTestClass().getCategoryId());
        test.setTitleName("Работа над ошибками");
        if (isRestart) {
            int counter = 1;
            ArrayList<QuestionClass> questions = new ArrayList<>();
            for (QuestionClass q : getTestClass().getQuestions()) {
                QuestionClass output = new QuestionClass();
                // Renumbers from 1 in copy order. For example, keeping questions 2 and 4 of five
                // gives a test whose questions are numbered 1 and 2.
                output.setNum(counter);
                output.setBlockQuestion(false);
                output.setGuid(q.getGuid());
                output.setThemeId(q.getThemeId());
                output.setName(q.getName());
                output.setAnswers(new ArrayList<AnswerClass>());
                for (AnswerClass a : q.getAnswers()) {
                    AnswerClass answerOutput = new AnswerClass();
                    answerOutput.setId(a.getId());
                    answerOutput.setNum(a.getNum());
                    answerOutput.setName(a.getName());
                    answerOutput.setTrue(a.isTrue());
                    answerOutput.setUserChoose(false);
                    output.getAnswers().add(answerOutput);
                }
                questions.add(output);
                counter++;
            }
            test.setQuestions(questions);
        } else {
            boolean bad_question;
            int counter = 1;
            ArrayList<QuestionClass> testQuestions = new ArrayList<>();
            for (QuestionClass q : getTestClass().getQuestions()) {
                bad_question = true;
                // A question is kept unless one of its answers is both true and chosen. That is
                // the same rule the check button uses to decide right or wrong.
                for (AnswerClass a : q.getAnswers()) {
                    if (a.isTrue() && a.isUserChoose()) {
                        bad_question = false;
                        break;
                    }
                }
                if (bad_question) {
                    QuestionClass output = new QuestionClass();
                    output.setNum(counter);
                    output.setBlockQuestion(false);
                    output.setGuid(q.getGuid());
                    output.setThemeId(q.getThemeId());
                    output.setName(q.getName());
                    output.setAnswers(new ArrayList<AnswerClass>());
                    for (AnswerClass a : q.getAnswers()) {
                        AnswerClass answerOutput = new AnswerClass();
                        answerOutput.setId(a.getId());
                        answerOutput.setNum(a.getNum());
                        answerOutput.setName(a.getName());
                        answerOutput.setTrue(a.isTrue());
                        answerOutput.setUserChoose(false);
                        output.getAnswers().add(answerOutput);
                    }
                    testQuestions.add(output);
                    counter++;
                }
            }
            test.setQuestions(testQuestions);
        }
        // Every generator ends the same way. The new TestClass goes under the EXTRA_TEST key,
        // which the font relaunch also uses, and a new TestActivity starts while the current one
        // finishes.
        Bundle bundle = new Bundle();
        bundle.putSerializable("EXTRA_TEST", test);
        Intent intent = new Intent(getActivity(), TestActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
        getActivity().finish();
    }

    /**
     * Restarts a marathon. It keeps the category and the marathon theme array and asks
     * ServiceClass for a fresh question set for them. The title falls back to an empty string when
     * the category is not found.
     */
    private void generateMarathon() {
        TestClass test = new TestClass();
        test.setTest(true);
        test.setCurrentNum(1);
        test.setMarathon(true);
        test.setCategoryId(getTestClass().getCategoryId());
        UniversalClass category = ServiceClass.getCategoryById(getActivity().getApplicationContext(), getTestClass().getCategoryId());
        test.setTitleName(category == null ? "" : category.getText());
        test.setMarathonArrayTheme(getTestClass().getMarathonArrayTheme());
        test.setQuestions(ServiceClass.getTestMarathonQuestions(
                getActivity().getApplicationContext(),
                getTestClass().getCategoryId(),
                getTestClass().getMarathonArrayTheme()));
        Bundle bundle = new Bundle();
        bundle.putSerializable("EXTRA_TEST", test);
        Intent intent = new Intent(getActivity(), TestActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
        getActivity().finish();
    }

    /**
     * Restarts an educational stage. It carries over the chosen category guid and stage, and
     * stores the best stored percentage for that category and stage in the new test before loading
     * its questions.
     */
    private void generateEducateTest() {
        TestClass test = new TestClass();
        test.setTest(true);
        test.setCurrentNum(1);
        test.setEducate(true);
        test.setChooseCategoryGuid(getTestClass().getChooseCategoryGuid());
        test.setCurrentStage(getTestClass().getCurrentStage());
        UniversalClass category = ServiceClass.getCategoryByGuid(getActivity().getApplicationContext(), getTestClass().getChooseCategoryGuid());
        test.setTitleName(category == null ? "" : category.getText());
        int bestPercent = ServiceClass.getPercentCategoryEducateAsInteger(
                getActivity().getApplicationContext(),
                getTestClass().getChooseCategoryGuid(),
                getTestClass().getCurrentStage());
        test.setBestPercent(bestPercent);
        test.setQuestions(ServiceClass.getEducateQuestions(
                getActivity().getApplicationContext(),
                getTestClass().getChooseCategoryGuid(),
                getTestClass().getCurrentStage()));
        Bundle bundle = new Bundle();
        bundle.putSerializable("EXTRA_TEST", test);
        Intent intent = new Intent(getActivity(), TestActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
        getActivity().finish();
    }

    /**
     * Restarts a plain test with the same logic id, category, title and error setting, and a fresh
     * question set from ServiceClass.getTestQuestions.
     */
    private void generateTest() {
        TestClass test = new TestClass();
        test.setTest(true);
        test.setLogicId(getTestClass().getLogicId());
        test.setCategoryId(getTestClass().getCategoryId());
        test.setTitleName(getTestClass().getTitleName());
        test.setCurrentNum(1);
        test.setErrors(getTestClass().getErrors());
        test.setQuestions(ServiceClass.getTestQuestions(
                getActivity().getApplicationContext(),
                getTestClass().getLogicId(),
                getTestClass().getCategoryId()));
        Bundle bundle = new Bundle();
        bundle.putSerializable("EXTRA_TEST", test);
        Intent intent = new Intent(getActivity(), TestActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
        getActivity().finish();
    }

    /**
     * Dismisses any open menu dialog when the fragment pauses. mDialog holds only the most
     * recently created dialog.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mDialog != null)
            mDialog.dismiss();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_test, menu);
    }

    /**
     * Saves the context so that onPrepareOptionsMenu has one to use when getActivity() cannot
     * supply it.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mContext = null;
    }

    /**
     * Runs before the menu is shown. It stores the two items used later by onOptionsItemSelected,
     * shows error review only outside a running test with at least one recorded error, and sets
     * the favorite title and icon from the current question's guid.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        favoriteItem = menu.findItem(R.id.action_favorite);
        errorWorkItem = menu.findItem(R.id.action_error_work);
        if (!getTestClass().isTest() && getTestClass().getErrorsExist() > 0) {
            errorWorkItem.setVisible(true);
        } else {
            errorWorkItem.setVisible(false);
        }
        // Prefers the activity's application context and otherwise uses the one saved in onAttach.
        // The guid lookup below still goes through getTestActivity().
        Context context;
        Activity activity = getActivity();
        if (activity != null && activity.getApplicationContext() != null) {
            context = activity.getApplicationContext();
        } else {
            context = mContext;
        }
        String guid = getTestActivity().getTestClass().getQuestions().get(getTestActivity().getTestClass().getCurrentNum() - 1).getGuid();
        boolean isQuestionInFavorite = ServiceClass.isQuestInFavorite(context, guid);
        // Sets the same title and icon pair that the favorite toggle in onOptionsItemSelected
        // writes, so the item matches the stored state whenever the menu is prepared.
        if (isQuestionInFavorite) {
            favoriteItem.setTitle("Убрать из избранного");
            favoriteItem.setIcon(ContextCompat.getDrawable(context, R.drawable.svg_favorite_enable));
        } else {
            favoriteItem.setTitle("Добавить в избранное");
            favoriteItem.setIcon(ContextCompat.getDrawable(context, R.drawable.svg_favorite_disable));
        }

    }

}
