/*
 * Puts the save page body inside a bordered, vertically scrolling area. createControlBody builds
 * an outer composite that holds the scroller, and the scroller's content comes from
 * createControlBodyScrolled. That method places the body returned by basicCreateControlBody inside
 * a one-column composite, stretched to full width.
 */
package com.rentatix.application.common.ui;

import de.obvara.swt.control.VerticallyScrolledComposite;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.swt.SWTTools;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class LocatorSavePage extends
		com.rentatix.application.wizard.LocatorSavePage {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	public LocatorSavePage(String pageName) {
		super(pageName);
	}

	protected Control createControlBody(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout gridLayout = new GridLayout(1, false);
		SWTTools.configureLayout(gridLayout, false);
		composite.setLayout(gridLayout);
		ScrolledComposite scrolled = new VerticallyScrolledComposite(composite,
				SWT.BORDER);
		scrolled.setContent(createControlBodyScrolled(scrolled));
		GridData layoutData = new GridData(SWT.FILL, SWT.FILL, true, true);
		// A height hint of 300 pixels fixes the scroller's preferred height, so taller content
		// scrolls inside it instead of enlarging the page.
		layoutData.heightHint = 300;
		scrolled.setLayoutData(layoutData);
		return composite;
	}

	protected Composite createControlBodyScrolled(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout gridLayout = new GridLayout(1, false);
		SWTTools.configureLayout(gridLayout, true);
		composite.setLayout(gridLayout);
		Control body = basicCreateControlBody(composite);
		// The body fills the width but keeps its own preferred height, which is the height the
		// scroller scrolls over.
		body.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
		return composite;
	}

}
