// Stand-in for HoloGraphLibrary's Bar (not served here): one bar of BarRoundedGraph (colour, name, value, value text).
package com.holographlibrary;

public class Bar {

    private int color;
    private String name;
    private float value;
    private String valueString;

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setName(String name) {
        this.name = name;
    }

    public float getValue() {
        return value;
    }

    public void setValue(float value) {
        this.value = value;
    }

    public String getValueString() {
        return valueString;
    }

    public void setValueString(String valueString) {
        this.valueString = valueString;
    }
}
