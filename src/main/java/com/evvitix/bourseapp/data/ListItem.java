/*
 * Holds one card of 23 strings: a header plus fields laid out as row 1 with four fields and rows 2
 * to 4 with six each. The constructor copies every argument into the field of the same name, and
 * the getters return them unchanged, so a card never changes after it is built. Nothing checks the
 * values: every field starts as "" but the constructor overwrites all of them, so a null argument
 * stays null.
 */
package com.evvitix.bourseapp.data;

/**
 * One processing card: a header and four rows of fields (4, 6, 6 and 6), taken by position.
 */
public class ListItem {

    private String header = "";
    /**
     * Fields are named rowNFieldM, where N is the row from 1 to 4 and M is the position in that
     * row; row 1 stops at Field4.
     */
    private String row1Field1 = "";
    private String row1Field2 = "";
    private String row1Field3 = "";
    private String row1Field4 = "";
    /**
     * Rows 2, 3 and 4 share the same six-field shape, so code that reads them can treat one row
     * like another by changing the row number.
     */
    private String row2Field1 = "";
    private String row2Field2 = "";
    private String row2Field3 = "";
    private String row2Field4 = "";
    private String row2Field5 = "";
    private String row2Field6 = "";
    private String row3Field1 = "";
    private String row3Field2 = "";
    private String row3Field3 = "";
    private String row3Field4 = "";
    private String row3Field5 = "";
    private String row3Field6 = "";
    private String row4Field1 = "";
    private String row4Field2 = "";
    private String row4Field3 = "";
    private String row4Field4 = "";
    private String row4Field5 = "";
    private String row4Field6 = "";

    /**
     * The 23 parameters are all String and are matched only by position, so the compiler cannot
     * catch a swap. The sixth argument is row2Field1, the twelfth is row3Field1 and the eighteenth
     * is row4Field1, and shifting one argument moves every later value into the wrong field.
     */
    public ListItem(String header,
                    String row1Field1, String row1Field2, String row1Field3, String row1Field4,
                    String row2Field1, String row2Field2, String row2Field3, String row2Field4, String row2Field5, String row2Field6,
                    String row3Field1, String row3Field2, String row3Field3, String row3Field4, String row3Field5, String row3Field6,
                    String row4Field1, String row4Field2, String row4Field3, String row4Field4, String row4Field5, String row4Field6) {
        this.header = header;
        this.row1Field1 = row1Field1;
        this.row1Field2 = row1Field2;
        this.row1Field3 = row1Field3;
        this.row1Field4 = row1Field4;
        this.row2Field1 = row2Field1;
        this.row2Field2 = row2Field2;
        this.row2Field3 = row2Field3;
        this.row2Field4 = row2Field4;
        this.row2Field5 = row2Field5;
        this.row2Field6 = row2Field6;
        this.row3Field1 = row3Field1;
        this.row3Field2 = row3Field2;
        this.row3Field3 = row3Field3;
        this.row3Field4 = row3Field4;
        this.row3Field5 = row3Field5;
        this.row3Field6 = row3Field6;
        this.row4Field1 = row4Field1;
        this.row4Field2 = row4Field2;
        this.row4Field3 = row4Field3;
        this.row4Field4 = row4Field4;
        this.row4Field5 = row4Field5;
        this.row4Field6 = row4Field6;
    }

    /**
     * Each getter returns its field as stored, with no copying or formatting.
     */
    public String getHeader() {
        return header;
    }

    public String getRow1Field1() {
        return row1Field1;
    }

    public String getRow1Field2() {
        return row1Field2;
    }

    public String getRow1Field3() {
        return row1Field3;
    }

    public String getRow1Field4() {
        return row1Field4;
    }

    public String getRow2Field1() {
        return row2Field1;
    }

    public String getRow2Field2() {
        return row2Field2;
    }

    public String getRow2Field3() {
        return row2Field3;
    }

    public String getRow2Field4() {
        return row2Field4;
    }

    public String getRow2Field5() {
        return row2Field5;
    }

    public String getRow2Field6() {
        return row2Field6;
    }

    public String getRow3Field1() {
        return row3Field1;
    }

    public String getRow3Field2() {
        return row3Field2;
    }

    public String getRow3Field3() {
        return row3Field3;
    }

    public String getRow3Field4() {
        return row3Field4;
    }

    public String getRow3Field5() {
        return row3Field5;
    }

    public String getRow3Field6() {
        return row3Field6;
    }

    public String getRow4Field1() {
        return row4Field1;
    }

    public String getRow4Field2() {
        return row4Field2;
    }

    public String getRow4Field3() {
        return row4Field3;
    }

    public String getRow4Field4() {
        return row4Field4;
    }

    public String getRow4Field5() {
        return row4Field5;
    }

    public String getRow4Field6() {
        return row4Field6;
    }
}
