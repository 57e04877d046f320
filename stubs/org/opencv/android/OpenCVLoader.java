package org.opencv.android;

/**
 * Stand-in for OpenCV's Android loader (its native code cannot load on the JVM host): loads the
 * desktop OpenCV natives that org.openpnp:opencv ships.
 */
public class OpenCVLoader {

    public static boolean initDebug() {
        try {
            nu.pattern.OpenCV.loadLocally();
            return true;
        } catch (Throwable t) {
            return false;
        }
    }
}
