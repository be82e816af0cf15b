/*
 * Integer codes for listener callbacks: 1 and 2 are init outcomes, 3 and 4 are agreement outcomes.
 */
package com.beldafen.superlib.common;

/**
 * Result codes reported to IPackSdkListener.
 */
public class PackSdkCode {
    public static final int INIT_SUCCESS = 1;
    public static final int INIT_FAILURE = 2;
    public static final int AGREEMENT_OK = 3;
    public static final int AGREEMENT_NO = 4;
}
