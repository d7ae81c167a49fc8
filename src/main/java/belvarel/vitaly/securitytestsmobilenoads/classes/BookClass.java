package belvarel.vitaly.securitytestsmobilenoads.classes;

/**
 * One row of a book or app list: a header (name only) or an item with its description and store id.
 */
public class BookClass {
    private int num;
    private String name;
    private String fullName;
    private String link;
    private boolean header;

    public BookClass(int num, String name, String fullName, String link, boolean isHeader) {
        this.num = num;
        this.name = name;
        this.fullName = fullName;
        this.link = link;
        this.header = isHeader;
    }

    public int getNum() {
        return num;
    }

    public String getName() {
        return name;
    }

    public String getFullName() {
        return fullName;
    }

    public String getLink() {
        return link;
    }

    public boolean isHeader() {
        return header;
    }
}
