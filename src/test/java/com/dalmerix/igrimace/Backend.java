package com.dalmerix.igrimace;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.parse.Parse;
import com.parse.ParseUser;

import standin.StandInServer;

/** Test support: the backend stand-in on the manifest's port, its console, and waiting for the app. */
public final class Backend {
    static StandInServer server;
    static final ByteArrayOutputStream console = new ByteArrayOutputStream();

    /** Starts the stand-in once; a test that needs another one passes it here first. */
    static void start(StandInServer replacement) throws Exception {
        if (server == null || replacement != null) {
            if (server != null) server.stop();
            server = replacement != null ? replacement : create();
            server.start();
        }
    }

    static StandInServer create() {
        return new StandInServer(1337, new File("stubs/server/data"), new PrintStream(console, true));
    }

    /** The last console line's group 1 for the pattern: what a user reads in an email. */
    static String read(String regex) {
        Matcher matcher = Pattern.compile(regex).matcher(new String(console.toByteArray(), StandardCharsets.UTF_8));
        String found = null;
        while (matcher.find()) found = matcher.group(1);
        return found;
    }

    /** Registers an account by the HTTP calls that the register dialog makes. */
    static void register(String email, String password) throws Exception {
        String captcha = call("functions/registrationCaptcha", "{}").replaceAll(".*\"captchaId\":\"([^\"]+)\".*", "$1");
        call("functions/sendEmailCode", "{\"purpose\":\"register\",\"email\":\"" + email + "\",\"captchaId\":\"" + captcha
                + "\",\"captchaAnswer\":\"" + read("captcha " + captcha + ": (\\w+)") + "\"}");
        call("functions/confirmEmailCode", "{\"purpose\":\"register\",\"email\":\"" + email + "\",\"code\":\""
                + read("email to " + email + ": code (\\d{6})") + "\",\"password\":\"" + password + "\"}");
    }

    /** Registers and signs in through Parse, as this installation. */
    static ParseUser signIn(String email) throws Exception {
        register(email, "password1");
        return ParseUser.logIn(email, "password1");
    }

    /** A Parse call as another installation, "test-helper". */
    static String call(String path, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:1337/parse/" + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("X-Parse-Application-Id", "igrimace");
        connection.setRequestProperty("X-Parse-Client-Key", "igrimace-client");
        connection.setRequestProperty("X-Parse-Installation-Id", "test-helper");
        connection.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        assertTrue(path + " failed", connection.getResponseCode() == 200);
        return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** Runs the main looper until the condition holds, for at most 20 s. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Parse keeps static state across tests: it is reset before each new application. */
    static void resetParse() throws Exception {
        // Its offline command queue can't be closed under Robolectric, so it is dropped first.
        Field queue = Parse.class.getDeclaredField("eventuallyQueue");
        queue.setAccessible(true);
        queue.set(null, null);
        Method destroy = Parse.class.getDeclaredMethod("destroy");
        destroy.setAccessible(true);
        destroy.invoke(null);
    }
}
