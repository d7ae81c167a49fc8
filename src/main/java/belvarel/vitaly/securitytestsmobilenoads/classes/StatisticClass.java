package belvarel.vitaly.securitytestsmobilenoads.classes;

import java.io.Serializable;

/**
 * Serializable, so renaming or retyping these fields changes the serialized form.
 */
public class StatisticClass implements Serializable{
    private String categoryGuid;
    private int testCount;
    private int acceptCount;

    /**
     * Starts with no category, zero tests and zero accepted. Nothing here keeps acceptCount at or
     * below testCount.
     */
    public StatisticClass(){
        setCategoryGuid(null);
        setTestCount(0);
        setAcceptCount(0);
    }
    /**
     * @return the categoryGuid
     */
    public String getCategoryGuid() {
        return categoryGuid;
    }

    /**
     * @param categoryGuid the categoryGuid to set
     */
    public void setCategoryGuid(String categoryGuid) {
        this.categoryGuid = categoryGuid;
    }

    /**
     * @return the testCount
     */
    public int getTestCount() {
        return testCount;
    }

    /**
     * @param testCount the testCount to set
     */
    public void setTestCount(int testCount) {
        this.testCount = testCount;
    }

    /**
     * @return the acceptCount
     */
    public int getAcceptCount() {
        return acceptCount;
    }

    /**
     * @param acceptCount the acceptCount to set
     */
    public void setAcceptCount(int acceptCount) {
        this.acceptCount = acceptCount;
    }
}
