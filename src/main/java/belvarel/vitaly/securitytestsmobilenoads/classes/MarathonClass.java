package belvarel.vitaly.securitytestsmobilenoads.classes;

/**
 * The saved marathon filter: the category GUID and its theme ids joined by commas.
 */
public class MarathonClass {
    private String guid;
    private String themeString;

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getThemeString() {
        return themeString;
    }

    public void setThemeString(String themeString) {
        this.themeString = themeString;
    }
}
