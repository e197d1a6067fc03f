// Stand-in for Google Play services' Drive query Filter: a condition on a resource's metadata.
package com.google.android.gms.drive.query;

import com.google.android.gms.drive.Metadata;

public interface Filter {

    /** Whether the resource described by the metadata meets this condition. */
    boolean matches(Metadata metadata);
}
