package com.ralrorel.acronistrueimage;

import android.support.v4.util.Pair;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A contact detail section from a map of value to label (phones, emails, addresses,
 * organization).
 */
public class ContactMapItem extends ContactSectionItem {
    private final Map<String, String> values;

    public ContactMapItem(int iconId, Map<String, String> values) {
        super(iconId);
        this.values = values;
    }

    @Override
    public List<Pair<String, String>> getRows() {
        List<Pair<String, String>> rows = new ArrayList<>();
        for (Map.Entry<String, String> entry : values.entrySet()) {
            rows.add(new Pair<>(entry.getKey(), entry.getValue()));
        }
        return rows;
    }
}
