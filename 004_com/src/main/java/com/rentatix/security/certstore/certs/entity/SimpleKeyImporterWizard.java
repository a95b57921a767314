/*
 * Wizard for key import that uses the certificate import icon and adds a password page after the
 * inherited start steps.
 */
package com.rentatix.security.certstore.certs.entity;

import com.rentatix.claptz.common.wizard.IWizardFactory;
import com.rentatix.claptz.common.wizard.swt.CommonWizard;
import com.rentatix.security.certstore.certs.IDPasswordPage;

import de.obvara.tools.functor.IArgs;

public class SimpleKeyImporterWizard extends CommonWizard {

  public SimpleKeyImporterWizard(IWizardFactory wizardFactory, IArgs args) {
    super(wizardFactory, args);
    setDefaultImageName("icons/certificate_import");
  }

  @Override
  protected void basicStart() {
    super.basicStart();
    IDPasswordPage passwordPage = new IDPasswordPage();
    // The page is pointed at ARG_PASSWORD, the same key SimpleKeyImporterFactory reads the
    // password from when it creates the importer.
    passwordPage.setIdPasswordArgName(SimpleKeyImporter.ARG_PASSWORD);
    addPage(passwordPage);
  }

}
