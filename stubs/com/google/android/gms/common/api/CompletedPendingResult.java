// Stand-in plumbing for Google Play services' PendingResult: holds an already computed result.
package com.google.android.gms.common.api;

public final class CompletedPendingResult<R extends Result> extends PendingResult<R> {

    private final R result;

    public CompletedPendingResult(R result) {
        this.result = result;
    }

    @Override
    public R await() {
        return result;
    }
}
