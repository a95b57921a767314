/*
 * Creates a new SmartcardBrowser owned by this factory for each view part request; the parameters
 * are not used.
 */
package de.obvara.stage.security.device.smartcard.browser;

import com.rentatix.application.processor.IndependentViewerFactory;
import com.rentatix.application.processor.ViewPartProcessor;

import de.obvara.tools.functor.IArgs;

public class SmartcardBrowserFactory extends IndependentViewerFactory {

	@Override
	protected ViewPartProcessor basicCreateViewPartProcessor(IArgs parameters) {
		return new SmartcardBrowser(this);
	}
}
