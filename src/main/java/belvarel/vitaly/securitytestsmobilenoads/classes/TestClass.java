/*
 * Holds the state of one test run: the question list, the current position, the mode flags,
 * per-mode error limits, statistics snapshots and a seconds counter for the timer. Callers fill it
 * through setters and read it back through getters. No method checks fields against each other, so
 * mode flags such as isMarathon and isEducate can be set together. It implements Serializable, and
 * since no field is transient, every field is written to its serialized form, including the
 * questions and the StatisticClass snapshots.
 */
package belvarel.vitaly.securitytestsmobilenoads.classes;

import java.io.Serializable;
import java.util.ArrayList;

public class TestClass implements Serializable{
    private String titleName;
    private int categoryId;
    private int errors;
    /**
     * Stored beside errors as a separate flag; no code here reads the two together.
     */
    private boolean isPercentError;
    private int errorsExist;
    private int currentNum;
	private int logicId;
    /**
     * Null until setQuestions is called.
     */
    private ArrayList<QuestionClass> questions;
    private boolean isTest=false;
    /**
     * Both snapshots start null, so readers must handle null until a setter runs.
     */
    private StatisticClass oldTestStatistics=null;
    private StatisticClass oldThemesStatistics=null;
    private boolean result=false;
    private boolean isEducate=false;
    private String chooseCategoryGuid=null;
    private int currentStage=0;
    private int bestPercent=0;
    /**
     * Each mode keeps its own error limit as a count and a percentage: educate here, marathon,
     * favorite and error-work below. This class only stores them.
     */
    private double educatePercentError=0.0;
    private int educateErrorCount=0;
    private boolean stayLast=false;
    private boolean isMarathon=false;
    private boolean savedTest=false;
    private boolean pagerTest =false;
    private boolean resultShowTest =false;
    /**
     * Elapsed seconds for the timer; upSecond adds one per call and getTimeString formats the
     * value.
     */
    private int second=0;

    private double marathonPercentError=0.0;
    private int marathonErrorCount=0;
    /**
     * Starts as an empty list, so getMarathonArrayTheme returns a list rather than null unless a
     * setter passes null.
     */
    private ArrayList<Integer> marathonArrayTheme=new ArrayList<>();

    private boolean isFavoriteTest=false;
    private int favoriteErrorCount=0;
    private double favoritePercentError=0.0;

    private boolean isErrorWorkTest=false;
    private int workErrorCount=0;
    private double workPercentError=0.0;

    public int getSecond() {
        return second;
    }

    /**
     * Overwrites the counter; later upSecond calls count on from the new value.
     */
    public void setSecond(int second) {
        this.second = second;
    }

    public void upSecond() {
        // Grows without bound; int overflow would take over 68 years of one call per second.
        this.second++;
    }

    //метод преобразования для подсчета таймера
    public String getTimeString(){
        // Example: 125 seconds gives minute 2 and secondOfMinute 5, padded to "02:05". Minutes are
        // not capped at 59, so 6000 seconds gives "100:00".
        int minute=second/60;
        int secondOfMinute=second%60;
        // Only values under 10 get a leading zero, so every part has at least two digits.
        String minuteText=minute<10?"0"+minute:minute+"";
        String secondText=secondOfMinute<10?"0"+secondOfMinute:secondOfMinute+"";
        // Both arguments are already strings, so the locale has no effect on the digits.
        return String.format("%s:%s м.с.",minuteText,secondText);
    }

    /**
     * @return the isFavoriteTest
     */
    public boolean isFavoriteTest() {
        return isFavoriteTest;
    }

    public double getFavoritePercentError() {
        return favoritePercentError;
    }

    public void setFavoritePercentError(double favoritePercentError) {
        this.favoritePercentError = favoritePercentError;
    }

    public void setFavoriteTest(boolean favoriteTest) {
        isFavoriteTest = favoriteTest;
    }

    public int getFavoriteErrorCount() {
        return favoriteErrorCount;
    }

    public void setFavoriteErrorCount(int favoriteErrorCount) {
        this.favoriteErrorCount = favoriteErrorCount;
    }

    public double getMarathonPercentError() {
        return marathonPercentError;
    }

    public void setMarathonPercentError(double marathonPercentError) {
        this.marathonPercentError = marathonPercentError;
    }

    public int getMarathonErrorCount() {
        return marathonErrorCount;
    }

    public void setMarathonErrorCount(int marathonErrorCount) {
        this.marathonErrorCount = marathonErrorCount;
    }

    /**
     * Returns the stored list itself, not a copy, so a caller's changes alter this test's theme
     * list.
     */
    public ArrayList<Integer> getMarathonArrayTheme() {
        return marathonArrayTheme;
    }

    /**
     * Stores the given reference as is; passing null makes later getMarathonArrayTheme calls
     * return null.
     */
    public void setMarathonArrayTheme(ArrayList<Integer> marathonArrayTheme) {
        this.marathonArrayTheme = marathonArrayTheme;
    }

    public boolean isMarathon() {
        return isMarathon;
    }

    public void setMarathon(boolean marathon) {
        isMarathon = marathon;
    }

    public boolean isSavedTest() {
        return savedTest;
    }

    public void setSavedTest(boolean savedTest) {
        this.savedTest = savedTest;
    }

    public boolean isPagerTest() {
        return pagerTest;
    }

