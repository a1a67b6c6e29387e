/*
 * Robolectric tests that sign in, pick an item from the dashboard's navigation drawer and check
 * the screen it leads to. Each screen test goes through open(), which checks that the started
 * intent names the expected activity and then builds that activity from the same intent, so a
 * screen is reached only the way the drawer reaches it. The two logout tests share one setup that
 * leaves a saved profile, a running VPN service and the logout dialog open, and they differ only
 * in which dialog button they press. UserPreferences, the ProfileManager singleton and VpnStatus
 * hold the state the assertions read back.
 */
package th.co.jalnevia.vpn4game;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import th.co.jalnevia.vpn4game.about.AboutActivity;
import th.co.jalnevia.vpn4game.account.AccountActivity;
import th.co.jalnevia.vpn4game.core.OpenVPNService;
import th.co.jalnevia.vpn4game.core.ProfileManager;
import th.co.jalnevia.vpn4game.core.VpnStatus;
import th.co.jalnevia.vpn4game.login.LoginActivity;
import th.co.jalnevia.vpn4game.settings.SettingsActivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The helpers signIn, nextStartedActivity and bindVpnService are not declared here and are
 * inherited through AppTestCase.
 */
public class DrawerTest extends AppTestCase {
    /**
     * The application context, which every preference and ProfileManager check below is given.
     */
    private final Context mContext = RuntimeEnvironment.getApplication();

