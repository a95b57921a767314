/*
 * Supplies the processor factories a selection wizard offers.
 */
package com.rentatix.claptz.common.wizard.swt;

import de.obvara.tools.factory.IFactory;

public abstract interface IProcessorFactorySelector {
	public abstract IFactory[] getProcessorFactories();
}
