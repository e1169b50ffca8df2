/*
 * Hands out the JDK's per-thread ThreadLocalRandom for the calling thread.
 */
package app.random.jdk;

import app.random.RandomProvider;
import app.reflect.Logger2;

import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

public final class CurrentThreadRandomProvider extends RandomProvider {
    @Override
    public final Random getRandom() {
        ThreadLocalRandom random = ThreadLocalRandom.current();
        Logger2.checkExpressionValue("current(...)", random);
        // ThreadLocalRandom is a Random subclass, but its setSeed throws
        // UnsupportedOperationException, so callers cannot reseed it.
        return (Random) random;
    }
}
