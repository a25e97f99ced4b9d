package com.ralrorel.acronistrueimage;

import android.support.v4.util.Pair;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * A contact detail section from a set of (label, value) pairs (events, IMs, relations,
 * websites).
 */
public class ContactSetItem extends ContactSectionItem {
    private final Set<Pair<String, String>> values;

    public ContactSetItem(int iconId, Set<Pair<String, String>> values) {
        super(iconId);
        this.values = values;
    }

    @Override
    public List<Pair<String, String>> getRows() {
        List<Pair<String, String>> rows = new ArrayList<>();
        for (Pair<String, String> pair : values) {
            rows.add(new Pair<>(pair.second, pair.first));
        }
        return rows;
    }
}
