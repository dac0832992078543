/*
 * Stand-in for the Google Play services exception that the advertising-id client declares.
 */
package com.google.android.gms.common;

public class GooglePlayServicesNotAvailableException extends Exception {
}
