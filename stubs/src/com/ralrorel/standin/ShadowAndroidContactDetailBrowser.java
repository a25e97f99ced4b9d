package com.ralrorel.standin;

import android.provider.ContactsContract;
import android.util.Base64;

import com.ralrorel.engine.browse.wrappers.AndroidContactDetailBrowser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Robolectric shadow: the natives of AndroidContactDetailBrowser, the native engine's browser of
 * one contact of a device archive, answered from the contact's JSON in contacts.json (see
 * DeviceArchiver) behind the handle (made by ShadowAndroidDeviceBrowser.NativeBrowseContact).
 */
@Implements(AndroidContactDetailBrowser.class)
public class ShadowAndroidContactDetailBrowser {
    @RealObject
    private AndroidContactDetailBrowser real;

    private JSONObject contact() {
        return StandInEngine.object(real.getPointer());
    }

    @Implementation
    public String GetDisplayName() {
        JSONObject contact = contact();
        return contact.isNull("display_name") ? null : contact.optString("display_name");
    }

    /**
     * {"data_count": n, "data_0": the first data row's JSON text, ...}.
     */
    @Implementation
    public JSONObject GetMetadata() throws JSONException {
        JSONArray data = contact().optJSONArray("data");
        JSONObject metadata = new JSONObject();
        int count = data == null ? 0 : data.length();
        metadata.put("data_count", count);
        for (int i = 0; i < count; i++)
            metadata.put("data_" + i, data.getJSONObject(i).toString());
        return metadata;
    }

    @Implementation
    public String GetID() {
        return contact().optString("id");
    }

    /**
     * The photo row's picture, or null.
     */
    @Implementation
    public byte[] GetImage() {
        JSONArray data = contact().optJSONArray("data");
        for (int i = 0; data != null && i < data.length(); i++) {
            JSONObject row = data.optJSONObject(i);
            if (ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE.equals(row.optString("mimetype"))
                    && !row.isNull("data15"))
                return Base64.decode(row.optString("data15"), Base64.DEFAULT);
        }
        return null;
    }

    @Implementation
    public void NativeDispose() {
    }
}
