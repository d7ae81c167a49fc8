/*
 * Holds one answer of a test question as a mutable bean: its text, order number and whether it is
 * right, beside the user's choice, which changes during a test. It is Serializable because it
 * travels inside the questions of a serialized test.
 */
package belvarel.vitaly.securitytestsmobilenoads.classes;

import java.io.Serializable;

/**
 * One answer of a question: whether it is right, and whether the user chose it.
 */
public class AnswerClass implements Serializable {
    private int id;
    private String name;
    private int num;
    private boolean trueAnswer;
    private boolean userChoose;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    /**
     * Reports trueAnswer, whether the answer is right, not whether the user chose it.
     */
    public boolean isTrue() {
        return trueAnswer;
    }

    public void setTrue(boolean trueAnswer) {
        this.trueAnswer = trueAnswer;
    }

    public boolean isUserChoose() {
        return userChoose;
    }

    public void setUserChoose(boolean userChoose) {
        this.userChoose = userChoose;
    }
}
