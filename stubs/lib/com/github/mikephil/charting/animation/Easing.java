/*
 * Stand-in for MPAndroidChart (not served on Maven Central): only the members the app calls; the
 * charts keep the data they are given and draw it plainly on a Canvas.
 */
package com.github.mikephil.charting.animation;

/** Names of the easing curves; the stand-in charts draw their final state at once. */
public class Easing {
    public enum EasingOption {
        EaseInOutQuad
    }
}
