/*
 * A checked RemoteException subtype that adds no fields or behavior beyond its serial version.
 */
package th.co.jalnevia.vpn4game.api;

import android.os.RemoteException;

public class SecurityRemoteException extends RemoteException {
    private static final long serialVersionUID = 1L;
}
