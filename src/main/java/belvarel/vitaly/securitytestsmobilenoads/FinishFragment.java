/*
 * Shows the outcome of a finished test run and lets the user review the answers or start a new
 * run. The host FinishActivity owns a TestClass, and every method reads it through
 * getFinishTestClass. onCreateView picks one of five display modes from its flags: training stage,
 * marathon, favorites, error work or plain test. For that mode it fills the result and error texts
 * and installs a click listener that filters or flags the questions and reopens TestActivity with
 * that same object. For plain tests only, onResume calls updateStatistic, which compares stored
 * category statistics with the old ones held in the TestClass and shows the change; the options
 * menu offers back, a statistics screen and a restart that builds a fresh TestClass for the same
 * mode.
 */
package belvarel.vitaly.securitytestsmobilenoads;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.res.ResourcesCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

import belvarel.vitaly.securitytestsmobilenoads.activities.FinishActivity;
import belvarel.vitaly.securitytestsmobilenoads.activities.StatisticActivity;
import belvarel.vitaly.securitytestsmobilenoads.activities.TestActivity;
import belvarel.vitaly.securitytestsmobilenoads.classes.AnswerClass;
import belvarel.vitaly.securitytestsmobilenoads.classes.QuestionClass;
import belvarel.vitaly.securitytestsmobilenoads.classes.StatisticClass;
import belvarel.vitaly.securitytestsmobilenoads.classes.TestClass;
import belvarel.vitaly.securitytestsmobilenoads.classes.UniversalClass;
import belvarel.vitaly.securitytestsmobilenoads.services.ServiceClass;

public class FinishFragment extends Fragment {
    /**
     * These views are bound once in onCreateView and kept as fields because updateStatistic, run
     * from every onResume, writes to them again; they stay null until the view has been created.
     */
    LinearLayout topStatistic;
    LinearLayout bottomStatistic;
    TextView statisticText;
    TextView resultText;
    TextView errorText;
    /**
     * countStatistic holds the successful-test summary. Its current text colours also serve as the
     * neutral colour that upDownTest and upDownError fall back to when a change is too small to
     * show.
     */
    TextView countStatistic;
    TextView errorStatistic;
    /**
     * upDownTest and upDownError show the signed change in the test and answer percentages. The
     * two image views beside them show an up or down arrow, or are hidden when nothing changed.
     */
    TextView upDownTest;
    TextView upDownError;
    ImageView upDownTestPic;
    ImageView upDownErrorPic;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this flag the fragment never receives onCreateOptionsMenu or
        // onOptionsItemSelected, so the finish menu and its restart action would not work.
        this.setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment manager adds the returned view to
        // the container itself.
        View view = inflater.inflate(R.layout.fragment_finish, container, false);

        topStatistic = view.findViewById(R.id.topStatisticLinear);
        bottomStatistic = view.findViewById(R.id.bottomStatisticLinear);
        statisticText = view.findViewById(R.id.statisticYourText);
        // stageText, like the other locals declared here, is used only during this call, since
        // updateStatistic never touches it.
        TextView stageText = view.findViewById(R.id.stageFinishText);
        resultText = view.findViewById(R.id.resultTextView);
        errorText = view.findViewById(R.id.errorTextView);
        countStatistic = view.findViewById(R.id.testCountStatistic);
        errorStatistic = view.findViewById(R.id.errorCountStatistic);
        upDownTest = view.findViewById(R.id.upDownTestTextView);
        upDownError = view.findViewById(R.id.upDownErrorTextView);
        upDownTestPic = view.findViewById(R.id.upDownTestPic);
        upDownErrorPic = view.findViewById(R.id.upDownErrorPic);
        TextView timer = view.findViewById(R.id.timeView);
        // The elapsed-time text comes ready formatted from the TestClass and is shown in every
        // mode.
        timer.setText(getFinishTestClass().getTimeString());
        ImageView goodPic = view.findViewById(R.id.goodImage);
        // resultViewPanel is the tappable panel around the result. Each mode below installs its
        // own listener on it, and that listener reopens the answered questions.
        LinearLayout resultViewPanel = view.findViewById(R.id.errorClickPanel);

