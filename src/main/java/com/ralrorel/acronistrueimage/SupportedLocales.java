package com.ralrorel.acronistrueimage;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Languages the app's texts are written in. Relative dates in any other language fall back to
 * English (see UIHelper.getRelativeTimeSpanString), so they match the rest of the screen.
 */
public final class SupportedLocales {
    /**
     * ISO 639 language codes, as Locale.getLanguage() gives them. Only the default (English)
     * resources exist.
     */
    public static final Set<String> languages = Collections.unmodifiableSet(new HashSet<>(Arrays.asList("en")));

    private SupportedLocales() {
    }
}
