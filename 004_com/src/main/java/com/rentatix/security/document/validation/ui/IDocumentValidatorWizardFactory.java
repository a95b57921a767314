/*
 * Marker interface for validator wizard factories, adding nothing to IWizardFactory.
 */
package com.rentatix.security.document.validation.ui;

import com.rentatix.claptz.common.wizard.IWizardFactory;

public interface IDocumentValidatorWizardFactory extends IWizardFactory {

}
