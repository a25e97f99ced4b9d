/*
 * Feeds destination rows and group headers to a RecyclerView through a sorted list ordered by
 * group, location and NAS flag, so each header sits above its group's items. Binding turns a
 * header into a single title line. A real destination becomes a name, an icon, a subtitle, an
 * optional HTML note and an optional sign-out button, and the row is dimmed with a tinted icon
 * when disabled. The group helpers walk the current items in list order to find headers or a lone
 * cloud entry. They also remove headers left without a parent header or without members.
 */
package com.ralrorel.mobile.ui2.backups.choose;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralrorel.abc.R;
import com.ralrorel.mobile.entity.destination.DestinationEntity;
import com.ralrorel.mobile.model.DestinationType;
import com.ralrorel.mobile.ui2.BaseViewHolder;
import com.ralrorel.mobile.ui2.ClickType;
import com.ralrorel.mobile.ui2.ItemsAdapter;
import com.ralrorel.mobile.ui2.SelectableAdapter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.NoWhenBranchMatchedException;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.collections.IntIterator;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.ranges.RangesKt;

public final class DestinationListAdapter extends SelectableAdapter<DestinationEntity, DestinationItem, RecyclerView.ViewHolder> {
    /**
     * Holds the property reference for tintDisabled, built once in the static block. The getter
     * reads this entry, but the color itself comes only from the lazy.
     */
    static final kotlin.reflect.KProperty[] delegatedProperties;
    /**
     * Created in the constructor with the adapter's context. The color is resolved on first
     * access, which happens only when a disabled item is bound.
     */
    private final kotlin.Lazy tintDisabledLazy;

