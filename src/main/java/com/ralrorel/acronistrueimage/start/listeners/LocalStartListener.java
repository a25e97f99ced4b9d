package com.ralrorel.acronistrueimage.start.listeners;

import com.ralrorel.engine.credentials.Credentials;

import org.json.JSONObject;

/**
 * What the computer backup fragments ask of their activity.
 */
public interface LocalStartListener
{
    void showHowTo();

    void scanWithCamera();

    void connectBackend(String login, Credentials credentials, JSONObject discoveryConfig, boolean disableSsl);
}
