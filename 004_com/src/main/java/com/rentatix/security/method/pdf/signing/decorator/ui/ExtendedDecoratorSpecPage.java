/*
 * Properties page for an InstanceSpec whose real factory is an ExtendedDecoratorFactory, showing
 * the spec's args in an ExtendedDecoratorArgsViewer inside a scrolled panel. basicUpdateView loads
 * the args into the viewer, and pageCommit flushes widget edits before the base commit.
 */
package com.rentatix.security.method.pdf.signing.decorator.ui;

import com.rentatix.claptz.common.properties.swt.CommonPropertiesPage;
import com.rentatix.claptz.common.settings.ISettingsContext;
import com.rentatix.security.method.pdf.signing.decorator.ExtendedDecoratorFactory;

import de.obvara.tools.factory.InstanceSpec;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.reflect.ObjectCreationException;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;

public class ExtendedDecoratorSpecPage extends
		CommonPropertiesPage<InstanceSpec> {

	private static final IMessageBundle Msg = PACKAGE.Messages;
	private ExtendedDecoratorArgsViewer argsViewer;

	@Override
	protected void basicUpdateView() {
		// Reloads the viewer from the current spec's args on every view update; createControl must
		// have run first.
		argsViewer.setValue((getObject()).getArgs());
	}

	public void createControl(Composite parent) {
		Composite main = createControlScrolledPanel(parent, 1);

		argsViewer = new ExtendedDecoratorArgsViewer(main, SWT.NONE);
		GridData argsViewerData = new GridData(SWT.FILL, SWT.FILL, true, true);
		argsViewer.getControl().setLayoutData(argsViewerData);
	}

	@Override
	protected boolean pageCommit() {
		argsViewer.getValue();
		return super.pageCommit();
	}

	@Override
	public boolean supports(ISettingsContext<InstanceSpec> context) {
		// The base checks run first, and only then is the spec's factory inspected; an
		// ObjectCreationException while obtaining the factory means the page does not apply.
		if (!super.supports(context)) {
			return false;
		}
		InstanceSpec other = context.getObject();
		try {
			return (ExtendedDecoratorFactory.class
					.isInstance(other.getRealFactory()));
		} catch (ObjectCreationException e) {
			return false;
		}
	}
}
