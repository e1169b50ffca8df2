package net.zenlevik.mobilenow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * A login prompt as the engine raises it: the engine's thread calls the program's NativeCallback, which opens a
 * screen and waits for its answer. The screen is started as Android would start it.
 */
public final class EnginePrompt {
    private final ExecutorService engine = Executors.newSingleThreadExecutor();
    private Future<String> answer;

    public <T extends Activity> T asks(Class<T> screen, Callable<String> prompt) throws Exception {
        answer = engine.submit(prompt);
        Intent started = null;
        for (int i = 0; i < 500 && started == null; i++) {
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (started == null) Thread.sleep(10);
        }
        assertNotNull("no screen opened", started);
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(screen, started).setup().get();
    }

    /** What the NativeCallback returned to the engine. */
    public String answer() throws Exception {
        return answer.get(5, TimeUnit.SECONDS);
    }

    public void stop() {
        engine.shutdownNow();
    }
}
