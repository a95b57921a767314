/*
 * Edits an X509CertificateSelector through three text fields for issuer, subject and serial
 * number, which the user can type or fill from a certificate chosen in a keystore picker.
 * createControl builds the fields and routes every field change to updateModel, which leads to
 * basicUpdateModel parsing the text into the selector. basicUpdateView goes the other way and
 * writes the selector's values into the fields. Text that fails to parse is not written to the
 * selector and clears the isValid flag, which callers read through isValid().
 */
package com.rentatix.security.device.keystore.signing.ui;

import com.rentatix.security.certstore.CertificateLibraryControl;
import com.rentatix.security.certstore.ICertificateNode;
import com.rentatix.security.certstore.ICertificateNodeFilter;
import com.rentatix.security.certstore.IX509CertificateNode;

import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.filter.CertificateUsageFilter;
import de.obvara.security.certificate.filter.standard.X509CertificateSelector;
import de.obvara.swt.viewer.common.IValueChangedListener;
import de.obvara.swt.viewer.common.TextViewer;
import de.obvara.swt.viewer.common.ValueChangedEvent;
import de.obvara.swt.viewer.common.Viewer;
import de.obvara.tools.message.IMessageBundle;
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

/**
 * A viewer for a {@link X509CertificateSelector}
 */
