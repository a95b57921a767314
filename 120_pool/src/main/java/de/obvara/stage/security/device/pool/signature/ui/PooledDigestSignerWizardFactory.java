/*
 * Creates PooledDigestSignerWizard instances from the given init args and links them to
 * PooledDigestSignerFactory through getTargetFactoryId.
 */
package de.obvara.stage.security.device.pool.signature.ui;

import com.rentatix.claptz.common.wizard.CommonWizardFactory;
import com.rentatix.claptz.common.wizard.IWizard;

import de.obvara.stage.security.device.pool.signature.PooledDigestSignerFactory;
import de.obvara.tools.functor.IArgs;

public class PooledDigestSignerWizardFactory extends CommonWizardFactory {

	/**
	 * The id is the fully qualified class name.
	 */
	public static final String ID = PooledDigestSignerWizardFactory.class
			.getName();

	@Override
	protected IWizard basicCreateInstance(IArgs initArgs) {
		return new PooledDigestSignerWizard(this, initArgs);
	}

	public String getTargetFactoryId() {
		return PooledDigestSignerFactory.ID;
	}

}
