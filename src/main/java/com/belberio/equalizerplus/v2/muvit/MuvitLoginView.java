/*
 * Screen states the login presenter switches between: forms, progress, success and errors.
 */
package com.belberio.equalizerplus.v2.muvit;

interface MuvitLoginView {
    void showSignUpForm();

    void showSignInForm();

    void showAccessDenied();

    void showSignedIn();

    void showServerError();

    void showLoading();

    void showConnectionError();
}
