/*
 * Supplies, on first access through the adapter's lazy property, a single-color tint resolved from
 * the theme attribute iconDisabledTintColor using the adapter's context.
 */
package com.ralrorel.mobile.ui2.backups.choose;

import android.content.Context;
import android.content.res.ColorStateList;

import com.ralrorel.abc.R;
import com.ralrorel.mobile.util.AttrUtils;

import kotlin.jvm.internal.Lambda;

// Lazily resolves the tint for icons of disabled destinations.
final class DisabledTintSupplier extends Lambda<ColorStateList> implements kotlin.jvm.functions.Function0<ColorStateList> {
    final Context context;

    DisabledTintSupplier(Context context) {
        super(0);
        this.context = context;
    }

    @Override
    public final ColorStateList invoke() {
        // ColorStateList.valueOf applies that one color to every state of the icon.
        return ColorStateList.valueOf(AttrUtils.resolveColorAttr$default(AttrUtils.INSTANCE, this.context, R.attr.iconDisabledTintColor, 0, 4, null));
    }
}
