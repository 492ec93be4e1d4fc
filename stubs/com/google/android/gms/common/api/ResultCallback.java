// Stand-in for Google Play services base (not served / needs the Play services app): receives
// the result of a PendingResult.
package com.google.android.gms.common.api;

public interface ResultCallback<R extends Result> {

    void onResult(R result);
}
