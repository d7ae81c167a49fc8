/*
 * Mutable holder of three counters and a list of per-theme counters. The constructor fills the
 * list with one OldThemeClass for each of the six OldThemeEnum values, in enum order, each
 * starting at zero.
 */
package belvarel.vitaly.securitytestsmobilenoads.oldstatistic;

import java.util.ArrayList;
import java.util.List;

public class OldCategoryClass {
    private int falseCount;
    private int trueCount;
    private int finishCount;
    /**
     * Preset to six entries by the constructor; setThemeClasses stores the caller's list
     * reference, and getThemeClasses returns the live list, so changes made through it alter this
     * object.
     */
    private List<OldThemeClass> themeClasses = new ArrayList<>();

    public OldCategoryClass() {
        themeClasses.add(new OldThemeClass(OldThemeEnum.pravovaya));
        themeClasses.add(new OldThemeClass(OldThemeEnum.taktiko_spec));
        themeClasses.add(new OldThemeClass(OldThemeEnum.tehnik));
        themeClasses.add(new OldThemeClass(OldThemeEnum.medicine));
        themeClasses.add(new OldThemeClass(OldThemeEnum.specsredstva));
        themeClasses.add(new OldThemeClass(OldThemeEnum.guns));
    }

    public int getFalseCount() {
        return falseCount;
    }

    public void setFalseCount(int falseCount) {
        this.falseCount = falseCount;
    }

    public int getFinishCount() {
        return finishCount;
    }

    public void setFinishCount(int finishCount) {
        this.finishCount = finishCount;
    }

    public List<OldThemeClass> getThemeClasses() {
        return themeClasses;
    }

    public void setThemeClasses(List<OldThemeClass> themeClasses) {
        this.themeClasses = themeClasses;
    }

    public int getTrueCount() {
        return trueCount;
    }

    public void setTrueCount(int trueCount) {
        this.trueCount = trueCount;
    }
}
