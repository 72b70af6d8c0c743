// Stand-in for a Google Play services API token (the client needs the Play services app, which is
// not available here): names an API added to a GoogleApiClient.
package com.google.android.gms.common.api;

public final class Api {
}
