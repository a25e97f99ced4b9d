/*
 * Draws one contact row per ContactItem: the display name, its first letter in upper case, and, in
 * restore mode only, a check box mirroring the item's selection.
 */
package com.ralrorel.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ralrorel.abc.R;
import com.ralrorel.browse.items.ContactItem;

import java.util.List;

/**
 * Rows of the contact list: the name, with a check box in restore mode.
 */
public class ContactListAdapter extends BaseBrowseSelectAdapter {

    public ContactListAdapter(Context context, List items, boolean isRestore) {
        super(context, items, isRestore);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : getInflater().inflate(R.layout.contact_list_item, parent, false);
        ContactItem item = (ContactItem) getItem(position);

        ((TextView) view.findViewById(R.id.contactName)).setText(item.GetDisplayName());
        // The letter is the first character of the name, upper-cased. An empty name gives an empty
        // letter instead of a substring failure.
        String name = item.GetDisplayName();
        ((TextView) view.findViewById(R.id.contactLetter)).setText(
                name.isEmpty() ? "" : name.substring(0, 1).toUpperCase());

        // The box is hidden outside restore mode but its state is still set from the item, so
        // recycled rows stay correct.
        CheckBox checkBox = (CheckBox) view.findViewById(R.id.contactCheckBox);
        checkBox.setVisibility(isRestore() ? View.VISIBLE : View.GONE);
        checkBox.setChecked(item.isSelected());
        return view;
    }
}
