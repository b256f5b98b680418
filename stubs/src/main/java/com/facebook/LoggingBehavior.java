/*
 * Plain stand-in for the Facebook SDK's com.facebook.LoggingBehavior (the log kinds FacebookSdk is told to enable).
 */
package com.facebook;

/**
 * This stub has only three of the Facebook SDK's logging kinds.
 */
public enum LoggingBehavior {
    APP_EVENTS,
    DEVELOPER_ERRORS,
    REQUESTS
}
