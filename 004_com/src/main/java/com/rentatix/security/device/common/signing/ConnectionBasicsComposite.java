/*
 * Composite showing a wrapping description and two labelled text fields, for a server address and
 * a port, laid out in two columns. Edits to the port field go through an IntegerVerifyListener.
 * getPort trims its text, while getServer returns the text exactly as typed. initializeState fills
 * both fields and maps null to an empty string. Notification listeners are held by an event
 * dispatcher that is created on the first registration.
 */
package com.rentatix.security.device.common.signing;

import de.obvara.tools.event.EventDispatcher;
import de.obvara.tools.event.EventType;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.event.INotificationSupport;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.swt.IntegerVerifyListener;
import de.obvara.tools.swt.SWTTools;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * A composite for the connection basics to a service
 * 
 */
public class ConnectionBasicsComposite extends Composite implements
		INotificationSupport {

	protected static final IMessageBundle Msg = PACKAGE.Messages;
	/**
	 * Null until the first addNotificationListener call; a removal before that returns without
	 * doing anything.
	 */
	private EventDispatcher eventDispatcher;
	private Text portText;
	private Text serverText;

	/**
	 * Creates a composite in which a server and port field is displayed.
	 * 
	 * @param parent
	 * @param style
	 */
	public ConnectionBasicsComposite(Composite parent, int style) {
		super(parent, style);
		// init runs from the constructor, so both text fields exist before any getter or setter is
		// called. A subclass override of init runs before the subclass's own field initializers.
		init();
	}

	/**
	 * @see de.obvara.tools.event.INotificationSupport#addNotificationListener(de.obvara.tools.event.EventType,
	 *      de.obvara.tools.event.INotificationListener)
	 */
	public void addNotificationListener(EventType eventType,
			INotificationListener listener) {
		// The dispatcher is created lazily, so a composite that no one listens to never allocates
		// one.
		if (eventDispatcher == null) {
			eventDispatcher = new EventDispatcher(this);
		}
		eventDispatcher.addNotificationListener(eventType, listener);
	}

	public String getPort() {
		// Leading and trailing whitespace is dropped; an empty field yields "".
		return portText.getText().trim();
	}

	public String getServer() {
		return serverText.getText();
	}

	protected void init() {
		GridLayout gl = new GridLayout(2, false);
		SWTTools.configureLayout(gl, false);
		this.setLayout(gl);

		initServerAddress();
	}

	/**
	 * Initialize the widgets to the requested values
	 * 
	 * @param serverAddress
	 * @param port
	 */
	public void initializeState(String serverAddress, String port) {
		setServer(serverAddress);
		setPort(port);
	}

	/**
	 * The server address input fields
	 */
	private void initServerAddress() {

		GridData gdDescription = new GridData(SWT.FILL, SWT.FILL, true, false);
		// The description spans both columns; each following label and text pair fills one row.
		gdDescription.horizontalSpan = 2;
		Label description = new Label(this, SWT.WRAP);
		description.setText(Msg
				.getString("ConnectionBasicsComposite.LabelDescription"));
		description.setLayoutData(gdDescription);

		GridData gdAddress = new GridData(SWT.FILL, SWT.CENTER, false, false);
		Label addressLabel = new Label(this, SWT.WRAP);
		addressLabel.setText(Msg
				.getString("ConnectionBasicsComposite.LabelServer"));
		addressLabel.setLayoutData(gdAddress);

		GridData gdAddressText = new GridData(SWT.FILL, SWT.FILL, true, false);
		this.serverText = new Text(this, SWT.BORDER);
		serverText.setLayoutData(gdAddressText);

		GridData gdPort = new GridData(SWT.FILL, SWT.CENTER, false, false);
		Label portLabel = new Label(this, SWT.WRAP);
		portLabel.setText(Msg.getString("ConnectionBasicsComposite.LabelPort"));
		portLabel.setLayoutData(gdPort);

		GridData gdPortText = new GridData(SWT.FILL, SWT.FILL, true, false);
		this.portText = new Text(this, SWT.BORDER);
		portText.setLayoutData(gdPortText);

		// Port edits are checked by the IntegerVerifyListener; the server field has no such check.
		portText.addVerifyListener(new IntegerVerifyListener());
	}

	/**
	 * @see de.obvara.tools.event.INotificationSupport#removeNotificationListener(de.obvara.tools.event.EventType,
	 *      de.obvara.tools.event.INotificationListener)
	 */
	public void removeNotificationListener(EventType eventType,
			INotificationListener listener) {
		// Removing a listener before any was added is a no-op.
		if (eventDispatcher == null) {
			return;
		}
		eventDispatcher.removeNotificationListener(eventType, listener);
	}

	protected void setPort(String port) {
		// Null clears the field rather than being passed to setText.
		if (port == null) {
			this.portText.setText(""); //$NON-NLS-1$
		} else {
			this.portText.setText(port);
		}
	}

	protected void setServer(String server) {
		// As with the port, null is shown as an empty field.
		if (server == null) {
			this.serverText.setText(""); //$NON-NLS-1$
		} else {
			this.serverText.setText(server);
		}
	}

}
