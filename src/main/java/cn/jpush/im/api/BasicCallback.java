/*
 * Base callback for every SDK result: it records whether the result goes to the UI thread, and
 * subclasses that carry data override the variadic gotResult.
 */
package cn.jpush.im.api;

/**
 * Result of a chat call: responseCode 0 means success, anything else is an error described by
 * responseMessage.
 */
public abstract class BasicCallback {

    /**
     * Final and set once in the constructor.
     */
    private final boolean runInUIThread;

    public BasicCallback() {
        // With no argument, results are delivered on the UI thread.
        this(true);
    }

    /**
     * @param runInUIThread whether the result is delivered on the main thread (else on a background thread)
     */
    public BasicCallback(boolean runInUIThread) {
        this.runInUIThread = runInUIThread;
    }

    public abstract void gotResult(int responseCode, String responseMessage);

    /**
     * Result with extra data; callbacks that carry data override this, the others get the plain result.
     */
    public void gotResult(int responseCode, String responseMessage, Object... params) {
        // The default ignores params; subclasses that carry data override this method to read
        // them.
        gotResult(responseCode, responseMessage);
    }

    public boolean isRunInUIThread() {
        return runInUIThread;
    }
}
