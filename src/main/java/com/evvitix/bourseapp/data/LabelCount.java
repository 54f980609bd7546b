/*
 * Holds a text label with an integer count, both set at construction and read back through getters
 * without setters.
 */
package com.evvitix.bourseapp.data;

public class LabelCount {
    private String label = "";
    private int count = 0;

    public LabelCount(int count, String label, String color) {
        this.count = count;
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public int getCount() {
        return count;
    }
}
