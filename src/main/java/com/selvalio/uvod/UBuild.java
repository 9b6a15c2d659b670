/*
 * Compile-time constants for the library's version, debug flag and log tag name.
 */
package com.selvalio.uvod;

public class UBuild {
    public final static String VERSION = "1.5.1";
    public final static boolean DEBUG = false;
    public final static String NAME = "UVod";
}
