package com.dalmerix.igrimace.backup;

import android.content.Context;

import java.util.concurrent.Callable;

import org.json.JSONObject;

import fi.iki.elonen.NanoHTTPD;

/**
 * The script API over HTTP, bound to 127.0.0.1 so only this device reaches it. Every request needs
 * the header "Authorization: Bearer <token>" with the token saved now, so a rotation counts at once.
 */
public final class ScriptApiServer extends NanoHTTPD {
    private final Context context;
    private final ScriptApiTasks tasks;

    public ScriptApiServer(Context context, ScriptApiTasks tasks, String token, int port) {
        super("127.0.0.1", port);
        this.context = context;
        this.tasks = tasks;
    }

    @Override
    public Response serve(IHTTPSession session) {
        try {
            // NanoHTTPD hands header names over in lower case.
            if (!("Bearer " + ScriptApiService.token(context)).equals(session.getHeaders().get("authorization")))
                return newFixedLengthResponse(Response.Status.UNAUTHORIZED, MIME_PLAINTEXT, "Unauthorized");
            if (session.getMethod() != Method.POST || !"/runtime-check".equals(session.getUri()))
                return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not Found");
            JSONObject result = tasks.run(new Callable<JSONObject>() {
                @Override
                public JSONObject call() throws Exception {
                    return RuntimeCheck.collect(context);
                }
            });
            if (result == null)
                return newFixedLengthResponse(Response.Status.CONFLICT, MIME_PLAINTEXT,
                        AppLanguage.text("请等待 API 任务完成"));
            return newFixedLengthResponse(Response.Status.OK, "application/json", result.toString());
        } catch (Exception failure) {
            return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, failure.toString());
        }
    }

    public void close() {
        stop();
    }
}
