// Stand-in for Google Play services' Drive query Filters: builds Filter conditions.
package com.google.android.gms.drive.query;

import com.google.android.gms.drive.Metadata;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class Filters {

    private Filters() {
    }

    /**
     * The field holds the value. A resource here has exactly one parent, so for PARENTS this
     * means "the resource's parent is the given DriveId".
     */
    public static Filter in(SearchableField field, Object value) {
        return eq(field, value);
    }

    /** The field equals the value exactly (e.g. TITLE and a String). */
    public static Filter eq(final SearchableField field, final Object value) {
        return new Filter() {
            @Override
            public boolean matches(Metadata metadata) {
                Object actual = field.valueIn(metadata);
                return actual != null && actual.equals(value);
            }
        };
    }

    /** All the given filters match (an empty list matches everything). */
    public static Filter and(List<Filter> filters) {
        final List<Filter> all = new ArrayList<Filter>(filters);
        return new Filter() {
            @Override
            public boolean matches(Metadata metadata) {
                for (Filter filter : all) {
                    if (!filter.matches(metadata)) {
                        return false;
                    }
                }
                return true;
            }
        };
    }

    public static Filter and(Filter... filters) {
        return and(Arrays.asList(filters));
    }
}
