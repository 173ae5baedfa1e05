package com.brilador.app;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.brilador.app.utils.ApiConfig;
import com.brilador.app.utils.AppPreferences;
import com.brilador.app.utils.CryptoUtils;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import server.ApiServer;
import server.ServerState;

/**
 * Test support shared by all tests: the API server replacement (stubs/server) started once per JVM
 * on 127.0.0.1 and a free port, the app pointed at it as the environment screen's custom
 * environment does (ApiConfig.setHostUrls), and the server's state at hand.
 */
public final class TestServer {

    private static ApiServer server;

    private TestServer() {
    }

    /**
     * Starts the server if needed, empties its state, sets the newest versions back to the app's own
     * (1.0.0, H5 100: no update offered), clears ApiConfig.token, points the app at the server and
     * drops the AppPreferences singleton (it would keep the last test's preferences).
     * Call it in @Before.
     */
    public static synchronized ApiServer start() {
        if (server == null) {
            server = new ApiServer("1.0.0", "100", new File("stubs/server"));
            try {
                server.start(0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        server.state.clear();
        server.appVersion = "1.0.0";
        server.minAppVersion = "0";
        server.h5Version = "100";
        server.h5Online = "2";
        ApiConfig.token = "";
        ApiConfig.setHostUrls(url(), url() + "/h5");
        try {
            // Each test has a new application: drop the preferences singleton of the last one.
            Field prefs = AppPreferences.class.getDeclaredField("instance");
            prefs.setAccessible(true);
            prefs.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return server;
    }

    /** The running server (started if needed, without a reset). */
    public static synchronized ApiServer server() {
        return server == null ? start() : server;
    }

    /** The server's root, e.g. http://127.0.0.1:40123 (the API is at url() + "/api"). */
    public static String url() {
        return server().baseUrl();
    }

    public static ServerState state() {
        return server().state;
    }

    /** The last SMS (or e-mail) code the server sent to the phone (or address) for the scene, null if none. */
    public static String code(String target, String scene) {
        return state().lastCode(target, scene);
    }

    /** The server's record of a user, null if none. */
    public static ServerState.User user(String phone) {
        return state().findUser(phone);
    }

    /** A registered user, the password stored as the login screen sends it (CryptoUtils.encode). */
    public static ServerState.User createUser(String phone, String password) {
        return state().addUser(phone, CryptoUtils.encode(password.getBytes()));
    }

    /** A registered user with an open session, set as ApiConfig.token (as after login); returns the sessionId. */
    public static String loggedIn(String phone, String password) {
        ServerState.User user = user(phone) != null ? user(phone) : createUser(phone, password);
        ApiConfig.token = state().openSession(user);
        return ApiConfig.token;
    }

    /**
     * Idles the main looper and waits (the app's requests run in an AsyncTask) until the condition
     * holds or about 10 s pass; returns whether it holds.
     */
    public static boolean await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }
}
