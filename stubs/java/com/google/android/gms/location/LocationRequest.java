// Stand-in for Google Play services location, which works only with the Play services app
// these machines lack: keeps the interval (a(long)),
// fastest interval (b(long)) and priority (a(int)) it is given.
package com.google.android.gms.location;

public class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;
    private long interval;
    private long fastestInterval;
    private int priority;

    public void a(long interval) {
        this.interval = interval;
    }

    public void b(long fastestInterval) {
        this.fastestInterval = fastestInterval;
    }

    public void a(int priority) {
        this.priority = priority;
    }
}
