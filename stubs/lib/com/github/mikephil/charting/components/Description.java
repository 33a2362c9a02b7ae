/*
 * Stand-in for MPAndroidChart (not served on Maven Central): only the members the app calls; the
 * charts keep the data they are given and draw it plainly on a Canvas.
 */
package com.github.mikephil.charting.components;

/** The text drawn at the lower right of a chart. */
public class Description extends ComponentBase {
    private String text = "";

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
