package com.ralrorel.engine;

/**
 * Something the engine keeps in an archive under its own id, such as this device.
 */
public interface Resource {
    String GetID();

    String GetDisplayName();

    /**
     * Changes whenever the resource's content changes; empty when the resource keeps no tag.
     */
    String GetModificationTag();

    /**
     * The resource's metadata as JSON text.
     */
    String GetMetadata();
}
