/*
 * A wizard is a processor with result type R; the constants name its argument keys, and ARG_STYLE
 * uses the same key as WizardStyle.ARG_WIZARD.
 */
package com.rentatix.claptz.common.wizard;

import de.obvara.processor.model.IProcessor;

public interface IWizard<R> extends IProcessor<R> {

	final static public String ARG_MODAL = "modal";
	final static public String ARG_LAUNCHTARGET = "launchTarget";
	final static public String ARG_TARGETFACTORY = "targetFactory";
	final static public String ARG_COMPONENT = "component";
	final static public String ARG_STYLE = "style";

}
