package com.cysano.adadapter;

/**
 * Settings of the ad adapter.
 */
public class AdConfig {

    /**
     * When true, screens hide the close button of the banner once it is shown (module 9).
     */
    public static boolean hideCloseButton = false;
}
