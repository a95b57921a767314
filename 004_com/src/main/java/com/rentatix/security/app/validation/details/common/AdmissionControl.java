/*
 * Holds one admission value in a single-column SWT composite, and owns a bold font that it creates
 * while being built and releases when the widget is disposed.
 */
package com.rentatix.security.app.validation.details.common;

import de.obvara.security.certificate.attribute.AdmissionSyntax;
import de.obvara.tools.swt.SWTTools;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class AdmissionControl extends Composite {
	private final AdmissionSyntax admission;
	private Font fontBold;

	/**
	 * @param parent
	 *            The SWT parent
	 * @param style
	 *            The styles
	 * @param admission
	 *            The admission to display
	 */
	public AdmissionControl(Composite parent, final int style,
			AdmissionSyntax admission) {
		super(parent, style);
		this.admission = admission;
		// Runs only after the admission field is set, so the layout and the font are ready before
		// the constructor returns.
		initialize();
	}

	public AdmissionSyntax getAdmission() {
		return admission;
	}

	private void initialize() {
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 1;
		SWTTools.configureLayout(gridLayout, false);
		setLayout(gridLayout);
		// The operating system holds this font, and the garbage collector does not free it, so the
		// dispose listener below must release it through onDispose.
		fontBold = new Font(getDisplay(), "Arial", 8, SWT.BOLD);
		addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				onDispose();
			}

		});
	}

	/**
	 * Releases the bold font.
	 */
	protected void onDispose() {
		// The null and isDisposed checks make a repeated onDispose call do nothing.
		if (fontBold != null && !fontBold.isDisposed()) {
			fontBold.dispose();
		}		
	}

}
