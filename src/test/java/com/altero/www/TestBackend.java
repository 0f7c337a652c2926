/*
 * JUnit rule that gives each test its own backend server and a signed-out start, and supplies the
 * polling helper all tests use. before() saves the two host constants, starts the server and
 * points both constants at its url; after() stops it and puts the saved hosts back. await drives
 * Robolectric's main looper while the server and network threads answer on real threads.
 */
package com.altero.www;

import android.os.Looper;

import com.altero.backend.BackendServer;
import com.altero.www.modal.UserModal;
import com.altero.www.utils.Constant;
import com.google.gson.Gson;

import org.junit.rules.ExternalResource;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the backend stand-in in-process for one test: a fresh server (seed data) on a free port, with
 * Constant.SERVER_HOST and SERVER_FILE_HOST pointing at it, and nobody signed in. Stopped after the test.
 */
public class TestBackend extends ExternalResource {

    public BackendServer server;
    private String host, fileHost;

    @Override
    protected void before() {
        host = Constant.SERVER_HOST;
        fileHost = Constant.SERVER_FILE_HOST;
        server = BackendServer.start(0);
        Constant.SERVER_HOST = server.url();
        Constant.SERVER_FILE_HOST = server.url();
        // An empty UserModal is the signed-out state; after() installs one again so no signed-in
        // user carries into the next test.
        UserModal.setInstance(new UserModal());
    }

    @Override
    protected void after() {
        server.stop();
        Constant.SERVER_HOST = host;
        Constant.SERVER_FILE_HOST = fileHost;
        UserModal.setInstance(new UserModal());
    }

    /** Signs the seeded user in (as the app keeps it in memory) and returns it. */
    public UserModal signIn() {
        // Parsed from the backend's first seeded user, so the app's user id matches the one the
        // server stores against (PublishTest expects user_id 1).
        UserModal user = new Gson().fromJson(server.db.getAsJsonArray("users").get(0), UserModal.class);
        UserModal.setInstance(user);
        return user;
    }

    /**
     * Runs the main looper's tasks until cond holds, sleeping briefly between rounds; the fake clock moves on as
     * much as it sleeps, so delayed posts (e.g. Picasso's batches) come due. Fails after 10 s.
     */
    public static void await(BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            // idleFor moves the paused clock by 20 ms and runs what falls due, while the real
            // sleep below gives network threads time to answer; the condition is only checked
            // after a round.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (cond.getAsBoolean()) return;
            // The deadline uses wall-clock time, so advancing the fake clock doesn't extend it.
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not met within 10 s");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
