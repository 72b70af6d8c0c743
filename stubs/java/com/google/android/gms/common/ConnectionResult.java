// Stand-in for Google Play services' connection result (the client needs the Play services app,
// which is not available here): the type a failed-connection listener receives. The stand-in
// client always connects, so none is ever made.
package com.google.android.gms.common;

public class ConnectionResult {
}
