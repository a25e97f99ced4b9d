/*
 * Holds the signed-in login and its server as an immutable pair, set once by the constructor and
 * only read.
 */
package com.ralrorel.engine;

/**
 * Who is signed in, and where.
 */
public class LoginInfo {
    private final String login;
    private final String server;

    public LoginInfo(String login, String server) {
        this.login = login;
        this.server = server;
    }

    public String getLogin() {
        return login;
    }

    public String getServer() {
        return server;
    }
}
