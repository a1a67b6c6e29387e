/*
 * Shows a settings screen whose fragment holds two list preferences, one for protocol and one for
 * port, and keeps them consistent. Whenever the protocol is set, on opening or on change, the port
 * list is rebuilt from the TCP or UDP port array. The stored port is kept if that array contains
 * it, and otherwise replaced by the protocol's default port. Each list shows its current value as
 * its summary. The activity also adds an up button that acts as back and logs a content view to
 * Answers.
 */
package th.co.jalnevia.vpn4game.settings;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;

import java.util.Arrays;
import java.util.List;

import th.co.jalnevia.vpn4game.ConnectPreferences;
import th.co.jalnevia.vpn4game.R;
import th.co.jalnevia.vpn4game.model.ServerPortUtils;

/**
 * Setting Activity.
 */
public class SettingsActivity extends AppCompatPreferenceActivity {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated activity gets its fragment back from the saved state.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().add(android.R.id.content, new GeneralSettingsFragment()).commit();
        }
        // The null check skips the action bar setup when the activity has no action bar.
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setCustomView(R.layout.activity_settings);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDefaultDisplayHomeAsUpEnabled(true);
        }

        //Analytic
        Answers.getInstance().logContentView(new ContentViewEvent()
                .putContentName("Settings")
                .putContentType("Settings")
                .putContentId("Settings"));

    }

    public static class GeneralSettingsFragment extends PreferenceFragment implements Preference.OnPreferenceChangeListener {
        /**
         * These keys must match the preference keys in R.xml.pref_general, because findPreference
         * would otherwise return null and setting the listener below would throw.
         */
        final String KEY_PREFER_PROTO = "prefer_proto";
        final String KEY_PREFER_PORT = "prefer_port";

        ListPreference mProtocol, mPort;

        public GeneralSettingsFragment() {
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_general);

            mProtocol = (ListPreference) findPreference(KEY_PREFER_PROTO);
            mPort = (ListPreference) findPreference(KEY_PREFER_PORT);

            mProtocol.setOnPreferenceChangeListener(this);
            mPort.setOnPreferenceChangeListener(this);

            String defaultProto = mProtocol.getValue();
            String defaultPort = mPort.getValue();

            mProtocol.setSummary(defaultProto);
            mPort.setSummary(defaultPort);

            // Applies the port list for the saved protocol, so the port choices are right before
            // the user changes anything.
            togglePortList(defaultProto);
        }

        private void setProtocolSummary(String value) {
            mProtocol.setSummary(value);
        }

        private void setPortSummary(String value) {
            mPort.setSummary(value);
        }

        /**
         * Invoke when protocol is changed.
         *
         * @param proto Protocol
         */
        private void togglePortList(String proto) {

            Activity activity = getActivity();

            if (activity != null) {
                Resources res = getResources();
                // The stored port is checked against the new protocol's list below before it is
                // shown.
                String configPort = ConnectPreferences.getPortString(activity);
                String defaultValue;
                String[] entries;

                // Any protocol other than TCP, compared ignoring case, gets the UDP lists, so both
                // "udp" and an unknown value land there.
                if (proto.equalsIgnoreCase(ServerPortUtils.PROTO_TCP)) {
                    defaultValue = res.getString(R.string.default_tcp_port);
                    entries = res.getStringArray(R.array.tcp_port);
                } else {
                    defaultValue = res.getString(R.string.default_udp_port);
                    entries = res.getStringArray(R.array.udp_port);
                }

                List<String> listEntry = Arrays.asList(entries);
                // For example, a stored TCP-only port that is not in the UDP array falls back to
                // the default UDP port when the protocol switches to UDP.
                if (!listEntry.contains(configPort)) {
                    configPort = defaultValue;
                }

                // The same array serves as labels and values, so the stored value is exactly the
                // text shown.
                mPort.setEntries(entries);
                mPort.setEntryValues(entries);
                mPort.setDefaultValue(defaultValue);
                // setValue persists the port through the preference, so a fallback port replaces
                // the stored one.
                mPort.setValue(configPort);
                mPort.getEditor().putString(KEY_PREFER_PORT, configPort);
                setPortSummary(configPort);
            }
        }

        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            // A ListPreference hands over its new value as a String, so toString yields the
            // selected entry value.
            String value = newValue.toString();
            // Any key other than the protocol key is treated as the port, since only these two
            // preferences register this listener.
            if (preference.getKey().equals(KEY_PREFER_PROTO)) {
                setProtocolSummary(value);
                togglePortList(value);
            } else {
                setPortSummary(value);
            }

            // Returning true lets the preference store the new value; false would reject the
            // change.
            return true;
        }
    }

    /**
     * Back pressed.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home (up) button is routed to back handling; other items go to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
