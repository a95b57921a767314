/*
 * Wizard page that lets the user pick attribute certificates to attach to a signature, and stores
 * a selector for each chosen certificate in the wizard args. Each time the page becomes visible,
 * it subscribes to change events from the certificate provider. It then builds a filter for
 * attribute certificates that reference the signer named by the "signerIdentifier" arg and fills
 * the list. The list merges the provider's lookup results with add-on certificates passed in the
 * args, drops duplicates by encoding, and preselects the entries matched by selectors already in
 * the args. Hiding or disposing the page unsubscribes, and every change event triggers a refresh
 * of the list.
 */
package com.rentatix.security.device.common.signing;

import com.rentatix.security.common.AbstractSecurityWizardPage;

import de.obvara.security.certificate.CertificateEncodingIdentityFilterIterator;
import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509AttributeCertificate;
import de.obvara.security.certificate.filter.CertificateFilterTools;
import de.obvara.security.certificate.filter.IX509CertificateFilter;
import de.obvara.security.certificate.filter.IX509CertificateSelector;
import de.obvara.security.certificate.filter.standard.ReferencedAttributeCertificateSelector;
import de.obvara.security.certificate.filter.standard.X509CertificateSelector;
import de.obvara.security.certificate.provider.CertificateProvider;
import de.obvara.security.certificate.provider.ICertificateProvider;
import de.obvara.security.certificate.provider.standard.AttributeCertificateProvider;
import de.obvara.swt.control.VerticallyScrolledComposite;
import de.obvara.tools.collection.ListTools;
import de.obvara.tools.collection.NestedIterator;
import de.obvara.tools.event.AttributeChangedEvent;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.event.INotificationSupport;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.ui.Toolkit;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;

public class AttributeCertificatePage extends AbstractSecurityWizardPage {

	/**
	 * Additional attribute certificates. Type: {@link Set} of
	 * {@link IX509AttributeCertificate}
	 */
	public static final String ARG_ADDON_ATTRIBUTECERTIFICATES = "addOnAttributeCertificates";

	private final static String IMAGE_NAME = "icons/id_cards.png";

	private final static IMessageBundle Msg = PACKAGE.Messages;

	public static final String NAME = AttributeCertificatePage.class.getName();

	/**
	 * The composite containing the list of attribute certificates
	 */
	private AttributeCertificatesComposite attrCertComposite;

	/**
	 * A filter that will be used to search for all possible attribute
	 * certificates for this device.
	 */
	private ReferencedAttributeCertificateSelector attrCertFilter;

	/**
	 * A listener that will be notified if the set of available attribute
	 * certificates changes.
	 */
	private final INotificationListener<AttributeChangedEvent> listenCertificatesChanged = new INotificationListener<AttributeChangedEvent>() {
		@Override
		public void handleEvent(final AttributeChangedEvent event) {
			// The refresh touches widgets, so it is handed to the toolkit's invokeNow instead of
			// running directly inside the provider's notification call.
			Toolkit.get().invokeNow(new Runnable() {
				@Override
				public void run() {
					updateAttributeCertificateList();
				}
			});
		}
	};

		/**
		 * A certificate choice page that will be presented to the user if a
		 * signature is to be created. This includes adding attribute
		 * certificates to the signature.
		 */
		public AttributeCertificatePage(String pageName) {
			super(pageName);
			setTitle(Msg.getString("AttributeCertificatePage.Title"));
			setDescription(Msg.getString("AttributeCertificatePage.Description"));
			setImageDescriptor(createImageDescriptor(IMAGE_NAME));
			// Marks the page as skippable; getSkipPageLabel supplies the text for the skip button.
			setMayBeSkipped(true);
		}

		/**
		 * Registers only when the provider supports notifications; without that, the list is
		 * refreshed only when the page becomes visible. Calls must be paired with disarm, which
		 * pageInvisible and dispose both perform on the same listener object.
		 */
		protected void arm() {
			ICertificateProvider certificateProvider = CertificateProvider.get();
			if (certificateProvider instanceof INotificationSupport) {
				((INotificationSupport) certificateProvider).addNotificationListener(
						AttributeChangedEvent.ID, listenCertificatesChanged);
			}
		}

		/**
		 * 
		 * @see AbstractSecurityWizardPage#createControlBodyScrolled(Composite)
		 */
		@Override
		protected Composite createControlBodyScrolled(Composite parent) {
			// The field stays null until the control is created, and
			// updateAttributeCertificateList skips its work until then. That method also casts
			// this composite's parent to VerticallyScrolledComposite, so the base class must place
			// the body inside one.
			attrCertComposite = new AttributeCertificatesComposite(parent, SWT.NONE);
			return attrCertComposite;
		}

		@Override
		protected void createControlFooterContent(Composite parent) {
			Composite buttonbar = (Composite) createCertificateButtonbar(parent);
			buttonbar.setLayoutData(new GridData(SWT.END, SWT.NONE,
					true, false));
		}

		protected void disarm() {
			ICertificateProvider certificateProvider = CertificateProvider.get();
			if (certificateProvider instanceof INotificationSupport) {
				((INotificationSupport) certificateProvider).removeNotificationListener(
						AttributeChangedEvent.ID, listenCertificatesChanged);
			}
		}

		@Override
		public void dispose() {
			disarm();
			super.dispose();
		}

