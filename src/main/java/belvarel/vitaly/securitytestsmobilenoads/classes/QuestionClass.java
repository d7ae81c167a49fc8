package belvarel.vitaly.securitytestsmobilenoads.classes;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One question of a test with its answers. It travels inside TestClass, so it is Serializable.
 */
public class QuestionClass implements Serializable {
    private int id;
    private String guid;
    private int num;
    private String name;
    private int themeId;
    /**
     * The getter returns the live list, so callers change the question's answers through it.
     */
    private ArrayList<AnswerClass> answers;
    /**
     * Set once the result of the question was shown: its answers take no more taps.
     */
    private boolean blockQuestion;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getThemeId() {
        return themeId;
    }

    public void setThemeId(int themeId) {
        this.themeId = themeId;
    }

    public ArrayList<AnswerClass> getAnswers() {
        return answers;
    }

    public void setAnswers(ArrayList<AnswerClass> answers) {
        this.answers = answers;
    }

    public boolean isBlockQuestion() {
        return blockQuestion;
    }

    public void setBlockQuestion(boolean blockQuestion) {
        this.blockQuestion = blockQuestion;
    }
}
