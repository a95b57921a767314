package de.obvara.cloudsuite.ui.workflow;

import de.obvara.cloudsuite.control.workflow.IDocumentHandle;
import de.obvara.cloudsuite.control.workflow.ISignatureControl;
import de.obvara.cloudsuite.control.workflow.ViewerActivity;
import de.obvara.cloudsuite.ui.common.DeviceControlUI;
import de.obvara.tools.concurrent.TaskCallbackAdapter;
import de.obvara.tools.reflect.ObjectCreationException;

import java.awt.Container;

import javax.swing.SwingUtilities;

/**
 * The user interface of a signature bridglet: the credential pages while its control asks for
 * authentication, else the splash page. The documents to sign show in viewer windows of their
 * own once the window is open; a viewer ends with the signature.
 */
public class SignatureUI extends DeviceControlUI<ISignatureControl> {

	public SignatureUI() {
		super();
	}

	@Override
	protected void basicAssociateComponent() {
		super.basicAssociateComponent();
		ISignatureControl<?> control = getValue();
		// Taken now; the deferred code below uses this window as the viewers' parent.
		Container window = SwingUtilities.getWindowAncestor(getComponent());
		// Viewers are created later on the event thread, after association has finished.
		SwingUtilities.invokeLater(() -> {
			for (IDocumentHandle document : control.getDocuments()) {
				try {
					ViewerActivity viewer = document.createViewer(window, control);
					// When the control's task ends, whatever the outcome, the viewer is canceled.
					control.addTaskCallback(new TaskCallbackAdapter() {
						@Override
						protected void onFinally() {
							viewer.cancel(false);
						}
					});
					viewer.enter();
				} catch (ObjectCreationException e) {
					// a document no viewer shows (a hash) stays without window
					Log.debug("{} no viewer for {}", this, document.getLocator(), e);
				}
			}
		});
	}
}
