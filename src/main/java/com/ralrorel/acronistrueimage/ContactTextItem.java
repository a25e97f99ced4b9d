package com.ralrorel.acronistrueimage;

import android.support.v4.util.Pair;

import java.util.Collections;
import java.util.List;

/**
 * A contact detail section of one labelled text (notes, SIP address).
 */
public class ContactTextItem extends ContactSectionItem {
    private final String label;
    private final String text;

    public ContactTextItem(int iconId, String label, String text) {
        super(iconId);
        this.label = label;
        this.text = text;
    }

    @Override
    public List<Pair<String, String>> getRows() {
        return Collections.singletonList(new Pair<>(text, label));
    }
}
