/*
 * Marker interface for validator wizards, adding no members to IWizard.
 */
package com.rentatix.security.document.validation.ui;

import com.rentatix.claptz.common.wizard.IWizard;

public interface IDocumentValidatorWizard extends IWizard {

}
