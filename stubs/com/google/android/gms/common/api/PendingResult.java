// Stand-in for Google Play services' PendingResult: here the result is always ready.
package com.google.android.gms.common.api;

public abstract class PendingResult<R extends Result> {

    /** Returns the result; in this stand-in it was already computed when the call was made. */
    public abstract R await();
}
