// Stand-in for Google Play services' MetadataBuffer: a list of Metadata.
package com.google.android.gms.drive;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public final class MetadataBuffer implements Iterable<Metadata> {

    private final List<Metadata> items;

    MetadataBuffer(List<Metadata> items) {
        this.items = Collections.unmodifiableList(new ArrayList<Metadata>(items));
    }

    public int getCount() {
        return items.size();
    }

    public Metadata get(int index) {
        return items.get(index);
    }

    @Override
    public Iterator<Metadata> iterator() {
        return items.iterator();
    }

    /** Nothing to free in this stand-in. */
    public void close() {
    }

    /** Nothing to free in this stand-in. */
    public void release() {
    }
}
