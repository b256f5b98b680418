/*
 * Static shortcuts forward the login dialog's showing check and its dismissal to the LoginManager
 * singleton; no state is kept here.
 */
package com.cysano.login.dialog;

import com.cysano.paycommon.LoginManager;

/**
 * The login chooser dialog that LoginManager.showLoginDialog shows.
 */
public class LoginDialogUtils {

    public static boolean isShowing() {
        return LoginManager.getInstance().isLoginDialogShowing();
    }

    public static void dismiss() {
        LoginManager.getInstance().dismissLoginDialog();
    }
}
