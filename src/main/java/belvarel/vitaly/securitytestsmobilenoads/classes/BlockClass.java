/*
 * Carries one row of the question collections as a mutable bean with plain getters and setters:
 * its id, GUID, name, display number, creation date and actual flag.
 */
package belvarel.vitaly.securitytestsmobilenoads.classes;

import java.util.Date;

/**
 * One question collection (a row of BLOCKS).
 */
public class BlockClass {
    private int id;
    private String guid;
    private String name;
    private int num;
    private Date dateCreate;
    private boolean actual;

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

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public Date getDateCreate() {
        return dateCreate;
    }

    public void setDateCreate(Date dateCreate) {
        // The Date object is stored and returned as it is, not copied, so changing it afterwards
        // changes this block's date too.
        this.dateCreate = dateCreate;
    }

    public boolean isActual() {
        return actual;
    }

    public void setActual(boolean actual) {
        this.actual = actual;
    }
}
