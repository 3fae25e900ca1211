// Stand-in for Google Play services location, which works only with the Play services app
// these machines lack: why a connection failed; the stand-in never fails.
package com.google.android.gms.common;

public class ConnectionResult {
}
