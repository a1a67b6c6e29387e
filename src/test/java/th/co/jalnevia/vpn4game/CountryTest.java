/*
 * Tests the country and server lists: picking a country from the dashboard menu, and refusing that
 * while connected. It also covers refreshing the list from the backend, how CountryAsyncTask
 * merges downloaded data into the database, how ServerUpdateService replaces it, and picking a
 * server for the chosen country. rows() forces a measure and layout pass so a RecyclerView has
 * child rows without a window, and names() reads each row's tv_name text.
 */
package th.co.jalnevia.vpn4game;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import th.co.jalnevia.vpn4game.core.ConnectionStatus;
import th.co.jalnevia.vpn4game.core.VPNApplication;
import th.co.jalnevia.vpn4game.core.VpnStatus;
import th.co.jalnevia.vpn4game.country.CountryActivity;
import th.co.jalnevia.vpn4game.country.CountryAsyncTask;
import th.co.jalnevia.vpn4game.country.ServerUpdateService;
import th.co.jalnevia.vpn4game.model.CountryUtils;
import th.co.jalnevia.vpn4game.model.ServerEntity;
import th.co.jalnevia.vpn4game.model.ServerPortUtils;
import th.co.jalnevia.vpn4game.model.ServerUtils;
import th.co.jalnevia.vpn4game.utils.DateUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CountryTest extends AppTestCase {
    private final Context mContext = RuntimeEnvironment.getApplication();

    private static List<View> rows(Activity activity, int listId) {
        RecyclerView list = (RecyclerView) activity.findViewById(listId);
        // A RecyclerView creates its rows only during layout, so a fixed 480x800 pass is run; rows
        // beyond that height would not be returned.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    private static List<String> names(List<View> rows) {
        List<String> names = new ArrayList<>();
        for (View row : rows) {
            names.add(((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        }
        return names;
    }

    @Test
    public void aChosenCountryIsSavedAndShownAsTheToolbarFlag() throws Exception {
        Activity dashboard = signIn("gamer", "play1234");
        // A server is chosen first so the test can check that picking a country clears it.
        ConnectPreferences.setUserSelectServer(mContext, "203.0.113.10");
        dashboard.onOptionsItemSelected(new RoboMenuItem(R.id.menu_country));

        Intent intent = nextStartedActivity();
        Activity countries = Robolectric.buildActivity(CountryActivity.class, intent).setup().get();
        List<View> rows = rows(countries, R.id.rv_country);
        // Names are the backend keys cut before the parenthesis, so "Japan (Tokyo)" becomes "Japan
        // " with a trailing space; Singapore has no parenthesis.
        assertEquals(Arrays.asList("Japan ", "Singapore", "Thailand "), names(rows));
        rows.get(1).performClick();

        assertEquals("sg", ConnectPreferences.getCountryAbbr(mContext));
        assertEquals("Singapore", ConnectPreferences.getCountryName(mContext));
        // Changing country drops the previous server choice.
        assertNull(ConnectPreferences.getUserSelectServer(mContext));
        assertTrue(countries.isFinishing());

        dashboard.invalidateOptionsMenu();
        // Idling the looper runs the deferred menu rebuild that sets the flag icon.
        shadowOf(Looper.getMainLooper()).idle();
        Toolbar toolbar = (Toolbar) dashboard.findViewById(R.id.toolbar_navigation);
        assertEquals(R.drawable.ic_singapore,
                shadowOf(toolbar.getMenu().getItem(0).getIcon()).getCreatedFromResId());
    }

    @Test
    public void theCountryCantChangeWhileTheVpnIsActive() throws Exception {
        Activity dashboard = signIn("gamer", "play1234");
        // Forcing the connected state is enough here; no VPN is started.
        VpnStatus.updateStateString("CONNECTED", "", 0, ConnectionStatus.LEVEL_CONNECTED);

        dashboard.onOptionsItemSelected(new RoboMenuItem(R.id.menu_country));

        assertEquals(mContext.getString(R.string.warning_setting_while_connected), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(dashboard).getNextStartedActivity());
    }

    @Test
    public void refreshDownloadsTheServerList() throws Exception {
        UserPreferences.setUsername(mContext, "gamer");
        UserPreferences.setPassword(mContext, "play1234");
        // The screen is recreated before the checks; it must still hold one child in frame_main,
        // and the list starts empty because nothing was downloaded yet.
        Activity countries = Robolectric.buildActivity(CountryActivity.class).setup().recreate().get();
        assertEquals(1, ((ViewGroup) countries.findViewById(R.id.frame_main)).getChildCount());
        assertTrue(rows(countries, R.id.rv_country).isEmpty());

        shadowOf(countries).clickMenuItem(R.id.btn_refresh);

        // The progress bar going away marks the end of the refresh.
        waitFor(() -> countries.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
        // The backend's default data yields 3 countries, 6 servers and 18 ports.
        assertEquals(3, rows(countries, R.id.rv_country).size());
        assertEquals(6, new ServerUtils(mContext, ((VPNApplication) mContext).getData()).count());
        assertEquals(18, new ServerPortUtils(((VPNApplication) mContext).getData()).count());
    }

    @Test
    public void theMergeUpdatesInPlaceCutsLabelsParsesStatusAndSkipsTheBlacklistAndBadServers() throws Exception {
        VPNApplication app = (VPNApplication) mContext;
        JSONObject japan = mBackend.servers().getJSONObject("Japan (Tokyo)");
        // " jp " must match jp after trimming, or a fourth country would appear in the count
        // below.
        japan.getJSONObject("1").put("abbr", " jp ");
        // Adds a third Tokyo server marked offline; the counts staying at 6 servers and 18 ports
        // show it is skipped.
        japan.put("3", new JSONObject().put("abbr", "jp").put("ip", "203.0.113.12").put("status", "offline").put("enable", true));
        // Two runs check that the second merge updates rows in place instead of adding duplicates.
        for (int run = 0; run < 2; run++) {
            final boolean[] done = {false};
            CountryAsyncTask task = new CountryAsyncTask(mContext, app.getData());
            // done is set only on success, so a failing run ends in waitFor's timeout.
            task.setCallback((isSuccess, code) -> done[0] = isSuccess);
            task.execute("gamer", "play1234");
            waitFor(() -> done[0]);
        }

        assertEquals(3, new CountryUtils(app.getData()).count());
        // The blacklist check: no country is stored under kr.
        assertNull(new CountryUtils(app.getData()).getByAbbr("kr"));
        assertEquals(18, new ServerPortUtils(app.getData()).count());
        ServerUtils servers = new ServerUtils(mContext, app.getData());
        assertEquals(6, servers.count());
        ServerEntity tokyo = servers.getByIp("203.0.113.10");
        assertEquals("Japan ", tokyo.getCountry().getName());
        // The server name is the cut country name, a space and the entry key: "Japan " + " " + "1"
        // gives "Japan  1" with two spaces.
        assertEquals("Japan  1", tokyo.getName());
        // The stored statuses are numbers parsed from the backend's status values, checked for two
        // servers.
        assertEquals(85, tokyo.getServerStatus());
        assertEquals(60, servers.getByIp("198.51.100.20").getServerStatus());

        // Deleting Tokyo's ports removes 3 of the 18, leaving 15.
        new ServerPortUtils(app.getData()).deleteByServer(tokyo);
        assertEquals(15, new ServerPortUtils(app.getData()).count());
    }

    @Test
    public void theServiceReplacesTheListedCountriesSkippingEmptyOnesAndBadStatus() throws Exception {
        UserPreferences.setUsername(mContext, "gamer");
        UserPreferences.setPassword(mContext, "play1234");
        // An empty Singapore entry and an offline Bangkok server 2 are both to be skipped.
        mBackend.servers().put("Singapore", new JSONObject());
        mBackend.servers().getJSONObject("Thailand (Bangkok)").getJSONObject("2").put("status", "offline");

        ServerUpdateService service = Robolectric.buildService(ServerUpdateService.class).create().get();
        // The service starts its work on create and stops itself when done.
        waitFor(() -> shadowOf(service).isStoppedBySelf());

        VPNApplication app = (VPNApplication) mContext;
        // Singapore is dropped for having no servers, leaving 2 countries; 6 servers minus
        // Singapore's 2 and Bangkok 2 leaves 3.
        assertEquals(2, new CountryUtils(app.getData()).count());
        assertEquals(3, new ServerUtils(mContext, app.getData()).count());
        assertEquals(DateUtils.convertDateToStringFormat(new Date(), DateUtils.DATE_FORMAT), ConnectPreferences.getLastUpdated(mContext));
    }

    @Test
    public void serversAreListedByOrderAndTheChoiceIsSaved() throws Exception {
        signIn("gamer", "play1234");
        // Set before the dashboard is built, so its server button opens the list for sg.
        ConnectPreferences.setCountryAbbr(mContext, "sg");
        ActivityController<DashboardActivity> controller = Robolectric.buildActivity(DashboardActivity.class).setup();
        controller.get().findViewById(R.id.btn_select_server).performClick();

        Intent intent = nextStartedActivity();
        Activity servers = Robolectric.buildActivity(CountryActivity.class, intent).setup().get();
        List<View> rows = rows(servers, R.id.rv_server);
        assertEquals(Arrays.asList("Singapore 1", "Singapore 2"), names(rows));
        rows.get(0).performClick();

        // Clicking the first row saves that server's IP as the user's choice.
        assertEquals("198.51.100.20", ConnectPreferences.getUserSelectServer(mContext));
        // Pausing and resuming makes the dashboard read the choice again and show the server's
        // name on the button.
        controller.pause().resume();
        assertEquals("Singapore 1", ((Button) controller.get().findViewById(R.id.btn_select_server)).getText().toString());

        // An IP that matches no stored server puts the select_server label back.
        ConnectPreferences.setUserSelectServer(mContext, "192.0.2.99");
        controller.pause().resume();
        assertEquals(mContext.getString(R.string.select_server), ((Button) controller.get().findViewById(R.id.btn_select_server)).getText().toString());
    }
}
