/*
 * Holds a single compile-time boolean flag, set to false.
 */
package com.solrinia.microcosm;

public final class PaidVariable {
    public static final boolean IS_PAID = false;
}
