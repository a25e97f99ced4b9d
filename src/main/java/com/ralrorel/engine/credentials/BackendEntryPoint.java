/*
 * Describes where the engine signs in: an address, a kind and two flags, all fixed at
 * construction. Only the discovery configuration can be set later, and isLocalBackupNas combines
 * the local flag with the NAS kind.
 */
package com.ralrorel.engine.credentials;

import org.json.JSONObject;

/**
 * Where the engine signs in: a server address and its kind.
 */
public class BackendEntryPoint {
    public enum BackendEntryPointType {
        GLOBAL_ROUTER_SERVER,
        NAS
    }

    private final String address;
    private final BackendEntryPointType type;
    private final boolean localBackup;
    private final boolean disableSsl;
    /**
     * Null until setDiscoveryConfig is called; the setter stores the given object and the getter
     * returns that same object.
     */
    private JSONObject discoveryConfig;

    public BackendEntryPoint(String address, BackendEntryPointType type, boolean localBackup, boolean disableSsl) {
        this.address = address;
        this.type = type;
        this.localBackup = localBackup;
        this.disableSsl = disableSsl;
    }

    public String getAddress() {
        return address;
    }

    public BackendEntryPointType getType() {
        return type;
    }

    public boolean isDisableSsl() {
        return disableSsl;
    }

    public JSONObject getDiscoveryConfig() {
        return discoveryConfig;
    }

    public void setDiscoveryConfig(JSONObject discoveryConfig) {
        this.discoveryConfig = discoveryConfig;
    }

    /**
     * A computer's (or NAS's) backup service on the local network rather than the cloud.
     */
    public boolean isLocalBackup() {
        return localBackup;
    }

    public boolean isLocalBackupNas() {
        // True only when both hold: the entry point is local and of NAS kind, so a local
        // GLOBAL_ROUTER_SERVER gives false.
        return localBackup && type == BackendEntryPointType.NAS;
    }
}
