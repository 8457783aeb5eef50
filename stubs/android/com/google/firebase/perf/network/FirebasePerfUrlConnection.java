/*
 * Stand-in for Firebase Performance's URL connection wrapper (not served here): it would time
 * the request; this one hands the connection on unchanged.
 */
package com.google.firebase.perf.network;

public class FirebasePerfUrlConnection {
    public static Object instrument(Object connection) {
        return connection;
    }
}