    static {
        PropertyReference1Impl tintDisabledProperty = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(DestinationListAdapter.class), "tintDisabled", "getTintDisabled()Landroid/content/res/ColorStateList;");
        Reflection.property1(tintDisabledProperty);
        delegatedProperties = new kotlin.reflect.KProperty[]{tintDisabledProperty};
    }

    /**
     * Holds the views of one row. Binding shows either the header or the content view, never both.
     */
    public static final class DestinationViewHolder extends BaseViewHolder {
        private final Button rightButton;
        private final ImageView serverIcon;
        private final TextView firstLine;
        private final TextView header;
        private final TextView secondLine;
        private final TextView thirdLine;

        public DestinationViewHolder(View view, View.OnClickListener onClickListener, View.OnLongClickListener onLongClickListener) {
            super(view, onClickListener, onLongClickListener);
            Intrinsics.checkParameterIsNotNull(view, "itemView");
            Intrinsics.checkParameterIsNotNull(onClickListener, "onClick");
            Intrinsics.checkParameterIsNotNull(onLongClickListener, "onLongClick");
            View headerView = view.findViewById(R.id.item_header);
            Intrinsics.checkExpressionValueIsNotNull(headerView, "itemView.findViewById(R.id.item_header)");
            this.header = (TextView) headerView;
            View firstLineView = view.findViewById(R.id.first_line);
            Intrinsics.checkExpressionValueIsNotNull(firstLineView, "itemView.findViewById(R.id.first_line)");
            this.firstLine = (TextView) firstLineView;
            View secondLineView = view.findViewById(R.id.second_line);
            Intrinsics.checkExpressionValueIsNotNull(secondLineView, "itemView.findViewById(R.id.second_line)");
            this.secondLine = (TextView) secondLineView;
            // Unlike the other views, this lookup is not checked. A layout without third_line
            // leaves this null, and binding then skips the note.
            this.thirdLine = (TextView) view.findViewById(R.id.third_line);
            View serverIconView = view.findViewById(R.id.server_icon);
            Intrinsics.checkExpressionValueIsNotNull(serverIconView, "itemView.findViewById(R.id.server_icon)");
            this.serverIcon = (ImageView) serverIconView;
            View rightButtonView = view.findViewById(R.id.right_button);
            Intrinsics.checkExpressionValueIsNotNull(rightButtonView, "itemView.findViewById(R.id.right_button)");
            this.rightButton = (Button) rightButtonView;
            // Lets a long subtitle wrap onto a second line instead of being cut at one.
            this.secondLine.setMaxLines(2);
            this.secondLine.setSingleLine(false);
        }

        public final Button getRightButton() {
            return this.rightButton;
        }

        public final ImageView getServerIcon() {
            return this.serverIcon;
        }

        public final TextView getFirstLine() {
            return this.firstLine;
        }

        public final TextView getHeader() {
            return this.header;
        }

        public final TextView getSecondLine() {
            return this.secondLine;
        }

        public final TextView getThirdLine() {
            return this.thirdLine;
        }
    }

    /**
     * The click listener is passed on to SelectableAdapter. Only the tint lazy is set up here,
     * bound to this context.
     */
    public DestinationListAdapter(Context context, Function2<? super ClickType, ? super DestinationItem, Unit> clickListener) {
        super(context, clickListener);
        Intrinsics.checkParameterIsNotNull(context, "context");
        this.tintDisabledLazy = kotlin.LazyKt.lazy(new DisabledTintSupplier(context));
    }

    private final ColorStateList getTintDisabled() {
        kotlin.Lazy lazy = this.tintDisabledLazy;
        kotlin.reflect.KProperty property = delegatedProperties[0];
        return (ColorStateList) lazy.getValue();
    }

    /**
     * Scans positions from zero upward and returns the first whose item has the same key, location
     * and group as the argument, or -1 when none does. It uses the same identity triple as the
     * sorted list's areItemsTheSame.
     */
    private final int indexOfItem(DestinationItem destinationItem) {
        int count = getItems().u();
        for (int i = 0; i < count; i++) {
            DestinationItem candidate = (DestinationItem) getItems().m(i);
            if (Intrinsics.areEqual(candidate.getKey(), destinationItem.getKey()) && candidate.getLocation() == destinationItem.getLocation() && candidate.getGroup() == destinationItem.getGroup()) {
                return i;
            }
        }
        return -1;
    }

    @Override
    protected androidx.recyclerview.widget.SortedList<DestinationItem> createDiffer(ItemsAdapter<DestinationItem, RecyclerView.ViewHolder> adapter) {
        Intrinsics.checkParameterIsNotNull(adapter, "adapter");
        // Both item checks use the same identity triple. The contents check also compares the
        // subtitle, the disabled flag and the sign-out state, so a change to one rebinds the row.
        return new androidx.recyclerview.widget.SortedList<>(DestinationItem.class, new androidx.recyclerview.widget.SortedListAdapterCallback<DestinationItem>(this) {
            @Override
            public boolean areContentsTheSame(DestinationItem oldItem, DestinationItem newItem) {
                Intrinsics.checkParameterIsNotNull(oldItem, "oldItem");
                Intrinsics.checkParameterIsNotNull(newItem, "newItem");
                return Intrinsics.areEqual(oldItem.getKey(), newItem.getKey()) && oldItem.getLocation() == newItem.getLocation() && oldItem.getGroup() == newItem.getGroup()
                        && Intrinsics.areEqual(oldItem.getSubtitle(), newItem.getSubtitle()) && oldItem.getDisabled() == newItem.getDisabled()
                        && oldItem.getSignOutAvailable() == newItem.getSignOutAvailable();
            }

            @Override
            public boolean areItemsTheSame(DestinationItem item1, DestinationItem item2) {
                Intrinsics.checkParameterIsNotNull(item1, "item1");
                Intrinsics.checkParameterIsNotNull(item2, "item2");
                return Intrinsics.areEqual(item1.getKey(), item2.getKey()) && item1.getLocation() == item2.getLocation() && item1.getGroup() == item2.getGroup();
            }

            @Override
            public int compare(DestinationItem o1, DestinationItem o2) {
                Intrinsics.checkParameterIsNotNull(o1, "o1");
                Intrinsics.checkParameterIsNotNull(o2, "o2");
                // Groups order by enum position: LINKED, NEW, CLOUD, LOCAL. A header (null
                // location) goes before every item of its own group.
                int compareTo = o1.getGroup().compareTo(o2.getGroup());
                if (compareTo == 0 && o1.getLocation() != null && o2.getLocation() != null) {
                    // Locations compare in their enum declaration order.
                    compareTo = o1.getLocation().compareTo(o2.getLocation());
                    // Same group and location: NAS entries go after the others
                    if (compareTo == 0) {
                        compareTo = Boolean.compare(o1.getNas(), o2.getNas());
                    }
                } else if (compareTo == 0 && o1.getLocation() != o2.getLocation()) {
                    // Reached with equal groups when exactly one location is null, and that header
                    // sorts first. Two headers of one group both have null locations, skip this
                    // branch and compare as 0.
                    compareTo = o1.getLocation() == null ? -1 : 1;
                }
                return compareTo;
            }
        });
    }

    private final DestinationItem findGroupItem(DestinationItem.GroupType groupType, boolean fake) {
        // Copies every item into a list by position, then returns the first one in that order with
        // the wanted group and header state. With fake true that is the group's header, with fake
        // false the first real destination, and null when nothing matches.
        Iterable positions = RangesKt.until(0, getItems().u());
        ArrayList items = new ArrayList(CollectionsKt.collectionSizeOrDefault(positions, 10));
        Iterator positionIterator = positions.iterator();
        while (positionIterator.hasNext()) {
            items.add((DestinationItem) getItem(((IntIterator) positionIterator).nextInt()));
        }
        Iterator it = items.iterator();
        while (it.hasNext()) {
            DestinationItem destinationItem = (DestinationItem) it.next();
            if (destinationItem.getGroup() == groupType && destinationItem.isFake() == fake) {
                return destinationItem;
            }
        }
        return null;
    }

    // Returns the cloud destination when it is the only real destination in the list.
    public final DestinationItem findSingleCloudItem() {
        // Example: a header plus one CLOUD item returns that item. A header plus one LOCAL item,
        // or two real items of any kind, returns null.
        Iterable positions = RangesKt.until(0, getItems().u());
        ArrayList realItems = new ArrayList();
        Iterator positionIterator = positions.iterator();
        while (positionIterator.hasNext()) {
            DestinationItem destinationItem = (DestinationItem) getItem(((IntIterator) positionIterator).nextInt());
            if (destinationItem.isFake()) {
                destinationItem = null;
            }
            if (destinationItem != null) {
                realItems.add(destinationItem);
            }
        }
        if (!(realItems.size() == 1)) {
            realItems = null;
        }
        List<DestinationItem> list = realItems;
        if (list != null) {
            for (DestinationItem candidate : list) {
                if (candidate.getLocation() == DestinationType.CLOUD) {
                    return candidate;
                }
            }
        }
        return null;
    }

    @Override
    protected void bindViewHolder(RecyclerView.ViewHolder holder, DestinationItem destinationItem, int position) {
        ColorStateList colorStateList;
        Intrinsics.checkParameterIsNotNull(holder, "h");
        Intrinsics.checkParameterIsNotNull(destinationItem, "item");
        DestinationViewHolder destinationViewHolder = (DestinationViewHolder) holder;
        // A header shows only the group title. Its content view is hidden, so the row collapses to
        // the header line.
        if (destinationItem.isFake()) {
            TextView header = destinationViewHolder.getHeader();
            String groupTitle;
            switch (destinationItem.getGroup()) {
                case LINKED:
                    groupTitle = getContext().getString(R.string.fragment_choose_destination_group_linked_title);
                    break;
                case NEW:
                    groupTitle = getContext().getString(R.string.fragment_choose_destination_group_new_title);
                    break;
                case CLOUD:
                    groupTitle = getContext().getString(R.string.fragment_choose_destination_group_cloud_title);
                    break;
                case LOCAL:
                    groupTitle = getContext().getString(R.string.fragment_choose_destination_group_local_title);
                    break;
                default:
                    throw new NoWhenBranchMatchedException();
            }
            header.setText(groupTitle);
            destinationViewHolder.getHeader().setVisibility(View.VISIBLE);
            View contentView = destinationViewHolder.getContentView();
            // A holder without a content view throws a NullPointerException in either branch.
            if (contentView != null) {
                contentView.setVisibility(View.GONE);
                return;
            } else {
                Intrinsics.throwNpe();
                throw null;
            }
        } else {
            // A real item reverses the header branch: header hidden, content shown. This is needed
            // because headers and ordinary items share one layout and their holders are reused
            // between both kinds of row.
            destinationViewHolder.getHeader().setVisibility(View.GONE);
            View contentView = destinationViewHolder.getContentView();
            if (contentView != null) {
                contentView.setVisibility(View.VISIBLE);
                destinationViewHolder.getSecondLine().setText(destinationItem.getSubtitle());
                // The second line falls back to the title resource when the subtitle is null or
                // empty. It is hidden when there is no title either, that is, when the title id is
                // 0.
                if (TextUtils.isEmpty(destinationItem.getSubtitle())) {
                    if (destinationItem.getTitleResId() == 0) {
                        destinationViewHolder.getSecondLine().setVisibility(View.GONE);
                    } else {
                        destinationViewHolder.getSecondLine().setText(getContext().getString(destinationItem.getTitleResId()));
                        destinationViewHolder.getSecondLine().setVisibility(View.VISIBLE);
                    }
                } else {
                    destinationViewHolder.getSecondLine().setVisibility(View.VISIBLE);
                }
                // Name and icon are set only for CLOUD and LOCAL, and a custom name takes
                // precedence over the built-in type name. LOCAL splits into NAS and PC by the nas
                // flag. For any other location these two views keep whatever the reused holder
                // last showed.
                DestinationType location = destinationItem.getLocation();
                if (location != null) {
                    if (location == DestinationType.CLOUD) {
                        TextView firstLine = destinationViewHolder.getFirstLine();
                        String name = destinationItem.getCustomName();
                        if (name == null) {
                            name = getContext().getString(R.string.destination_type_cloud_name);
                        }
                        firstLine.setText(name);
                        destinationViewHolder.getServerIcon().setImageResource(R.drawable.ic_cloud_24px);
                    } else if (location == DestinationType.LOCAL) {
                        if (destinationItem.getNas()) {
                            TextView firstLine = destinationViewHolder.getFirstLine();
                            String name = destinationItem.getCustomName();
                            if (name == null) {
                                name = getContext().getString(R.string.destination_type_local_nas_name);
                            }
                            firstLine.setText(name);
                            destinationViewHolder.getServerIcon().setImageResource(R.drawable.ic_nas_24px);
                        } else {
                            TextView firstLine = destinationViewHolder.getFirstLine();
                            String name = destinationItem.getCustomName();
                            if (name == null) {
                                name = getContext().getString(R.string.destination_type_local_pc_name);
                            }
                            firstLine.setText(name);
                            destinationViewHolder.getServerIcon().setImageResource(R.drawable.ic_pc_24px);
                        }
                    }
                }
                TextView thirdLine = destinationViewHolder.getThirdLine();
                if (thirdLine != null) {
                    // A resource id of 0 or below clears the note. Otherwise the string is parsed
                    // as HTML and given LinkMovementMethod so its links respond to taps. The line
                    // is hidden whenever the resulting text is empty.
                    thirdLine.setText(destinationItem.getHtmlResId() > 0 ? Html.fromHtml(getContext().getString(destinationItem.getHtmlResId())) : null);
                    thirdLine.setMovementMethod(LinkMovementMethod.getInstance());
                    CharSequence text = thirdLine.getText();
                    boolean isEmpty = text == null || text.length() == 0;
                    thirdLine.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
                }
                // The sign-out button appears only for an enabled item that allows sign-out. The
                // button's tags record the bound position and CHECK_CLICK before the adapter's
                // click listener is attached.
                if (!destinationItem.getSignOutAvailable() || destinationItem.getDisabled()) {
                    destinationViewHolder.getRightButton().setVisibility(View.GONE);
                } else {
                    destinationViewHolder.getRightButton().setVisibility(View.VISIBLE);
                    destinationViewHolder.getRightButton().setText(getContext().getString(R.string.fragment_choose_destination_destination_signout_button_caption));
                    destinationViewHolder.getRightButton().setTag(R.id.tag_position, position);
                    destinationViewHolder.getRightButton().setTag(R.id.tag_click_type, ClickType.CHECK_CLICK);
                    destinationViewHolder.getRightButton().setOnClickListener(getOnClickListener());
                }
                // A disabled item turns off the content view and both text lines, and its icon
                // takes the lazily resolved disabled tint. A null tint list removes any tint, so a
                // reused holder loses the dimming once its item is enabled.
                View content = destinationViewHolder.getContentView();
                if (content != null) {
                    content.setEnabled(!destinationItem.getDisabled());
                }
                destinationViewHolder.getFirstLine().setEnabled(!destinationItem.getDisabled());
                destinationViewHolder.getSecondLine().setEnabled(!destinationItem.getDisabled());
                ImageView serverIcon = destinationViewHolder.getServerIcon();
                if (destinationItem.getDisabled()) {
                    colorStateList = getTintDisabled();
                } else {
                    colorStateList = null;
                }
                serverIcon.setImageTintList(colorStateList);
                return;
            }
            Intrinsics.throwNpe();
            throw null;
        }
    }

    // 3: group header, 6: big destination item
    @Override
    public int getItemViewType(int position) {
        // The header check runs before the big check, so a header flagged big still gets type 3.
        // Positions at or beyond the bound from getItems().u() fall through to the superclass.
        if (position < getItems().u()) {
            if (((DestinationItem) getItems().m(position)).isFake()) {
                return 3;
            }
            if (((DestinationItem) getItems().m(position)).getBig()) {
                return 6;
            }
        }
        return super.getItemViewType(position);
    }

    // Drops the group header when the parent group has no header.
    public final void removeGroupUnderParent(DestinationItem.GroupType groupType, DestinationItem.GroupType parentGroupType) {
        Intrinsics.checkParameterIsNotNull(groupType, "groupType");
        Intrinsics.checkParameterIsNotNull(parentGroupType, "parentGroupType");
        // Example: with no LINKED header present, calling this with NEW and LINKED drops the NEW
        // header. The position to remove comes from indexOfItem, which matches the header by key,
        // location and group.
        if (findGroupItem(parentGroupType, true) == null) {
            DestinationItem headerItem = findGroupItem(groupType, true);
            if (headerItem != null) {
                getItems().s(indexOfItem(headerItem));
            }
        }
    }

    // Drops the group header when the group holds no real destinations.
    public final void removeUnpairedGroup(DestinationItem.GroupType groupType) {
        Intrinsics.checkParameterIsNotNull(groupType, "groupType");
        // The header stays as long as any real item shares its group, including a disabled one.
        DestinationItem headerItem = findGroupItem(groupType, true);
        DestinationItem firstItem = findGroupItem(groupType, false);
        if (headerItem != null && firstItem == null) {
            getItems().s(indexOfItem(headerItem));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkParameterIsNotNull(parent, "parent");
        // Every view type except 6, headers (type 3) included, uses the standard layout. Binding
        // then decides between header and content inside it.
        if (viewType != 6) {
            View itemView = getLayoutInflater().inflate(R.layout.destination_item, parent, false);
            Intrinsics.checkExpressionValueIsNotNull(itemView, "layoutInflater.inflate(R…tion_item, parent, false)");
            return new DestinationViewHolder(itemView, getOnClickListener(), getOnLongClickListener());
        }
        View bigItemView = getLayoutInflater().inflate(R.layout.destination_item_big, parent, false);
        Intrinsics.checkExpressionValueIsNotNull(bigItemView, "layoutInflater.inflate(R…_item_big, parent, false)");
        return new DestinationViewHolder(bigItemView, getOnClickListener(), getOnLongClickListener());
    }
}
