package com.rentatix.security.device.common.signing;

import de.obvara.security.certificate.IX509Attribute;
import de.obvara.security.certificate.IX509AttributeCertificate;
import de.obvara.swt.control.list.AbstractListElement;
import de.obvara.swt.control.list.MultiSelectListComposite;
import de.obvara.swt.control.list.SimpleListElement;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.swt.SWTTools;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

/**
 * A composite for displaying a list of attribute certificates from the identity
 * certificate and allowing the user to select which of them gets signed with
 * the certificate chain.
 */
public class AttributeCertificatesComposite extends MultiSelectListComposite {

	/**
	 * The composite representing a single list element for an
	 * attribute certificate
	 */
	static class ListElementComposite extends AbstractListElement {
		/**
		 * Create an instance of this composite.
		 */
		public ListElementComposite(Composite parent, int style,
				IX509AttributeCertificate attrCert) {

			super(parent, style);

			// Two columns: attribute name in bold on the left, its value on the right.
			GridLayout layout = new GridLayout(2, false);
			SWTTools.configureLayout(layout, true);
			layout.verticalSpacing = 3;
			this.setLayout(layout);

			IX509Attribute[] attributes = attrCert.getX509Attributes();

			FontData fontData = this.getFont().getFontData()[0];
			// The bold font is created per element and must be freed by the dispose listener,
			// since SWT fonts are not released automatically.
			final Font boldFont = new Font(this.getDisplay(),
					fontData.getName(), fontData.getHeight(), SWT.BOLD);
			this.addDisposeListener(new DisposeListener() {
				@Override
				public void widgetDisposed(DisposeEvent e) {
					boldFont.dispose();
				}
			});

			for (int i = 0; i < attributes.length; i++) {
				// attribute name
				Label name = new Label(this, SWT.NONE);
				name.setText(attributes[i].getLabel());
				name.setFont(boldFont);

				GridData gridDataName = new GridData(SWT.FILL, SWT.NONE,
						true, false);
				// Extra gap separates attribute pairs, but not above the first one.
				if (i > 0)
					gridDataName.verticalIndent = 5;
				name.setLayoutData(gridDataName);

				// attribute value
				Label value = new Label(this, SWT.NONE);
				value.setText(attributes[i].getStringValue());
				value.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true,
						false));
			}
		}
	}

	private static final IMessageBundle Msg = PACKAGE.Messages;

	public AttributeCertificatesComposite(Composite parent, int style) {
		super(parent, style);
	}

	/**
	 * A list element that is drawn if this composite is empty.
	 * 
	 * <p>
	 * This implementation is text only and returns a
	 * {@link SimpleListElement}.
	 * </p>
	 * 
	 */
	protected Control createEmptyListElement() {
		SimpleListElement emptyList = new SimpleListElement(this, SWT.NONE);
		emptyList.setPresentation(
				Msg.getString("AttributeCertificatesComposite.EmptyList"), ""); //$NON-NLS-1$
		return emptyList;
	}

	/**
	 * A list element that is drawn for each of the objects provided for
	 * selection.
	 * 
	 * <p>
	 * This implementation returns a {@link ListElementComposite} showing the
	 * attributes of the certificate.
	 * </p>
	 * 
	 */
	protected Control createListElement(Object element) {
		// Elements passed in must be IX509AttributeCertificate or this cast fails.
		IX509AttributeCertificate attrCert = (IX509AttributeCertificate) element;
		return new ListElementComposite(this, SWT.NONE, attrCert);
	}

	/**
	 * @return The certificates that got selected by the user.
	 */
	public List<IX509AttributeCertificate> getSelectedCertificates() {
		return getSelection();
	}

	/**
	 * Set the list of certificates that is to be presented to the user.
	 * 
	 * @param certificates
	 */
	public void setCertificates(List<IX509AttributeCertificate> certificates) {
		setListData(certificates);
	}

	/**
	 * Set the certificates that shall be initially marked as selected.
	 * 
	 * @param selectedCertificates
	 */
	public void setSelectedCertificates(
			List<IX509AttributeCertificate> selectedCertificates) {
		for (IX509AttributeCertificate certificate : selectedCertificates) {
			selectObject(certificate);
		}
	}

}
