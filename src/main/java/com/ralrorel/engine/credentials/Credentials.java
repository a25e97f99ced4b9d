/*
 * Pairs a login with a password, both fixed at construction and never changed afterwards;
 * Serializable, so the pair can be written through Java serialization.
 */
package com.ralrorel.engine.credentials;

import java.io.Serializable;

/**
 * A login and its password.
 */
public class Credentials implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String login;
    private final String password;

    public Credentials(String login, String password) {
        this.login = login;
        this.password = password;
    }

    public String getLogin() {
        return login;
    }

    public String getPassword() {
        return password;
    }
}
