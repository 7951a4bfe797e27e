/*
 * Holds two static values: a fixed blur radius and a non-final prefix string.
 */
package com.soltanor.atingtalk2.prefs;

public class Config {

    public final static int BLUR_RADIUS = 10;
    public static String OUT_PREFIX="*#*18*";
}
