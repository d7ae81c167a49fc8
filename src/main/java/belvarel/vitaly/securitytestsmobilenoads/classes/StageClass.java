package belvarel.vitaly.securitytestsmobilenoads.classes;

/**
 * A stage's display data. percentText starts as "-%" until a percentage is set.
 */
public class StageClass{
    private int num =0;
    private int percent =0;
    private String themesText=null;
    private String percentText="-%";
    /**
     * Stages start locked. This field is package-visible, so classes in the same package can
     * change it without calling setLock.
     */
    boolean isLock=true;
    /**
     * Null until a choice is stored.
     */
    private  String chooseGuid=null;

    public String getChooseGuid() {
        return chooseGuid;
    }

    public void setChooseGuid(String chooseGuid) {
        this.chooseGuid = chooseGuid;
    }

    public String getPercentText() {
        return percentText;
    }

    public void setPercentText(String percentText) {
        this.percentText = percentText;
    }



    /**
     * @return the num
     */
    public int getNum() {
        return num;
    }

    /**
     * @param num the num to set
     */
    public void setNum(int num) {
        this.num = num;
    }

    /**
     * @return the themesText
     */
    public String getThemesText() {
        return themesText;
    }

    /**
     * @param themesText the themesText to set
     */
    public void setThemesText(String themesText) {
        this.themesText = themesText;
    }

    /**
     * @return the isLock
     */
    public boolean isLock() {
        return isLock;
    }

    /**
     * @param isLock the isLock to set
     */
    public void setLock(boolean isLock) {
        this.isLock = isLock;
    }

    /**
     * @return the percent
     */
    public int getPercent() {
        return percent;
    }

    /**
     * @param percent the percent to set
     */
    public void setPercent(int percent) {
        this.percent = percent;
    }

}