        // The mode flags are checked in a fixed order: training, marathon, favorites, error work,
        // then plain test. If more than one flag is set, the first match decides the layout and
        // the listener. All four special modes hide the statistic blocks and show stageText
        // instead.
        if (getFinishTestClass().isEducate()){
            topStatistic.setVisibility(View.GONE);
            bottomStatistic.setVisibility(View.GONE);
            statisticText.setVisibility(View.GONE);
            stageText.setVisibility(View.VISIBLE);

            // There are three outcomes: passed the last stage (congratulation text and picture),
            // passed an earlier stage (picture hidden), or failed (retry text, picture hidden).
            // isResult alone decides pass or fail here; the fragment does not recount errors for
            // training.
            if (getFinishTestClass().isResult()) {
                if (getFinishTestClass().isStayLast()) {
                    stageText.setText("Поздравляем! Вы успешно прошли все этапы обучения");
                    goodPic.setVisibility(View.VISIBLE);
                } else {
                    stageText.setText("Этап обучения успешно пройден!");
                    goodPic.setVisibility(View.GONE);
                }
            } else {
                goodPic.setVisibility(View.GONE);
                stageText.setText("Попробуйте ещё раз");
            }

            // A pass uses the shared pass string and green backgrounds, a fail uses the fail
            // string and red ones; the later modes reuse the same colour pairs.
            if (getFinishTestClass().isResult()){
                resultText.setText(R.string.true_result_text);
                resultText.setBackgroundColor(ResourcesCompat.getColor(getActivity().getApplicationContext().getResources(), R.color.alphaLightGreenColor, null));
                errorText.setBackgroundColor(ResourcesCompat.getColor(getActivity().getApplicationContext().getResources(), R.color.alphaGreenColor, null));
            } else {
                resultText.setText(R.string.false_result_text);
                resultText.setBackgroundColor(ResourcesCompat.getColor(getActivity().getApplicationContext().getResources(), R.color.alphaLightRedColor, null));
                errorText.setBackgroundColor(ResourcesCompat.getColor(getActivity().getApplicationContext().getResources(), R.color.alphaRedColor, null));
            }

            // The percent is formatted to two decimals with the default locale, so the decimal
            // separator follows the device, for example 12.50 or 12,50. A NaN percent is shown as
            // 0.00. The percent sign is passed as an argument so the formatter does not read it as
            // a specifier.
            String errorString = String.format(Locale.getDefault(),"Ошибок: %s (%s%s)", getFinishTestClass().getEducateErrorCount(), String.format(Locale.getDefault(),"%.2f", Double.isNaN(getFinishTestClass().getEducatePercentError()) ? 0 : getFinishTestClass().getEducatePercentError()),"%");
            errorText.setText(errorString);

            // Captured in a final local so the anonymous listener can read it; the count is fixed
            // when the view is created and is not re-read on click.
            final int finalErrorCount = getFinishTestClass().getEducateErrorCount();
            resultViewPanel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // This mutates the TestClass owned by FinishActivity, not a copy. The test
                    // flag is cleared and the captured error count is stored before the object is
                    // handed to TestActivity.
                    getFinishTestClass().setTest(false);
                    getFinishTestClass().setErrorsExist(finalErrorCount);

                    // In "errors only" mode only the wrongly answered questions are shown
                    boolean isJustErrorMode = ServiceClass.getSharedPrefBoolean(getString(R.string.ERROR_SHOW_PREF), getActivity().getApplicationContext());
                    // The preference is read on every click, so a change in settings takes effect
                    // without recreating the view. With it on and no errors, the user only gets a
                    // message and nothing is launched.
                    if(isJustErrorMode) {
                        if (finalErrorCount == 0) {
                            ServiceClass.viewMessage("Ошибок нет", getFinishActivity().getRootLayout(), getActivity().getApplicationContext());
                            return;
                        } else {
                            // A question counts as wrong when at least one of its correct answers
                            // was not chosen, and the break stops at the first such answer so the
                            // question is added once. For example, answers A (correct, chosen) and
                            // B (correct, not chosen) make the question wrong even though A was
                            // picked. Choosing a wrong answer alone does not mark a question,
                            // because only correct answers are inspected.
                            ArrayList<QuestionClass> questionClasses = new ArrayList<>();
                            for (QuestionClass q : getFinishTestClass().getQuestions()) {
                                for (AnswerClass a : q.getAnswers()) {
                                    if (a.isTrue()){
                                        if (!a.isUserChoose()){
                                            q.setBlockQuestion(true);
                                            questionClasses.add(q);
                                            break;
                                        }
                                    }
                                }
                            }
                            // The question list on the shared TestClass is replaced by only the
                            // wrong questions, in their original order, so TestActivity receives
                            // just these.
                            getFinishTestClass().setQuestions(questionClasses);
                        }
                    } else{
                        // In full review mode every question is flagged as blocked and the list
                        // keeps all of them.
                        for (QuestionClass q : getFinishTestClass().getQuestions()) {
                            q.setBlockQuestion(true);
                        }
                    }

                    // Reset to the first question so the review starts from the beginning rather
                    // than where the run ended.
                    getFinishTestClass().setCurrentNum(1);
                    Bundle bundle = new Bundle();
                    // The whole TestClass travels under the EXTRA_TEST key, the same key every
                    // restart path below uses for TestActivity.
                    bundle.putSerializable("EXTRA_TEST", getFinishTestClass());
                    Intent intent = new Intent(getActivity(), TestActivity.class);
                    intent.putExtras(bundle);

                    // When there are errors, or in full review mode, TestActivity is started and
                    // this activity is finished so back navigation does not return to the result
                    // screen. setIsViewAdsDisable is called on the host before finish.
                    if (finalErrorCount > 0){
                        startActivity(intent);
                        getFinishActivity().setIsViewAdsDisable();
                        getActivity().finish();
                    } else if (isJustErrorMode){
                        ServiceClass.viewMessage("Ошибок нет", getFinishActivity().getRootLayout(), getActivity().getApplicationContext());
                    } else {
                        startActivity(intent);
                        getFinishActivity().setIsViewAdsDisable();
                        getActivity().finish();
                    }
                }
            });
        } else if (getFinishTestClass().isMarathon()){
            // Marathon runs show a fixed completion text and grade the error percentage in four
            // bands instead of pass or fail.
            topStatistic.setVisibility(View.GONE);
            bottomStatistic.setVisibility(View.GONE);
            statisticText.setVisibility(View.GONE);
            stageText.setVisibility(View.VISIBLE);
            goodPic.setVisibility(View.GONE);

            stageText.setText("Марафон пройден");

            // The bands are: exactly 0 is the top grade, up to 10 the second, up to 20 the third,
            // and anything above 20 the red grade. For example, 12.5 fails the first two checks
            // and lands in the third band, still with green backgrounds, while 20.01 is red.
            if (getFinishTestClass().getMarathonPercentError() == 0){
                resultText.setText("ОТЛИЧНО");
                resultText.setBackgroundColor(ResourcesCompat.getColor(getActivity().getApplicationContext().getResources(), R.color.alphaLightGreenColor, null));
                errorText.setBackgroundColor(ResourcesCompat.getColor(getActivity().getApplicationContext().getResources(), R.color.alphaGreenColor, null));
            } else if (getFinishTestClass().getMarathonPercentError() <= 10){
                resultText.setText("ХОРОШО");
                resultText.setBackgroundColor(ResourcesCompat.getColor(getActivity().getApplicationContext().getResources(), R.color.alphaLightGreenColor, null));
                errorText.setBackgroundColor(ResourcesCompat.getColor(getActivity().getApplicationContext().getResources(), R.color.alphaGreenColor, null));
            } else if (getFinishTestClass().getMarathonPercentError() <= 20){
                resultText.setText("НЕ ПЛОХО");
                resultText.setBackgroundColor(ResourcesCompat.getColor(getActivity().getApplicationContext().getResources(), R.color.alphaLightGreenColor, null));
                errorText.setBackgroundColor(ResourcesCompat.getColor(getActivity().getApplicationContext().getResources(), R.color.alphaGreenColor, null));
            } else{
                resultText.setText("ПЛОХО");
                resultText.setBackgroundColor(ResourcesCompat.getColor(getActivity().getApplicationContext().getResources(), R.color.alphaLightRedColor, null));
                errorText.setBackgroundColor(ResourcesCompat.getColor(getActivity().getApplicationContext().getResources(), R.color.alphaRedColor, null));
            }

            // Uses the same two-decimal error text as training, fed from the marathon counters.
            String errorString = String.format(Locale.getDefault(),"Ошибок: %s (%s%s)", getFinishTestClass().getMarathonErrorCount(), String.format(Locale.getDefault(),"%.2f", Double.isNaN(getFinishTestClass().getMarathonPercentError()) ? 0 : getFinishTestClass().getMarathonPercentError()),"%");
            errorText.setText(errorString);

            final int finalErrorCount = getFinishTestClass().getMarathonErrorCount();
            // This listener is identical to the training one except that it captures the marathon
            // error count.
            resultViewPanel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getFinishTestClass().setTest(false);
                    getFinishTestClass().setErrorsExist(finalErrorCount);

                    boolean isJustErrorMode = ServiceClass.getSharedPrefBoolean(getString(R.string.ERROR_SHOW_PREF), getActivity().getApplicationContext());
                    if(isJustErrorMode) {
                        if (finalErrorCount == 0) {
                            ServiceClass.viewMessage("Ошибок нет", getFinishActivity().getRootLayout(), getActivity().getApplicationContext());
                            return;
                        } else {
                            ArrayList<QuestionClass> questionClasses = new ArrayList<>();
                            for (QuestionClass q : getFinishTestClass().getQuestions()) {
                                for (AnswerClass a : q.getAnswers()) {
                                    if (a.isTrue()){
                                        if (!a.isUserChoose()){
                                            q.setBlockQuestion(true);
                                            questionClasses.add(q);
                                            break;
                                        }
                                    }
                                }
                            }
                            getFinishTestClass().setQuestions(questionClasses);
                        }
                    } else{
                        for (QuestionClass q : getFinishTestClass().getQuestions()) {
                            q.setBlockQuestion(true);
                        }
                    }

                    getFinishTestClass().setCurrentNum(1);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("EXTRA_TEST", getFinishTestClass());
                    Intent intent = new Intent(getActivity(), TestActivity.class);
                    intent.putExtras(bundle);

                    if (finalErrorCount > 0){
                        startActivity(intent);
                        getFinishActivity().setIsViewAdsDisable();
                        getActivity().finish();
                    } else if (isJustErrorMode){
                        ServiceClass.viewMessage("Ошибок нет", getFinishActivity().getRootLayout(), getActivity().getApplicationContext());
                    } else {
                        startActivity(intent);
                        getFinishActivity().setIsViewAdsDisable();
                        getActivity().finish();
                    }
                }
            });
        } else if (getFinishTestClass().isFavoriteTest()){
            // Favorites mode mirrors the marathon layout and grading, with the generic end-of-test
            // text and the favorite counters.
            topStatistic.setVisibility(View.GONE);
            bottomStatistic.setVisibility(View.GONE);
            statisticText.setVisibility(View.GONE);
            stageText.setVisibility(View.VISIBLE);
            goodPic.setVisibility(View.GONE);

            stageText.setText("Тест окончен");

            // Applies the same four bands as the marathon to the favorite error percentage.
            if (getFinishTestClass().getFavoritePercentError() == 0){
                resultText.setText("ОТЛИЧНО");
                resultText.setBackgroundColor(ResourcesCompat.getColor(getActivity().getApplicationContext().getResources(), R.color.alphaLightGreenColor, null));
                errorText.setBackgroundColor(ResourcesCompat.getColor(getActivity().getApplicationContext().getResources(), R.color.alphaGreenColor, null));
            } else if (getFinishTestClass().getFavoritePercentError() <= 10){
                resultText.setText("ХОРОШО");
                resultText.setBackgroundColor(ResourcesCompat.getColor(getActivity().getApplicationContext().getResources(), R.color.alphaLightGreenColor, null));
                errorText.setBackgroundColor(ResourcesCompat.getColor(getActivity().getApplicationContext().getResources(), R.color.alphaGreenColor, null));
            } else if (getFinishTestClass().getFavoritePercentError() <= 20){
                resultText.setText("НЕ ПЛОХО");
                resultText.setBackgroundColor(ResourcesCompat.getColor(getActivity().getApplicationContext().getResources(), R.color.alphaLightGreenColor, null));
                errorText.setBackgroundColor(ResourcesCompat.getColor(getActivity().getApplicationContext().getResources(), R.color.alphaGreenColor, null));
            } else{
                resultText.setText("ПЛОХО");
                resultText.setBackgroundColor(ResourcesCompat.getColor(getActivity().getApplicationContext().getResources(), R.color.alphaLightRedColor, null));
                errorText.setBackgroundColor(ResourcesCompat.getColor(getActivity().getApplicationContext().getResources(), R.color.alphaRedColor, null));
            }

            String errorString = String.format(Locale.getDefault(),"Ошибок: %s (%s%s)", getFinishTestClass().getFavoriteErrorCount(), String.format(Locale.getDefault(),"%.2f", Double.isNaN(getFinishTestClass().getFavoritePercentError()) ? 0 : getFinishTestClass().getFavoritePercentError()),"%");
            errorText.setText(errorString);

            final int finalErrorCount = getFinishTestClass().getFavoriteErrorCount();
            // Repeats the training review logic with the favorite error count captured above.
            resultViewPanel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getFinishTestClass().setTest(false);
                    getFinishTestClass().setErrorsExist(finalErrorCount);

                    boolean isJustErrorMode = ServiceClass.getSharedPrefBoolean(getString(R.string.ERROR_SHOW_PREF), getActivity().getApplicationContext());
                    if(isJustErrorMode) {
                        if (finalErrorCount == 0) {
                            ServiceClass.viewMessage("Ошибок нет", getFinishActivity().getRootLayout(), getActivity().getApplicationContext());
                            return;
                        } else {
                            ArrayList<QuestionClass> questionClasses = new ArrayList<>();
                            for (QuestionClass q : getFinishTestClass().getQuestions()) {
                                for (AnswerClass a : q.getAnswers()) {
                                    if (a.isTrue()){
                                        if (!a.isUserChoose()){
                                            q.setBlockQuestion(true);
                                            questionClasses.add(q);
                                            break;
                                        }
                                    }
                                }
                            }
                            getFinishTestClass().setQuestions(questionClasses);
                        }
                    } else{
                        for (QuestionClass q : getFinishTestClass().getQuestions()) {
                            q.setBlockQuestion(true);
                        }
                    }

                    getFinishTestClass().setCurrentNum(1);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("EXTRA_TEST", getFinishTestClass());
                    Intent intent = new Intent(getActivity(), TestActivity.class);
                    intent.putExtras(bundle);

                    if (finalErrorCount > 0){
                        startActivity(intent);
                        getFinishActivity().setIsViewAdsDisable();
                        getActivity().finish();
                    } else if (isJustErrorMode){
                        ServiceClass.viewMessage("Ошибок нет", getFinishActivity().getRootLayout(), getActivity().getApplicationContext());
                    } else {
                        startActivity(intent);
                        getFinishActivity().setIsViewAdsDisable();
                        getActivity().finish();
                    }
                }
            });
        } else if (getFinishTestClass().isErrorWorkTest()){
            // Error-work mode uses the same layout, bands and review listener as favorites, fed
            // from the work counters.
            topStatistic.setVisibility(View.GONE);
            bottomStatistic.setVisibility(View.GONE);
            statisticText.setVisibility(View.GONE);
            stageText.setVisibility(View.VISIBLE);
            goodPic.setVisibility(View.GONE);

            stageText.setText("Тест окончен");

            if (getFinishTestClass().getWorkPercentError() == 0){
                resultText.setText("ОТЛИЧНО");
                resultText.setBackgroundColor(ResourcesCompat.getColor(getActivity().getApplicationContext().getResources(), R.color.alphaLightGreenColor, null));
                errorText.setBackgroundColor(ResourcesCompat.getColor(getActivity().getApplicationContext().getResources(), R.color.alphaGreenColor, null));
            } else if (getFinishTestClass().getWorkPercentError() <= 10){
                resultText.setText("ХОРОШО");
                resultText.setBackgroundColor(ResourcesCompat.getColor(getActivity().getApplicationContext().getResources(), R.color.alphaLightGreenColor, null));
                errorText.setBackgroundColor(ResourcesCompat.getColor(getActivity().getApplicationContext().getResources(), R.color.alphaGreenColor, null));
            } else if (getFinishTestClass().getWorkPercentError() <= 20){
                resultText.setText("НЕ ПЛОХО");
                resultText.setBackgroundColor(ResourcesCompat.getColor(getActivity().getApplicationContext().getResources(), R.color.alphaLightGreenColor, null));
                errorText.setBackgroundColor(ResourcesCompat.getColor(getActivity().getApplicationContext().getResources(), R.color.alphaGreenColor, null));
            } else{
                resultText.setText("ПЛОХО");
                resultText.setBackgroundColor(ResourcesCompat.getColor(getActivity().getApplicationContext().getResources(), R.color.alphaLightRedColor, null));
                errorText.setBackgroundColor(ResourcesCompat.getColor(getActivity().getApplicationContext().getResources(), R.color.alphaRedColor, null));
            }

            String errorString = String.format(Locale.getDefault(),"Ошибок: %s (%s%s)", getFinishTestClass().getWorkErrorCount(), String.format(Locale.getDefault(),"%.2f", Double.isNaN(getFinishTestClass().getWorkPercentError()) ? 0 : getFinishTestClass().getWorkPercentError()),"%");
            errorText.setText(errorString);

            // Captures the work error count for the review listener that follows.
            final int finalErrorCount = getFinishTestClass().getWorkErrorCount();
            resultViewPanel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getFinishTestClass().setTest(false);
                    getFinishTestClass().setErrorsExist(finalErrorCount);

                    boolean isJustErrorMode = ServiceClass.getSharedPrefBoolean(getString(R.string.ERROR_SHOW_PREF), getActivity().getApplicationContext());
                    if(isJustErrorMode) {
                        if (finalErrorCount == 0) {
                            ServiceClass.viewMessage("Ошибок нет", getFinishActivity().getRootLayout(), getActivity().getApplicationContext());
                            return;
                        } else {
                            ArrayList<QuestionClass> questionClasses = new ArrayList<>();
                            for (QuestionClass q : getFinishTestClass().getQuestions()) {
                                for (AnswerClass a : q.getAnswers()) {
                                    if (a.isTrue()){
                                        if (!a.isUserChoose()){
                                            q.setBlockQuestion(true);
                                            questionClasses.add(q);
                                            break;
                                        }
                                    }
                                }
                            }
                            getFinishTestClass().setQuestions(questionClasses);
                        }
                    } else{
                        for (QuestionClass q : getFinishTestClass().getQuestions()) {
                            q.setBlockQuestion(true);
                        }
                    }

                    getFinishTestClass().setCurrentNum(1);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("EXTRA_TEST", getFinishTestClass());
                    Intent intent = new Intent(getActivity(), TestActivity.class);
                    intent.putExtras(bundle);

                    if (finalErrorCount > 0){
                        startActivity(intent);
                        getFinishActivity().setIsViewAdsDisable();
                        getActivity().finish();
                    } else if (isJustErrorMode){
                        ServiceClass.viewMessage("Ошибок нет", getFinishActivity().getRootLayout(), getActivity().getApplicationContext());
                    } else {
                        startActivity(intent);
                        getFinishActivity().setIsViewAdsDisable();
                        getActivity().finish();
                    }
                }
            });
        } else {
            // In plain test mode the statistic blocks are made visible here, but their values are
            // written only by updateStatistic, which runs from onResume.
            topStatistic.setVisibility(View.VISIBLE);
            bottomStatistic.setVisibility(View.VISIBLE);
            statisticText.setVisibility(View.VISIBLE);
            stageText.setVisibility(View.GONE);
            goodPic.setVisibility(View.GONE);

            // Errors are counted per missed correct answer, not per question: a question with two
            // correct answers, both unchosen, adds 2. The review filter in the listener adds such
            // a question only once.
            boolean result = false;
            int errorCount = 0;
            for (QuestionClass q : getFinishTestClass().getQuestions()) {
                for (AnswerClass a : q.getAnswers()) {
                    if (a.isTrue()){
                        if (!a.isUserChoose()){
                            errorCount++;
                        }
                    }
                }
            }

            // The run passes when the count does not exceed the allowed errors stored in the
            // TestClass; with an allowance of 2, two errors pass and three fail.
            if (errorCount <= getFinishTestClass().getErrors()){
                result = true;
            }

            // Percent equals errors / (questions / 100). For example, 3 errors in 20 questions
            // gives 3 / 0.2 = 15.0. With no questions and no errors this is 0 / 0.0 = NaN, which
            // the text below shows as 0.
            double error_percent = errorCount / ((double)getFinishTestClass().getQuestions().size() / 100);

            if (result){
                resultText.setText(R.string.true_result_text);
                resultText.setBackgroundColor(ResourcesCompat.getColor(getActivity().getApplicationContext().getResources(), R.color.alphaLightGreenColor, null));
                errorText.setBackgroundColor(ResourcesCompat.getColor(getActivity().getApplicationContext().getResources(), R.color.alphaGreenColor, null));
            } else {
                resultText.setText(R.string.false_result_text);
                resultText.setBackgroundColor(ResourcesCompat.getColor(getActivity().getApplicationContext().getResources(), R.color.alphaLightRedColor, null));
                errorText.setBackgroundColor(ResourcesCompat.getColor(getActivity().getApplicationContext().getResources(), R.color.alphaRedColor, null));
            }

            // Unlike the other modes, the percent is rounded to a whole number here. 15.0 shows as
            // 15, and 12.5 becomes 13 under the formatter's half-up rounding.
            String errorString = String.format(Locale.getDefault(),"Ошибок: %s (%s%s)", errorCount, String.format(Locale.getDefault(),"%.0f", Double.isNaN(error_percent) ? 0 : error_percent),"%");
            errorText.setText(errorString);

            final int finalErrorCount = errorCount;
            // Same review logic as the other modes, using the count computed just above.
            resultViewPanel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getFinishTestClass().setTest(false);
                    getFinishTestClass().setErrorsExist(finalErrorCount);

                    boolean isJustErrorMode = ServiceClass.getSharedPrefBoolean(getString(R.string.ERROR_SHOW_PREF), getActivity().getApplicationContext());
                    if(isJustErrorMode) {
                        if (finalErrorCount == 0) {
                            ServiceClass.viewMessage("Ошибок нет", getFinishActivity().getRootLayout(), getActivity().getApplicationContext());
                            return;
                        } else {
                            ArrayList<QuestionClass> questionClasses = new ArrayList<>();
                            for (QuestionClass q : getFinishTestClass().getQuestions()) {
                                for (AnswerClass a : q.getAnswers()) {
                                    if (a.isTrue()){
                                        if (!a.isUserChoose()){
                                            q.setBlockQuestion(true);
                                            questionClasses.add(q);
                                            break;
                                        }
                                    }
                                }
                            }
                            getFinishTestClass().setQuestions(questionClasses);
                        }
                    } else{
                        for (QuestionClass q : getFinishTestClass().getQuestions()) {
                            q.setBlockQuestion(true);
                        }
                    }

                    getFinishTestClass().setCurrentNum(1);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("EXTRA_TEST", getFinishTestClass());
                    Intent intent = new Intent(getActivity(), TestActivity.class);
                    intent.putExtras(bundle);

                    if (finalErrorCount > 0){
                        startActivity(intent);
                        getFinishActivity().setIsViewAdsDisable();
                        getActivity().finish();
                    } else if (isJustErrorMode){
                        ServiceClass.viewMessage("Ошибок нет", getFinishActivity().getRootLayout(), getActivity().getApplicationContext());
                    } else {
                        startActivity(intent);
                        getFinishActivity().setIsViewAdsDisable();
                        getActivity().finish();
                    }
                }
            });
        }

        return view;
    }

    /**
     * Casts the host to FinishActivity; a host of another type throws ClassCastException, and
     * before attach or after detach the result is null.
     */
    private FinishActivity getFinishActivity(){
        return (FinishActivity)getActivity();
    }

    /**
     * Every call re-reads the TestClass from the host activity, so all branches and listeners work
     * on the single object FinishActivity holds, and changes made in one listener are seen by
     * later reads.
     */
    private TestClass getFinishTestClass(){
        return ((FinishActivity)getActivity()).getTestClass();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Statistics are refreshed on each resume, but only in plain test mode, the same case in
        // which onCreateView made the statistic blocks visible. The nested checks exclude the four
        // special modes.
        if (!getFinishTestClass().isEducate()){
            if (!getFinishTestClass().isMarathon()){
                if (!getFinishTestClass().isFavoriteTest() && !getFinishTestClass().isErrorWorkTest()){
                    updateStatistic();
                }
            }
        }
    }

    /**
     * Compares the currently stored statistics for the test's category with the old values kept in
     * the TestClass, then writes both the totals and the signed change. Two independent blocks
     * handle test counts and theme answer counts; either block is skipped when the service returns
     * null.
     */
    private void updateStatistic(){
        // Visibility is set again because this runs on every resume, independently of the branch
        // taken in onCreateView.
        topStatistic.setVisibility(View.VISIBLE);
        bottomStatistic.setVisibility(View.VISIBLE);
        statisticText.setVisibility(View.VISIBLE);

        // The category is looked up by id to obtain its guid; when it is not found, an empty guid
        // is passed to both statistic queries.
        UniversalClass categoryClass = ServiceClass.getCategoryById(getActivity().getApplicationContext(), getFinishTestClass().getCategoryId());
        StatisticClass statisticClass = ServiceClass.getStatisticsByCategoryGuid(getActivity().getApplicationContext(), categoryClass == null ? "" : categoryClass.getGuid());
        StatisticClass themeStatisticClass = ServiceClass.getThemeStatisticsByCategoryGuid(getActivity().getApplicationContext(), categoryClass == null ? "" : categoryClass.getGuid());

        if (statisticClass != null){
            // Both percents use accepted / (count / 100). For example, old 6 of 9 gives 66.67 and
            // new 7 of 10 gives 70.00. A zero count with zero accepted gives NaN, and the old
            // value is then treated as 0 in every comparison below.
            double old_test_percent = getFinishTestClass().getOldTestStatistics().getAcceptCount() / ((double)getFinishTestClass().getOldTestStatistics().getTestCount() / 100);
            double statistic_percent = statisticClass.getAcceptCount() / ((double) statisticClass.getTestCount() / 100);
            // A NaN current percent prints as 0.00; the accepted and total counts are inserted as
            // they are.
            String statText = String.format("%s:\n %s из %s (%s%s)","Количество успешных тестов", statisticClass.getAcceptCount(), statisticClass.getTestCount(), Double.isNaN(statistic_percent) ? "0.00" :  String.format( Locale.getDefault(),"%.2f", statistic_percent), "%");
            String result_percent;
            // A change counts only when it is at least 0.01, the smallest step the two-decimal
            // text can show; smaller differences fall through to the unchanged text. With the
            // example above, the gain is 3.33, which gives "+ 3.33%" with the up arrow and green
            // text.
            if ((Double.isNaN(old_test_percent) ? 0 : old_test_percent) < statistic_percent){
                if (statistic_percent - (Double.isNaN(old_test_percent) ? 0 : old_test_percent) >= 0.01){
                    result_percent = String.format("+ %s%s",String.format(Locale.getDefault(),"%.2f", statistic_percent - (Double.isNaN(old_test_percent) ? 0 : old_test_percent)),"%");
                    upDownTestPic.setImageDrawable(ResourcesCompat.getDrawable(getActivity().getApplicationContext().getResources(), R.drawable.svg_up, null));
                    upDownTestPic.setVisibility(View.VISIBLE);
                    upDownTest.setTextColor(ResourcesCompat.getColor(getActivity().getApplicationContext().getResources(), R.color.colorLightGreen, null));
                } else {
                    result_percent = "<без изменений>";
                    upDownTestPic.setVisibility(View.GONE);
                    // Resetting to countStatistic's colours undoes a green or red colour set on an
                    // earlier resume, since the same views are reused.
                    upDownTest.setTextColor(countStatistic.getTextColors());
                }
            } else {
                // A drop of 0.01 or more shows a minus sign, the down arrow and red text. If the
                // current percent is NaN, neither comparison holds and the unchanged text is
                // shown.
                if ((Double.isNaN(old_test_percent) ? 0 : old_test_percent) > statistic_percent){
                    if ((Double.isNaN(old_test_percent) ? 0 : old_test_percent) - statistic_percent >= 0.01){
                        result_percent = String.format("- %s%s",String.format(Locale.getDefault(),"%.2f", (Double.isNaN(old_test_percent) ? 0 : old_test_percent) - statistic_percent),"%");
                        upDownTestPic.setImageDrawable(ResourcesCompat.getDrawable(getActivity().getApplicationContext().getResources(), R.drawable.svg_down, null));
                        upDownTestPic.setVisibility(View.VISIBLE);
                        upDownTest.setTextColor(ResourcesCompat.getColor(getActivity().getApplicationContext().getResources(), R.color.colorRed, null));
                    } else {
                        result_percent = "<без изменений>";
                        upDownTestPic.setVisibility(View.GONE);
                        upDownTest.setTextColor(countStatistic.getTextColors());
                    }
                } else {
                    result_percent = "<без изменений>";
                    upDownTestPic.setVisibility(View.GONE);
                    upDownTest.setTextColor(countStatistic.getTextColors());
                }
            }
            upDownTest.setText(result_percent);
            countStatistic.setText(statText);
        }

        // The theme block repeats the same logic with the theme statistics. The displayed value is
        // the percent of correct answers, and the change goes to upDownError and its picture.
        if (themeStatisticClass != null){
            // For example, old 40 of 50 answers (80.00) against new 45 of 55 (81.82) gives a
            // difference of 1.818, shown as "+ 1.82%".
            double old_theme_percent = getFinishTestClass().getOldThemesStatistics().getAcceptCount() / ((double)getFinishTestClass().getOldThemesStatistics().getTestCount() / 100);
            double statistic_theme_percent = themeStatisticClass.getAcceptCount() / ((double) themeStatisticClass.getTestCount() / 100);
            String statThemeText = String.format("%s: %s%s","Верных ответов", Double.isNaN(statistic_theme_percent) ? "0.00" : String.format( Locale.getDefault(),"%.2f", statistic_theme_percent), "%");
            String result_theme_percent;
            if ((Double.isNaN(old_theme_percent) ? 0 : old_theme_percent) < statistic_theme_percent){
                if (statistic_theme_percent - (Double.isNaN(old_theme_percent) ? 0 : old_theme_percent) >= 0.01){
                    result_theme_percent = String.format("+ %s%s",String.format(Locale.getDefault(),"%.2f", statistic_theme_percent - (Double.isNaN(old_theme_percent) ? 0 : old_theme_percent)),"%");
                    upDownErrorPic.setImageDrawable(ResourcesCompat.getDrawable(getActivity().getApplicationContext().getResources(), R.drawable.svg_up, null));
                    upDownErrorPic.setVisibility(View.VISIBLE);
                    upDownError.setTextColor(ResourcesCompat.getColor(getActivity().getApplicationContext().getResources(), R.color.colorLightGreen, null));
                } else {
                    result_theme_percent = "<без изменений>";
                    upDownErrorPic.setVisibility(View.GONE);
                    upDownError.setTextColor(countStatistic.getTextColors());
                }
            } else {
                if ((Double.isNaN(old_theme_percent) ? 0 : old_theme_percent) > statistic_theme_percent){
                    if ((Double.isNaN(old_theme_percent) ? 0 : old_theme_percent) - statistic_theme_percent >= 0.01){
                        result_theme_percent = String.format("- %s%s",String.format(Locale.getDefault(),"%.2f", (Double.isNaN(old_theme_percent) ? 0 : old_theme_percent) - statistic_theme_percent),"%");
                        upDownErrorPic.setImageDrawable(ResourcesCompat.getDrawable(getActivity().getApplicationContext().getResources(), R.drawable.svg_down, null));
                        upDownErrorPic.setVisibility(View.VISIBLE);
                        upDownError.setTextColor(ResourcesCompat.getColor(getActivity().getApplicationContext().getResources(), R.color.colorRed, null));
                    } else {
                        result_theme_percent = "<без изменений>";
                        upDownErrorPic.setVisibility(View.GONE);
                        upDownError.setTextColor(countStatistic.getTextColors());
                    }
                } else {
                    result_theme_percent = "<без изменений>";
                    upDownErrorPic.setVisibility(View.GONE);
                    upDownError.setTextColor(countStatistic.getTextColors());
                }
            }
            upDownError.setText(result_theme_percent);
            errorStatistic.setText(statThemeText);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()){
            case android.R.id.home:
                // The up arrow behaves like the back key of the host activity.
                getActivity().onBackPressed();
                break;
            case R.id.action_statistic_finish:
                // Statistics open on top of this screen; the finish activity is not finished here.
                Intent intentStatistic = new Intent(getActivity().getApplicationContext(), StatisticActivity.class);
                startActivity(intentStatistic);
                break;
            case R.id.action_restart_finish:

                // Restart always builds a new TestClass rather than reusing the finished one. It
                // copies only the fields its mode needs, opens TestActivity and finishes this
                // activity; the mode checks run in the order training, marathon, error work,
                // favorites, plain.
                if (getFinishTestClass().isEducate()){
                    // A training restart repeats the same stage of the same category. The guid and
                    // stage are copied, and the best stored percent for that stage and a fresh
                    // question set are loaded from the service.
                    TestClass testClass = new TestClass();
                    testClass.setTest(true);
                    testClass.setCurrentNum(1);
                    testClass.setEducate(true);
                    testClass.setChooseCategoryGuid(getFinishTestClass().getChooseCategoryGuid());
                    testClass.setCurrentStage(getFinishTestClass().getCurrentStage());
                    UniversalClass universalClass = ServiceClass.getCategoryByGuid(getActivity().getApplicationContext(), getFinishTestClass().getChooseCategoryGuid());

                    // A missing category yields an empty title instead of failing.
                    testClass.setTitleName(universalClass == null ? "" : universalClass.getText());
                    int bestPercent = ServiceClass.getPercentCategoryEducateAsInteger(getActivity().getApplicationContext(), getFinishTestClass().getChooseCategoryGuid(), getFinishTestClass().getCurrentStage());

                    testClass.setBestPercent(bestPercent);
                    testClass.setQuestions(ServiceClass.getEducateQuestions(getActivity().getApplicationContext(), getFinishTestClass().getChooseCategoryGuid(), getFinishTestClass().getCurrentStage()));

                    Bundle bundle = new Bundle();
                    bundle.putSerializable("EXTRA_TEST", testClass);
                    Intent intent = new Intent(getActivity(), TestActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);

                    getActivity().finish();
                } else if (getFinishTestClass().isMarathon()){
                    // A marathon restart keeps the category and the chosen theme array and asks
                    // the service for a new question set for them.
                    TestClass testClass = new TestClass();
                    testClass.setTest(true);
                    testClass.setCurrentNum(1);
                    testClass.setMarathon(true);
                    testClass.setCategoryId(getFinishTestClass().getCategoryId());
                    UniversalClass universalClass = ServiceClass.getCategoryById(getActivity().getApplicationContext(), getFinishTestClass().getCategoryId());

                    testClass.setTitleName(universalClass == null ? "" : universalClass.getText());

                    testClass.setMarathonArrayTheme(getFinishTestClass().getMarathonArrayTheme());
                    testClass.setQuestions(ServiceClass.getTestMarathonQuestions(getActivity().getApplicationContext(), getFinishTestClass().getCategoryId(), getFinishTestClass().getMarathonArrayTheme()));

                    Bundle bundle = new Bundle();
                    bundle.putSerializable("EXTRA_TEST", testClass);
                    Intent intent = new Intent(getActivity(), TestActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);

                    getActivity().finish();
                } else if (getFinishTestClass().isErrorWorkTest()){
                    // An error-work restart reuses the same questions rather than loading new
                    // ones, under a fixed title.
                    TestClass testClass = new TestClass();
                    testClass.setTest(true);
                    testClass.setCurrentNum(1);
                    testClass.setErrorWorkTest(true);
                    testClass.setCategoryId(getFinishTestClass().getCategoryId());
                    testClass.setTitleName("Работа над ошибками");

                    // Copy the questions with all user choices reset
                    int i = 1;
                    ArrayList<QuestionClass> questions = new ArrayList<>();
                    // New QuestionClass and AnswerClass objects are built, so the finished test's
                    // objects keep their choices. Questions are renumbered from 1 in list order
                    // and each is unblocked. Every answer copies its id, number, text and
                    // correctness with the choice cleared; fields not copied here keep whatever a
                    // new object starts with.
                    for (QuestionClass q: getFinishTestClass().getQuestions()){
                        QuestionClass output = new QuestionClass();
                        output.setNum(i);
                        output.setBlockQuestion(false);
                        output.setGuid(q.getGuid());
                        output.setThemeId(q.getThemeId());
                        output.setName(q.getName());
                        output.setAnswers(new ArrayList<AnswerClass>());

                        for (AnswerClass a: q.getAnswers()){
                            AnswerClass answerOutput = new AnswerClass();
                            answerOutput.setId(a.getId());
                            answerOutput.setNum(a.getNum());
                            answerOutput.setName(a.getName());
                            answerOutput.setTrue(a.isTrue());
                            answerOutput.setUserChoose(false);

                            output.getAnswers().add(answerOutput);
                        }

                        questions.add(output);
                        i++;
                    }

                    testClass.setQuestions(questions);

                    Bundle bundle = new Bundle();
                    bundle.putSerializable("EXTRA_TEST", testClass);
                    Intent intent = new Intent(getActivity(), TestActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);

                    getActivity().finish();
                } else if (getFinishTestClass().isFavoriteTest()){
                    // A favorites restart reloads the favorite guids each time, so favorites added
                    // or removed since the run are reflected.
                    TestClass testClass = new TestClass();
                    testClass.setTest(true);
                    testClass.setCurrentNum(1);
                    testClass.setFavoriteTest(true);
                    testClass.setCategoryId(getFinishTestClass().getCategoryId());
                    UniversalClass universalClass = ServiceClass.getCategoryById(getActivity().getApplicationContext(), getFinishTestClass().getCategoryId());

                    testClass.setTitleName(universalClass == null ? "" : universalClass.getText());

                    ArrayList<String> guids = ServiceClass.getAllFavoriteGuids(getActivity().getApplicationContext());
                    ArrayList<UniversalClass> classes = ServiceClass.getFavoriteQuestions(getActivity().getApplicationContext(), guids, getFinishTestClass().getCategoryId());
                    // With no favorite entries (null or empty), a message is shown and the break
                    // leaves the switch, so no activity starts and this screen stays open.
                    if (classes == null || classes.size() == 0){
                        ServiceClass.viewMessage("Список избранного пуст", ((FinishActivity)getActivity()).getRootLayout(), getActivity().getApplicationContext());
                        break;
                    }

                    // Setting 2 uses every favorite question, otherwise the category's question count caps it
                    int qCount;
                    // Any stored value other than 2 takes the default branch.
                    int favoriteTestInt = ServiceClass.getSharedPrefInt(getString(R.string.FAVORITE_TEST_COUNT_PREF), getActivity().getApplicationContext());
                    switch (favoriteTestInt){
                        case 2:
                            qCount = 0;
                            for (UniversalClass u: classes) {
                                if (u.isHeader()){
                                    qCount++;
                                }
                            }
                            break;
                        default:
                            int logicById = ServiceClass.getLogicByCategoryId(getActivity().getApplicationContext(), getFinishTestClass().getCategoryId());
                            qCount = ServiceClass.getQuestionsCountByLogicId(getActivity().getApplicationContext(), logicById);
                            int favoriteCount = 0;
                            for (UniversalClass u: classes) {
                                if (u.isHeader()){
                                    favoriteCount++;
                                }
                            }
                            // Both branches count only entries whose isHeader is true. In the
                            // default branch, if the category's logic allows 20 questions and 8
                            // entries are headers, qCount becomes 8; with 30 headers it stays 20.
                            if (qCount > favoriteCount){
                                qCount = favoriteCount;
                            }
                    }

                    // qCount tells the service how many of the favorite entries to turn into test
                    // questions.
                    testClass.setQuestions(ServiceClass.getTestFavoriteQuestions(getActivity().getApplicationContext(), getFinishTestClass().getCategoryId(), classes, qCount));

                    Bundle bundle = new Bundle();
                    bundle.putSerializable("EXTRA_TEST", testClass);
                    Intent intent = new Intent(getActivity(), TestActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);

                    getActivity().finish();
                } else {
                    // A plain restart carries over the logic, category, title and allowed error
                    // count, so the pass rule in onCreateView applies again, and loads a new
                    // question set for the same logic and category.
                    TestClass testClass = new TestClass();
                    testClass.setTest(true);
                    testClass.setLogicId(getFinishTestClass().getLogicId());
                    testClass.setCategoryId(getFinishTestClass().getCategoryId());
                    testClass.setTitleName(getFinishTestClass().getTitleName());
                    testClass.setCurrentNum(1);
                    testClass.setErrors(getFinishTestClass().getErrors());
                    testClass.setQuestions(ServiceClass.getTestQuestions(getActivity().getApplicationContext(), getFinishTestClass().getLogicId(), getFinishTestClass().getCategoryId()));

                    Bundle bundle = new Bundle();
                    bundle.putSerializable("EXTRA_TEST", testClass);
                    Intent intent = new Intent(getActivity(), TestActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);

                    getActivity().finish();
                }
                break;
            default:
                // Unknown items go to the default handling, and its result is returned.
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_finish, menu);
        if (menu != null && getFinishTestClass() != null){
            MenuItem statisticItem = menu.findItem(R.id.action_statistic_finish);
            if (getFinishTestClass().isEducate() || getFinishTestClass().isMarathon() || getFinishTestClass().isFavoriteTest() || getFinishTestClass().isErrorWorkTest()){
                // findItem returns null when the inflated menu has no item with that id, so the
                // visibility change is skipped in that case.
                if (statisticItem != null){
                    statisticItem.setVisible(false);
                }
            }
        }
    }
}
