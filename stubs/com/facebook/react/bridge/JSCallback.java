// Stand-in for React Native, which can't run here: a JavaScript callback handed to a native module. Its
// invocation is recorded in JSRecord and kept for the caller.
package com.facebook.react.bridge;

public class JSCallback implements Callback {

    private final String name;
    private Object[] args;
    private boolean invoked;

    public JSCallback(String name) {
        this.name = name;
    }

    @Override
    public synchronized void invoke(Object... args) {
        if (invoked) {
            throw new RuntimeException("Illegal callback invocation from native module. "
                    + "This callback type only permits a single invocation from native code.");
        }
        invoked = true;
        this.args = args;
        JSRecord.add("Callback", name, args);
        notifyAll();
    }

    /** Waits up to timeoutMs for the invocation; returns its arguments, or null if it was not invoked. */
    public synchronized Object[] await(long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!invoked && System.currentTimeMillis() < end) {
            wait(Math.max(1, end - System.currentTimeMillis()));
        }
        return args;
    }
}
