/*
 * Shows one certificate in a non-modal dialog that offers only a Close button, with an initial
 * size of 600 by 480. The certificate must be set through setCertificate before createComponent
 * runs, since createComponent passes it straight into a CertificateControl. The validation tab
 * appears only when isShowPath holds, which reads the showPath argument and otherwise falls back
 * to whether a validation context factory is available.
 */
package com.rentatix.security.certificate;

import com.rentatix.application.processor.DialogProcessor;
import com.rentatix.claptz.common.ui.swt.SWTComponent;
import com.rentatix.security.certstore.CertificateControl;

import de.obvara.app.activity.common.IComponent;
import de.obvara.security.app.validation.ValidationContextFactory;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.swt.SWTTools;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

public class CertificateViewer extends DialogProcessor {

	/**
	 * The localized message bundle from resources.
	 */
	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Argument key under which both the viewer factory and the export action pass the certificate.
	 */
	public static final String ARG_CERTIFICATE = "certificate"; //$NON-NLS-1$

	/**
	 * Boolean argument key that switches the validation tab on or off.
	 */
	public static final String ARG_SHOW_PATH = "showPath"; //$NON-NLS-1$

	private IX509Certificate certificate;

	private Composite composite;

	public CertificateViewer(IFactory processorFactory) {
		super(processorFactory);
	}

	public String basicGetLabel() {
		return Msg.getString("CertificateViewer.Label", new Object[0]); //$NON-NLS-1$
	}

	@Override
	public void createComponent(IComponent parentComponent) {
		// The parent component's implementation is cast to an SWT Composite, so it must be one.
		composite = new Composite((Composite) parentComponent.getImpl(),
				SWT.NONE);
		FillLayout layout = new FillLayout();
		SWTTools.configureLayout(layout, true);
		composite.setLayout(layout);
		composite.setLayoutData(new GridData(GridData.FILL, GridData.FILL,
				true, true));
		// the validation tab is only shown when the path is requested
		new CertificateControl(composite, getCertificate(), this) {
			// Skips the validation tab unless isShowPath returns true.
			@Override
			protected void createTabValidation() {
				if (CertificateViewer.this.isShowPath()) {
					super.createTabValidation();
				}
			}
		};
		// Wraps the composite so the dialog framework can host it.
		setComponent(new SWTComponent(composite));
	}

	/**
	 * @return the certificate
	 */
	public IX509Certificate getCertificate() {
		return certificate;
	}

	/**
	 * @return the showPath
	 */
	protected boolean isShowPath() {
		// Example: with no showPath argument and ValidationContextFactory.get() returning null,
		// this yields false and the validation tab stays hidden.
		return ArgTools.getBool(getArgs(), ARG_SHOW_PATH,
				ValidationContextFactory.get() != null);
	}

	public String getIconName() {
		return null;
	}

	public Point getInitialSize() {
		return new Point(600, 480);
	}

	public boolean isBlockOnOpen() {
		return false;
	}

	public boolean isCancelAvailable() {
		return false;
	}

	public boolean isCloseAvailable() {
		return true;
	}

	public boolean isOkAvailable() {
		return false;
	}

	/**
	 * @param certificate
	 *            the certificate to set
	 */
	public void setCertificate(IX509Certificate certificate) {
		this.certificate = certificate;
	}

	protected void setText(Text text, String value) {
		// Null values are skipped, leaving the text widget's current content unchanged.
		if (value == null) {
			return;
		}
		text.setText(value);
	}
}
