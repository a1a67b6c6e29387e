/*
 * Main screen after sign-in. A navigation drawer opens the account, log, settings and about
 * screens or a logout confirmation. A toolbar action shows the flag for the saved country and
 * opens country selection unless a VPN is active. While the screen is resumed it binds to
 * OpenVPNService and keeps the binder in mService, and onPause unbinds. Logout clears stored user
 * data and VPN profiles, stops a running tunnel through the service when bound, then returns to
 * the login screen.
 */
package th.co.jalnevia.vpn4game;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import java.util.Collection;
import java.util.Iterator;

import th.co.jalnevia.vpn4game.about.AboutActivity;
import th.co.jalnevia.vpn4game.account.AccountActivity;
import th.co.jalnevia.vpn4game.core.IOpenVPNServiceInternal;
import th.co.jalnevia.vpn4game.core.OpenVPNService;
import th.co.jalnevia.vpn4game.core.ProfileManager;
import th.co.jalnevia.vpn4game.core.VpnStatus;
import th.co.jalnevia.vpn4game.country.CountryActivity;
import th.co.jalnevia.vpn4game.login.LoginActivity;
import th.co.jalnevia.vpn4game.settings.SettingsActivity;

public class DashboardActivity extends BaseActivity
        implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Set when the bind completes and cleared on disconnect; it can be null, so every use checks
     * it first.
     */
    IOpenVPNServiceInternal mService;

    /**
     * Binding is asynchronous: onServiceConnected runs some time after bindService returns in
     * onResume, not inside that call.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            // asInterface wraps the raw IBinder in the AIDL interface, returning a proxy when the
            // service runs in another process.
            mService = IOpenVPNServiceInternal.Stub.asInterface(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Android calls this only when the connection is lost unexpectedly, such as the
            // service process dying, not on unbindService.
            mService = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);

        initToolbar();
    }

    /**
     * Makes the toolbar the action bar, adds a drawer toggle, and routes drawer item clicks to
     * onNavigationItemSelected.
     */
    private void initToolbar() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.navigationdrawer_layout);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_navigation);
        toolbar.setTitleTextColor(Color.WHITE);

        setSupportActionBar(toolbar);

        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer,
                toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        // Matches the toggle icon to the drawer's current open or closed state.
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.navigationdrawer_layout);
        // Back first closes an open drawer; only when the drawer is closed does back leave the
        // screen.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Closes the drawer only if it is open, so each navigation branch can call it unconditionally.
     */
    private void closeDrawer() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.navigationdrawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        }
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Returning true marks the item as handled and selected in the NavigationView; unknown ids
        // fall to default and return false.
        boolean isSelectItem = true;
        switch (item.getItemId()) {
            case R.id.nav_account:
                Intent intentAccount = new Intent(this, AccountActivity.class);
                startActivity(intentAccount);
                closeDrawer();
                break;
            case R.id.nav_logs:
                Intent intentLogs = new Intent(this, LogWindow.class);
                startActivity(intentLogs);
                closeDrawer();
                break;
            case R.id.nav_settings:
                Intent intent = new Intent(this, SettingsActivity.class);
                startActivity(intent);
                closeDrawer();
                break;
            case R.id.nav_about:
                Intent intentAbout = new Intent(this, AboutActivity.class);
                startActivity(intentAbout);
                closeDrawer();
                break;
            // Logout waits for the dialog's Yes button; the drawer closes at once while the dialog
            // stays shown.
            case R.id.nav_logout:
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which){
                            case DialogInterface.BUTTON_POSITIVE:
                                logout();
                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                                //No button clicked
                                break;
                        }
                    }
                };

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.logout);
                builder.setMessage(R.string.confirm_logout).setNegativeButton(R.string.no, dialogClickListener)
                        .setPositiveButton(R.string.yes, dialogClickListener).show();

                closeDrawer();
                break;
            default:
                isSelectItem = false;
        }

        return isSelectItem;
    }

    /**
     * Clean up all the profiles
     */
    private void clearProfile() {
        ProfileManager pm = ProfileManager.getInstance(this);
        Collection<VpnProfile> profileList = pm.getProfiles();

        // Each profile is removed through the iterator, which keeps this loop's iteration valid,
        // then passed to removeProfile.
        for (Iterator<VpnProfile> it = profileList.iterator(); it.hasNext();) {
            VpnProfile profile = it.next();
            it.remove();
            pm.removeProfile(this, profile);
        }
    }

    /**
     * Clears user data and profiles, stops an active tunnel, then opens login. CLEAR_TOP removes
     * activities above an existing LoginActivity in the task, and finish() drops this screen so
     * back cannot return to it.
     */
    private void logout() {
        UserPreferences.clear(this);
        clearProfile();

        if (VpnStatus.isVPNActive()) {
            ProfileManager.setConntectedVpnProfileDisconnected(this);
            // If the service is not bound at this moment, the tunnel is not stopped here.
            if(mService != null) {
                try {

                    // The call crosses the binder; a RemoteException, such as from a dead service
                    // process, is logged through VpnStatus and logout continues.
                    mService.stopVPN(false);
                } catch (RemoteException e) {
                    VpnStatus.logException(e);
                }
            }
        }

        Intent intent = new Intent(this, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_dashboard, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Expects the country item at index 0 of the menu inflated in onCreateOptionsMenu.
        MenuItem item = menu.getItem(0);
        int resource = R.drawable.ic_flag_default;
        // The match is on the lowercased code, so "JP" becomes "jp" and picks ic_japan. "hk" and
        // "cn" share the Hong Kong flag, and any unlisted code keeps ic_flag_default.
        switch (ConnectPreferences.getCountryAbbr(this).toLowerCase()) {
            case "hk":
            case "cn":
                resource = R.drawable.ic_hongkong;
                break;
            case "th":
                resource = R.drawable.ic_thai;
                break;
            case "us":
                resource = R.drawable.ic_usa;
                break;
            case "jp":
                resource = R.drawable.ic_japan;
                break;
            case "de":
                resource = R.drawable.ic_german;
                break;
            case "uk":
                resource = R.drawable.ic_united_kingdom;
                break;
            case "ca":
                resource = R.drawable.ic_canada;
                break;
            case "sg":
                resource = R.drawable.ic_singapore;
                break;
            case "kr":
                resource = R.drawable.ic_korea;
                break;
        }

        item.setIcon(resource);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Changing country is blocked while a VPN is active and a toast explains why. Both
        // branches return true to mark the click consumed.
        if (item.getItemId() == R.id.menu_country) {
            if (VpnStatus.isVPNActive()) {
                Toast.makeText(this,R.string.warning_setting_while_connected,Toast.LENGTH_SHORT).show();
            } else {
                Intent intent = new Intent(this, CountryActivity.class);
                startActivity(intent);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // BIND_AUTO_CREATE creates the service if it is not running. Binding in onResume pairs
        // with unbinding in onPause, so each resume holds one binding.
        Intent intent = new Intent(this, OpenVPNService.class);
        intent.setAction(OpenVPNService.START_SERVICE);
        bindService(intent, mConnection, BIND_AUTO_CREATE);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // unbindService throws IllegalArgumentException for a connection that is not bound; here
        // the bind in onResume always comes before this.
        unbindService(mConnection);
    }
}
