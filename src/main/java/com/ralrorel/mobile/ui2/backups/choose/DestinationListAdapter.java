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
import kotlin.c0.d_2;
import kotlin.r;
import kotlin.s.a0;
import kotlin.s.l;
import kotlin.y.c.p;
import kotlin.y.d.k_2;
import kotlin.y.d.q;
import kotlin.y.d.v;

/**
 * Lists real destinations and group headers (items whose location is null) together. An item's
 * identity everywhere in this adapter is its key, location and group together.
 */
public final class DestinationListAdapter extends SelectableAdapter<DestinationEntity, DestinationItem, RecyclerView.e0> {
    /**
     * Holds the property description for the lazy disabled tint; only index 0 is ever read.
     */
    static final kotlin.d0.g_2[] delegatedProperties;
    private final kotlin.f_2 tintDisabledLazy;

    static {
        q tintDisabledProperty = new q(v.b(DestinationListAdapter.class), "tintDisabled", "getTintDisabled()Landroid/content/res/ColorStateList;");
        v.f(tintDisabledProperty);
        delegatedProperties = new kotlin.d0.g_2[]{tintDisabledProperty};
    }

    public static final class DestinationViewHolder extends BaseViewHolder {
        private final Button rightButton;
        private final ImageView serverIcon;
        private final TextView firstLine;
        private final TextView header;
        private final TextView secondLine;
        private final TextView thirdLine;

