/*
 * Stand-in for the platform maker's library (com.nkdata.rsb), which can't be had:
 * written from its callers, only the members the sources use.
 */
package com.nkdata.rsb;

/**
 * Binary stream types of a field.
 */
public enum TypeBinding {
    BYTE, UBYTE, USHORT
}
