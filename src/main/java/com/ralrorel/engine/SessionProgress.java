package com.ralrorel.engine;

/**
 * Progress of the running session in items.
 */
public class SessionProgress {
    private final long itemsProgress;
    private final long itemsTotal;

    public SessionProgress(long itemsProgress, long itemsTotal) {
        this.itemsProgress = itemsProgress;
        this.itemsTotal = itemsTotal;
    }

    public long getItemsProgress() {
        return itemsProgress;
    }

    public long getItemsTotal() {
        return itemsTotal;
    }

    /**
     * The share done on a scale of 0..max; 0 while the total is unknown.
     */
    public int getValueAsInt(int max) {
        return itemsTotal > 0 ? (int) (max * itemsProgress / itemsTotal) : 0;
    }
}
