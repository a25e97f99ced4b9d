package com.ralrorel.engine;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.os.Build;
import android.text.TextUtils;

import com.ralrorel.abc.R;
import com.ralrorel.acronistrueimage.AppContextHolder;
import com.ralrorel.acronistrueimage.Engine;
import com.ralrorel.engine.calendar.CalendarProvider;
import com.ralrorel.engine.contacts.ContactProvider;
import com.ralrorel.engine.media.MediaProvider;
import com.ralrorel.engine.message.MessageProvider;
import com.ralrorel.exceptions.EngineNullException;
import com.ralrorel.utils.LogUtils;
import com.ralrorel.utils.PermissionUtil;

import java.math.BigInteger;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

/**
 * Device facts and provider factories for this device; one shared instance comes from
 * getInstance().
 */
public class Device implements Resource {

    private static Device instance;
    private static final String LOG_TAG = Device.class.getName();
    private static UUID Fixed = UUID.fromString("02428699-0b2e-4750-9c04-1473073afb0a");
    @SuppressLint({"HardwareIds"})
    private static String AndroidID = android.provider.Settings.Secure.getString(AppContextHolder.getAppContext().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);

    public static Device getInstance() {
        if (instance == null) {
            instance = new Device();
        }
        return instance;
    }

    /**
     * The upper 64 bits come from Fixed, as in GetID(), and the lower 64 are random, so only the
     * lower half differs between results.
     */
    public static String generateGuid() {
        return new UUID(Fixed.getMostSignificantBits(), new Random().nextLong()).toString().toUpperCase();
    }

    /**
     * ANDROID_ID is parsed as hexadecimal, and longValue() keeps the low 64 bits. For example,
     * "ff" gives 255. Only the last 16 hex digits affect the result. A null or non-hex ANDROID_ID
     * makes the BigInteger constructor throw.
     */
    @Override
    public String GetID() {
        BigInteger androidIdValue = new BigInteger(AndroidID, 16);
        return new UUID(Fixed.getMostSignificantBits(), androidIdValue.longValue()).toString().toUpperCase();
    }

    /**
     * Prefers the Bluetooth adapter name, and falls back to Build.MODEL when there is no adapter
     * or the name is empty or whitespace-only.
     */
    @Override
    public String GetDisplayName() {
        String name = android.os.Build.MODEL;
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter != null) {
            String adapterName = bluetoothAdapter.getName();
            if (!TextUtils.isEmpty(adapterName) && adapterName.trim().length() > 0) {
                name = adapterName;
            }
        }
        return name;
    }

    @Override
    public String GetModificationTag() {
        return "";
    }

    /**
     * Returns the four-character text "null", not a null reference.
     */
    @Override
    public String GetMetadata() {
        return "null";
    }

    /**
     * With an engine, returns the permission check over the protections of the engine's settings.
     * Without one, or on EngineNullException, returns every supported item instead.
     */
    public Set GetPossibleResources() {
        Engine engine = AppContextHolder.getEngine();
        if (engine != null) {
            try {
                return PermissionUtil.checkPermissions(engine.getEngineService().getSettings().GetProtections(), false);
            } catch (EngineNullException engineNullException) {
                engineNullException.printStackTrace();
            }
        }
        return ProviderItem.GetSupportedItems();
    }

    public String GetModel() {
        return Build.MODEL;
    }

    public String GetPlatform() {
        return Build.HARDWARE;
    }

    public String GetOSVersion() {
        return Build.VERSION.RELEASE;
    }

    public ContactProvider CreateContactProvider() {
        return new ContactProvider();
    }

    public MediaProvider CreateMediaProvider() {
        return MediaProvider.Create(ProviderItem.GetSupportedItems());
    }

    public CalendarProvider CreateCalendarProvider() {
        return new CalendarProvider();
    }

    public MessageProvider CreateMessageProvider() {
        return new MessageProvider();
    }

    /**
     * The value comes from a boolean resource, so it follows whichever resource qualifiers match
     * the current configuration.
     */
    public static boolean isTablet() {
        boolean tablet = AppContextHolder.getAppContext().getResources().getBoolean(R.bool.isTablet);
        LogUtils.d(LOG_TAG, "------------------------------------ isTablet = " + tablet);
        return tablet;
    }
}
