package net.zenlevik.mobilenow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import app.vpn.EngineSession;
import app.vpn.VpnState;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import net.zenlevik.vpn.NativeLib;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * A login prompt as the engine raises it: the engine's thread calls the program's NativeCallback, which opens a
 * screen and waits for its answer. The screen is started as Android would start it. The static helpers run the
 * main looper while the engine works on its own threads, and stop the engine after a test.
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

    /**
     * Runs the main looper until done holds (the engine works on its own threads); each of the program's activities
     * started meanwhile is handed to started (null: none is started), then started as Android would.
     */
    public static void until(BooleanSupplier done, Consumer<ActivityController<? extends Activity>> started) throws Exception {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            // one task at a time, what it started set up before the next runs, as Android orders them; a screen
            // asked for from another thread comes behind the tasks queued before it
            while (!shadowOf(Looper.getMainLooper()).isIdle()) {
                boolean asked = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
                shadowOf(Looper.getMainLooper()).runOneTask();
                if (!asked) start(started);
            }
            start(started);
        }
        assertTrue("timed out: mStatus " + VpnState.getSdkData().mStatus + ", engine " + NativeLib.getStatus()
                + ", connectVPNType " + VpnState.getSdkData().connectVPNType, done.getAsBoolean());
    }

    private static void start(Consumer<ActivityController<? extends Activity>> started) throws Exception {
        Intent next = started == null ? null : shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next != null && next.getComponent() != null && next.getComponent().getClassName().startsWith("net.")) {
            ActivityController<? extends Activity> c = Robolectric.buildActivity(Class.forName(next.getComponent()
                    .getClassName()).asSubclass(Activity.class), next);
            started.accept(c); // before its set-up, which runs the queued tasks: what it covers pauses first
            c.setup();
        }
    }

    public static void until(BooleanSupplier done) throws Exception {
        until(done, null);
    }

    /** Stops the engine and clears what its sessions left in static fields, for the next test. */
    public static void stopEngine() throws Exception {
        NativeLib.stop();
        until(() -> NativeLib.getStatus() == 0);
        System.clearProperty("robolectric.bindRealServices");
        EngineSession.connectThread = EngineSession.cancelThread = EngineSession.stopThread = null;
        EngineSession.stoppedByUser = 0;
        AppReset.singletons();
    }
}
