/*
 * Wizard for attribute certificate import that adds an ImportFilePage after the inherited start
 * steps.
 */
package com.rentatix.security.certstore.certs.attr;

import com.rentatix.claptz.common.wizard.IWizardFactory;
import com.rentatix.claptz.common.wizard.swt.CommonWizard;
import com.rentatix.security.certstore.certs.keystore.ImportFilePage;

import de.obvara.tools.functor.IArgs;

public class AttributeCertificateWizard extends CommonWizard {

  public AttributeCertificateWizard(IWizardFactory wizardFactory, IArgs args) {
    super(wizardFactory, args);
  }

  @Override
  protected void basicStart() {
    // The superclass start runs first, so the inherited setup is done before the file page is
    // added.
    super.basicStart();
    addPage(new ImportFilePage(true));

  }

}
