/*
 * Draws the data categories as rows with an icon, a title and an item count, from
 * SelectProviderItem entries. setSelectMode switches the check boxes on and redraws the list. Only
 * SUPPORTED categories show a box, and all others are drawn at half opacity. The checked state
 * comes from each item's mIsSelect field.
 */
package com.ralrorel.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrorel.abc.R;
import com.ralrorel.browse.items.SelectProviderItem;

import java.util.List;

/**
 * Rows of the category list: icon, name and item count; in select mode a check box, which only
 * SUPPORTED categories can carry. Categories that cannot be restored are drawn dimmed.
 */
public class ProviderListAdapter extends BaseAdapter {

    /**
     * Created once from the constructor's context and reused for every row that needs inflating.
     */
    private final LayoutInflater inflater;
    private final List items;
    /**
     * Starts off, so no check boxes show until setSelectMode(true) is called.
     */
    private boolean selectMode = false;

    public ProviderListAdapter(Context context, List items) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }

    /**
     * Redraws at once, because visibility of each row's check box depends on this flag.
     */
    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : inflater.inflate(R.layout.item_provider, parent, false);
        SelectProviderItem item = (SelectProviderItem) getItem(position);
        // Decides both the dimming and whether the box may show. Every other type counts as
        // unsupported.
        boolean supported = item.getSelectProviderType() == SelectProviderItem.Types.SUPPORTED;

        ImageView icon = (ImageView) view.findViewById(R.id.provider_icon);
        TextView title = (TextView) view.findViewById(R.id.provider_title);
        TextView count = (TextView) view.findViewById(R.id.provider_count);
        CheckBox check = (CheckBox) view.findViewById(R.id.provider_check);

        icon.setImageResource(item.getProviderItem().getSmallIcon());
        title.setText(item.getProviderItem().getTitle());
        count.setText(String.valueOf(item.getCount()));
        // Alpha is set both ways because convertView may come from a row of the other kind.
        view.setAlpha(supported ? 1f : 0.5f);

        // The box shows only when select mode is on and the category is supported. Its checked
        // state is still set from mIsSelect while hidden, so recycled views stay correct.
        check.setVisibility(selectMode && supported ? View.VISIBLE : View.GONE);
        check.setChecked(item.mIsSelect);
        return view;
    }
}
