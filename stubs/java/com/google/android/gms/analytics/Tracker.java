// Stand-in for Google Analytics v4 Tracker: the app only obtains one, it sends nothing.
package com.google.android.gms.analytics;

public class Tracker
{
}
