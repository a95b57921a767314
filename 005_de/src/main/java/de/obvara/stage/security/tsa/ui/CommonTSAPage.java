/*
 * Base for property pages that edit the TSA inside an ITSASupport object;
 * supports(ISettingsContext) unwraps it and defers to each subclass's supports(ITSA).
 */
package de.obvara.stage.security.tsa.ui;

import com.rentatix.claptz.common.properties.swt.CommonPropertiesPage;
import com.rentatix.claptz.common.settings.ISettingsContext;

import de.obvara.security.tsa.ITSA;
import de.obvara.security.tsa.ITSASupport;

public abstract class CommonTSAPage<T extends ITSA> extends
		CommonPropertiesPage<ITSASupport> {

	protected CommonTSAPage(String title) {
		super(title);
	}

	@SuppressWarnings("unchecked")
	protected T getTSA() {
		// The cast to T is unchecked; subclasses' supports(ITSA) tests for the same type.
		return (T) getObject().getTSA();
	}

	public boolean supports(ISettingsContext obj) {
		return supports(((ITSASupport) obj.getObject()).getTSA());
	}

	abstract protected boolean supports(ITSA tsa);
}
