package belvarel.vitaly.securitytestsmobilenoads.classes;

/**
 * One row of a flat list: a category, a theme, a question (header) or an answer that follows its
 * question.
 */
public class UniversalClass {
    private int id;
    private String guid;
    private String text;
    private int num;
    private boolean header;
    private boolean trueResult;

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

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public boolean isHeader() {
        return header;
    }

    public void setHeader(boolean header) {
        this.header = header;
    }

    public boolean isTrueResult() {
        return trueResult;
    }

    public void setTrueResult(boolean trueResult) {
        this.trueResult = trueResult;
    }

    /**
     * A copy of this row with another text, so that a highlighted search result leaves the
     * original row as it was.
     */
    public UniversalClass copyWithText(String text) {
        UniversalClass copy = new UniversalClass();
        copy.id = id;
        copy.guid = guid;
        copy.text = text;
        copy.num = num;
        copy.header = header;
        copy.trueResult = trueResult;
        return copy;
    }
}
