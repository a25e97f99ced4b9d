package com.ralrorel.engine.browse.wrappers;

import com.ralrorel.engine.NativeObject;

import org.json.JSONArray;

/**
 * Java wrapper around a native browser of one SMS conversation of a device backup.
 */
public class AndroidMessageThreadBrowser extends NativeObject {
    private static final long serialVersionUID = 5310734866457019235L;

    private native void NativeDispose();

    public native String GetID();

    /**
     * The addresses of the other side, joined by ", ".
     */
    public native String GetRecipientsDisplayName();

    /**
     * The text of the last message.
     */
    public native String GetSnippet();

    /**
     * When the last message came or went, in milliseconds.
     */
    public native long GetDate();

    public native int GetMessagesCount();

    /**
     * The messages, oldest first: {"id", "address", "body", "date" (ms), "type" (the SMS store's
     * message type)} each.
     */
    public native JSONArray GetMessages();

    AndroidMessageThreadBrowser(long pointer) {
        super(pointer);
    }

    /**
     * Releases the native side of this object.
     */
    @Override
    public void Dispose() {
        NativeDispose();
    }
}
