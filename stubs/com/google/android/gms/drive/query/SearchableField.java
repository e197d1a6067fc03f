// Stand-in for Google Play services' Drive SearchableField: the metadata fields a query can test.
package com.google.android.gms.drive.query;

import com.google.android.gms.drive.Metadata;

public final class SearchableField {

    /** The resource's title (a String). */
    public static final SearchableField TITLE = new SearchableField("title");

    /** The folder holding the resource (a DriveId). */
    public static final SearchableField PARENTS = new SearchableField("parents");

    private final String name;

    private SearchableField(String name) {
        this.name = name;
    }

    /** This field's value in the given metadata. */
    Object valueIn(Metadata metadata) {
        return this == TITLE ? metadata.getTitle() : metadata.getParentDriveId();
    }

    @Override
    public String toString() {
        return name;
    }
}
