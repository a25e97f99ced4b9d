/*
 * Holds one row of the destination chooser. A row is either a real destination or a group header.
 * A real destination is identified by key, location and NAS flag, and carries its title, subtitle
 * and HTML text resources. A header is an item whose location is null. The identity fields are
 * fixed at construction. Group, custom name, size, disabled and sign-out flags change through
 * setters and are read by the adapter when it binds and sorts rows.
 */
package com.ralrorel.mobile.ui2.backups.choose;

import com.ralrorel.mobile.model.DestinationType;

import java.util.Arrays;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class DestinationItem {
    /**
     * When set on a real item, the adapter picks the larger row layout, view type 6.
     */
    private boolean big;
    private String customName;
    private boolean disabled;
    /**
     * Starts as NEW in the constructor, and the setter rejects null.
     */
    private GroupType group;
    private final int htmlResId;
    /**
     * Non-null key taken from the id argument. Together with location and group, it forms the
     * identity the adapter's sorted list compares.
     */
    private final String key;
    private final DestinationType location;
    private final boolean nas;
    private boolean signOutAvailable;
    private final String subtitle;
    private final int titleResId;

    public enum GroupType {
        LINKED,
        NEW,
        CLOUD,
        LOCAL
    }

    /**
     * Throws when id is null. The other arguments may be zero or null, and a null location makes
     * the item a header.
     */
    public DestinationItem(String id, DestinationType location, boolean nas, int titleResId, String subtitle, int htmlResId) {
        Intrinsics.checkParameterIsNotNull(id, "id");
        this.key = id;
        this.location = location;
        this.nas = nas;
        this.titleResId = titleResId;
        this.subtitle = subtitle;
        this.htmlResId = htmlResId;
        this.group = GroupType.NEW;
    }

    public final boolean getDisabled() {
        return this.disabled;
    }

    public final GroupType getGroup() {
        return this.group;
    }

    public final String getKey() {
        return this.key;
    }

    public final String getSubtitle() {
        return this.subtitle;
    }

    public final int getTitleResId() {
        return this.titleResId;
    }

    public final boolean getSignOutAvailable() {
        return this.signOutAvailable;
    }

    public final String getCustomName() {
        return this.customName;
    }

    public final boolean getNas() {
        return this.nas;
    }

    public final int getHtmlResId() {
        return this.htmlResId;
    }

    public final DestinationType getLocation() {
        return this.location;
    }

    // Items without a location are group headers.
    public final boolean isFake() {
        return this.location == null;
    }

    public final boolean getBig() {
        return this.big;
    }

    public final void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    public final void setGroup(GroupType groupType) {
        Intrinsics.checkParameterIsNotNull(groupType, "<set-?>");
        this.group = groupType;
    }

    public final void setSignOutAvailable(boolean signOutAvailable) {
        this.signOutAvailable = signOutAvailable;
    }

    public final void setCustomName(String customName) {
        this.customName = customName;
    }

    public final void setBig(boolean big) {
        this.big = big;
    }

    @Override
    public String toString() {
        Object[] args = new Object[2];
        // Prints the location name, or "Fake" for a header, followed by " (NAS)" when flagged. For
        // example, a NAS item at LOCAL prints "LOCAL (NAS)".
        String label = "Fake";
        DestinationType type = this.location;
        String name = type != null ? type.name() : null;
        if (name != null) {
            label = name;
        }
        args[0] = label;
        args[1] = this.nas ? " (NAS)" : "";
        String formatted = String.format("%s%s", Arrays.copyOf(args, 2));
        Intrinsics.checkExpressionValueIsNotNull(formatted, "java.lang.String.format(format, *args)");
        return formatted;
    }

    /**
     * Replaces each argument whose mask bit is set with its default: 2 clears location, 4 clears
     * nas, 8 clears titleResId, 16 clears subtitle and 32 clears htmlResId. With mask 62 only the
     * id survives, which gives a header in group NEW.
     */
    public /* synthetic */ DestinationItem(String id, DestinationType location, boolean nas, int titleResId, String subtitle, int htmlResId, int mask, DefaultConstructorMarker marker) {
        this(id, (mask & 2) != 0 ? null : location, (mask & 4) != 0 ? false : nas, (mask & 8) != 0 ? 0 : titleResId, (mask & 16) == 0 ? subtitle : null, (mask & 32) == 0 ? htmlResId : 0);
    }
}
