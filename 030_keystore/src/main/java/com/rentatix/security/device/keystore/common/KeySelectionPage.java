/*
 * Wizard page where the user picks a certificate from a certificate provider; the choice is stored
 * in the wizard arguments as an X509CertificateSelector under the certificate argument name.
 * update moves the argument value into the selector widget, and pageCommit moves the widget value
 * back. While the page is visible it listens for AttributeChangedEvent on the provider, if the
 * provider supports notifications, and refreshes the list on each event.
 */
package com.rentatix.security.device.keystore.common;

import com.rentatix.security.common.AbstractSecurityWizardPage;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.filter.AllCertificateFilter;
import de.obvara.security.certificate.filter.IX509CertificateFilter;
import de.obvara.security.certificate.filter.standard.X509CertificateSelector;
import de.obvara.security.certificate.provider.CertificateProviderTools;
import de.obvara.security.certificate.provider.ICertificateProvider;
import de.obvara.security.certificate.provider.standard.IdCertificateProvider;
import de.obvara.security.certificate.swt.CertificateSelector;
import de.obvara.tools.event.AttributeChangedEvent;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.event.INotificationSupport;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.ui.Toolkit;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * Wizard page for selecting a key from the keystore
 */
public class KeySelectionPage extends AbstractSecurityWizardPage {

	public static final String ID = KeySelectionPage.class.getName();

	private static final String IMAGE_NAME = "icons/id_cards.png"; //$NON-NLS-1$

	private static final ILogger Log = PACKAGE.Log;

	private static final IMessageBundle Msg = PACKAGE.Messages;

	private CertificateSelector cCertificateSelector;

	private String certificateArgName;

	/**
	 * Hands refresh to Toolkit.invokeNow instead of calling it directly from the notifying code.
	 */
	private final INotificationListener<AttributeChangedEvent> listenCertificatesChanged = new INotificationListener<AttributeChangedEvent>() {
		@Override
		public void handleEvent(AttributeChangedEvent evt) {
			Toolkit.get().invokeNow(new Runnable() {
				@Override
				public void run() {
					refresh();
				}
			});
		}
	};

	public KeySelectionPage(String pagename) {
		super(pagename);
		setTitle(Msg.getString("KeySelectionPage.Title")); //$NON-NLS-1$
		setDescription(Msg.getString("KeySelectionPage.Description")); //$NON-NLS-1$
		setImageDescriptor(createImageDescriptor(IMAGE_NAME));
		setMayBeSkipped(true);
	}

	/**
	 * Registers only if the provider supports notifications; paired with disarm in pageInvisible
	 * and dispose.
	 */
	protected void arm() {
		ICertificateProvider certificateProvider = getCertificateProvider();
		if (certificateProvider instanceof INotificationSupport) {
			((INotificationSupport) certificateProvider).addNotificationListener(
					AttributeChangedEvent.ID, listenCertificatesChanged);
		}
	}

	@Override
	protected Composite createControlBodyScrolled(Composite parent) {
		Composite bodyComposite = new Composite(parent, SWT.NONE);
		GridLayout gridLayout = new GridLayout();
		bodyComposite.setLayout(gridLayout);
		// Provider, filter and empty-list message come from overridable getters whose defaults are
		// IdCertificateProvider, unique certificates and an empty string.
		this.cCertificateSelector = new CertificateSelector(bodyComposite,
				SWT.NONE, getCertificateProvider());
		cCertificateSelector.getControl().setLayoutData(
				new GridData(SWT.FILL, SWT.FILL, true, true));
		cCertificateSelector.setEmptyListMessage(getEmptyListMessage());
		cCertificateSelector.setCertificateFilter(getCertificateFilter());
		return bodyComposite;
	}

	protected void createControlFooterContent(Composite parent) {
		Composite buttons = (Composite) createCertificateButtonbar(parent);
		buttons.setLayoutData(new GridData(SWT.RIGHT, SWT.NONE, true,
				false));
	}

	protected void disarm() {
		ICertificateProvider certificateProvider = getCertificateProvider();
		if (certificateProvider instanceof INotificationSupport) {
			((INotificationSupport) certificateProvider)
					.removeNotificationListener(AttributeChangedEvent.ID,
							listenCertificatesChanged);
		}
	}

	@Override
	public void dispose() {
		disarm();
		super.dispose();
	}

	public String getCertificateArgName() {
		return certificateArgName;
	}

	protected IX509CertificateFilter getCertificateFilter() {
		return AllCertificateFilter.UNIQUE;
	}

	protected ICertificateProvider getCertificateProvider() {
		return IdCertificateProvider.get();
	}

	protected String getEmptyListMessage() {
		return "";
	}

	/**
	 * Reads the selection from the arguments, not from the widget; lookup failures are logged at
	 * WARN and give null.
	 */
	protected IX509Certificate getSelectedCertificate() {
		try {
			return CertificateProviderTools.getCertificate(getArgs(),
					getCertificateArgName(), getCertificateProvider());
		} catch (Exception e) {
			Log.log(Level.WARN, e.getMessage(), new Object[] { e });
			return null;
		}
	}

	public String getSkipPageLabel() {
		return Msg.getString("KeySelectionPage.StoreSelectionButton"); //$NON-NLS-1$
	}

	/**
	 * Before the page has been visited the arguments decide; after that, the widget's current
	 * value does.
	 */
	public boolean isPageComplete() {
		if (isVisited()) {
			return cCertificateSelector.getValue() != null;
		}
		return getSelectedCertificate() != null;
	}

	@Override
	public boolean isSkipPage() {
		// Skipping requires a selection already present in the arguments.
		IX509Certificate cert = getSelectedCertificate();
		if (cert == null) {
			return false;
		}
		return super.isSkipPage();
	}

	@Override
	protected boolean pageCommit() {
		// The widget value is cast to a public key certificate and stored as a selector, and no
		// selection stores null; the base commit runs only after the argument is written.
		IX509PublicKeyCertificate cert = (IX509PublicKeyCertificate) cCertificateSelector
				.getValue();
		if (cert != null) {
			getArgs().put(getCertificateArgName(),
					X509CertificateSelector.createFrom(cert));
		} else {
			getArgs().put(getCertificateArgName(), null);
		}
		return super.pageCommit();
	}

	@Override
	protected void pageInvisible() {
		disarm();
		super.pageInvisible();
	}

	@Override
	protected void pageVisible() {
		super.pageVisible();
		arm();
		cCertificateSelector.getControl().setFocus();
	}

	protected void refresh() {
		cCertificateSelector.refresh();
	}

	public void setCertificateArgName(String certificateArgName) {
		this.certificateArgName = certificateArgName;
	}

	@Override
	protected void update() {
		super.update();
		// Loads the selection held in the arguments into the widget, passing null when none
		// resolves.
		cCertificateSelector.setValue(getSelectedCertificate());
	}
}
