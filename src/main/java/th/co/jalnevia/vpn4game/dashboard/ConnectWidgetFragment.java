/*
 * Runs the connect button and server picker of the dashboard, and turns the chosen server and port
 * into a running VPN profile. A connect tap first picks a server port from preferences and the
 * database. It then either reuses a stored .ovpn file or downloads a new one through
 * ConfigAsyncTask. The download's success or failure callback, or a fallback to a bundled asset,
 * leads to startOpenVPN. That method finds or builds a VpnProfile through ProfileManager and hands
 * its UUID to LaunchVPN. Status updates from VpnStatus redraw the button, and the bound service is
 * used only to stop a running VPN.
 */
package th.co.jalnevia.vpn4game.dashboard;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

import io.requery.Persistable;
import io.requery.sql.EntityDataStore;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.util.Date;
import java.util.List;

import th.co.jalnevia.vpn4game.ConnectPreferences;
import th.co.jalnevia.vpn4game.LaunchVPN;
import th.co.jalnevia.vpn4game.R;
import th.co.jalnevia.vpn4game.UserPreferences;
import th.co.jalnevia.vpn4game.VpnProfile;
import th.co.jalnevia.vpn4game.config.ConfigAsyncTask;
import th.co.jalnevia.vpn4game.core.ConfigParser;
import th.co.jalnevia.vpn4game.core.ConnectionStatus;
import th.co.jalnevia.vpn4game.core.IOpenVPNServiceInternal;
import th.co.jalnevia.vpn4game.core.OpenVPNService;
import th.co.jalnevia.vpn4game.core.ProfileManager;
import th.co.jalnevia.vpn4game.core.VPNApplication;
import th.co.jalnevia.vpn4game.core.VpnStatus;
import th.co.jalnevia.vpn4game.country.CountryActivity;
import th.co.jalnevia.vpn4game.model.Country;
import th.co.jalnevia.vpn4game.model.CountryUtils;
import th.co.jalnevia.vpn4game.model.Server;
import th.co.jalnevia.vpn4game.model.ServerPortEntity;
import th.co.jalnevia.vpn4game.model.ServerPortUtils;
import th.co.jalnevia.vpn4game.model.ServerUtils;
import th.co.jalnevia.vpn4game.utils.DateUtils;

/**
 * Acts as its own click listener, as the listener for config download results and as a VpnStatus
 * state listener, so all three kinds of event arrive as methods of this fragment.
 */
