/*
 * Builds a small SWT panel that shows a localized "signed by" caption, the signer's certificate
 * subject label in bold and, if asked, a localized signing date and time on a second row. The
 * constructor first works out all text from the signature entry, then creates the labels in a
 * two-column grid, so the date label spans both columns under the caption and name. The bold font
 * is created lazily from the composite's current font and released by a dispose listener that the
 * constructor registers last.
 */
package com.rentatix.security.app.validation.details.common;

import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.validation.IVSCertificate;
import de.obvara.security.validation.IVSSignatureEntry;
import de.obvara.tools.swt.SWTTools;

import java.text.DateFormat;
import java.util.Date;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Displays the signer name in bold and the date below.
 */
public class SignerNameComposite extends Composite {

	/**
	 * Shared default-locale formatters; date and time are formatted separately so the message
	 * template can place each part on its own.
	 */
	protected static final DateFormat DATE_FORMAT = DateFormat.getDateInstance();

	protected static final DateFormat TIME_FORMAT = DateFormat.getTimeInstance();

	/**
	 * Created on the first getBoldFont call and owned by this composite; stays null until then and
	 * is disposed in onDispose.
	 */
	private Font boldFont;

	public SignerNameComposite(Composite parent,
			IVSSignatureEntry signatureEntry, boolean showDate) {
		super(parent, SWT.NONE);

		String name = null;
		String text = null;

		IVSCertificate certificateState = signatureEntry.getCertificateState();

		// Without a certificate state or a validation target no subject can be read, so the name
		// label gets the localized no-signing-certificate text instead.
		if (certificateState != null
				&& certificateState.getValidationTarget() != null) {
			IX509Certificate certificate = (IX509Certificate) certificateState
					.getValidationTarget().getImpl();
			name = CertificateTools.getSubjectLabel(certificate);
		}
		else {
			name = SignatureEntryComposite.Msg.getString("SignatureEntryComposite.error.no_signing_cert"); //$NON-NLS-1$
		}

		// text stays null when showDate is false or the entry has no creation date, and a null
		// text later suppresses the date row entirely.
		if (showDate) {
			Date date = signatureEntry.getCreationDate();
			if (date != null) {
				String dateString = DATE_FORMAT.format(date);
				String timeString = TIME_FORMAT.format(date);
				text = SignatureEntryComposite.Msg.getString("SignatureEntryComposite.label.signed_at", //$NON-NLS-1$
						dateString, timeString);
				String dateSource = signatureEntry.getCreationDateSource();
				// Calling equals on the literal also handles a null source; only the value
				// "timestamp" appends the timestamp suffix, separated by one space.
				if ("timestamp".equals(dateSource)) { //$NON-NLS-1$
					text += " " //$NON-NLS-1$
							+ SignatureEntryComposite.Msg.getString("SignatureEntryComposite.label.source_timestamp"); //$NON-NLS-1$
				}
			}
		}

		GridLayout gridLayout = new GridLayout(2, false);
		SWTTools.configureLayout(gridLayout, false);
		setLayout(gridLayout);

		Label header = new Label(this, SWT.NONE);
		header.setText(SignatureEntryComposite.Msg.getString("SignatureEntryComposite.label.signed_by") //$NON-NLS-1$
				+ ":");

		Label nameLabel = new Label(this, SWT.NONE);
		nameLabel.setText(name);
		nameLabel.setFont(getBoldFont());

		// The two-column span puts the date on its own row: caption and bold name first, then the
		// date across both columns.
		if (text != null) {
			Label dateLabel = new Label(this, SWT.NONE);
			dateLabel.setText(text);
			GridData gridData = new GridData();
			gridData.horizontalSpan = 2;
			dateLabel.setLayoutData(gridData);
		}

		// Ties the release of the lazily created bold font to the disposal of this widget.
		addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				onDispose();
			}
		});
	}

	/**
	 * Builds a bold font from the name and height of the first FontData of the current font; later
	 * calls return the same cached instance.
	 */
	protected Font getBoldFont() {
		if (boldFont == null) {
			Font currentFont = getFont();
			FontData[] fontData = currentFont.getFontData();
			boldFont = new Font(getDisplay(), fontData[0].getName(),
					fontData[0].getHeight(), SWT.BOLD);
		}
		return boldFont;
	}

	/**
	 * A font that was never created or is already disposed is skipped.
	 */
	protected void onDispose() {
		if (boldFont != null && !boldFont.isDisposed()) {
			boldFont.dispose();
		}
	}

}
