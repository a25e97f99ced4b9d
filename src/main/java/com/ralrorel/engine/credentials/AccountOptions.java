/*
 * Holds the language and referrer for a new cloud account. Both are fixed at construction and only
 * read back through the getters.
 */
package com.ralrorel.engine.credentials;

/**
 * Options of a new cloud account.
 */
public class AccountOptions {
    private final String language;
    private final String referrer;

    public AccountOptions(String language, String referrer) {
        this.language = language;
        this.referrer = referrer;
    }

    public String getLanguage() {
        return language;
    }

    public String getReferrer() {
        return referrer;
    }
}
