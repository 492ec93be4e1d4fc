// Stand-in for Google Play services base (not served / needs the Play services app): names an
// API (such as LocationServices.API) for GoogleApiClient.Builder.addApi.
package com.google.android.gms.common.api;

public final class Api {

    public Api() {
    }
}
