/*
 * Marker interface with no methods. It is implemented by DecryptorDeviceSelectionWizard and used
 * as the return type of the device step accessors.
 */
package com.rentatix.security.app.decryption.ui;

public interface IDeviceSelectionWizard {

}
