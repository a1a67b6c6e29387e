/*
 * Stand-in for the OpenVPN client core: the VPN service. It opens no tunnel device and no
 * connection; started with a profile it reports CONNECTING, then CONNECTED, and stopVPN reports
 * DISCONNECTED and stops the service.
 */
package th.co.jalnevia.vpn4game.core;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import th.co.jalnevia.vpn4game.VpnProfile;

/**
 * Unlike the library's service, which extends VpnService, this stub extends plain Service and
 * reports CONNECTED within the same onStartCommand call, with no handshake or wait.
 */
public class OpenVPNService extends Service {
    public static final String START_SERVICE = "th.co.jalnevia.vpn4game.START_SERVICE";
    public static final String EXTRA_PROFILE_UUID = "th.co.jalnevia.vpn4game.profileUUID";

    private final IBinder mBinder = new IOpenVPNServiceInternal.Stub() {
        @Override
        public boolean stopVPN(boolean replaceConnection) {
            VpnStatus.updateStateString("DISCONNECTED", "", 0, ConnectionStatus.LEVEL_NOTCONNECTED);
            stopSelf();
            return true;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return START_SERVICE.equals(intent.getAction()) ? mBinder : null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String uuid = intent == null ? null : intent.getStringExtra(EXTRA_PROFILE_UUID);
        VpnProfile profile = uuid == null ? null : ProfileManager.get(this, uuid);
        if (profile == null) {
            VpnStatus.logInfo("No profile to start");
            stopSelf();
            return START_NOT_STICKY;
        }

        ProfileManager.setConnectedVpnProfile(this, profile);
        VpnStatus.updateStateString("CONNECTING", profile.mName + " " + profile.mServerName + ":"
                + profile.mServerPort + (profile.mUseUdp ? " udp" : " tcp"), 0, ConnectionStatus.LEVEL_CONNECTING);
        VpnStatus.setConnectedVPN(uuid);
        VpnStatus.updateStateString("CONNECTED", profile.mName, 0, ConnectionStatus.LEVEL_CONNECTED);
        return START_NOT_STICKY;
    }
}
