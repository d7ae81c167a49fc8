/*
 * Groups four OldCategoryClass instances, each created up front with its six zeroed theme
 * counters, so the getters return non-null values unless a setter stores null. The setters replace
 * whole instances by reference.
 */
package belvarel.vitaly.securitytestsmobilenoads.oldstatistic;

public class OldStatisticClass {
    /**
     * Each field gets its own instance, so counts in one never show in another.
     */
    private OldCategoryClass fiveClass = new OldCategoryClass();
    private OldCategoryClass fourClass = new OldCategoryClass();
    private OldCategoryClass sixClass = new OldCategoryClass();
    private OldCategoryClass myClass = new OldCategoryClass();

    public OldCategoryClass getFiveClass() {
        return fiveClass;
    }

    public void setFiveClass(OldCategoryClass fiveClass) {
        this.fiveClass = fiveClass;
    }

    public OldCategoryClass getFourClass() {
        return fourClass;
    }

    public void setFourClass(OldCategoryClass fourClass) {
        this.fourClass = fourClass;
    }

    public OldCategoryClass getMyClass() {
        return myClass;
    }

    public void setMyClass(OldCategoryClass myClass) {
        this.myClass = myClass;
    }

    public OldCategoryClass getSixClass() {
        return sixClass;
    }

    public void setSixClass(OldCategoryClass sixClass) {
        this.sixClass = sixClass;
    }
}
