/*
 * Callback fired after the user adds or removes chosen certificates.
 */
package com.rentatix.security.device.keystore.encryption.ui;

public interface ICertificateSelectionControlListener {

    void selectionChanged();
}
