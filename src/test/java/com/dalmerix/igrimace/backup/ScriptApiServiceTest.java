package com.dalmerix.igrimace.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScriptApiServiceTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void turnOff() throws Exception {
        ScriptApiService.change(context, false);
    }

    /** Turns the API on as the settings do, then starts the service as Android would. */
    private void turnOn() throws Exception {
        ScriptApiService.change(context, true);
        // Starts the service with startCommand(flags 0, startId 1), so its start path runs as well
        // as create.
        Robolectric.buildService(ScriptApiService.class).create().startCommand(0, 1);
    }

    private static String post(String path, String token) throws IOException {
        // Uses the same port number that takenPortTurnsTheApiOff expects to see in the error text.
        HttpURLConnection http = (HttpURLConnection) new URL("http://127.0.0.1:8182" + path).openConnection();
        http.setRequestMethod("POST");
        if (token != null)
            http.setRequestProperty("Authorization", "Bearer " + token);
        int code = http.getResponseCode();
        // HttpURLConnection throws from getInputStream for status 400 and above, so the error
        // stream is read instead for those codes.
        try (InputStream in = code < 400 ? http.getInputStream() : http.getErrorStream()) {
            // The result has the form "code body", for example "200 {...}", which is why
            // substring(4) strips exactly "200 ".
            return code + " " + new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void runtimeCheckAnswersOnlyWithTheToken() throws Exception {
        turnOn();
        assertTrue(ScriptApiService.running());
        String token = ScriptApiService.token(context);
        // A request with no token must get 401. A request with a valid token to an unknown path
        // must get 404.
        assertTrue(post("/runtime-check", null).startsWith("401 "));
        assertTrue(post("/other", token).startsWith("404 "));
        String answer = post("/runtime-check", token);
        assertTrue(answer, answer.startsWith("200 "));
        // No su and no Xposed host here: the check runs and reports not ready.
        assertFalse(new JSONObject(answer.substring(4)).getBoolean("ready"));
        // Rotation returns the new token. From then on the old token gets 401 and only the new one
        // is accepted.
        String rotated = ScriptApiService.rotate(context);
        assertTrue(post("/runtime-check", token).startsWith("401 "));
        assertTrue(post("/runtime-check", rotated).startsWith("200 "));
    }

    @Test
    public void takenPortTurnsTheApiOff() throws Exception {
        // The socket is bound before the service starts and closed once turnOn returns, so the
        // failure has to be recorded during turnOn itself.
        try (ServerSocket taken = new ServerSocket(ScriptApiService.PORT, 1, InetAddress.getByName("127.0.0.1"))) {
            turnOn();
        }
        assertTrue(ScriptApiService.error(), ScriptApiService.error().contains("8182"));
        assertFalse(ScriptApiService.running());
        // A failed bind also switches the stored setting off, so the API is not simply retried
        // later.
        assertFalse(ScriptApiService.enabled(context));
    }

    @Test
    public void runningTaskRefusesRequestsAndRotation() throws Exception {
        turnOn();
        String token = ScriptApiService.token(context);
        final CountDownLatch release = new CountDownLatch(1);
        Thread task = new Thread(() -> {
            try {
                // The task blocks on the latch, which keeps ScriptApiTasks busy until the finally
                // block releases it. Its exceptions are ignored.
                new ScriptApiTasks(context).run(() -> {
                    release.await();
                    return null;
                });
            } catch (Exception ignored) {
            }
        });
        task.start();
        try {
            // Polls up to 400 × 5 ms = 2 s for the busy flag. If the flag never turns on, the
            // asserts below run anyway and fail.
            for (int i = 0; i < 400 && !ScriptApiTasks.isBusy(); i++)
                Thread.sleep(5);
            assertTrue(post("/runtime-check", token).startsWith("409 "));
            // Rotation must fail while a task runs and must leave the token unchanged.
            assertThrows(IOException.class, () -> ScriptApiService.rotate(context));
            assertEquals(token, ScriptApiService.token(context));
        } finally {
            // Releasing the latch and joining in finally stops the worker thread even when an
            // assert fails.
            release.countDown();
            task.join();
        }
    }
}
