/*
 * Stand-in for the OpenVPN client core: a small replacement written for this app, not the
 * library's own code. A profile is what ConfigParser reads from a config, kept by ProfileManager.
 */
package th.co.jalnevia.vpn4game;

import java.io.Serializable;
import java.util.UUID;

public class VpnProfile implements Serializable {
    private static final long serialVersionUID = 1L;

    public String mName;
    public String mAlias;
    public int mVersion;
    public String mUsername;
    public String mPassword;
    public boolean mUseUdp = true;
    public String mServerName;
    public String mServerPort;

    private final UUID mUuid = UUID.randomUUID();

    public UUID getUUID() {
        return mUuid;
    }
}
