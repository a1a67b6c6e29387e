/*
 * Reports a background task's success flag and integer status code to its owner.
 */
package th.co.jalnevia.vpn4game.login;

public interface SimpleTaskInterface {
    void onTaskDone(boolean isSuccess, int code);
}
