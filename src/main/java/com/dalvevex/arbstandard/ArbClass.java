/*
 * Holds a latitude and longitude as plain public doubles.
 */
package com.dalvevex.arbstandard;

public class ArbClass {
    public static class ArbTLocation {
        public double lat;
        public double lon;
    }
}
