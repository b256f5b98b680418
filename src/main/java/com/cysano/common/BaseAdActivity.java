package com.cysano.common;

/**
 * Base of the editing screens that show the banner; the banner itself is BaseActivity's.
 */
public class BaseAdActivity extends BaseActivity {
}
