/*
 * A TaggedResource and Runnable whose run and release change no state.
 */
package com.lansosdk.box;

import java.util.concurrent.atomic.AtomicBoolean;

public final class IdleTask extends TaggedResource implements Runnable {

    @Override
    public final void run() {}

    @Override
    public final void release() {
        AtomicBoolean atomicBoolean = new AtomicBoolean();
        atomicBoolean.set(false);
    }
}
