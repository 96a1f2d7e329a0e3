// Stand-in for Firebase Remote Config. The server is a local file of key=value lines (blank lines
// and lines starting with # are skipped) named by the system property "remoteconfig.file".
// b() fetches it; without the property, or when the file can't be read, the fetch task fails.
// a() activates the fetched values; e(key) gives an activated value ("" when there is none).
package com.google.firebase.remoteconfig;

import c.b.b.a.e.h_2;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {

    public static final String FILE_PROPERTY = "remoteconfig.file";

    private static FirebaseRemoteConfig instance;

    private FirebaseRemoteConfigSettings settings;
    private Map<String, String> fetched;
    private Map<String, String> active = new HashMap<>();

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    public void j(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
    }

    /** Fetches the values from the file the system property names. */
    public h_2<Void> b() {
        h_2<Void> task = new h_2<>();
        String path = System.getProperty(FILE_PROPERTY);
        if (path == null) {
            task.complete(false);
            return task;
        }
        try {
            Map<String, String> values = new HashMap<>();
            for (String line : Files.readAllLines(new File(path).toPath(), StandardCharsets.UTF_8)) {
                int eq = line.indexOf('=');
                if (eq > 0 && !line.trim().startsWith("#")) {
                    values.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
                }
            }
            fetched = values;
            task.complete(true);
        } catch (IOException e) {
            task.complete(false);
        }
        return task;
    }

    /** Makes the last fetched values the active ones; false when nothing was fetched. */
    public boolean a() {
        if (fetched == null) {
            return false;
        }
        active = fetched;
        fetched = null;
        return true;
    }

    public String e(String key) {
        String value = active.get(key);
        return value == null ? "" : value;
    }
}
