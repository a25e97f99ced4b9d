package com.ralrorel.exceptions;

/**
 * Thrown by the native browsers when the password given for an archive is wrong.
 */
public class NativeInvalidCredentialsException extends NativeBrowseException {
    public NativeInvalidCredentialsException(String message) {
        super(message);
    }
}
