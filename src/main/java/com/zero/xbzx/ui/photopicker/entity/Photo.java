/*
 * Holds one gallery image's media store id and file path. Equality and hashing use only the path,
 * so a Photo built from a bare path with id 0 matches the gallery entry for the same file in lists
 * and hash-based collections.
 */
package com.zero.xbzx.ui.photopicker.entity;

/**
 * One picture of the device gallery. Two photos are equal when their paths are.
 */
public class Photo {
    /**
     * Stored but ignored by equals and hashCode.
     */
    private final long id;
    private final String path;

    public Photo(long id, String path) {
        this.id = id;
        this.path = path;
    }

    public long getId() {
        return id;
    }

    public String getPath() {
        return path;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Photo)) {
            return false;
        }
        String other = ((Photo) o).path;
        // Two null paths count as equal, matching hashCode's 0 for null.
        return path == null ? other == null : path.equals(other);
    }

    @Override
    public int hashCode() {
        return path == null ? 0 : path.hashCode();
    }
}