public class KeystoreCertificateSelectorViewer extends
		Viewer<X509CertificateSelector> {

	@SuppressWarnings("hiding")
    private static final IMessageBundle Msg = PACKAGE.Messages;

	private TextViewer cCertificateSerial;

	private TextViewer cIssuer;

	private TextViewer cSubject;

	/**
	 * Starts true so a new viewer reports valid, and is recomputed on each basicUpdateModel pass.
	 */
	private boolean isValid = true;

	public KeystoreCertificateSelectorViewer(Composite parent, int style,
			Object... configuration) {
		super(parent, style, configuration);
	}

	public KeystoreCertificateSelectorViewer(Composite parent, int style) {
		super(parent, style);
	}

	@Override
	protected void basicUpdateModel() {
		// Reset first so the flag reflects only this pass; each of the three fields can clear it
		// on its own, and a failure in one field does not stop the others from being applied.
		isValid = true;
		String text = cIssuer.stringValue();
		// Empty text clears the issuer criterion; the cast selects the X500Principal overload,
		// since a bare null would be ambiguous with the String overload.
		if (StringTools.isEmpty(text)) {
			basicGetValue().setIssuer((X500Principal) null);
		} else {
			try {
				// A string the selector cannot parse as a name throws IOException, which is caught
				// and only marks the viewer invalid.
				basicGetValue().setIssuer(text);
			} catch (IOException e) {
				isValid = false;
			}
		}
		text = cSubject.stringValue();
		if (StringTools.isEmpty(text)) {
			basicGetValue().setSubject((X500Principal) null);
		} else {
			try {
				basicGetValue().setSubject(text);
			} catch (IOException e) {
				isValid = false;
			}
		}
		text = cCertificateSerial.stringValue();
		if (StringTools.isEmpty(text)) {
			basicGetValue().setSerialNumber(null);
		} else {
			try {
				// Parsed as decimal, so "1234" gives 1234 while "1A" or "0x1A" throws
				// NumberFormatException and is caught below as invalid; basicUpdateView and
				// onImport both write the serial back with BigInteger.toString, which is also
				// decimal, so their output parses here.
				BigInteger bigInteger = new BigInteger(text);
				basicGetValue().setSerialNumber(bigInteger);
			} catch (Exception e) {
				isValid = false;
			}
		}
	}

	@Override
	protected void basicUpdateView() {
		CertificateUsageFilter usage = basicGetValue()
				.getCertificateUsageFilter();
		String usageText = "signature";
		if (usage != null) {
			usageText = basicGetValue().getCertificateUsageFilter().getName();
		}
		// A null criterion is shown as an empty field, the same form basicUpdateModel turns back
		// into null.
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
		// Outer two-column grid; both groups span both columns so they stack vertically at full
		// width.
		Composite result = new Composite(parent, SWT.NONE);
		GridLayout gridLayout = new GridLayout(2, false);
		GridLayoutTools.configureLayout(gridLayout, false);
		result.setLayout(gridLayout);
		{
			Group importGroup = new Group(result, SWT.NONE);
			GridLayout gd = new GridLayout(2, false);
			GridLayoutTools.configureLayout(gd, true);
			importGroup.setLayout(gd);
			importGroup.setText(Msg
					.getString("KeystoreCertificateSelectorViewer.importparams.label")); //$NON-NLS-1$
			importGroup.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,
					false, 2, 1));

			// The first group holds only this button, which opens the picker.
			Button importButton = new Button(importGroup, SWT.PUSH);
			importButton.setText(Msg
					.getString("KeystoreCertificateSelectorViewer.import.label")); //$NON-NLS-1$
			importButton.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false,
					false, 2, 1));
			importButton.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					onImport();
				}
			});
		}
		{
			Group importGroup = new Group(result, SWT.NONE);
			GridLayout gd = new GridLayout(2, false);
			GridLayoutTools.configureLayout(gd, true);
			importGroup.setLayout(gd);
			importGroup.setText(Msg
					.getString("KeystoreCertificateSelectorViewer.enterparams.label")); //$NON-NLS-1$
			importGroup.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,
					false, 2, 1));
			Label label;
			GridData gridData;
			label = new Label(importGroup, SWT.NONE);
			label.setText(Msg
					.getString("KeystoreCertificateSelectorViewer.issuer.label")); //$NON-NLS-1$
			// The field order issuer, subject, serial with a label before each fills the
			// two-column group row by row.
			cIssuer = new TextViewer(importGroup, SWT.BORDER);
			gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
			gridData.widthHint = 400;
			cIssuer.getControl().setLayoutData(gridData);
			cIssuer.addValueChangedListener(new IValueChangedListener() {
				@Override
				public void valueChanged(ValueChangedEvent event) {
					// Every change re-runs the full model update, so all three fields are
					// re-parsed, not only the edited one.
					updateModel();
				}
			});
			label = new Label(importGroup, SWT.NONE);
			label.setText(Msg
					.getString("KeystoreCertificateSelectorViewer.subject.label")); //$NON-NLS-1$
			cSubject = new TextViewer(importGroup, SWT.BORDER);
			gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
			gridData.widthHint = 400;
			cSubject.getControl().setLayoutData(gridData);
			cSubject.addValueChangedListener(new IValueChangedListener() {
				@Override
				public void valueChanged(ValueChangedEvent event) {
					updateModel();
				}
			});
			label = new Label(importGroup, SWT.NONE);
			label.setText(Msg
					.getString("KeystoreCertificateSelectorViewer.serialnumber.label")); //$NON-NLS-1$
			cCertificateSerial = new TextViewer(importGroup, SWT.BORDER);
			gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
			gridData.widthHint = 400;
			cCertificateSerial.getControl().setLayoutData(gridData);
			cCertificateSerial.addValueChangedListener(new IValueChangedListener() {
				@Override
				public void valueChanged(ValueChangedEvent event) {
					updateModel();
				}
			});
		}
		return result;
	}

	@Override
	protected X509CertificateSelector defaultValue() {
		return new X509CertificateSelector();
	}

	/**
	 * Reflects the last basicUpdateModel pass only; basicUpdateView and the import methods do not
	 * change it.
	 */
	public boolean isValid() {
		return isValid;
	}

	/**
	 * Opens a picker limited by the filter to key entries with empty nodes hidden, and by the
	 * validator to X509 nodes whose type has the TYPE_KEY bit. Once open returns, a chosen
	 * certificate is passed on to fill the fields; if none was chosen, nothing changes.
	 */
	protected void onImport() {
		KeystoreCertificatePicker picker = new KeystoreCertificatePicker(
				getControl().getShell());
		CertificateLibraryControl.FilterConfiguration filter = new CertificateLibraryControl.FilterConfiguration();
		filter.setHideEmpty(true);
		filter.setKeysOnly(true);
		picker.setFilterConfiguration(filter);
		picker.setValidator(new ICertificateNodeFilter() {
			@Override
			public boolean accept(ICertificateNode node) {
				// Any node that is not an IX509CertificateNode falls through and is rejected.
				if (node instanceof IX509CertificateNode) {
					IX509CertificateNode certificateNode = (IX509CertificateNode) node;
					// only nodes whose type has the TYPE_KEY bit set are accepted
					if ((certificateNode.getType() & IX509CertificateNode.TYPE_KEY) != 0) {
						return true;
					}
				}
				return false;
			}
		});
		picker.open();
		if (picker.getCertificate() != null) {
			onImport(picker.getCertificate());
		}
	}

	/**
	 * Copies the certificate's issuer, subject and serial into the fields as strings; the selector
	 * itself is not written here. A null certificate is ignored.
	 */
	protected void onImport(IX509PublicKeyCertificate certificate) {
		if (certificate == null) {
			return;
		}
		// The variable named subject holds the issuer first and is reused for the subject below.
		X500Principal subject = certificate.getIssuerX500Principal();
		cIssuer.setValue(subject.toString());
		subject = certificate.getSubjectX500Principal();
		cSubject.setValue(subject.toString());
		BigInteger serial = certificate.getSerialNumber();
		cCertificateSerial.setValue(serial.toString());
	}

}
