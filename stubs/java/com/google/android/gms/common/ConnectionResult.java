// Stand-in for Google Play services ConnectionResult (only a field type in the app).
package com.google.android.gms.common;

public final class ConnectionResult
{
}
