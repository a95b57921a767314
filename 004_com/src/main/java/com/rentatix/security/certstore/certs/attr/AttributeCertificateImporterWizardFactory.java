/*
 * Builds an AttributeCertificateWizard and names AttributeCertificateImporterFactory, through its
 * ID, as the wizard's target factory.
 */
package com.rentatix.security.certstore.certs.attr;

import com.rentatix.claptz.common.wizard.CommonWizardFactory;
import com.rentatix.claptz.common.wizard.IWizard;

import de.obvara.tools.functor.IArgs;

public class AttributeCertificateImporterWizardFactory extends CommonWizardFactory {

  @Override
  protected IWizard basicCreateInstance(IArgs args) {
    // Each call creates a new wizard from the given arguments.
    return new AttributeCertificateWizard(this, args);
  }

  protected String getTargetFactoryId() {
    return AttributeCertificateImporterFactory.ID;
  }

}
