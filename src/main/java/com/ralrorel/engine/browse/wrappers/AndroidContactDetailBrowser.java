package com.ralrorel.engine.browse.wrappers;

import com.ralrorel.abc.R;
import com.ralrorel.acronistrueimage.AppContextHolder;
import com.ralrorel.engine.NativeObject;

import org.json.JSONObject;

/**
 * Java wrapper around a native contact-detail object identified by the pointer passed to
 * NativeObject.
 */
public class AndroidContactDetailBrowser extends NativeObject {
    private static final long serialVersionUID = -1171336231956836382L;

    private native String GetDisplayName();

    private native JSONObject GetMetadata();

    private native void NativeDispose();

    public native String GetID();

    public native byte[] GetImage();

    AndroidContactDetailBrowser(long pointer) {
        super(pointer);
    }

    public JSONObject GetNativeMetadata() {
        return GetMetadata();
    }

    /**
     * A null native name is replaced by the localized no_name string. An empty string is passed
     * through unchanged.
     */
    public String GetNativeDisplayName() {
        String name = GetDisplayName();
        return name == null ? AppContextHolder.getAppContext().getString(R.string.no_name) : name;
    }

    /**
     * Releases the native side of this object.
     */
    @Override
    public void Dispose() {
        NativeDispose();
    }
}
