/*
 * A properties page for a processor call whose real factory is a SmartcardDigestSignerFactory. It
 * embeds a SmartcardDigestSignerCallViewer in a scrolled panel, and basicUpdateView hands the call
 * to that viewer. Commit refuses invalid input with an error report; otherwise it lets the viewer
 * write its fields back into the call before the superclass commit.
 */
package de.obvara.stage.security.device.smartcard.signature.ui;

import com.rentatix.claptz.common.processor.ProcessorCall;
import com.rentatix.claptz.common.properties.swt.CommonPropertiesPage;
import com.rentatix.claptz.common.settings.ISettingsContext;

import de.obvara.stage.security.device.smartcard.signature.SmartcardDigestSignerFactory;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.reporter.Reporter;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;

public class SmartcardDigestSignerCallPage extends CommonPropertiesPage<ProcessorCall> {

	final private static IMessageBundle Msg = PACKAGE.Messages;

	private SmartcardDigestSignerCallViewer argsViewer;

	public SmartcardDigestSignerCallPage() {
		super("Smartcard Signatur");
	}

	protected void basicUpdateView() {
		argsViewer.setValue(getObject());
	}

	public void createControl(Composite parent) {
		Composite composite = createControlScrolledPanel(parent, 1);

		argsViewer = new SmartcardDigestSignerCallViewer(composite, SWT.NULL);

		GridData layoutData = new GridData(SWT.FILL, SWT.FILL, true, true);
		argsViewer.getControl().setLayoutData(layoutData);
	}

	@Override
	protected boolean pageCommit() {
		if (!argsViewer.isValid()) {
			Reporter.get().reportError("Fehler", "Die eingegebenen Daten sind nicht korrekt", null, 0);
			// Returning false keeps the page uncommitted, and the superclass commit is not
			// reached.
			return false;
		}
		// This is called only for its side effect: the viewer's getValue runs updateModel, which
		// writes signerIdentifier and signerSelectionInteractive into the call's factory args.
		argsViewer.getValue();
		return super.pageCommit();
	}

	@Override
	public boolean supports(ISettingsContext context) {
		// The page applies only when the superclass accepts the context and the call's factory is
		// this smartcard factory; a factory that cannot be created counts as unsupported instead
		// of propagating the exception.
		if (!super.supports(context)) {
			return false;
		}
		ProcessorCall call = (ProcessorCall) context.getObject();
		try {
			return call.getRealFactory() instanceof SmartcardDigestSignerFactory;
		} catch (ObjectCreationException e) {
			return false;
		}
	}

}
