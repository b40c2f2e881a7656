package com.obrilix.doka.testing;

import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import com.obrilix.doka.stub.BackendStandIn;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/**
 * The host's part of the backend, set up before every Robolectric test and the start command
 * (Robolectric runs this plugin, named in META-INF/services, before it creates the application):
 * <ul>
 *   <li>the backend is the stand-in server on this machine: one per Robolectric sandbox, reset
 *       before each test, with the app's doka.api.baseUrl setting pointing at it;</li>
 *   <li>Retrofit hands its answers to the main thread, as it does on Android (it picks that
 *       executor when it sees the Dalvik VM; on the JVM it answers on OkHttp's threads);</li>
 * </ul>
 */
public final class HostSetup implements TestEnvironmentLifecyclePlugin {
    private static BackendStandIn backend;
    /** Answers Retrofit has handed to the main thread, and how many of them awaitAnswer() took. */
    private static final AtomicInteger answered = new AtomicInteger();
    /**
     * How many answers awaitAnswer has already consumed: with answered at 2 and awaited at 1, the
     * next call returns at once and leaves awaited at 2.
     */
    private static int awaited;

    /** The stand-in backend the app talks to in this test. */
    public static BackendStandIn backend() {
        return backend;
    }

    /** Runs the main looper until the app has handled the next backend answer (up to 10 s). */
    public static void awaitAnswer() {
        await(() -> answered.get() > awaited);
        awaited++;
    }

    /** Runs the main looper until [done] holds (up to 10 s), as time passes for other threads. */
    public static void await(BooleanSupplier done) {
        // Real time, because the network work being waited on runs on other threads.
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the app");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Override
    public void onSetupApplicationState() {
        try {
            // Only the first setup in a sandbox starts the server and patches Retrofit; later
            // tests reuse both.
            if (backend == null) {
                backend = BackendStandIn.start();
                Executor main = command -> new Handler(Looper.getMainLooper()).post(() -> {
                    command.run();
                    // Counted after the callback, so awaitAnswer returns once the app has handled
                    // the answer, not merely received it.
                    answered.incrementAndGet();
                });
                // The JVM build of retrofit2.Platform leaves its static final callbackExecutor null;
                // it gets the main-thread executor before the app builds its Retrofit.
                Field field = Class.forName("retrofit2.Platform").getDeclaredField("callbackExecutor");
                Field unsafeField = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
                unsafeField.setAccessible(true);
                sun.misc.Unsafe unsafe = (sun.misc.Unsafe) unsafeField.get(null);
                // Field.set rejects a static final field even after setAccessible, so Unsafe
                // writes the executor into the field's static storage directly.
                unsafe.putObject(unsafe.staticFieldBase(field), unsafe.staticFieldOffset(field), main);
            }
        } catch (IOException | ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // Cleared per test so an earlier test's requests, offers or answer counts cannot satisfy
        // this test's waits or assertions.
        backend.reset();
        answered.set(0);
        awaited = 0;
        System.setProperty("doka.api.baseUrl", backend.baseUrl());
    }
}
