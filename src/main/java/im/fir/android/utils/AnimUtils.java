/*
 * Declares AnimUtils with no fields or methods.
 */
package im.fir.android.utils;

public class AnimUtils {
}
