// Stand-in for Google Play services base (not served / needs the Play services app): a result
// that carries a Status, as delivered by PendingResult.
package com.google.android.gms.common.api;

public interface Result {

    Status getStatus();
}