		/**
		 * Chains the provider's lookup and the optional add-on set with a NestedIterator, copies
		 * everything into a list, then filters it by encoding identity. A certificate found by the
		 * provider and also passed as an add-on therefore appears once.
		 */
		private List<IX509AttributeCertificate> getAttributeCertificates() {
			// collect all certificates
			List<Iterator> iterators = new ArrayList<Iterator>();
			iterators.add(AttributeCertificateProvider.get()
					.lookupCertificates(attrCertFilter));
			
			// The arg is cast without a check, so a value that is not a Set would fail here with
			// ClassCastException; a missing arg (null) leaves only the provider results.
			@SuppressWarnings("unchecked")
			Set<IX509AttributeCertificate> addOnAttributeCertificates = (Set<IX509AttributeCertificate>) getArgs()
					.get(ARG_ADDON_ATTRIBUTECERTIFICATES);
			if (addOnAttributeCertificates != null) {
				iterators.add(addOnAttributeCertificates.iterator());
			}
			NestedIterator all = new NestedIterator(iterators);

			// filter duplicates
			CertificateEncodingIdentityFilterIterator dedupIterator = new CertificateEncodingIdentityFilterIterator(
					ListTools.toList(all).iterator());
			return ListTools.toList(dedupIterator);
		}

		/**
		 * Returns the certificates from possibleAttrCerts that are accepted by the selectors
		 * already stored in the args, ordered selector by selector. A certificate accepted by two
		 * selectors is added twice. If reading the selectors throws IOException, they stay null
		 * and the else branch returns an empty list.
		 */
		private List<IX509AttributeCertificate> getSelectedAttrCerts(
				List<IX509AttributeCertificate> possibleAttrCerts) {
			List<IX509CertificateFilter> existingAttrCertSelectors = null;
			List<IX509AttributeCertificate> attrCerts = null;

			try {
				existingAttrCertSelectors = CertificateTools
						.getAttributeCertificateSelectors(getArgs());
			} catch (IOException ex) {
				attrCerts = Collections.emptyList();
			}
			if (existingAttrCertSelectors != null && !existingAttrCertSelectors.isEmpty()) {
				attrCerts = new ArrayList<IX509AttributeCertificate>();
				for (IX509CertificateFilter selector : existingAttrCertSelectors) {
					for (IX509AttributeCertificate attrCert : possibleAttrCerts) {
						if (selector.accept(attrCert)) {
							attrCerts.add(attrCert);
						}
					}
				}
			} else {
				attrCerts = Collections.emptyList();
			}

			return attrCerts;
		}

		public String getSkipPageLabel() {
			return Msg.getString("AttributeCertificatePage.SkipPageButton");
		}

		@Override
		protected boolean pageCommit() {
			// Only when the base commit succeeds is the current selection turned into one
			// X509CertificateSelector per certificate. The result is written as an array under
			// "attributeCertificates", replacing any earlier value; an empty selection stores an
			// empty array.
			if (super.pageCommit()) {
				List<IX509AttributeCertificate> attrCerts = attrCertComposite
						.getSelectedCertificates();
				// create filters from attribute certificates
				List<X509CertificateSelector> attrCertSelectors = new ArrayList<X509CertificateSelector>(
						attrCerts.size());
				for (IX509AttributeCertificate cert : attrCerts) {
					X509CertificateSelector selector = X509CertificateSelector
							.createFrom(cert);
					attrCertSelectors.add(selector);
				}
				
				// store into args
				getArgs().put(
						"attributeCertificates",
						attrCertSelectors.toArray(new X509CertificateSelector[attrCertSelectors.size()]));
				return true;
			} else {
				return false;
			}
		}

		@Override
		protected void pageInvisible() {
			// Unsubscribes before the base class handles hiding, so events stop refreshing a page
			// that is not shown.
			disarm();
			super.pageInvisible();
		}

		@Override
		protected void pageVisible() {
			// The filter is rebuilt on every visit, so it follows the current "signerIdentifier"
			// arg rather than the one seen on the first visit.
			super.pageVisible();
			arm();

			// set up the certificate filter
			IX509CertificateFilter certPredicate = null;
			// Any exception while reading the signer filter is ignored, and a default-constructed
			// X509CertificateSelector is used in its place, as is done when the call returns null.
			try {
				certPredicate = CertificateFilterTools.getCertificateFilter(getArgs(),
						"signerIdentifier");
			} catch (Exception ex) {
			}
			if (certPredicate == null) {
				certPredicate = new X509CertificateSelector();
			}

			// The cast requires the filter from getCertificateFilter to be an
			// IX509CertificateSelector; any other filter type throws ClassCastException here.
			attrCertFilter = ReferencedAttributeCertificateSelector
					.createFrom((IX509CertificateSelector) certPredicate);

			updateAttributeCertificateList();
		}

		private void updateAttributeCertificateList() {
			// Change events can arrive before the control exists or after it has been disposed; in
			// both cases there is nothing to update.
			if (attrCertComposite == null || attrCertComposite.isDisposed()) {
				return;
			}

			List<IX509AttributeCertificate> possibleAttrCerts = getAttributeCertificates();
			List<IX509AttributeCertificate> selectedAttrCerts = getSelectedAttrCerts(possibleAttrCerts);

			// set up the control
			attrCertComposite.setCertificates(possibleAttrCerts);
			// The list data is replaced before preselection, because the preselected certificates
			// are taken from that same list.
			attrCertComposite.setSelectedCertificates(selectedAttrCerts);
			attrCertComposite.setFocus();
			((VerticallyScrolledComposite) attrCertComposite.getParent())
					.resizeContent();
		}
}
