/*
 * Shows an X509CertificateSelector as a form with a certificate usage choice and issuer, subject
 * and serial number text fields. The form can also be filled from a certificate picked on a
 * smartcard. basicUpdateView copies the selector into the controls. Each control's change listener
 * calls updateModel, which reaches basicUpdateModel and writes the texts back. Text that cannot be
 * parsed clears isValid instead of throwing, so callers check isValid() after editing.
 */
package de.obvara.stage.security.device.smartcard.certs.ui;

import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.filter.CertificateUsageFilter;
import de.obvara.security.certificate.filter.EnumSignatureCertificateUsageFilter;
import de.obvara.security.certificate.filter.standard.X509CertificateSelector;
import de.obvara.security.smartcard.app.common.ISignApplication;
import de.obvara.swt.viewer.common.EnumViewer;
import de.obvara.swt.viewer.common.IValueChangedListener;
import de.obvara.swt.viewer.common.TextViewer;
import de.obvara.swt.viewer.common.ValueChangedEvent;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.swt.GridLayoutTools;

import java.io.IOException;
import java.math.BigInteger;

import javax.security.auth.x500.X500Principal;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;

public class SmartcardCertificateSelectorViewer
		extends
		de.obvara.swt.viewer.common.Viewer<X509CertificateSelector> {

	/**
	 * Message bundle for the group, button and field label texts.
	 */
	private static final IMessageBundle Msg = PACKAGE.Messages;

	private TextViewer cCertificateSerial;

	private TextViewer cIssuer;

	private TextViewer cSubject;

	private EnumViewer<EnumSignatureCertificateUsageFilter> cUsage;

	/**
	 * False after the last model update if any of issuer, subject or serial text could not be
	 * parsed; reset at the start of every update.
	 */
	private boolean isValid = true;

	public SmartcardCertificateSelectorViewer(Composite parent, int style) {
		super(parent, style);
	}

	public SmartcardCertificateSelectorViewer(Composite parent, int style,
			Object... data) {
		super(parent, style, data);
	}

	@Override
	protected void basicUpdateModel() {
		// Cleared first so a field fixed by the user makes the form valid again, unless another
		// field still fails.
		isValid = true;
		String usage = cUsage.getEnumItem().getId();
		CertificateUsageFilter usageFilter;
		try {
			usageFilter = CertificateUsageFilter.createFromName(usage);
		} catch (ObjectCreationException e) {
			// the items of the usage list are all names createFromName knows
			throw new IllegalStateException(e);
		}
		// The usage filter is written before any text parsing, so it is stored even when a later
		// field is invalid.
		basicGetValue().setCertificateUsageFilter(usageFilter);
		String issuerTxt = cIssuer.stringValue();
		// An empty field clears the criterion rather than matching an empty name.
		if (StringTools.isEmpty(issuerTxt)) {
			basicGetValue().setIssuer((X500Principal) null);
		} else {
			try {
				// The setter parses the text as an X.500 name and throws IOException on malformed
				// input, which marks the form invalid.
				basicGetValue().setIssuer(issuerTxt);
			} catch (IOException e) {
				isValid = false;
			}
		}
		String subjectTxt = cSubject.stringValue();
		if (StringTools.isEmpty(subjectTxt)) {
			basicGetValue().setSubject((X500Principal) null);
		} else {
			try {
				basicGetValue().setSubject(subjectTxt);
			} catch (IOException e) {
				isValid = false;
			}
		}
		String serialNumberTxt = cCertificateSerial.stringValue();
		if (StringTools.isEmpty(serialNumberTxt)) {
			basicGetValue().setSerialNumber(null);
		} else {
			try {
				// The text is read as a decimal integer, so "1A" or "0x1A" throws
				// NumberFormatException and marks the form invalid, while "26" is accepted.
				BigInteger i = new BigInteger(serialNumberTxt);
				basicGetValue().setSerialNumber(i);
			} catch (Exception e) {
				isValid = false;
			}
		}
	}

	@Override
	protected void basicUpdateView() {
		// With no usage filter in the selector, the usage choice shows "signature".
		String usage = "signature";
		CertificateUsageFilter usageFilter = basicGetValue()
				.getCertificateUsageFilter();
		if (usageFilter != null) {
			usage = basicGetValue().getCertificateUsageFilter().getName();
		}
		// getItemOrDefault falls back to a default item when the filter's name is not one of the
		// listed usages.
		EnumSignatureCertificateUsageFilter enumUsage = EnumSignatureCertificateUsageFilter.META
				.getItemOrDefault(usage);
		cUsage.setEnumItem(enumUsage);
		// A null issuer, subject or serial shows as an empty field, which basicUpdateModel reads
		// back as null again.
		if (basicGetValue().getIssuer() == null) {
			cIssuer.setValue("");
		} else {
			cIssuer.setValue(basicGetValue().getIssuer().toString());
		}
		if (basicGetValue().getSubject() == null) {
			cSubject.setValue("");
		} else {
			cSubject.setValue(basicGetValue().getSubject().toString());
		}
		if (basicGetValue().getSerialNumber() == null) {
			cCertificateSerial.setValue("");
		} else {
			cCertificateSerial.setValue(basicGetValue().getSerialNumber()
					.toString());
		}
	}

	@Override
	protected Control createControl(Composite parent, int style) {
		Composite composite = new Composite(parent, SWT.NONE);
		// Two columns: each group spans both, and inside the entry group every row is a label
		// followed by its control.
		GridLayout gl = new GridLayout(2, false);
		GridLayoutTools.configureLayout(gl, false);
		composite.setLayout(gl);
		{
			Group group = new Group(composite, SWT.NONE);
			gl = new GridLayout(2, false);
			GridLayoutTools.configureLayout(gl, true);
			group.setLayout(gl);
			group.setText(Msg.getString(
					"SmartcardCertificateSelectorViewer.importparams.label",
					new Object[0]));
			GridData gd = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
			group.setLayoutData(gd);
			Button b = new Button(group, SWT.PUSH);
			b.setText(Msg.getString(
					"SmartcardCertificateSelectorViewer.import.label",
					new Object[0]));
			gd = new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1);
			b.setLayoutData(gd);
			// The import button fills the fields from a certificate chosen on a card.
			b.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					onImport();
				}
			});
		}
		{
			Group group = new Group(composite, SWT.NONE);
			gl = new GridLayout(2, false);
			GridLayoutTools.configureLayout(gl, true);
			group.setLayout(gl);
			group.setText(Msg.getString(
					"SmartcardCertificateSelectorViewer.enterparams.label",
					new Object[0]));
			GridData gd = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
			group.setLayoutData(gd);
			Label label = new Label(group, SWT.NONE);
			label.setText(Msg.getString(
					"SmartcardCertificateSelectorViewer.usage.label",
					new Object[0]));
			cUsage = new EnumViewer(group, SWT.NONE);
			cUsage.setEnumMeta(EnumSignatureCertificateUsageFilter.META);
			// Every control pushes its change into the model immediately, so the selector and
			// isValid follow each edit.
			cUsage.addValueChangedListener(new IValueChangedListener() {
				@Override
				public void valueChanged(ValueChangedEvent e) {
					updateModel();
				}
			});
			label = new Label(group, SWT.NONE);
			label.setText(Msg.getString(
					"SmartcardCertificateSelectorViewer.issuer.label",
					new Object[0]));
			cIssuer = new TextViewer(group, SWT.BORDER);
			gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
			// A 400 pixel width hint keeps the text fields wide enough for distinguished names.
			gd.widthHint = 400;
			cIssuer.getControl().setLayoutData(gd);
			cIssuer.addValueChangedListener(new IValueChangedListener() {
				@Override
				public void valueChanged(ValueChangedEvent e) {
					updateModel();
				}
			});
			label = new Label(group, SWT.NONE);
			label.setText(Msg.getString(
					"SmartcardCertificateSelectorViewer.subject.label",
					new Object[0]));
			cSubject = new TextViewer(group, SWT.BORDER);
			gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
			gd.widthHint = 400;
			cSubject.getControl().setLayoutData(gd);
			cSubject.addValueChangedListener(new IValueChangedListener() {
				@Override
				public void valueChanged(ValueChangedEvent e) {
					updateModel();
				}
			});
			label = new Label(group, SWT.NONE);
			label.setText(Msg.getString(
					"SmartcardCertificateSelectorViewer.serialnumber-label",
					new Object[0]));
			cCertificateSerial = new TextViewer(group, SWT.BORDER);
			gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
			gd.widthHint = 400;
			cCertificateSerial.getControl().setLayoutData(gd);
			cCertificateSerial.addValueChangedListener(new IValueChangedListener() {
				@Override
				public void valueChanged(ValueChangedEvent e) {
					updateModel();
				}
			});
		}
		return composite;
	}

	@Override
	protected X509CertificateSelector defaultValue() {
		return new X509CertificateSelector();
	}

	public boolean isValid() {
		return isValid;
	}

	protected void onImport() {
		SmartcardCertificatePicker certPicker = new SmartcardCertificatePicker(
				getControl().getShell());
		// The picker is limited to card applications of type ISignApplication.
		certPicker.setCardApplicationClass(ISignApplication.class);
		certPicker.open();
		IX509PublicKeyCertificate certificate = certPicker.getCertificate();
		// A closed picker with no choice returns null, and then the fields stay unchanged.
		if (certificate != null) {
			onImport(certificate);
		}
	}

	/**
	 * Copies the certificate's issuer, subject and serial into the text fields and selects the
	 * matching usage; it writes to the controls, not to the selector.
	 */
	protected void onImport(IX509PublicKeyCertificate certificate) {
		if (certificate == null) {
			return;
		}
		X500Principal issuer = certificate.getIssuerX500Principal();
		cIssuer.setValue(issuer.toString());
		X500Principal subject = certificate.getSubjectX500Principal();
		cSubject.setValue(subject.toString());
		BigInteger serial = certificate.getSerialNumber();
		cCertificateSerial.setValue(serial.toString());
		CertificateUsageFilter usage = CertificateUsageFilter.createFromCertificateUsage(certificate.getCertificateUsage());
		EnumSignatureCertificateUsageFilter item = EnumSignatureCertificateUsageFilter.META
				.getItem(usage.getName());
		// If the certificate's usage has no item in the list, SIGNATURE is used.
		if (item == null) {
			item = EnumSignatureCertificateUsageFilter.SIGNATURE;
		}
		cUsage.setEnumItem(item);
	}
}
