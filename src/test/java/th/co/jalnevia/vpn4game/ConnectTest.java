/*
 * Tests the connect flow from the dashboard. An unpaid account is refused, while a paid one
 * launches LaunchVPN and the OpenVPN service and can disconnect. Other tests check how protocol
 * and port come from the prefer_proto and prefer_port settings, and when a saved .ovpn file is
 * reused or downloaded again. They also cover the fallback when the download fails and the files
 * that ConfigAsyncTask and ConfigService write. Most tests start from paidDashboard, which pays
 * the account, registers the service binder, signs in, sets the preferences and selects the TOKYO
 * server.
 */
package th.co.jalnevia.vpn4game;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.Button;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Scanner;

import th.co.jalnevia.vpn4game.config.ConfigAsyncTask;
import th.co.jalnevia.vpn4game.config.ConfigService;
import th.co.jalnevia.vpn4game.core.OpenVPNService;
import th.co.jalnevia.vpn4game.core.ProfileManager;
import th.co.jalnevia.vpn4game.core.VPNApplication;
import th.co.jalnevia.vpn4game.core.VpnStatus;
import th.co.jalnevia.vpn4game.model.ServerPortEntity;
import th.co.jalnevia.vpn4game.model.ServerPortUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ConnectTest extends AppTestCase {
    private static final String TOKYO = "203.0.113.10";
    /**
     * File for TOKYO's udp 1194 port; tests overwrite and read it to tell a reused file from a
     * fresh download.
     */
    private static final String TOKYO_UDP = "jp-203.0.113.10-udp-1194.ovpn";

    private final Context mContext = RuntimeEnvironment.getApplication();

    private Activity paidDashboard(String proto, String port) throws Exception {
        mBackend.pay("gamer", 30);
        // Registers the binder before the dashboard is created by signIn.
        bindVpnService();
        Activity dashboard = signIn("gamer", "play1234");
        // commit() writes synchronously, so the next click reads these values.
        PreferenceManager.getDefaultSharedPreferences(mContext).edit()
                .putString("prefer_proto", proto).putString("prefer_port", port).commit();
        ConnectPreferences.setUserSelectServer(mContext, TOKYO);
        return dashboard;
    }

    private static Intent connect(Activity dashboard) throws Exception {
        dashboard.findViewById(R.id.btn_connect).performClick();
        return nextStartedActivity();
    }

    private VpnProfile profile(Intent launch) {
        // The launch intent carries the profile's key in EXTRA_KEY, which ProfileManager.get
        // resolves back to the stored VpnProfile.
        return ProfileManager.get(mContext, launch.getStringExtra(LaunchVPN.EXTRA_KEY));
    }

    private String read(String fileName) throws Exception {
        try (Scanner scanner = new Scanner(new FileInputStream(mContext.getFileStreamPath(fileName)), "UTF-8")) {
            // The delimiter \A matches only the start of input, so next() returns the whole file
            // as one token.
            return scanner.useDelimiter("\\A").next();
        }
    }

    @Test
    public void anUnpaidAccountIsRefused() throws Exception {
        // Without a pay call the click only shows the subscription_expired toast.
        Activity dashboard = signIn("gamer", "play1234");
        dashboard.findViewById(R.id.btn_connect).performClick();

        assertEquals(mContext.getString(R.string.subscription_expired), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(dashboard).getNextStartedActivity());
    }

    @Test
    public void aPaidAccountConnectsAndDisconnects() throws Exception {
        Activity dashboard = paidDashboard("udp", "1194");
        Button button = (Button) dashboard.findViewById(R.id.btn_connect);

        Intent launch = connect(dashboard);
        assertEquals(LaunchVPN.class.getName(), launch.getComponent().getClassName());
        // Creating LaunchVPN makes it start OpenVPNService with the profile's UUID.
        Robolectric.buildActivity(LaunchVPN.class, launch).create();
        Intent start;
        do {
            // Robolectric also lists the bind intents here; LaunchVPN's start carries the profile.
            start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!start.hasExtra(OpenVPNService.EXTRA_PROFILE_UUID));
        // Starting the service with that intent brings the VPN up, and the dashboard's button
        // label follows the new state.
        Robolectric.buildService(OpenVPNService.class, start).create().startCommand(0, 1);

        assertEquals(mContext.getString(R.string.disconnect), button.getText().toString());
        assertTrue(VpnStatus.isVPNActive());

        // The second click disconnects, and the state is checked right after without waiting.
        button.performClick();
        assertEquals(mContext.getString(R.string.connect), button.getText().toString());
        assertFalse(VpnStatus.isVPNActive());
    }

    @Test
    public void protocolAndPortFollowTheSettingsElseARandomPort() throws Exception {
        // Upper-case TCP still yields a tcp profile named after server, protocol and port, so the
        // setting is matched regardless of case.
        Activity dashboard = paidDashboard("TCP", "443");
        VpnProfile tcp = profile(connect(dashboard));
        assertEquals("Japan  1-tcp-443", tcp.mName);
        assertEquals("443", tcp.mServerPort);
        assertFalse(tcp.mUseUdp);

        PreferenceManager.getDefaultSharedPreferences(mContext).edit()
                .putString("prefer_proto", "udp").putString("prefer_port", "abc").commit();
        VpnProfile random = profile(connect(dashboard));
        assertTrue(random.mUseUdp);
        assertTrue(Arrays.asList("1194", "53").contains(random.mServerPort));
    }

    @Test
    public void aFreshConfigIsReusedAndAStaleOneDownloadedAgain() throws Exception {
        Activity dashboard = paidDashboard("udp", "1194");
        VpnProfile first = profile(connect(dashboard));
        // Replaces the downloaded file with a marker remote, so the next connect shows whether the
        // file was reused or fetched again.
        try (FileOutputStream out = mContext.openFileOutput(TOKYO_UDP, Context.MODE_PRIVATE)) {
            out.write("client\nremote 192.0.2.99 1194\n".getBytes(StandardCharsets.UTF_8));
        }

        // The same UUID, a single stored profile and the marker still in the file together show
        // that the fresh config was reused without a download.
        VpnProfile reused = profile(connect(dashboard));
        assertEquals(first.getUUID(), reused.getUUID());
        assertEquals(1, ProfileManager.getInstance(mContext).getProfiles().size());
        assertTrue(read(TOKYO_UDP).contains("192.0.2.99"));

        ServerPortUtils ports = new ServerPortUtils(((VPNApplication) mContext).getData());
        ServerPortEntity port = ports.getByServerIpProtoPort(TOKYO, "udp", 1194);
        // Backdating configUpdated makes the stored config stale, so the next connect downloads it
        // again, overwrites the marker and creates a new profile.
        port.setConfigUpdated("2020-01-01 00:00:00");
        ports.update(port);
        VpnProfile updated = profile(connect(dashboard));
        assertNotEquals(first.getUUID(), updated.getUUID());
        assertEquals(TOKYO, updated.mServerName);
        assertFalse(read(TOKYO_UDP).contains("192.0.2.99"));
    }

    @Test
    public void aFailedDownloadFallsBackToTheOldFileElseFails() throws Exception {
        Activity dashboard = paidDashboard("udp", "1194");
        // With the server stopped and no file saved yet, the connect ends in the
        // failed_to_load_config toast.
        mBackend.stop();
        dashboard.findViewById(R.id.btn_connect).performClick();
        String failed = mContext.getString(R.string.failed_to_load_config);
        waitFor(() -> failed.equals(ShadowToast.getTextOfLatestToast()));

        // A file written by hand is then used as it is, and its remote host becomes the profile's
        // server name.
        try (FileOutputStream out = mContext.openFileOutput(TOKYO_UDP, Context.MODE_PRIVATE)) {
            out.write("client\nproto udp\nremote 192.0.2.99 1194\n".getBytes(StandardCharsets.UTF_8));
        }
        assertEquals("192.0.2.99", profile(connect(dashboard)).mServerName);
    }

    /**
     * Runs ConfigAsyncTask and waits for whichever callback fires; the one-element array lets the
     * anonymous class hand back the result.
     */
    private Boolean requestConfig(String serverIp) throws Exception {
        final Boolean[] result = {null};
        new ConfigAsyncTask(mContext, serverIp, new ConfigAsyncTask.OnConfigRequestDone() {
            @Override
            public void onConfigRequestSuccess() {
                result[0] = true;
            }

            @Override
            public void onConfigRequestFailed() {
                result[0] = false;
            }
        }).execute();
        waitFor(() -> result[0] != null);
        return result[0];
    }

    @Test
    public void theConfigFileHasTheClientLinesThenTheServersBody() throws Exception {
        signIn("gamer", "play1234");
        assertTrue(requestConfig(TOKYO));

        String config = read("jp-203.0.113.10-tcp-443.ovpn");
        // Each file opens with client, dev tun, proto and remote lines built from the stored port,
        // then a comment with the server name, before the server's body such as the ca block.
        assertTrue(config, config.startsWith("client\ndev tun\nproto tcp\nremote 203.0.113.10 443\n# Japan (Tokyo) 1\n"));
        assertTrue(config.contains("<ca>\n"));
        assertTrue(read("jp-203.0.113.10-udp-53.ovpn").startsWith("client\ndev tun\nproto udp\nremote 203.0.113.10 53\n"));

        // A server with no stored ports, and a refused request, write nothing.
        assertTrue(requestConfig("192.0.2.40"));
        UserPreferences.setPassword(mContext, "wrong");
        assertFalse(requestConfig(TOKYO));
        assertEquals(config, read("jp-203.0.113.10-tcp-443.ovpn"));
    }

    private boolean startConfigService(String serverIp) throws Exception {
        // The server IP goes in PARAMS_SERVER_IP, and the service stops itself when done.
        Intent intent = new Intent(mContext, ConfigService.class).putExtra(ConfigService.PARAMS_SERVER_IP, serverIp);
        ConfigService service = Robolectric.buildService(ConfigService.class, intent).create().startCommand(0, 1).get();
        waitFor(() -> shadowOf(service).isStoppedBySelf());
        // Success is judged by whether the udp 1194 file exists.
        return mContext.getFileStreamPath(TOKYO_UDP).exists();
    }

    @Test
    public void theConfigServiceWritesTheFilesAndStops() throws Exception {
        signIn("gamer", "play1234");
        ConfigService restarted = Robolectric.buildService(ConfigService.class).create().get();
        // A null intent makes the service stop itself at once.
        restarted.onStartCommand(null, 0, 1);
        assertTrue(shadowOf(restarted).isStoppedBySelf());

        // A server with no ports, and then a wrong password, both leave the file unwritten.
        assertFalse(startConfigService("192.0.2.40"));
        UserPreferences.setPassword(mContext, "wrong");
        assertFalse(startConfigService(TOKYO));
        UserPreferences.setPassword(mContext, "play1234");
        assertTrue(startConfigService(TOKYO));
        // Unlike ConfigAsyncTask's files, the service's file has no client or dev tun lines; it
        // opens with proto and remote.
        assertTrue(read(TOKYO_UDP).startsWith("proto udp\nremote 203.0.113.10 1194\n# Japan (Tokyo) 1\n"));
    }
}
