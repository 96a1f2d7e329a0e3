// Stand-in for Firebase Remote Config. The server is a local file of key=value lines (blank lines
// and lines starting with # are skipped) named by the system property "remoteconfig.file".
// fetch() reads it; without the property, or when the file can't be read, the fetch task fails.
// activate() makes the fetched values active; getString(key) gives an activated value ("" when there is none).
package com.google.firebase.remoteconfig;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import com.google.android.gms.tasks.Task;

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

    /**
     * Stores the settings, but fetch never reads them, so the minimum fetch interval does not
     * throttle fetches as it does in Remote Config.
     */
    public void setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
    }

    /** Fetches the values from the file the system property names. */
    public Task<Void> fetch() {
        // The task is already complete when it is returned, while Remote Config fetches in the
        // background.
        Task<Void> task = new Task<>();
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
    public boolean activate() {
        if (fetched == null) {
            return false;
        }
        active = fetched;
        fetched = null;
        return true;
    }

    public String getString(String key) {
        String value = active.get(key);
        return value == null ? "" : value;
    }
}
