/*
 * Stand-in for the OpenVPN client core: how far a connection has got.
 */
package th.co.jalnevia.vpn4game.core;

/**
 * Three levels only, fewer than the library's enum.
 */
public enum ConnectionStatus {
    LEVEL_CONNECTED,
    LEVEL_CONNECTING,
    LEVEL_NOTCONNECTED
}
