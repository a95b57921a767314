/*
 * Properties page with no controls of its own that shows the settings of the signature decorator
 * inline. createChildContext reads the "decorator" instance spec from the call's factory args and
 * falls back to an ExtendedDecoratorFactory spec with empty args when there is no spec or no
 * factory. It then stores the spec back and builds property pages for a child context on it.
 * supports accepts only two signer factory ids.
 */
package com.rentatix.security.method.pdf.signing.ui;

import com.rentatix.claptz.common.processor.ProcessorCall;
import com.rentatix.claptz.common.properties.PropertiesTools;
import com.rentatix.claptz.common.properties.swt.CommonPropertiesPage;
import com.rentatix.claptz.common.settings.ISettingsContext;
import com.rentatix.security.method.pdf.signing.decorator.ExtendedDecoratorFactory;

import de.obvara.tools.factory.InstanceSpec;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

import org.eclipse.swt.widgets.Composite;

public class PDFDocumentSignerDecoratorPage extends CommonPropertiesPage<ProcessorCall> {
	@Override
	protected ISettingsContext createChildContext() {
		IArgs decoratorSetup = getObject().getProcessorFactoryArgs();
		InstanceSpec spec = InstanceSpec.get(decoratorSetup, "decorator", Object.class, null);
		if (spec == null || spec.getFactory() == null) {
			spec = InstanceSpec.createFromFactory(Object.class, ExtendedDecoratorFactory.ID, Args.create());
		}
		// Putting the spec back, found or default, keeps the args holding the same spec the child
		// context and its pages edit.
		InstanceSpec.put(decoratorSetup, "decorator", spec);
		ISettingsContext childContext = getSettingsContext().createChildContext(spec, null);
		PropertiesTools.createPropertiesPages(childContext);
		return childContext;
	}

	@Override
	public void createControl(Composite parent) {
		// controls come from the inline child pages
	}

	@Override
	public boolean isInlineChildren() {
		// True makes the pages built in createChildContext render inside this page in place of its
		// own controls.
		return true;
	}

	@Override
	public boolean supports(ISettingsContext settingsContext) {
		if (!super.supports(settingsContext)) {
			return false;
		}
		ProcessorCall processorCall = (ProcessorCall) settingsContext.getObject();
		try {
			// Unlike the position page, this page does not accept calls of the field-only signer
			// factory.
			return "com.rentatix.security.method.pdf.signing.PDFDocumentSignerFactory".equals(processorCall
					.getProcessorFactoryId())
					|| "com.rentatix.security.document.signing.DocumentSignerFactory".equals(processorCall
							.getProcessorFactoryId());
		} catch (ObjectCreationException e) {
			return false;
		}
	}
}
