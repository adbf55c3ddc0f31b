package com.hzsv.openads.domain;

/**
 * Stand-in for the ad SDK's error type.
 */
public class SVAdError {

    public String msg;
}