        /**
         * The third line is optional in the layout and is not checked for null here. Every other
         * view must exist.
         */
        public DestinationViewHolder(View view, View.OnClickListener onClickListener, View.OnLongClickListener onLongClickListener) {
            super(view, onClickListener, onLongClickListener);
            k_2.f(view, "itemView");
            k_2.f(onClickListener, "onClick");
            k_2.f(onLongClickListener, "onLongClick");
            View headerView = view.findViewById(R.id.item_header);
            k_2.b(headerView, "itemView.findViewById(R.id.item_header)");
            this.header = (TextView) headerView;
            View firstLineView = view.findViewById(R.id.first_line);
            k_2.b(firstLineView, "itemView.findViewById(R.id.first_line)");
            this.firstLine = (TextView) firstLineView;
            View secondLineView = view.findViewById(R.id.second_line);
            k_2.b(secondLineView, "itemView.findViewById(R.id.second_line)");
            this.secondLine = (TextView) secondLineView;
            this.thirdLine = (TextView) view.findViewById(R.id.third_line);
            View serverIconView = view.findViewById(R.id.server_icon);
            k_2.b(serverIconView, "itemView.findViewById(R.id.server_icon)");
            this.serverIcon = (ImageView) serverIconView;
            View rightButtonView = view.findViewById(R.id.right_button);
            k_2.b(rightButtonView, "itemView.findViewById(R.id.right_button)");
            this.rightButton = (Button) rightButtonView;
            // Lets the subtitle wrap onto at most two lines instead of being cut to one.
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

    public DestinationListAdapter(Context context, p<? super ClickType, ? super DestinationItem, r> clickListener) {
        super(context, clickListener);
        k_2.f(context, "context");
        // The tint is resolved on first use, which is the first bind of a disabled item, not at
        // construction.
        this.tintDisabledLazy = kotlin.g_2.a(new DisabledTintSupplier(context));
    }

    private final ColorStateList getTintDisabled() {
        kotlin.f_2 lazy = this.tintDisabledLazy;
        kotlin.d0.g_2 property = delegatedProperties[0];
        return (ColorStateList) lazy.getValue();
    }

    /**
     * Linear search using the same key/location/group match as the sort callback. Returns -1 when
     * no item matches.
     */
    private final int indexOfItem(DestinationItem destinationItem) {
        int count = getItems().u();
        for (int i = 0; i < count; i++) {
            DestinationItem candidate = (DestinationItem) getItems().m(i);
            if (k_2.a(candidate.getKey(), destinationItem.getKey()) && candidate.getLocation() == destinationItem.getLocation() && candidate.getGroup() == destinationItem.getGroup()) {
                return i;
            }
        }
        return -1;
    }

    @Override
    protected androidx.recyclerview.widget.q<DestinationItem> createDiffer(ItemsAdapter<DestinationItem, RecyclerView.e0> adapter) {
        k_2.f(adapter, "adapter");
        // Both item checks use the same identity triple. The contents check also compares the
        // subtitle, the disabled flag and the sign-out state, so a change to one rebinds the row.
        return new androidx.recyclerview.widget.q<>(DestinationItem.class, new androidx.recyclerview.widget.r<DestinationItem>(this) {
            @Override
            public boolean e(DestinationItem oldItem, DestinationItem newItem) {
                k_2.f(oldItem, "oldItem");
                k_2.f(newItem, "newItem");
                return k_2.a(oldItem.getKey(), newItem.getKey()) && oldItem.getLocation() == newItem.getLocation() && oldItem.getGroup() == newItem.getGroup()
                        && k_2.a(oldItem.getSubtitle(), newItem.getSubtitle()) && oldItem.getDisabled() == newItem.getDisabled()
                        && oldItem.getSignOutAvailable() == newItem.getSignOutAvailable();
            }

            @Override
            public boolean f(DestinationItem item1, DestinationItem item2) {
                k_2.f(item1, "item1");
                k_2.f(item2, "item2");
                return k_2.a(item1.getKey(), item2.getKey()) && item1.getLocation() == item2.getLocation() && item1.getGroup() == item2.getGroup();
            }

            @Override
            public int compare(DestinationItem o1, DestinationItem o2) {
                k_2.f(o1, "o1");
                k_2.f(o2, "o2");
                // Groups order by enum position: LINKED, NEW, CLOUD, LOCAL. A header (null
                // location) goes before every item of its own group.
                int compareTo = o1.getGroup().compareTo(o2.getGroup());
                if (compareTo == 0 && o1.getLocation() != null && o2.getLocation() != null) {
                    compareTo = o1.getLocation().compareTo(o2.getLocation());
                    // Same group and location: NAS entries go after the others
                    if (compareTo == 0) {
                        compareTo = Boolean.compare(o1.getNas(), o2.getNas());
                    }
                } else if (compareTo == 0 && o1.getLocation() != o2.getLocation()) {
                    compareTo = o1.getLocation() == null ? -1 : 1;
                }
                return compareTo;
            }
        });
    }

    /**
     * Scans items in adapter order and returns the first match. With fake=true it finds the group
     * header; with fake=false it finds the group's first real destination. Returns null when
     * nothing matches.
     */
    private final DestinationItem findGroupItem(DestinationItem.GroupType groupType, boolean fake) {
        Iterable positions = d_2.h(0, getItems().u());
        ArrayList arrayList = new ArrayList(l.l(positions, 10));
        Iterator positionIterator = positions.iterator();
        while (positionIterator.hasNext()) {
            arrayList.add((DestinationItem) getItem(((a0) positionIterator).b()));
        }
        Iterator it = arrayList.iterator();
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
        Iterable positions = d_2.h(0, getItems().u());
        ArrayList realItems = new ArrayList();
        Iterator positionIterator = positions.iterator();
        while (positionIterator.hasNext()) {
            DestinationItem destinationItem = (DestinationItem) getItem(((a0) positionIterator).b());
            if (destinationItem.isFake()) {
                destinationItem = null;
            }
            if (destinationItem != null) {
                realItems.add(destinationItem);
            }
        }
        // Zero real items, or two or more, give null, whatever their locations are.
        if (!(realItems.size() == 1)) {
            realItems = null;
        }
        List<DestinationItem> list = (List) realItems;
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
    protected void bindViewHolder(RecyclerView.e0 holder, DestinationItem destinationItem, int position) {
        ColorStateList colorStateList;
        k_2.f(holder, "h");
        k_2.f(destinationItem, "item");
        DestinationViewHolder destinationViewHolder = (DestinationViewHolder) holder;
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
                    // Only reachable if GroupType gains a value that has no title here.
                    throw new NoWhenBranchMatchedException();
            }
            header.setText(groupTitle);
            destinationViewHolder.getHeader().setVisibility(0);
            View contentView = destinationViewHolder.getContentView();
            if (contentView != null) {
                contentView.setVisibility(8);
                return;
            } else {
                // A holder without a content view cannot be bound; this throws rather than showing
                // an empty row.
                k_2.l();
                throw null;
            }
        } else {
            destinationViewHolder.getHeader().setVisibility(8);
            View contentView = destinationViewHolder.getContentView();
            if (contentView != null) {
                contentView.setVisibility(0);
                // The subtitle is set first. When it is empty, the title resource replaces it, and
                // a titleResId of 0 means there is nothing to show, so the line is hidden.
                destinationViewHolder.getSecondLine().setText(destinationItem.getSubtitle());
                if (TextUtils.isEmpty(destinationItem.getSubtitle())) {
                    if (destinationItem.getTitleResId() == 0) {
                        destinationViewHolder.getSecondLine().setVisibility(8);
                    } else {
                        destinationViewHolder.getSecondLine().setText(getContext().getString(destinationItem.getTitleResId()));
                        destinationViewHolder.getSecondLine().setVisibility(0);
                    }
                } else {
                    destinationViewHolder.getSecondLine().setVisibility(0);
                }
                DestinationType location = destinationItem.getLocation();
                // Any location other than CLOUD or LOCAL leaves the first line and icon as they
                // were.
                if (location != null) {
                    if (location == DestinationType.CLOUD) {
                        TextView firstLine = destinationViewHolder.getFirstLine();
                        // A custom name always wins over the default type label.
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
                    // Only a positive htmlResId produces text. The movement method makes links
                    // inside the HTML clickable, and the line is hidden when no text results.
                    thirdLine.setText(destinationItem.getHtmlResId() > 0 ? Html.fromHtml(getContext().getString(destinationItem.getHtmlResId())) : null);
                    thirdLine.setMovementMethod(LinkMovementMethod.getInstance());
                    CharSequence text = thirdLine.getText();
                    boolean isEmpty = text == null || text.length() == 0;
                    thirdLine.setVisibility(isEmpty ? 8 : 0);
                }
                // Disabled items never offer sign-out, even when sign-out is available.
                if (!destinationItem.getSignOutAvailable() || destinationItem.getDisabled()) {
                    destinationViewHolder.getRightButton().setVisibility(8);
                } else {
                    destinationViewHolder.getRightButton().setVisibility(0);
                    destinationViewHolder.getRightButton().setText(getContext().getString(R.string.fragment_choose_destination_destination_signout_button_caption));
                    // Position and click type travel as tags so the shared click listener can tell
                    // a sign-out tap from a row tap. The position is the one at bind time.
                    destinationViewHolder.getRightButton().setTag(R.id.tag_position, Integer.valueOf(position));
                    destinationViewHolder.getRightButton().setTag(R.id.tag_click_type, ClickType.CHECK_CLICK);
                    destinationViewHolder.getRightButton().setOnClickListener(getOnClickListener());
                }
                View content = destinationViewHolder.getContentView();
                if (content != null) {
                    content.setEnabled(!destinationItem.getDisabled());
                }
                destinationViewHolder.getFirstLine().setEnabled(!destinationItem.getDisabled());
                destinationViewHolder.getSecondLine().setEnabled(!destinationItem.getDisabled());
                ImageView serverIcon = destinationViewHolder.getServerIcon();
                // A null tint clears any disabled tint left from an earlier bind of this holder.
                if (destinationItem.getDisabled()) {
                    colorStateList = getTintDisabled();
                } else {
                    colorStateList = null;
                }
                serverIcon.setImageTintList(colorStateList);
                return;
            }
            k_2.l();
            throw null;
        }
    }

    // 3: group header, 6: big destination item
    @Override
    public int getItemViewType(int i) {
        if (i < getItems().u()) {
            if (((DestinationItem) getItems().m(i)).isFake()) {
                return 3;
            }
            if (((DestinationItem) getItems().m(i)).getBig()) {
                return 6;
            }
        }
        return super.getItemViewType(i);
    }

    // Drops the group header when the parent group has no header.
    public final void removeGroupUnderParent(DestinationItem.GroupType groupType, DestinationItem.GroupType parentGroupType) {
        k_2.f(groupType, "groupType");
        k_2.f(parentGroupType, "parentGroupType");
        if (findGroupItem(parentGroupType, true) == null) {
            DestinationItem headerItem = findGroupItem(groupType, true);
            if (headerItem != null) {
                getItems().s(indexOfItem(headerItem));
            }
        }
    }

    // Drops the group header when the group holds no real destinations.
    public final void removeUnpairedGroup(DestinationItem.GroupType groupType) {
        k_2.f(groupType, "groupType");
        DestinationItem headerItem = findGroupItem(groupType, true);
        DestinationItem firstItem = findGroupItem(groupType, false);
        if (headerItem != null && firstItem == null) {
            getItems().s(indexOfItem(headerItem));
        }
    }

    @Override
    public RecyclerView.e0 onCreateViewHolder(ViewGroup parent, int i) {
        k_2.f(parent, "parent");
        if (i != 6) {
            View itemView = getLayoutInflater().inflate(R.layout.destination_item, parent, false);
            k_2.b(itemView, "layoutInflater.inflate(R…tion_item, parent, false)");
            return new DestinationViewHolder(itemView, getOnClickListener(), getOnLongClickListener());
        }
        View bigItemView = getLayoutInflater().inflate(R.layout.destination_item_big, parent, false);
        k_2.b(bigItemView, "layoutInflater.inflate(R…_item_big, parent, false)");
        return new DestinationViewHolder(bigItemView, getOnClickListener(), getOnLongClickListener());
    }
}
