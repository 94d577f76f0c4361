/*
 * Keeps the running Application in a static field so static helpers such as toast can reach a
 * context. Builds Picasso's singleton on the first onCreate of a process, and wraps the private
 * preferences file "app" as plain string get and set.
 */
package com.ixtavia;

import android.app.Application;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

public class App extends Application {

    public static App instance;
    public static boolean isForeground;

    @Override
    public void onCreate() {
        super.onCreate();
        // Where library providers don't start (Robolectric), Picasso gets its context here, once a process.
        if (instance == null)
            Picasso.setSingletonInstance(new Picasso.Builder(this).build());
        instance = this;
    }

    public static void toast(String text) {
        Toast.makeText(instance, text, Toast.LENGTH_SHORT).show();
    }

    private SharedPreferences prefs() {
        return getSharedPreferences("app", MODE_PRIVATE);
    }

    public String getPref(String key) {
        // A missing key reads as the empty string, never null.
        return prefs().getString(key, "");
    }

    public void setPref(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public void clearSession() {
        // Removes only key j, the session that TwitterClient sends as the Bearer token; other
        // prefs stay.
        prefs().edit().remove("j").apply();
    }
}
