/*
 * Supplies each thread its own Random from a RandomThreadLocal held by each provider instance.
 */
package app.random;

import app.reflect.Logger2;

import java.util.Random;

public final class ThreadLocalRandomProvider extends RandomProvider {
    public final RandomThreadLocal threadLocal = new RandomThreadLocal();

    @Override
    public final Random getRandom() {
        Object random = threadLocal.get();
        Logger2.checkExpressionValue("get(...)", random);
        // The cast fails with ClassCastException if the thread local yields anything but a Random.
        return (Random) random;
    }
}
