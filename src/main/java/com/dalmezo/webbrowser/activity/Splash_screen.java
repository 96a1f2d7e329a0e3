/*
 * Shows a full-screen splash layout with the navigation bar hidden, then after a fixed delay
 * starts MainAc_uctivity and finishes itself. In parallel it fetches Firebase Remote Config with a
 * zero minimum fetch interval. If the fetch succeeds, it activates the config and copies the
 * "google_native" value into the static app.util.Endpoints.nativePath. The fetch and the timer run
 * independently, so the main activity can start before nativePath has been set.
 */
package com.dalmezo.webbrowser.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.dalmezo.webbrowser.R;

public
class Splash_screen extends AppCompatActivity {

Intent mainIntent;
private FirebaseRemoteConfig mFirebaseRemoteConfig;
public static boolean hasShownSplash;

@Override
public void onCreate(Bundle savedInstanceState) {
super.onCreate(savedInstanceState);
setContentView(R.layout.activity_splash_screen);

initRemoteConfig();
getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

/* New Handler to start the main activity
 * and close this Splash-Screen after some seconds.*/
new Handler().postDelayed(new Runnable() {
@Override
public void run() {
/* Create an Intent that will start the main activity. */

mainIntent = new Intent(Splash_screen.this, MainAc_uctivity.class);
Splash_screen.this.startActivity(mainIntent);
Splash_screen.this.finish();
}
}, 4000);
}

private
void initRemoteConfig() {
mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
mFirebaseRemoteConfig.setConfigSettingsAsync(new FirebaseRemoteConfigSettings.Builder().setMinimumFetchIntervalInSeconds(0).build());
mFirebaseRemoteConfig.fetch()
.addOnCompleteListener(this, new OnCompleteListener<Void>() {
@Override
public
void onComplete(Task<Void> task) {
if (task.isSuccessful()) {
mFirebaseRemoteConfig.activate();

app.util.Endpoints.nativePath = mFirebaseRemoteConfig.getString("google_native");

}

}
});
}

@Override
public
void onResume() {
super.onResume();
}

}
