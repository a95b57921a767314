/*
 * Edits the URL, authentication method and hostname verifier of an HTTP timestamp device. The
 * three authentication panels sit in one composite under a StackLayout, and a read-only combo
 * lists them. Choosing an entry in the combo brings its panel to the top, refreshes that panel
 * from the device and makes it the active panel. basicUpdateView copies the device into the URL
 * field, the combo and the hostname viewer. pageCommit validates the URL first; it then writes the
 * URL, lets only the active panel write the credential fields, and stores the verifier.
 */
package com.rentatix.security.app.timestamp.ui;

import com.rentatix.claptz.common.properties.swt.CommonPropertiesPage;
import com.rentatix.claptz.common.settings.ISettingsContext;

import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.filter.IX509CertificateFilter;
import de.obvara.security.certificate.filter.standard.X509CertificateSelector;
import de.obvara.security.certificate.provider.CertificateProvider;
import de.obvara.security.certificate.provider.CertificateProviderTools;
import de.obvara.security.device.httptimestamp.device.HttpTimestampDevice;
import de.obvara.security.environment.SecurityEnvironment;
import de.obvara.swt.control.UserPasswordControl;
import de.obvara.swt.viewer.net.HostnameVerifierViewer;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.swt.GridLayoutTools;
import de.obvara.tools.swt.SWTTools;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class HTTPTimestampDeviceConnectionPropertiesPage extends
        CommonPropertiesPage<HttpTimestampDevice> {

    /**
     * Base for the authentication panels. getAuthType must return the same string as the device's
     * getAuthType for basicUpdateView to select the panel, and it is also the suffix of the combo
     * label's message key; updateModel and updateView do nothing unless overridden.
     */
    private abstract class AuthControl extends Composite {
        public AuthControl(Composite parent) {
            super(parent, SWT.NONE);
        }

        public abstract String getAuthType();

        protected void updateModel() {
        }

        protected void updateView() {
        }
    }

    /**
     * Panel for user name and password, shown in a titled group that uses the same message key as
     * the combo label for "basic".
     */
    private class BasicAuthControl extends AuthControl {
        private UserPasswordControl userPasswordControl;

        public BasicAuthControl(Composite parent) {
            super(parent);
            init();
        }

        @Override
        public String getAuthType() {
            return "basic"; //$NON-NLS-1$
        }

        private void init() {
            GridLayout layout = new GridLayout();
            SWTTools.configureLayout(layout, false);
            setLayout(layout);
            Group g = new Group(this, SWT.NONE);
            GridLayout glayout = new GridLayout();
            SWTTools.configureLayout(glayout, true);
            g.setLayout(glayout);
            g.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
            g.setText(Msg
                    .getString("HTTPTimestampDeviceConnectionPropertiesPage.labelAuthMethod.basic")); //$NON-NLS-1$

            userPasswordControl = new UserPasswordControl(g, SWT.NONE);
            userPasswordControl.setLayoutData(new GridData(SWT.FILL, SWT.NONE,
                    true, false));

        }

        @Override
        protected void updateModel() {
            super.updateModel();
            // Blank fields leave the device's existing user or password unchanged rather than
            // clearing them; only the other methods clear them. The TLS client selector is dropped.
            String user = userPasswordControl.getUserName().trim();
            // The password is trimmed like the user name, so leading or trailing blanks are never
            // stored and an all-blank password counts as empty.
            String password = userPasswordControl.getPassword().trim();
            if (user.length() > 0) {
                getObject().setUser(user);
            }
            if (password.length() > 0) {
                getObject().setPassword(password);
            }
            getObject().setTlsClientCertificateSelector(null);
        }

        @Override
        protected void updateView() {
            super.updateView();
            // Each switch to this panel reloads the device values, so text typed before switching
            // away is replaced.
            userPasswordControl.setUserName(getObject().getUser());
            userPasswordControl.setPassword(getObject().getPassword());
        }

    }

    /**
     * Has no widgets and no updateView; committing with it active clears user, password and TLS
     * selector, so no credential is left on the device.
     */
    private class DefaultAuthControl extends AuthControl {

        public DefaultAuthControl(Composite parent) {
            super(parent);
        }

        @Override
        public String getAuthType() {
            return "default"; //$NON-NLS-1$
        }

        @Override
        protected void updateModel() {
            super.updateModel();
            getObject().setUser(null);
            getObject().setPassword(null);
            getObject().setTlsClientCertificateSelector(null);
        }
    }

    /**
     * Panel for choosing a TLS client certificate and its password through a SignerControl.
     */
    private class TLSClientAuthControl extends AuthControl {
        private SignerControl cTLSClientCertificate;

        public TLSClientAuthControl(Composite parent) {
            super(parent);
            init();
        }

        @Override
        public String getAuthType() {
            return "tlsClient"; //$NON-NLS-1$
        }

        private void init() {
            GridLayout layout = new GridLayout();
            GridLayoutTools.configureLayout(layout, false);
            setLayout(layout);
            Group g = new Group(this, SWT.NONE);
            GridLayout glayout = new GridLayout();
            GridLayoutTools.configureLayout(glayout, true);
            g.setLayout(glayout);
            g.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
            g.setText(Msg
                    .getString("HTTPTimestampDeviceConnectionPropertiesPage.labelAuthMethod.tlsClient")); //$NON-NLS-1$

            cTLSClientCertificate = new SignerControl(g, SWT.NONE);
            cTLSClientCertificate.setLayoutData(new GridData(SWT.FILL,
                    SWT.FILL, true, true));
        }

        @Override
        protected void updateModel() {
            super.updateModel();
            // The device derives its auth type from the fields, and basic auth wins over TLS, so
            // the user and password are dropped.
            getObject().setUser(null);
            getObject().setPassword(null);
            IX509PublicKeyCertificate tlsClientCertificate = cTLSClientCertificate
                    .getCertificate();
            // With no certificate chosen, any earlier selector is removed and the stored secret is
            // left as it is.
            if (tlsClientCertificate == null) {
                getObject().setTlsClientCertificateSelector(null);
            } else {
                // Only issuer and serial number are kept on the device, not the certificate
                // itself; updateView resolves this selector back to a certificate through the
                // certificate provider.
                X509CertificateSelector selector = new X509CertificateSelector();
                selector.setIssuer(tlsClientCertificate.getIssuerX500Principal());
                selector.setSerialNumber(tlsClientCertificate.getSerialNumber());
                getObject().setTlsClientCertificateSelector(selector);
                String tlsClientCertificatePassword = cTLSClientCertificate
                        .getPassword();
                // The certificate password goes into the security environment under the
                // certificate's unique identifier, not onto the device; an empty password removes
                // any secret stored under that identifier.
                String uid = CertificateTools
                        .getUniqueIdentifier(tlsClientCertificate);
                if (StringTools.isEmpty(tlsClientCertificatePassword)) {
                    SecurityEnvironment.get().clearSecret(uid);
                } else {
                    SecurityEnvironment.get().setSecret(
                            uid,
                            Secret.hide(tlsClientCertificatePassword
                                    .toCharArray()), true);
                }
            }
        }

        @Override
        protected void updateView() {
            super.updateView();
            IX509CertificateFilter certificateFilter = getObject()
                    .getTlsClientCertificateSelector();
            // Without a selector the control keeps whatever certificate it already shows.
            if (certificateFilter != null) {
                // If the lookup fails, the exception is swallowed and the control keeps its
                // previous certificate.
                try {
                    IX509PublicKeyCertificate certificate = (IX509PublicKeyCertificate) CertificateProviderTools
                            .lookupCertificate(CertificateProvider.get(),
                                    certificateFilter);
                    cTLSClientCertificate.setCertificate(certificate);
                } catch (ObjectCreationException e) {
                    // ignore
                }
            }
        }
    }

	private static final IMessageBundle Msg = PACKAGE.Messages;

	private Text urlText;

	private ComboViewer authCombo;

	/**
	 * Panel currently on top of the stack; it stays null until the combo first reports a
	 * selection, and pageCommit then writes no credentials.
	 */
	private AuthControl authControl;

	private HostnameVerifierViewer vHostname;

	private Composite cAuth;

	/**
	 * The order of this list is the order shown in the combo: default, basic, TLS client.
	 */
	private final List<AuthControl> authControls = new ArrayList<AuthControl>();

	public HTTPTimestampDeviceConnectionPropertiesPage() {
		super(Msg.getString("HTTPTimestampDeviceConnectionPropertiesPage.title"));
	}

	@Override
	protected void basicUpdateView() {
		super.basicUpdateView();
		SWTTools.setText(urlText, getObject().getUrl());
		// The loop selects the panel whose type matches the device. If nothing matches, the combo
		// keeps its earlier selection and the active panel does not change.
		String authType = getObject().getAuthType();
		for (AuthControl c : authControls) {
			if (c.getAuthType().equals(authType)) {
				authCombo.setSelection(new StructuredSelection(c));
			}
		}
		vHostname.setValue(getObject().getHostnameVerifier());
	}

	@Override
	public void createControl(Composite parent) {
		// Two-column grid with labels on the left and inputs on the right; the authentication
		// stack and the hostname viewer span both columns.
		Composite main = new Composite(parent, SWT.NONE);
		setControl(main);
		GridLayout layout = new GridLayout(2, false);
		SWTTools.configureLayout(layout, false);
		main.setLayout(layout);
		new Label(main, SWT.NONE).setText(Msg
				.getString("HTTPTimestampDeviceConnectionPropertiesPage.labelURL"));
		urlText = new Text(main, SWT.BORDER);
		urlText.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
		new Label(main, SWT.NONE)
				.setText(Msg
						.getString("HTTPTimestampDeviceConnectionPropertiesPage.labelAuthMethod"));
		Combo autCombo = new Combo(main, SWT.READ_ONLY);
		autCombo.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
		authCombo = new ComboViewer(autCombo);
		authCombo.setContentProvider(new ArrayContentProvider());
		// Labels come from the key "HTTPTimestampDeviceConnectionPropertiesPage.labelAuthMethod."
		// plus the panel's type, so "basic" reads the same text as the basic panel's group title.
		authCombo.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				AuthControl authControl = (AuthControl) element;
				return Msg
						.getString("HTTPTimestampDeviceConnectionPropertiesPage.labelAuthMethod."
								+ authControl.getAuthType());
			}
		});
		authCombo.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				onAuthMethodChanged();
			}
		});
		cAuth = new Composite(main, SWT.NONE);
		cAuth.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false, 2, 1));
		// A StackLayout shows only its topControl, so no panel is visible until
		// onAuthMethodChanged sets one.
		cAuth.setLayout(new StackLayout());
		authControls.add(new DefaultAuthControl(cAuth));
		authControls.add(new BasicAuthControl(cAuth));
		authControls.add(new TLSClientAuthControl(cAuth));
		// The input is set only after all three panels are in the list, so the combo shows every
		// one of them.
		authCombo.setInput(authControls);
		vHostname = new HostnameVerifierViewer(main, SWT.NONE);
		vHostname.getControl().setLayoutData(
				new GridData(SWT.FILL, SWT.NONE, true, false, 2, 1));
	}

	/**
	 * Makes the first element of the combo selection the active panel and refreshes it from the
	 * device. Because updateView reloads stored values, edits made in a panel are lost when the
	 * user switches to another method and back.
	 */
	protected void onAuthMethodChanged() {
		IStructuredSelection selection = (IStructuredSelection) authCombo
				.getSelection();
		authControl = (AuthControl) selection.getFirstElement();
		// layout() must be called after topControl changes, or the composite keeps showing the
		// previous panel.
		StackLayout stackLayout = (StackLayout) cAuth.getLayout();
		stackLayout.topControl = authControl;
		authControl.updateView();
		cAuth.layout();
	}

	/**
	 * An invalid URL returns false before anything is written. Otherwise the URL, the active
	 * panel's credentials and the verifier are written in that order, and the method returns true.
	 */
	@Override
	protected boolean pageCommit() {
		if (!validate()) {
			return false;
		}
		getObject().setUrl(urlText.getText());
		// Only the active panel writes. Each panel's updateModel clears the fields of the other
		// methods, so the device ends up holding the credentials of one method only.
		if (authControl != null) {
			authControl.updateModel();
		}
		getObject().setHostnameVerifier(
				vHostname.getValue());
		return true;
	}

	/**
	 * Besides the base checks, the page applies only when the edited object is an
	 * HttpTimestampDevice.
	 */
	@Override
	public boolean supports(ISettingsContext context) {
		if (!super.supports(context)) {
			return false;
		}
		return context.getObject() instanceof HttpTimestampDevice;
	}

	/**
	 * Validate the data of the page: the URL must be present and well formed.
	 * 
	 * @return <code>true</code> if the page is valid and can be processed.
	 */
	protected boolean validate() {
		boolean valid = true;
		if (StringTools.isEmpty(urlText.getText())) {
			valid = false;
		} else {
			try {
				new URL(urlText.getText());
			} catch (MalformedURLException e) {
				valid = false;
			}
		}
		return valid;
	}
}
