package com.apm.insight;

import android.content.Context;

/**
 * Stand-in for the crash SDK's holder of the application Context (not the SDK itself): the
 * SDK's caller sets {@link #a}; the project's crash code reads it.
 */
public final class g_2 {
   public static Context a;
}
