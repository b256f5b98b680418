package com.cysano.adadapter;

/**
 * Contact settings of the ad adapter's dialogs.
 */
public class Config {

    /**
     * Customer service number dialled from the service dialog.
     */
    public static String servicePhone = "123456789";
}
