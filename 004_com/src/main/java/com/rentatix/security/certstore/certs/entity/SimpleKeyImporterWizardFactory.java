/*
 * Creates SimpleKeyImporterWizard instances and names SimpleKeyImporterFactory, through its ID, as
 * the factory whose processor the wizard targets.
 */
package com.rentatix.security.certstore.certs.entity;

import com.rentatix.claptz.common.wizard.CommonWizardFactory;
import com.rentatix.claptz.common.wizard.IWizard;

import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

/**
 * Add a private key plus associated certificate to the configured entry store.
 *
 *
 */
public class SimpleKeyImporterWizardFactory extends CommonWizardFactory {

  /**
   * The fully qualified class name, used as this wizard factory's identifier.
   */
  public static final String ID = SimpleKeyImporterWizardFactory.class.getName();

  protected String getTargetFactoryId() {
    return SimpleKeyImporterFactory.ID;
  }

  @Override
  protected IWizard basicCreateInstance(IArgs args) throws ObjectCreationException {
    // Each call returns a new wizard bound to this factory and the given arguments.
    return new SimpleKeyImporterWizard(this, args);
  }

}
