/*
 * Stand-in for Fabric, the crash-report and analytics service: a kit that Fabric.with starts.
 * It sends nothing anywhere.
 */
package io.fabric.sdk.android;

/**
 * Unlike Fabric's generic Kit, this one requires nothing of subclasses.
 */
public abstract class Kit {
}
