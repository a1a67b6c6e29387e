/*
 * Base screen that starts Crashlytics crash reporting on creation and fetches the shared requery
 * data store from the application object. It then tags crash reports with the stored member's id,
 * email and username from UserPreferences, but only when a member is signed in.
 */
package th.co.jalnevia.vpn4game;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;
import io.requery.Persistable;
import io.requery.sql.EntityDataStore;

import th.co.jalnevia.vpn4game.core.VPNApplication;

public class BaseActivity extends AppCompatActivity {
    /**
     * Shared entity store taken from the application; it stays null until onCreate has run.
     */
    EntityDataStore<Persistable> mDataStore;

    /**
     * Every screen's onCreate(Bundle) reaches this setup through its super call.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Fabric.with(this, new Crashlytics());

        // The cast holds only while the app's application class is VPNApplication; any other class
        // throws ClassCastException here.
        mDataStore = ((VPNApplication)getApplication()).getData();

        // Runs after Fabric.with so Crashlytics is initialised before the user fields are set on
        // it.
        setCrashlyticsFromPreferences();
    }

    protected void setCrashlyticsFromPreferences() {
        int memberId = UserPreferences.getMemberId(this);
        // Member id 0 is both the absent default and what UserPreferences.clear writes on logout,
        // so a signed-out user leaves the crash identity unset.
        if (memberId != 0) {
            String identify = String.valueOf(memberId);
            String email    = UserPreferences.getEmail(this);
            String username = UserPreferences.getUsername(this);

            Crashlytics.setUserIdentifier(identify);
            Crashlytics.setUserEmail(email);
            Crashlytics.setUserName(username);
        }
    }
}
