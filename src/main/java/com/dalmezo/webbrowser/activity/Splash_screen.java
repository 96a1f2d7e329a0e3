package com.dalmezo.webbrowser.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import c.b.b.a.e.h_2;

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
getWindow().getDecorView().setSystemUiVisibility(2);

/* New Handler to start the main activity
 * and close this Splash-Screen after some seconds.*/
new Handler().postDelayed(new Runnable() {
@Override
public void run() {
/* Create an Intent that will start the main activity. */

mainIntent = new Intent(Splash_screen.this, MainAc_uctivity.class);
Splash_screen.this.startActivity(mainIntent);
// Finishing removes the splash from the back stack, so Back does not return to it.
Splash_screen.this.finish();
}
}, 4000);
}

private
void initRemoteConfig() {
mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
FirebaseRemoteConfigSettings.Builder settingsBuilder = new FirebaseRemoteConfigSettings.Builder();
settingsBuilder.e(0);
mFirebaseRemoteConfig.j(settingsBuilder.build());
mFirebaseRemoteConfig.b()
.b(this, new c.b.b.a.e.c_2<Void>() {
@Override
public
void a(h_2<Void> task) {
// Values are applied only when the fetch succeeds. On failure, nativePath keeps its previous
// value.
if (task.l()) {
mFirebaseRemoteConfig.a();

String google_banner = "task: " + mFirebaseRemoteConfig.e("google_banner");
String google_native = "task: " + mFirebaseRemoteConfig.e("google_native");
// nativePath is static, so later screens read the fetched google_native value from it.
app.util.Endpoints.nativePath = mFirebaseRemoteConfig.e("google_native");
String message = "  Globuc.google_native: =" + app.util.Endpoints.nativePath;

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
