// Stand-in for Google Play services' Drive Query: the filters a search must satisfy.
package com.google.android.gms.drive.query;

import java.util.ArrayList;
import java.util.List;

public final class Query {

    private final Filter filter;

    private Query(Filter filter) {
        this.filter = filter;
    }

    /** All added filters combined with "and"; matches everything if none was added. */
    public Filter getFilter() {
        return filter;
    }

    public static class Builder {

        private final List<Filter> filters = new ArrayList<Filter>();

        public Builder addFilter(Filter filter) {
            filters.add(filter);
            return this;
        }

        public Query build() {
            return new Query(Filters.and(filters));
        }
    }
}
