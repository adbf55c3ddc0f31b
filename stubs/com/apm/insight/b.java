package com.apm.insight;

/**
 * Stand-in for the crash SDK's state holder (not the SDK itself): the project's code reads
 * {@link #a} before it reports a caught throwable.
 */
public final class b {
   public static int a;
}
