/*
 * A checked exception with only a message, so callers must catch or declare it.
 */
package cn.zensaro.network.nativehttp.callback;

// Thrown while reading a body whose download was cancelled.
public class CancelledException extends Exception {
    public CancelledException(String message) {
        super(message);
    }
}
