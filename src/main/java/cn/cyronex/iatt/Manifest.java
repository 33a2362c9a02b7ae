/*
 * Holds the app's custom permission name as a string constant.
 */
package cn.cyronex.iatt;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "cn.cyronex.iatt.permission.JPUSH_MESSAGE";
    }
}
