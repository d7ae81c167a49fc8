/*
 * Serializable holder for one category record: an id, a guid, a name, four flags, a short text, a
 * block id and a number. Each field has a plain getter and setter, with no validation or derived
 * values.
 */
package belvarel.vitaly.securitytestsmobilenoads.classes;

import java.io.Serializable;

/**
 * Implementing Serializable lets an instance be written out whole, for example as a Bundle or
 * Intent extra. Any non-transient field added here must also be serializable, or writing the
 * object fails.
 */
public class CategoryClass implements Serializable
{
    private int id;
    private String guid;
    private String name;
    private boolean isEducateCategory;
    private boolean isMarathon;
    private boolean isHeader;
    private boolean isActual;
    private String smallText;
    private int blockId;
    private int num;

    /**
     * Sets every field through its setter to the values Java already gives by default (0, null,
     * false). A new instance therefore has no guid, name or small text until a caller sets them.
     */
    public CategoryClass()
    {
        setId(0);
        setGuid(null);
        setName(null);
        setEducateCategory(false);
        setMarathon(false);
        setHeader(false);
        setActual(false);
        setSmallText(null);
        setBlockId(0);
        setNum(0);
    }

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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isEducateCategory() {
        return isEducateCategory;
    }

    /**
     * The boolean setters drop the "is" prefix that the getters and fields keep, as in
     * isMarathon() and setMarathon().
     */
    public void setEducateCategory(boolean educateCategory) {
        isEducateCategory = educateCategory;
    }

    public boolean isMarathon() {
        return isMarathon;
    }

    public void setMarathon(boolean marathon) {
        isMarathon = marathon;
    }

    public boolean isHeader() {
        return isHeader;
    }

    public void setHeader(boolean header) {
        isHeader = header;
    }

    public boolean isActual() {
        return isActual;
    }

    public void setActual(boolean actual) {
        isActual = actual;
    }

    public String getSmallText() {
        return smallText;
    }

    public void setSmallText(String smallText) {
        this.smallText = smallText;
    }

    public int getBlockId() {
        return blockId;
    }

    public void setBlockId(int blockId) {
        this.blockId = blockId;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }
}
