/*
 * Interface that adds no members to IWizardFactory. CommonCertificateValidatorWizardFactory
 * implements it.
 */
package com.rentatix.security.app.validation.ui;

import com.rentatix.claptz.common.wizard.IWizardFactory;

public interface ICertificateValidatorWizardFactory extends IWizardFactory {

}
