package com.apm.insight;

/**
 * Stand-in for the crash SDK's user-data provider (not the SDK itself): an app attaches one per
 * crash type, and the crash code keeps them in per-type lists.
 */
public interface AttachUserData {
}
