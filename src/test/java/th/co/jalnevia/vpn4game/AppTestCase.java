/*
 * Base class for Robolectric tests that sign in through the real login screen against a local
 * BackendServer and drive the VPN service. Before each test it resets ProfileManager's cached
 * instance and VpnStatus's listeners and state through reflection, then starts the server; the
 * server is stopped after the test. Helpers poll the main looper until a condition holds, wait for
 * the next started activity, and register a bindable OpenVPNService.
 */
package th.co.jalnevia.vpn4game;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;

import th.co.jalnevia.vpn4game.backend.BackendServer;
import th.co.jalnevia.vpn4game.core.ConnectionStatus;
import th.co.jalnevia.vpn4game.core.OpenVPNService;
import th.co.jalnevia.vpn4game.core.ProfileManager;
import th.co.jalnevia.vpn4game.core.VpnStatus;
import th.co.jalnevia.vpn4game.login.LoginActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs each test with the backend stand-in on 127.0.0.1:8080 and the VPN core's state reset,
 * since its statics outlive one test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected BackendServer mBackend;

    @Before
    public void startBackend() throws Exception {
        // Nulling mInstance makes the next ProfileManager access build a fresh one instead of
        // keeping an earlier test's profiles.
        Field instance = ProfileManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        // Drops listeners left by earlier tests' activities; the state is then forced back to not
        // connected.
        Field listeners = VpnStatus.class.getDeclaredField("mStateListeners");
        listeners.setAccessible(true);
        ((List<?>) listeners.get(null)).clear();
        VpnStatus.updateStateString("NOPROCESS", "", 0, ConnectionStatus.LEVEL_NOTCONNECTED);

        mBackend = BackendServer.start(8080);
    }

    @After
    public void stopBackend() {
        mBackend.stop();
    }

    /**
     * Android hands the service's binder to whoever binds with START_SERVICE.
     */
    protected static void bindVpnService() {
        Context context = RuntimeEnvironment.getApplication();
        Intent bind = new Intent(context, OpenVPNService.class).setAction(OpenVPNService.START_SERVICE);
        // The service is created here only to get a binder from onBind; Robolectric then returns
        // that binder to any bindService call matching the intent.
        OpenVPNService service = Robolectric.buildService(OpenVPNService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                bind, new ComponentName(context, OpenVPNService.class), service.onBind(bind));
    }

    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // Gives up after 20000 ms. Each pass runs pending main-looper work so AsyncTask results
        // and posted callbacks are delivered, then sleeps 10 ms.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    protected static Intent nextStartedActivity() throws Exception {
        final Intent[] next = new Intent[1];
        // The lambda both stores and tests the intent, because getNextStartedActivity consumes it
        // and a second call would return the one after.
        waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    /**
     * Signs in through the login screen, as a user does, and opens the dashboard it starts.
     */
    protected static Activity signIn(String username, String password) throws Exception {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edt_username)).setText(username);
        ((EditText) login.findViewById(R.id.edt_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        Intent dashboard = nextStartedActivity();
        // Fails if the login started anything other than the dashboard.
        assertEquals(DashboardActivity.class.getName(), dashboard.getComponent().getClassName());
        // Built from the started intent, so the dashboard sees the same extras.
        return Robolectric.buildActivity(DashboardActivity.class, dashboard).setup().get();
    }
}
