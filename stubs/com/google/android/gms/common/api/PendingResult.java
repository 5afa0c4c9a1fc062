package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play services' PendingResult (Play services is not to be had here):
 * the stand-in's calls are done at once, so await() hands back their result.
 */
public class PendingResult<R> {

    private final R mResult;

    public PendingResult(R result) {
        mResult = result;
    }

    public R await() {
        return mResult;
    }
}
