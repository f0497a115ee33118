package androidx.appcompat.app;

/**
 * Stand-in for androidx.appcompat's AppCompatActivity, whose AAR does not build here: Cordova's
 * CordovaActivity extends it, and every member Cordova calls on it is android.app.Activity's.
 */
public class AppCompatActivity extends android.app.Activity {
}
