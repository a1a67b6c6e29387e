/*
 * Stand-in for the OpenVPN client core: the connection state that the service reports, the state
 * listeners, and the log lines that the log window lists.
 */
package th.co.jalnevia.vpn4game.core;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Unlike the library, which keeps a capped buffer of log items and notifies log listeners, this
 * stub appends plain strings to an unbounded list with no log listeners. Callers see only a
 * snapshot copy.
 */
public class VpnStatus {
    private static final String TAG = "VpnStatus";

    private static String mLastState = "NOPROCESS";
    private static String mLastMessage = "";
    private static int mLastResId = 0;
    private static ConnectionStatus mLastLevel = ConnectionStatus.LEVEL_NOTCONNECTED;

    private static final List<StateListener> mStateListeners = new CopyOnWriteArrayList<>();
    private static final List<String> mLogLines = new ArrayList<>();

    public interface StateListener {
        void updateState(String state, String logmessage, int localizedResId, ConnectionStatus level);

        void setConnectedVPN(String uuid);
    }

    public static boolean isVPNActive() {
        return mLastLevel != ConnectionStatus.LEVEL_NOTCONNECTED;
    }

    /**
     * A new listener hears the current state at once.
     */
    public static void addStateListener(StateListener listener) {
        if (!mStateListeners.contains(listener)) {
            mStateListeners.add(listener);
            listener.updateState(mLastState, mLastMessage, mLastResId, mLastLevel);
        }
    }

    public static void removeStateListener(StateListener listener) {
        mStateListeners.remove(listener);
    }

    public static void updateStateString(String state, String message, int resId, ConnectionStatus level) {
        mLastState = state;
        mLastMessage = message;
        mLastResId = resId;
        mLastLevel = level;
        logInfo(state + " " + message);
        for (StateListener listener : mStateListeners) {
            listener.updateState(state, message, resId, level);
        }
    }

    public static void setConnectedVPN(String uuid) {
        for (StateListener listener : mStateListeners) {
            listener.setConnectedVPN(uuid);
        }
    }

    public static void logInfo(String message) {
        Log.i(TAG, message);
        synchronized (mLogLines) {
            mLogLines.add(message);
        }
    }

    public static void logException(Exception e) {
        logInfo(e.toString());
    }

    public static List<String> getLogLines() {
        synchronized (mLogLines) {
            return new ArrayList<>(mLogLines);
        }
    }
}
