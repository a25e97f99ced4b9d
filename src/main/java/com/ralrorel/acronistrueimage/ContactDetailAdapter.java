package com.ralrorel.acronistrueimage;

import android.support.v4.util.Pair;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrorel.abc.R;
import com.ralrorel.utils.UIHelper;

import java.util.List;

/**
 * The sections of a contact's detail list (ContactSectionItem): each its icon and its rows of
 * value and label.
 */
public class ContactDetailAdapter extends RecyclerView.Adapter<ContactDetailAdapter.SectionHolder> {
    private final List sections;

    public ContactDetailAdapter(List sections) {
        this.sections = sections;
    }

    @Override
    public SectionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SectionHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.contact_detail_section, parent, false));
    }

    @Override
    public void onBindViewHolder(SectionHolder holder, int position) {
        ContactSectionItem section = (ContactSectionItem) sections.get(position);
        holder.icon.setImageResource(section.getIconId());
        UIHelper.colorImageView(holder.icon);
        holder.rows.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(holder.itemView.getContext());
        for (Pair<String, String> row : section.getRows()) {
            View rowView = inflater.inflate(R.layout.contact_detail_row, holder.rows, false);
            ((TextView) rowView.findViewById(R.id.detailValue)).setText(row.first);
            TextView label = (TextView) rowView.findViewById(R.id.detailLabel);
            label.setText(row.second);
            label.setVisibility(TextUtils.isEmpty(row.second) ? View.GONE : View.VISIBLE);
            holder.rows.addView(rowView);
        }
    }

    @Override
    public int getItemCount() {
        return sections.size();
    }

    static class SectionHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final LinearLayout rows;

        SectionHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.sectionIcon);
            rows = (LinearLayout) itemView.findViewById(R.id.sectionRows);
        }
    }
}
