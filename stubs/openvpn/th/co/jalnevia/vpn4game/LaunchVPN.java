/*
 * Stand-in for the OpenVPN client core: the activity that starts a profile. It finds the profile
 * by the UUID in its intent, starts OpenVPNService with it and finishes.
 */
package th.co.jalnevia.vpn4game;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import th.co.jalnevia.vpn4game.core.OpenVPNService;
import th.co.jalnevia.vpn4game.core.ProfileManager;
import th.co.jalnevia.vpn4game.core.VpnStatus;

public class LaunchVPN extends Activity {
    public static final String EXTRA_KEY = "th.co.jalnevia.vpn4game.shortcutProfileUUID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String uuid = getIntent().getStringExtra(EXTRA_KEY);
        if (uuid == null || ProfileManager.get(this, uuid) == null) {
            VpnStatus.logInfo("Unknown profile " + uuid);
        } else {
            // No VpnService.prepare consent step here, which the library's LaunchVPN runs first.
            Intent intent = new Intent(this, OpenVPNService.class);
            intent.putExtra(OpenVPNService.EXTRA_PROFILE_UUID, uuid);
            startService(intent);
        }
        finish();
    }
}
