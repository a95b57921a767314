/*
 * A viewer that edits the factory args of a processor call for smartcard signing. It shows a
 * certificate selector for signerIdentifier and a checkbox for signerSelectionInteractive, each
 * spanning both columns of a two-column grid. basicUpdateView reads both keys from the args into
 * the controls, and basicUpdateModel writes them back. getValue runs updateModel first, so callers
 * receive the call with the current control values, and isValid defers to the certificate
 * selector.
 */
package de.obvara.stage.security.device.smartcard.signature.ui;

import com.rentatix.claptz.common.processor.ProcessorCall;
import com.rentatix.claptz.common.processor.ProcessorCallInstanceSpec;

import de.obvara.security.certificate.filter.CertificateFilterTools;
import de.obvara.security.certificate.filter.IX509CertificateFilter;
import de.obvara.security.certificate.filter.standard.X509CertificateSelector;
import de.obvara.stage.security.device.smartcard.certs.ui.SmartcardCertificateSelectorViewer;
import de.obvara.swt.viewer.common.BooleanViewer;
import de.obvara.swt.viewer.common.Viewer;
import de.obvara.tools.factory.InstanceSpec;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.swt.SWTTools;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class SmartcardDigestSignerCallViewer extends Viewer<ProcessorCall> {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	private SmartcardCertificateSelectorViewer cSignerIdentifier;

	private BooleanViewer cSignerSelectionInteractive;

	public SmartcardDigestSignerCallViewer(Composite parent, int style) {
		super(parent, style);
	}

	protected SmartcardDigestSignerCallViewer(Composite parent, int style, Object... viewerSettings) {
		super(parent, style, viewerSettings);
	}

	@Override
	protected void basicUpdateModel() {
		super.basicUpdateModel();
		// Both keys are put on every model update, replacing whatever the args held for them
		// before.
		basicGetValue().getProcessorFactoryArgs().put("signerSelectionInteractive", cSignerSelectionInteractive.booleanValue());
		basicGetValue().getProcessorFactoryArgs().put("signerIdentifier", cSignerIdentifier.getValue());

	}

	protected void basicUpdateView() {
		IArgs args = basicGetValue().getProcessorFactoryArgs();
		try {
			// The selector control can only show an X509CertificateSelector; any other filter type
			// leaves the control as it was.
			IX509CertificateFilter signerIdentifier = CertificateFilterTools.getCertificateFilter(args, "signerIdentifier");
			if (signerIdentifier instanceof X509CertificateSelector) {
				cSignerIdentifier.setValue((X509CertificateSelector) signerIdentifier);
			}
			// The signerSelectionUI key is the fallback default when signerSelectionInteractive is
			// missing, and false applies if neither is present. For example, args holding only
			// signerSelectionUI=true give true.
			boolean signerSelectionInteractive = ArgTools.getBool(args, "signerSelectionInteractive", ArgTools.getBool(args, "signerSelectionUI", false));
			cSignerSelectionInteractive.setValue(signerSelectionInteractive);
		} catch (Exception e) {
		}

	}

	protected Control createControl(Composite parent, int style) {
		Composite composite = new Composite(parent, SWT.NONE);

		GridLayout layout = new GridLayout(2, false);
		SWTTools.configureLayout(layout, false);
		composite.setLayout(layout);

		cSignerIdentifier = new SmartcardCertificateSelectorViewer(composite, SWT.NONE);
		// The span of two columns gives each control a full row of its own.
		GridData layoutData = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
		cSignerIdentifier.getControl().setLayoutData(layoutData);

		cSignerSelectionInteractive = new BooleanViewer(composite, SWT.NONE);
		layoutData = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
		cSignerSelectionInteractive.getControl().setLayoutData(layoutData);
		cSignerSelectionInteractive.setText("Interaktive Zertifikatsauswahl unterst\u00fctzen");


		return composite;
	}

	@Override
	protected ProcessorCall defaultValue() {
		// The default value is a new call wrapping an instance spec for Object.
		return new ProcessorCallInstanceSpec(InstanceSpec.createNew(Object.class));
	}

	@Override
	public ProcessorCall getValue() {
		updateModel();
		return super.getValue();
	}

	public boolean isValid() {
		// Before createControl has run there is no selector, and the viewer counts as valid.
		if (cSignerIdentifier == null) {
			return true;
		}
		return cSignerIdentifier.isValid();
	}

}
