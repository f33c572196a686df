/*
 * Runs once per process before any screen starts, so Parse is ready by the time the login and home
 * screens call it.
 */
package com.dalmerix.igrimace;

import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.parse.Parse;

/** Starts Parse with the application id, client key and server named in the manifest's meta-data. */
public class IgApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        try {
            // GET_META_DATA is needed, or the returned info carries no meta-data bundle.
            Bundle meta = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData;
            Parse.initialize(new Parse.Configuration.Builder(this)
                    .applicationId(meta.getString("com.parse.APPLICATION_ID"))
                    .clientKey(meta.getString("com.parse.CLIENT_KEY"))
                    .server(meta.getString("com.parse.SERVER_URL"))
                    .build());
        } catch (PackageManager.NameNotFoundException e) {
            // A failed lookup of its own package stops startup here instead of letting the app run
            // without Parse.
            throw new IllegalStateException(e);
        }
    }
}
