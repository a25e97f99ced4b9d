package com.ralrorel.adapters;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrorel.abc.R;
import com.ralrorel.engine.ProviderItem;
import com.ralrorel.engine.SettingsWrapper;
import com.ralrorel.utils.PermissionUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

/**
 * The data categories of this device, each with its access state: not backed up (left out in the
 * settings), access granted or no access. The categories chosen in the settings are the pending
 * ones; those of them with access are the selected ones, which the backup protects.
 */
public class ProviderAdapter extends BaseAdapter {

    private final Context context;
    /**
     * checkAccess waits this long before it reads the permissions, so answers given in the
     * permission dialog that has just closed are in.
     */
    private final int accessCheckDelayMillis;
    private final SettingsWrapper settingsWrapper;
    private final List<ProviderItem> items;
    private final Set<ProviderItem> granted = EnumSet.noneOf(ProviderItem.class);
    private final Handler handler = new Handler(Looper.getMainLooper());

    public ProviderAdapter(Context context, int accessCheckDelayMillis, SettingsWrapper settingsWrapper) {
        this.context = context;
        this.accessCheckDelayMillis = accessCheckDelayMillis;
        this.settingsWrapper = settingsWrapper;
        // Enum order, so the list does not change order between visits.
        this.items = new ArrayList<>(ProviderItem.GetSupportedItems());
        Collections.sort(this.items);
        readAccess();
    }

    /**
     * The categories the settings choose for backup, with access or not.
     */
    public Set<ProviderItem> getPendingProviders() {
        return settingsWrapper.GetProtections();
    }

    /**
     * The pending categories that have access.
     */
    public Set<ProviderItem> getSelectedProviders() {
        Set<ProviderItem> selected = getPendingProviders();
        selected.retainAll(granted);
        return selected;
    }

    public boolean isAllAccessGranted() {
        return granted.containsAll(getPendingProviders());
    }

    /**
     * Reads the access of every category again, after accessCheckDelayMillis, redraws the list
     * and then runs onChecked on the main thread.
     */
    public void checkAccess(Runnable onChecked) {
        handler.postDelayed(() -> {
            readAccess();
            notifyDataSetChanged();
            if (onChecked != null)
                onChecked.run();
        }, accessCheckDelayMillis);
    }

    private void readAccess() {
        granted.clear();
        for (ProviderItem item : items)
            if (PermissionUtil.hasPermission(item, false))
                granted.add(item);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public ProviderItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return items.get(position).ordinal();
    }

    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_provider_access, parent, false);
        ProviderItem item = getItem(position);

        ((ImageView) view.findViewById(R.id.provider_icon)).setImageResource(item.getIcon48());
        ((TextView) view.findViewById(R.id.provider_title)).setText(item.getTitle());

        TextView state = (TextView) view.findViewById(R.id.provider_state);
        if (!settingsWrapper.IsProtected(item))
            state.setText(R.string.provider_state_excluded);
        else if (granted.contains(item))
            state.setText(R.string.provider_state_granted);
        else
            state.setText(R.string.provider_state_denied);
        // Left-out categories are dimmed.
        view.setAlpha(settingsWrapper.IsProtected(item) ? 1f : 0.5f);
        return view;
    }
}
