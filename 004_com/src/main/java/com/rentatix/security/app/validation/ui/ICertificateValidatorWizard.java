/*
 * Interface that adds no members to IWizard. It types certificate validator wizards.
 */
package com.rentatix.security.app.validation.ui;

import com.rentatix.claptz.common.wizard.IWizard;

public interface ICertificateValidatorWizard extends IWizard {

}
