/*
 * Base for signer preference pages that adds a drop-down for choosing a format factory. Subclasses
 * supply the choices through createFormats; getFormats calls it once and caches the list, and
 * basicUpdateView loads that list into the drop-down. createFormat must build the control before
 * basicUpdateView, getFormat or setFormat are called, since all of them use cFormat.
 */
package com.rentatix.security.document.signing.ui;

import de.obvara.swt.viewer.common.ObjectDropDownSelector;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.swt.GridLayoutTools;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

abstract public class FormatAwareDocumentSignerPreferencesPage extends
		CommonDocumentSignerPreferencesPage {

	private static final IMessageBundle Msg = PACKAGE.Messages;
	private ObjectDropDownSelector<IFactory> cFormat;
	/**
	 * Lazy cache filled by the first getFormats call; null until then.
	 */
	private List<IFactory> formats;

	public FormatAwareDocumentSignerPreferencesPage() {
		super();
	}

	public FormatAwareDocumentSignerPreferencesPage(String description) {
		super(description);
	}

	@Override
	protected void basicUpdateView() {
		super.basicUpdateView();
		cFormat.setValues(getFormats());
	}

	protected Control createFormat(Composite body) {
		Composite formatComposite = new Composite(body, SWT.NONE);
		// Stretches horizontally only; the vertical size is not grabbed.
		GridData gd = new GridData(SWT.FILL, 0, true, false);
		formatComposite.setLayoutData(gd);
		// Two columns: the label, then the selector.
		GridLayout gl = new GridLayout(2, false);
		GridLayoutTools.configureLayout(gl, false);
		formatComposite.setLayout(gl);
		new Label(formatComposite, SWT.NONE).setText(Msg.getString(
				"FormatAwareDocumentSignerPreferencesPage.labelFormat",
				new Object[0]));
		cFormat = new ObjectDropDownSelector<IFactory>(formatComposite);
		// Configured non-nullable so the selector does not offer a null choice.
		cFormat.setNullable(false);
		GridLayoutTools.applyHorizontalFill(cFormat.getControl());
		return formatComposite;
	}

	protected abstract List<IFactory> createFormats();

	protected IFactory getFormat() {
		return cFormat.getValue();
	}

	protected List<IFactory> getFormats() {
		// createFormats runs only on first access; later changes in what a subclass would return
		// are not picked up.
		if (formats == null) {
			formats = createFormats();
		}
		return formats;
	}

	protected void setFormat(IFactory format) {
		cFormat.setValue(format);
	}

}