public class ConnectWidgetFragment extends Fragment implements
        View.OnClickListener,
        ConfigAsyncTask.OnConfigRequestDone,
        VpnStatus.StateListener {

    /**
     * Both buttons are set in onCreateView, and onResume and updateState later write to them.
     */
    Button mBtnConnect, mBtnServer;
    /**
     * Non-null only between onAttach and onDetach, so methods that can run after detaching check
     * it and return early.
     */
    Context mContext = null;
    /**
     * Set when the service binding completes and cleared when the service disconnects; it stays
     * null for a short time after each onResume, and stopVpn allows for that.
     */
    IOpenVPNServiceInternal mService;
    /**
     * Written by updateState from the latest VPN state; the other methods shown here decide from
     * VpnStatus.isVPNActive() instead.
     */
    boolean isConnected = false;
    /**
     * The application's requery store, which the Server, ServerPort and Country helper classes use
     * for every database lookup in this fragment.
     */
    EntityDataStore<Persistable> mData;
    // used when download ovpn file and save to smart phone
    ServerPortEntity mServerPort;
    /**
     * Keeps a reference to the running download; its result returns through onConfigRequestSuccess
     * or onConfigRequestFailed.
     */
    ConfigAsyncTask mConfigAsyncTask;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mContext = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_connect_widget, container, false);
        mBtnConnect = (Button) rootView.findViewById(R.id.btn_connect);
        mBtnServer = (Button) rootView.findViewById(R.id.btn_select_server);

        mBtnServer.setOnClickListener(this);
        mBtnConnect.setOnClickListener(this);

        return rootView;
    }

    /**
     * Takes the data store from the application in onCreate, which runs before onCreateView and
     * onResume, so mData is ready when onResume queries servers.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mData = ((VPNApplication) getActivity().getApplication()).getData();

    }

    /**
     * Every listener registration and service bind made here is undone in onPause, so each
     * resume/pause cycle adds and removes exactly one of each.
     */
    @Override
    public void onResume() {
        super.onResume();

        getActivity().invalidateOptionsMenu();

        VpnStatus.addStateListener(this);

        Intent intent = new Intent(getActivity(), OpenVPNService.class);
        intent.setAction(OpenVPNService.START_SERVICE);
        getActivity().bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        // Reads only the server the user chose; a server picked at random by getServerIp is stored
        // separately and never shown on this button.
        String serverIp = ConnectPreferences.getUserSelectServer(mContext);

        if (serverIp == null) {
            mBtnServer.setText(R.string.select_server);
        } else {
            ServerUtils serverUtils = new ServerUtils(mContext, mData);
            Server serverEntity = serverUtils.getByIp(serverIp);
            // getByIp returns null when the stored IP is no longer in the database, and the
            // button then asks for a server again.
            mBtnServer.setText(serverEntity == null ? mContext.getString(R.string.select_server) : serverEntity.getName());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_connect:
                onConnectButtonClick();
                break;
            case R.id.btn_select_server:
                onSelectServerClick();
                break;
            default:
                break;
        }
    }

    /**
     * Turns the binder into the internal service interface; stopVpn depends on this field being
     * set.
     */
    private ServiceConnection mConnection = new ServiceConnection() {

        public void onServiceConnected(ComponentName className, IBinder service) {
            mService = IOpenVPNServiceInternal.Stub.asInterface(service);
        }

        public void onServiceDisconnected(ComponentName arg0) {
            mService = null;
        }
    };

    /**
     * Server choice is blocked while a VPN is active, because the profile in use is tied to the
     * server and port chosen before connecting.
     */
    private void onSelectServerClick() {
        if (mContext == null)
            return;

        if (VpnStatus.isVPNActive()) {
            Toast.makeText(mContext, R.string.warning_setting_while_connected, Toast.LENGTH_SHORT).show();
            return;
        }

        Intent intent = new Intent(getActivity(), CountryActivity.class);
        intent.putExtra(CountryActivity.ACTION, CountryActivity.SELECT_SERVER);
        startActivity(intent);
    }

    /**
     * Marks the connected profile as disconnected in ProfileManager even when the service is not
     * bound. The stop call to the service only runs once mService is set, and a RemoteException is
     * logged, not thrown.
     */
    private void stopVpn() {

        if (mContext == null)
            return;

        ProfileManager.setConntectedVpnProfileDisconnected(mContext);
        if (mService != null) {
            try {
                mService.stopVPN(false);
            } catch (RemoteException e) {
                VpnStatus.logException(e);
            }
        }
    }

    /**
     * Resolves the server port used for a connection, or returns null after showing a toast. The
     * protocol from preferences, or the default resource when none is saved, is folded to one of
     * two constants: any value equal to PROTO_TCP ignoring case becomes PROTO_TCP, and every other
     * value becomes PROTO_UDP. A saved port above zero selects that exact port, while zero or a
     * negative value selects a random port for the server and protocol.
     */
    private ServerPortEntity selectServerToConnect() {
        String serverIp = getServerIp();
        if (serverIp == null) {
            Toast.makeText(mContext, R.string.server_not_select, Toast.LENGTH_SHORT).show();
            return null;
        }

        // proto
        Resources res = getResources();
        String proto = ConnectPreferences.getProto(mContext);
        if (proto == null) {
            proto = res.getString(R.string.default_proto);
        }
        Log.d("debugConnect", "proto " + proto);
        if (proto.equalsIgnoreCase(ServerPortUtils.PROTO_TCP)) {
            proto = ServerPortUtils.PROTO_TCP;
        } else {
            proto = ServerPortUtils.PROTO_UDP;
        }

        // port
        int port = ConnectPreferences.getPort(mContext);
        // When the user chose no server, getServerIp has just saved its random pick as the system
        // server, and this fallback reads that value back so both steps use the same IP.
        String userServer = ConnectPreferences.getUserSelectServer(mContext);
        if (userServer == null) {
            userServer = ConnectPreferences.getSysSelectServer(mContext);
        }

        ServerPortEntity serverPort;
        ServerPortUtils portUtils = new ServerPortUtils(mData);

        if (port > 0) {
            serverPort = portUtils.getByServerIpProtoPort(userServer, proto, port);
        } else {
            serverPort = portUtils.getRandomPort(userServer, proto);
        }

        if (serverPort == null) {
            Toast.makeText(mContext, R.string.invalid_server_port, Toast.LENGTH_SHORT).show();
            return null;
        }

        Log.d("debugConnect", "port " + serverPort.getPort());
        Log.d("debugConnect", "proto " + serverPort.getProto());

        return serverPort;
    }

    /**
     * Check config timestamp and force download new config if it outdated.
     *
     * @param serverPort server port whose config timestamp is checked
     * @return boolean
     */
    private boolean isConfigOutdated(ServerPortEntity serverPort) {

        // Starts out as outdated, so a missing timestamp, a parse failure or a null inside
        // DateUtils all trigger a new download. The config counts as current only when dateDiff
        // between now and the stored time is below 1.
        boolean result = true;
        String configTimestamp = serverPort.getConfigUpdated();
        if (configTimestamp == null)
            return result;

        try {
            Date updated = DateUtils.convertStringToDate(configTimestamp, DateUtils.DATE_FORMAT_SERVER);
            int lastupdate = DateUtils.dateDiff(new Date(), updated);
            if (lastupdate < 1)
                result = false;
        } catch (ParseException | NullPointerException e) {
            e.printStackTrace();
        }

        return result;

    }

    /**
     * Works as a toggle: an active VPN is stopped, and otherwise a connection starts. The expiry
     * check comes first, so an expired subscription also stops this tap from reaching the stop
     * branch.
     */
    private void onConnectButtonClick() {

        if (mContext == null)
            return;

        if (UserPreferences.isExpired(mContext)) {
            Toast.makeText(mContext, R.string.subscription_expired, Toast.LENGTH_SHORT).show();
            return;
        }

        if (VpnStatus.isVPNActive()) {
            // Stop the VPN
            stopVpn();
            return;
        }

        //  Force to download new config if old config has expired
        mServerPort = selectServerToConnect();
        if (mServerPort == null)
            return;

        // The label stays at connecting until updateState receives a new state, or until
        // startOpenVPN resets it because no profile could be built.
        mBtnConnect.setText(R.string.connecting);
        String ovpnFileName = mServerPort.getFileName();
        boolean oldConfigHasExpired = isConfigOutdated(mServerPort);
        boolean haveOldConfig = isHaveOldConfig(ovpnFileName);

        // A download happens when the timestamp is stale or no local file exists; only a current
        // timestamp together with an existing file skips the network and reuses the saved profile
        // without reparsing it.
        if (oldConfigHasExpired || !haveOldConfig) {
            startDownloadConfig(mServerPort.getServerIp());
        } else {
            startOpenVPN(mServerPort, false);
        }

    }

    /**
     * Passes this fragment as the result listener, so the flow continues in onConfigRequestSuccess
     * or onConfigRequestFailed once the task finishes.
     */
    private void startDownloadConfig(String serverIp) {
        mConfigAsyncTask = new ConfigAsyncTask(getContext(), serverIp, this);
        mConfigAsyncTask.execute();
    }

    /**
     * Prefers the server the user chose. Without one, it takes a random server from the country
     * saved in preferences and stores it as the system selection. It returns null when the country
     * is unknown or has no servers.
     */
    private String getServerIp() {

        Context context = getContext();

        String serverIp = ConnectPreferences.getUserSelectServer(context);

        if (serverIp == null) {
            String countryAbbr = ConnectPreferences.getCountryAbbr(context);
            CountryUtils countryUtils = new CountryUtils(mData);
            Country country = countryUtils.getByAbbr(countryAbbr);

            if (country == null) {
                serverIp = null;
            } else {
                List<Server> serverList = country.getServerList();
                if (serverList.size() == 0) {
                    serverIp = null;
                } else {
                    // Math.random() is in [0, 1), so the index always falls in [0, size - 1]; with
                    // 3 servers, 0.7 gives 2.1, which the cast turns into index 2.
                    int index = (int) (Math.random() * serverList.size());
                    Server server = serverList.get(index);
                    serverIp = server.getIp();
                    ConnectPreferences.setSysSelectServer(getContext(), serverIp);
                }
            }
        }

        return serverIp;
    }

    /**
     * Stamps the config as fresh before starting, and forces a reparse because the file on disk
     * has just been replaced.
     */
    @Override
    public void onConfigRequestSuccess() {

        Context context = getContext();

        if (mServerPort == null) {
            Toast.makeText(context, R.string.please_select_server, Toast.LENGTH_SHORT).show();
            return;
        }

        updateConfigTimestamp();
        // 2nd parameter true is to force update profile
        startOpenVPN(mServerPort, true);
    }

    /**
     * Checks whether the file exists in private app storage by opening it and closing it at once.
     * FileNotFoundException means it does not exist.
     */
    private boolean isHaveOldConfig(String fileName) {
        if (mContext == null)
            return false;


        boolean result = false;

        FileInputStream fileInputStream;
        try {
            fileInputStream = mContext.openFileInput(fileName);
            result = true;

            try {
                fileInputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Checks whether a file of the same name is bundled in the APK assets by opening and closing
     * it; any IOException counts as not bundled.
     */
    private boolean isHaveConfigInAsset(String fileName) {
        boolean result = true;
        AssetManager assetManager = getContext().getAssets();

        try {
            InputStream inputStream = assetManager.open(fileName);
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
            result = false;
        }

        return result;
    }

    /**
     * Copies a bundled config into private storage under the same name, overwriting any earlier
     * copy, so later openFileInput calls in updateProfile and createNewProfile can read it. The
     * copy is text, line by line, in the platform's default charset.
     */
    private void copyConfigFromAssetToAppDir(String fileName) {

        FileOutputStream fos = null;
        InputStream inputStream = null;
        AssetManager assetManager = getContext().getAssets();
        InputStreamReader inReader = null;
        BufferedReader buffInReader = null;
        String str;

        try {
            fos = getContext().openFileOutput(fileName, Context.MODE_PRIVATE);
            inputStream = assetManager.open(fileName);
            inReader = new InputStreamReader(inputStream);
            buffInReader = new BufferedReader(inReader);
            while ((str = buffInReader.readLine()) != null) {
                fos.write(str.getBytes());
                // fos must append new line at the end because parser need that line to
                // break loop read ovpn config line-by-line
                fos.write("\n".getBytes());
            }
            fos.flush();
            fos.close();

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (inReader != null) {
                try {
                    inReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (buffInReader != null) {
                try {
                    buffInReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Fetches the ProfileManager instance for each call and keeps no reference of its own.
     */
    private ProfileManager getPM() {
        return ProfileManager.getInstance(getContext());
    }

    /**
     * Update threshold config valiate date and time
     */
    private void updateConfigTimestamp() {

        if (mServerPort == null)
            return;

        Date today = new Date();
        String currentTime = DateUtils.convertDateToStringFormat(today, DateUtils.DATE_FORMAT_SERVER);
        mServerPort.setConfigUpdated(currentTime);
        ServerPortUtils serverPortUtils = new ServerPortUtils(mData);
        serverPortUtils.update(mServerPort);
    }

    /**
     * Falls back in this order after a failed download: an existing local file is reused without
     * reparsing; otherwise a bundled asset is copied and parsed as a forced update; otherwise a
     * toast reports the failure. The timestamp is updated before any of these runs, so a failed
     * download also counts as fresh for the next tap.
     */
    @Override
    public void onConfigRequestFailed() {
        if (mServerPort == null) {
            Toast.makeText(getContext(), R.string.please_select_server, Toast.LENGTH_SHORT).show();
            return;
        }
        String fileName = mServerPort.getFileName();
        if (fileName == null) {
            Toast.makeText(getContext(), R.string.please_select_server, Toast.LENGTH_SHORT).show();
            return;
        }


        updateConfigTimestamp();


        if (isHaveOldConfig(fileName)) {
            // must set to false and only true after download for now
            // see onConfigRequestSuccess
            startOpenVPN(mServerPort, false);
            return;
        }

        if (isHaveConfigInAsset(fileName)) {
            copyConfigFromAssetToAppDir(fileName);
            startOpenVPN(mServerPort, true);
            return;
        }


        Toast.makeText(getContext(), R.string.failed_to_load_config, Toast.LENGTH_SHORT).show();

    }


    /**
     * Status updates may come from a thread other than the UI thread, so all view changes are
     * posted with runOnUiThread.
     */
    @Override
    public void updateState(final String state, final String logmessage, final int localizedResId, ConnectionStatus level) {

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                Resources res = getResources();
                final String buttonLabel;
                final int resourceLabel;
                final int resourceBg;

                // Every intermediate handshake state shares the progress look, CONNECTED shows a
                // disconnect label, and any state not listed, including unknown ones, falls into
                // the idle connect look.
                switch (state) {
                    case "CONNECTING":
                    case "WAIT":
                    case "AUTH":
                    case "GET_CONFIG":
                    case "ASSIGN_IP":
                    case "ADD_ROUTES":
                    case "RECONNECTING":
                    case "RESOLVE":
                    case "TCP_CONNECT":
                    case "CONNECTRETRY":
                        buttonLabel = res.getString(R.string.connecting);
                        resourceLabel = R.color.state_progress;
                        resourceBg = R.drawable.round_button_progress;
                        isConnected = true;
                        break;
                    case "CONNECTED":
                        buttonLabel = res.getString(R.string.disconnect);
                        resourceLabel = R.color.state_success;
                        resourceBg = R.drawable.round_button_sucess;
                        isConnected = true;
                        break;
                    case "EXITING":
                    case "DISCONNECTED":
                    case "NOPROCESS":
                    default:
                        isConnected = false;
                        buttonLabel = res.getString(R.string.connect);
                        resourceLabel = R.color.state_none;
                        resourceBg = R.drawable.round_button_none;
                        break;
                }

                int colorId;
                // The theme-aware getColor overload only exists from API 23, so older devices use
                // the single-argument form.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    colorId = res.getColor(resourceLabel, null);
                } else {
                    //noinspection deprecation
                    colorId = res.getColor(resourceLabel);
                }

                mBtnConnect.setText(buttonLabel);
                mBtnConnect.setBackgroundResource(resourceBg);
                mBtnConnect.setTextColor(colorId);
            }
        });

    }

    /**
     * Part of the listener interface; this fragment ignores which profile is connected and reacts
     * only to state strings.
     */
    @Override
    public void setConnectedVPN(String uuid) {

    }

    /**
     * Undoes the listener registration and the service binding made in onResume, so no status
     * updates reach the fragment while it is paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        VpnStatus.removeStateListener(this);
        getActivity().unbindService(mConnection);
    }

    /**
     * Re-reads the config file for a profile that is already listed and saves it again with the
     * same name, alias and current credentials. Because the profile is already in the list, it is
     * only saved, not added. It returns null when the file can't be read or parsed.
     */
    private VpnProfile updateProfile(ServerPortEntity serverPort) {

        VpnProfile vpnProfile = null;
        String fileName = serverPort.getFileName();

        ConfigParser configParser = new ConfigParser();
        FileInputStream fInput = null;
        InputStreamReader isr = null;

        try {
            fInput = getContext().openFileInput(fileName);
            isr = new InputStreamReader(fInput);
            configParser.parseConfig(isr);
            vpnProfile = configParser.convertProfile();
            // The name built here matches the key that startOpenVPN uses for lookup.
            vpnProfile.mName = serverPort.getServerName() + "-" + serverPort.getProto() + "-" + serverPort.getPort();
            vpnProfile.mAlias = serverPort.getServerName();
            vpnProfile.mUsername = UserPreferences.getUsername(getContext());
            vpnProfile.mPassword = UserPreferences.getPassword(getContext());
            getPM().saveProfile(getContext(), vpnProfile);
        } catch (IOException e) {
            Toast.makeText(getActivity(), R.string.invalid_config, Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        } catch (ConfigParser.ConfigParseError e) {
            Toast.makeText(getActivity(), R.string.invalid_config, Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        } finally {
            try {
                if (isr != null)
                    isr.close();
                if (fInput != null)
                    fInput.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return vpnProfile;
    }

    /**
     * Builds a profile from the stored config file, sets version 1 and turns off UDP for TCP
     * ports. It saves the profile and also adds it to the ProfileManager list and saves that list,
     * so getProfileByName finds it on the next connect.
     */
    private VpnProfile createNewProfile(ServerPortEntity serverPort) {

        if (mContext == null)
            return null;

        VpnProfile vpnProfile = null;
        String fileName = serverPort.getFileName();

        ConfigParser configParser = new ConfigParser();
        FileInputStream fInput = null;
        InputStreamReader isr = null;

        try {
            fInput = mContext.openFileInput(fileName);
            isr = new InputStreamReader(fInput);
            configParser.parseConfig(isr);
            vpnProfile = configParser.convertProfile();
            vpnProfile.mName = serverPort.getServerName() + "-" + serverPort.getProto() + "-" + serverPort.getPort();
            vpnProfile.mAlias = serverPort.getServerName();
            vpnProfile.mVersion = 1;
            vpnProfile.mUsername = UserPreferences.getUsername(mContext);
            vpnProfile.mPassword = UserPreferences.getPassword(mContext);

            if (serverPort.getProto().equals(ServerPortUtils.PROTO_TCP))
                vpnProfile.mUseUdp = false;

            getPM().saveProfile(mContext, vpnProfile);
            getPM().addProfile(vpnProfile);
            getPM().saveProfileList(mContext);
        } catch (IOException e) {
            Toast.makeText(getActivity(), R.string.invalid_config, Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        } catch (ConfigParser.ConfigParseError e) {
            Toast.makeText(getActivity(), R.string.invalid_config, Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        } finally {
            try {
                if (isr != null)
                    isr.close();
                if (fInput != null)
                    fInput.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return vpnProfile;

    }

    /**
     * Chooses how to get the profile: a new one when the name is not found, a reparsed one when
     * forceUpdate is true, or the stored one as it is. A server named Alpha on udp port 1194 is
     * looked up as "Alpha-udp-1194", so a change to any of the three values leads to a separate
     * profile.
     */
    private void startOpenVPN(ServerPortEntity serverPort, boolean forceUpdate) {

        if (mContext == null)
            return;

        // The lookup key must match the profile name format that createNewProfile and
        // updateProfile set in mName.
        String name = serverPort.getServerName() + "-" + serverPort.getProto() + "-" + serverPort.getPort();
        VpnProfile vpnProfile = getPM().getProfileByName(name);

        if (vpnProfile == null) {
            vpnProfile = createNewProfile(serverPort);
        } else {
            if (forceUpdate) {
                vpnProfile = updateProfile(serverPort);
            }
        }

        // A null profile here means the config could not be read or parsed. The error was already
        // toasted, the button is reset and nothing is launched.
        if (vpnProfile == null) {
            mBtnConnect.setText(R.string.connect);
        } else {

            // Logs an Answers custom event with the country, server, protocol and port of each
            // launch attempt.
            Answers.getInstance().logCustom(new CustomEvent("Connect")
                    .putCustomAttribute("Country", serverPort.getCountryAbbr())
                    .putCustomAttribute("Server", serverPort.getServerName())
                    .putCustomAttribute("proto", serverPort.getProto())
                    .putCustomAttribute("port", serverPort.getPort()));

            // LaunchVPN looks up the profile to start by the UUID string passed under EXTRA_KEY.
            Intent intent = new Intent(mContext, LaunchVPN.class);
            intent.putExtra(LaunchVPN.EXTRA_KEY, vpnProfile.getUUID().toString());
            intent.setAction(Intent.ACTION_MAIN);
            startActivity(intent);
        }

    }
}
