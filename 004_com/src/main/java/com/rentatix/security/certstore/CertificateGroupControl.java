/*
 * Builds a bordered two-column SWT composite that shows a bold caption beside the name of a
 * certificate container node, and registers that composite as this control's component. The
 * constructor stores the group before calling initialize, because initialize reads the group's
 * name. The control has no editable input, so submit does nothing.
 */
package com.rentatix.security.certstore;

import com.rentatix.claptz.common.ui.swt.SWTComponent;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.swt.SWTTools;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class CertificateGroupControl extends CommonCertificateControl {

	private final static IMessageBundle Msg = PACKAGE.Messages;

	private ICertificateContainerNode certificateGroup;

	private Composite composite;

	public CertificateGroupControl(Composite parent,
			ICertificateContainerNode certificateGroup) {
		super();
		this.certificateGroup = certificateGroup;
		initialize(parent);
	}

	public ICertificateContainerNode getCertificateGroup() {
		return certificateGroup;
	}

	private void initialize(Composite parent) {
		composite = new Composite(parent, SWT.BORDER);
		GridLayout gridLayout = new GridLayout(2, false);
		SWTTools.configureLayout(gridLayout, true);
		composite.setLayout(gridLayout);

		// wrap the composite as the control's component
		SWTComponent component = new SWTComponent(composite);
		setComponent(component);

		Label label = new Label(composite, SWT.NONE);
		label.setText(Msg.getString("CertificateGroupControl.LabelName")); //$NON-NLS-1$
		// The bold font is derived from the label's current font, so it keeps the platform face
		// and size and changes only the style.
		FontData fontData = label.getFont().getFontData()[0];
		fontData.setStyle(SWT.BOLD);
		final Font font = new Font(label.getDisplay(), fontData);
		label.setFont(font);
		// The derived Font is an operating-system resource created here, so it is released when
		// the label that uses it is disposed.
		label.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				font.dispose();
			}
		});
		Label detail = new Label(composite, SWT.WRAP);
		// The detail cell fills and grabs the remaining width, so long names wrap instead of
		// widening the composite.
		detail.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
		// The group must have a non-null name, since toString is called on it directly.
		detail.setText(certificateGroup.getName().toString());
	}

	@Override
	public void submit() {
		// do nothing
	}
}
