/*
 * Pairs one OldThemeEnum value with two counters that start at zero and change only through their
 * setters.
 */
package belvarel.vitaly.securitytestsmobilenoads.oldstatistic;

public class OldThemeClass {
    private OldThemeEnum themeEnum;
    private int errors;
    private int trues;

    public OldThemeClass(OldThemeEnum themeEnum) {
        // Routes through the setter, which just assigns, so null is accepted as is.
        this.setThemeEnum(themeEnum);
    }

    public int getErrors() {
        return errors;
    }

    public void setErrors(int errors) {
        this.errors = errors;
    }

    public OldThemeEnum getThemeEnum() {
        return themeEnum;
    }

    public void setThemeEnum(OldThemeEnum themeEnum) {
        this.themeEnum = themeEnum;
    }

    public int getTrues() {
        return trues;
    }

    public void setTrues(int trues) {
        this.trues = trues;
    }
}
