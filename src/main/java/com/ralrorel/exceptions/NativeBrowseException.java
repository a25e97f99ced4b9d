package com.ralrorel.exceptions;

/**
 * Thrown by the native browsers when a browse or an action on an archive fails. Unchecked: the
 * media detail pages catch it around browser calls that declare none (GetContentUri, GetMetadata).
 */
public class NativeBrowseException extends RuntimeException {
    public NativeBrowseException(String message) {
        super(message);
    }
}