    /**
     * Drives the drawer by calling onNavigationItemSelected with a RoboMenuItem that carries only
     * the item id, so dashboard must be the DashboardActivity that signIn returned or the cast
     * fails.
     */
    private static Activity open(Activity dashboard, int navId, Class<? extends Activity> screen) throws Exception {
        ((DashboardActivity) dashboard).onNavigationItemSelected(new RoboMenuItem(navId));
        Intent intent = nextStartedActivity();
        // Comparing class names catches an item wired to the wrong screen before that screen is
        // built.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // The screen is built from the captured intent, so any extras the dashboard put in it
        // reach the new activity, and setup() runs it through create, start and resume.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static View content(Activity activity) {
        // The first child of the android.R.id.content frame is the view the screen set as its
        // content, here a ListView or a TextView.
        return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static String row(ListView list, int position) {
        // Asking the adapter for a fresh row with no view to reuse avoids relying on the ListView
        // having laid out its children.
        View row = list.getAdapter().getView(position, null, list);
        TextView text2 = (TextView) row.findViewById(android.R.id.text2);
        // For example, text1 Username and text2 gamer give Username=gamer, while a row without
        // text2, such as a log line, gives text1 alone.
        return ((TextView) row.findViewById(android.R.id.text1)).getText()
                + (text2 == null ? "" : "=" + text2.getText());
    }

    /**
     * The protocol choice decides which ports the port list offers: udp offers 1194 and 53, tcp
     * only 443.
     */
    @Test
    public void settingsOfferThePortsOfTheChosenProtocol() throws Exception {
        Activity settings = open(signIn("gamer", "play1234"), R.id.nav_settings, SettingsActivity.class);
        assertNotNull(((SettingsActivity) settings).getSupportActionBar());
        // The activity's only fragment is taken as the preference screen.
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().getFragments().get(0);
        ListPreference proto = (ListPreference) fragment.findPreference("prefer_proto");
        ListPreference port = (ListPreference) fragment.findPreference("prefer_port");
        assertEquals("udp", proto.getSummary());
        assertArrayEquals(new CharSequence[]{"1194", "53"}, port.getEntryValues());

        // As ListPreference does when the user picks tcp.
        assertTrue(proto.getOnPreferenceChangeListener().onPreferenceChange(proto, "tcp"));
        // setValue does not call the change listener, so the listener is called first and the
        // value is stored after it has returned true.
        proto.setValue("tcp");

        assertEquals("tcp", proto.getSummary());
        assertArrayEquals(new CharSequence[]{"443"}, port.getEntryValues());
        // The stored port follows the protocol: after switching to tcp it reads 443, the single
        // port left.
        assertEquals(443, ConnectPreferences.getPort(mContext));

        // Checking that a recreated activity holds one fragment catches a second preference
        // fragment being added over the restored one.
        Activity recreated = Robolectric.buildActivity(SettingsActivity.class).setup().recreate().get();
        assertEquals(1, recreated.getFragmentManager().getFragments().size());
    }

    /**
     * Each row pairs a label with the signed-in account's value, read in list order.
     */
    @Test
    public void accountShowsTheSignedInAccount() throws Exception {
        ListView list = (ListView) content(open(signIn("gamer", "play1234"), R.id.nav_account, AccountActivity.class));

        assertEquals("Username=gamer", row(list, 0));
        assertEquals("E-mail=gamer@example.com", row(list, 1));
        assertEquals("Expiry date=2026-06-30 23:59:59", row(list, 2));
        // The account starts with no paid time, so all three parts of the remaining time read 0.
        assertEquals("Remaining=0 days 0 hours 0 minutes", row(list, 3));
        assertEquals("Active=Yes", row(list, 4));
    }

    @Test
    public void logsListTheVpnLog() throws Exception {
        // The line is logged before the screen opens; lines logged earlier may come before it, so
        // only the last row is checked.
        VpnStatus.logInfo("a line of the VPN log");
        ListView list = (ListView) content(open(signIn("gamer", "play1234"), R.id.nav_logs, LogWindow.class));

        assertEquals("a line of the VPN log", row(list, list.getCount() - 1));
    }

    @Test
    public void aboutShowsNameAndVersion() throws Exception {
        TextView about = (TextView) content(open(signIn("gamer", "play1234"), R.id.nav_about, AboutActivity.class));

        // Name and version sit in one TextView on two lines.
        assertEquals("VPN4Game\nVersion 1.0", about.getText().toString());
    }

    /**
     * Leaves the dashboard with a connected VPN and the logout confirmation showing, unanswered,
     * for the caller to answer.
     */
    private Activity connectedDashboard() throws Exception {
        bindVpnService();
        Activity dashboard = signIn("gamer", "play1234");
        // The service is told only the profile's UUID string, so the profile is added and saved
        // along with the profile list before the service starts.
        VpnProfile profile = new VpnProfile();
        ProfileManager profiles = ProfileManager.getInstance(mContext);
        profiles.addProfile(profile);
        profiles.saveProfile(mContext, profile);
        profiles.saveProfileList(mContext);
        Intent start = new Intent(mContext, OpenVPNService.class)
                .putExtra(OpenVPNService.EXTRA_PROFILE_UUID, profile.getUUID().toString());
        // create() and then startCommand with no flags and start id 1, the way the system starts
        // the service.
        Robolectric.buildService(OpenVPNService.class, start).create().startCommand(0, 1);
        // The VPN has to be active here, or the logout tests could not tell whether logging out
        // stopped it.
        assertTrue(VpnStatus.isVPNActive());

        ((DashboardActivity) dashboard).onNavigationItemSelected(new RoboMenuItem(R.id.nav_logout));
        return dashboard;
    }

    /**
     * Presses a button of the most recent dialog, which has to be a support AlertDialog, then
     * idles the main looper so work the click posted has run before the caller asserts.
     */
    private static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Yes clears the stored account and profiles, stops the VPN and goes back to the login screen.
     */
    @Test
    public void logOutClearsTheAccountAndProfilesAndStopsTheVpn() throws Exception {
        Activity dashboard = connectedDashboard();
        answer(DialogInterface.BUTTON_POSITIVE);

        // A member id of 0 and null credentials are what the preferences read once the account is
        // cleared.
        assertEquals(0, UserPreferences.getMemberId(mContext));
        assertNull(UserPreferences.getUsername(mContext));
        assertNull(UserPreferences.getPassword(mContext));
        assertTrue(ProfileManager.getInstance(mContext).getProfiles().isEmpty());
        assertFalse(VpnStatus.isVPNActive());
        Intent login = nextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // Masking with FLAG_ACTIVITY_CLEAR_TOP checks that flag alone, whatever other flags the
        // intent carries.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
        assertTrue(dashboard.isFinishing());
    }

    /**
     * No leaves the account, the single saved profile and the VPN as they were, and the dashboard
     * stays open.
     */
    @Test
    public void noKeepsTheAccount() throws Exception {
        Activity dashboard = connectedDashboard();
        answer(DialogInterface.BUTTON_NEGATIVE);

        assertEquals("gamer", UserPreferences.getUsername(mContext));
        assertEquals(1, ProfileManager.getInstance(mContext).getProfiles().size());
        assertTrue(VpnStatus.isVPNActive());
        assertFalse(dashboard.isFinishing());
    }
}
