package com.ralrorel.engine;

import java.util.Date;
import java.util.Map;

/**
 * Result of the engine's last analysis: how many items of each kind the device holds.
 */
public class Analysis {
    private final Date time;
    private final Map<ProviderItem, Integer> itemCounts;

    public Analysis(Date time, Map<ProviderItem, Integer> itemCounts) {
        this.time = time;
        this.itemCounts = itemCounts;
    }

    public Date getTime() {
        return time;
    }

    public Map<ProviderItem, Integer> getItemCounts() {
        return itemCounts;
    }
}