    public void setPagerTest(boolean pagerTest) {
        this.pagerTest = pagerTest;
    }

    public boolean isResultShowTest() {
        return resultShowTest;
    }

    public void setResultShowTest(boolean resultShowTest) {
        this.resultShowTest = resultShowTest;
    }

    public boolean isStayLast() {
        return stayLast;
    }

    public void setStayLast(boolean stayLast) {
        this.stayLast = stayLast;
    }

    public int getEducateErrorCount() {
        return educateErrorCount;
    }

    public void setEducateErrorCount(int educateErrorCount) {
        this.educateErrorCount = educateErrorCount;
    }

    public double getEducatePercentError() {
        return educatePercentError;
    }

    public void setEducatePercentError(double educatePercentError) {
        this.educatePercentError = educatePercentError;
    }

    public String getChooseCategoryGuid() {
        return chooseCategoryGuid;
    }

    public void setChooseCategoryGuid(String chooseCategoryGuid) {
        this.chooseCategoryGuid = chooseCategoryGuid;
    }

    public int getCurrentStage() {
        return currentStage;
    }

    public void setCurrentStage(int currentStage) {
        this.currentStage = currentStage;
    }

    public int getBestPercent() {
        return bestPercent;
    }

    public void setBestPercent(int bestPercent) {
        this.bestPercent = bestPercent;
    }

    /**
     * @return the isEducate
     */
    public boolean isEducate() {
        return isEducate;
    }

    /**
     * @param isEducate the isEducate to set
     */
    public void setEducate(boolean isEducate) {
        this.isEducate = isEducate;
    }
    /**
     * @return the errorsExist
     */
    public int getErrorsExist() {
        return errorsExist;
    }

    /**
     * @param errorsExist the errorsExist to set
     */
    public void setErrorsExist(int errorsExist) {
        this.errorsExist = errorsExist;
    }

    /**
     * @return the oldThemesStatistics
     */
    public StatisticClass getOldThemesStatistics() {
        return oldThemesStatistics;
    }

    /**
     * @param oldThemesStatistics the oldThemesStatistics to set
     */
    public void setOldThemesStatistics(StatisticClass oldThemesStatistics) {
        this.oldThemesStatistics = oldThemesStatistics;
    }

    /**
     * @return the result
     */
    public boolean isResult() {
        return result;
    }

    /**
     * @param result the result to set
     */
    public void setResult(boolean result) {
        this.result = result;
    }

    /**
     * @return the oldTestStatistics
     */
    public StatisticClass getOldTestStatistics() {
        return oldTestStatistics;
    }

    /**
     * @param oldTestStatistics the oldTestStatistics to set
     */
    public void setOldTestStatistics(StatisticClass oldTestStatistics) {
        this.oldTestStatistics = oldTestStatistics;
    }

    /**
     * @return the isTest
     */
    public boolean isTest() {
        return isTest;
    }

    /**
     * @param isTest the isTest to set
     */
    public void setTest(boolean isTest) {
        this.isTest = isTest;
    }

    /**
     * @return the titleName
     */
    public String getTitleName() {
        return titleName;
    }

    /**
     * @param titleName the titleName to set
     */
    public void setTitleName(String titleName) {
        this.titleName = titleName;
    }

    /**
     * @return the logicId
     */
    public int getLogicId() {
        return logicId;
    }

    /**
     * @param logicId the logicId to set
     */
    public void setLogicId(int logicId) {
        this.logicId = logicId;
    }

    /**
     * @return the categoryId
     */
    public int getCategoryId() {
        return categoryId;
    }

    /**
     * @param categoryId the categoryId to set
     */
    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    /**
     * @return the errors
     */
    public int getErrors() {
        return errors;
    }

    /**
     * @param errors the errors to set
     */
    public void setErrors(int errors) {
        this.errors = errors;
    }

    /**
     * @return the isPercentError
     */
    public boolean isPercentError() {
        return isPercentError;
    }

    /**
     * @param isPercentError the isPercentError to set
     */
    public void setPercentError(boolean isPercentError) {
        this.isPercentError = isPercentError;
    }

    /**
     * @return the currentNum
     */
    public int getCurrentNum() {
        return currentNum;
    }

    /**
     * @param currentNum the currentNum to set
     */
    public void setCurrentNum(int currentNum) {
        this.currentNum = currentNum;
    }

    /**
     * @return the questions
     */
    public ArrayList<QuestionClass> getQuestions() {
        // Returns the stored list itself, which is null until setQuestions runs.
        return questions;
    }

    /**
     * @param questions the questions to set
     */
    public void setQuestions(ArrayList<QuestionClass> questions) {
        // Keeps the caller's list, so later changes to that list show through the getter.
        this.questions = questions;
    }

    public boolean isErrorWorkTest() {
        return isErrorWorkTest;
    }

    public void setErrorWorkTest(boolean errorWorkTest) {
        isErrorWorkTest = errorWorkTest;
    }

    public int getWorkErrorCount() {
        return workErrorCount;
    }

    public void setWorkErrorCount(int workErrorCount) {
        this.workErrorCount = workErrorCount;
    }

    public double getWorkPercentError() {
        return workPercentError;
    }

    public void setWorkPercentError(double workPercentError) {
        this.workPercentError = workPercentError;
    }
}
