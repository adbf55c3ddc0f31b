package com.apm.insight;

/**
 * Stand-in for the crash SDK's crash types (not the SDK itself). The project's crash code
 * switches on the ordinals, so the order is fixed: ALL and OTHER (3 and 4) get no assembler.
 */
public enum CrashType {
   LAUNCH, JAVA, NATIVE, ALL, OTHER, ANR, BLOCK, ENSURE, DART, CUSTOM_JAVA
}
