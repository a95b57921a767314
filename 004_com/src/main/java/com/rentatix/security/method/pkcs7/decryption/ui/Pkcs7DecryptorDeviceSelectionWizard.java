/*
 * Device-selection wizard for PKCS#7 decryption. On start it reads every recipient of the
 * enveloped data in the "document" argument, finds which processor factories hold a matching
 * certificate, and passes each recipient label to the page as valid or invalid. If no factory is
 * selected yet, one matching factory is preselected. The page's hidden state and its skip
 * preference come from "dlgToggleHideDeviceSelection". The page field is set only in
 * getProcessorFactorySelectionPage, and basicStart uses it after super.basicStart(), so that page
 * must exist by then.
 */
package com.rentatix.security.method.pkcs7.decryption.ui;

import com.rentatix.claptz.common.wizard.IWizardFactory;
import com.rentatix.claptz.common.wizard.swt.ProcessorFactorySelectionPage;
import com.rentatix.document.pkcs7.PKCS7EnvelopeDocument;
import com.rentatix.security.app.decryption.ICertificateSupportProcessorFactory;
import com.rentatix.security.app.decryption.ui.DecryptorDeviceSelectionWizard;
import com.rentatix.security.app.decryption.ui.IDeviceSelectionWizard;

import de.obvara.asn1.cms.CMS;
import de.obvara.asn1.cms.RecipientInfo;
import de.obvara.asn1.cms.RecipientInfos;
import de.obvara.document.model.IDocument;
import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.filter.AllCertificateFilter;
import de.obvara.security.certificate.filter.IX509CertificateFilter;
import de.obvara.security.certificate.filter.IX509CertificateSelector;
import de.obvara.security.certificate.provider.ICertificateProvider;
import de.obvara.security.certificate.provider.standard.IdCertificateProvider;
import de.obvara.security.method.cms.decryption.PKCS7DecryptionTools;
import de.obvara.tools.collection.ListTools;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.preferences.BooleanPrefValueHolder;
import de.obvara.tools.preferences.IPreferences;
import de.obvara.tools.preferences.PreferencesFactory;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Pkcs7DecryptorDeviceSelectionWizard extends
		DecryptorDeviceSelectionWizard implements IDeviceSelectionWizard {

	private Pkcs7DecryptorDeviceSelectionPage page;

	public Pkcs7DecryptorDeviceSelectionWizard(IWizardFactory factory,
			IArgs args) {
		super(factory, args);
	}
	
	@Override
	protected void basicStart() {
		super.basicStart();
		
		IPreferences securityCommonNode = PreferencesFactory.get()
		.getRoot().node(
				"/com.rentatix.prefs.security.crypt.wizard/encryption/common"); //$NON-NLS-1$
		// The preference defaults to false when nothing is stored, so the page is shown by
		// default.
		BooleanPrefValueHolder hideDeviceSelectionPreference = new BooleanPrefValueHolder(
				securityCommonNode, "dlgToggleHideDeviceSelection", false);		
		
		// The "document" argument must be a PKCS7EnvelopeDocument, since determineCandidateDevices
		// casts it.
		Map deviceFactoryMap = determineCandidateDevices((IDocument)getArgs().get("document")); //$NON-NLS-1$
		if (getSelectionFactory() == null && !deviceFactoryMap.isEmpty()){
			// The candidates sit in a HashMap, so when several factories match, the one picked
			// follows hash order, not recipient order.
			setSelectionFactory((IFactory) deviceFactoryMap.values().iterator().next());
		}
		
		// setHidden is called only when a factory is selected; otherwise the page's hidden state
		// is left as it was.
		if (getSelectionFactory() != null)
			page.setHidden(hideDeviceSelectionPreference.get());
		// The preference holder is always passed on, so isSkipPage and setSkipPage on the page
		// have a holder even when setHidden was not called.
		page.setHideDeviceSelectionPreference(hideDeviceSelectionPreference);
	}
	
	/**
	 * Determine Factories for devices which are in match to the recipients of enveloped data
	 */
	protected Map<String,IFactory> determineCandidateDevices(IDocument document) {
		Map<String,IFactory> candidates = new HashMap<String,IFactory>();
		
		RecipientInfos recipientInfos = ((PKCS7EnvelopeDocument) document).getImpl().getEnvelopedData()
				.getRecipientInfos();
		for (int i = 0; i < recipientInfos.size(); i++) {
			RecipientInfo recipientInfo = recipientInfos.get(i);
			IX509CertificateSelector certificateSelector = null;

			List certificateSelectors = null;
			// A recipient whose selectors cannot be created is skipped entirely: it gets no label
			// and adds no candidate.
			try {
				certificateSelectors = PKCS7DecryptionTools
						.createCertificateSelectors(recipientInfo);
			} catch (IOException e) {
				continue;
			}
			Iterator<IX509CertificateSelector> it = certificateSelectors.iterator();
			while (it.hasNext()) {
				certificateSelector = it.next();
				boolean valid = false;
				// Every factory is tested, not just the first match, so one selector can add
				// several candidates. Keying the map by factory id lets a factory that matches
				// several recipients appear once.
				for (IFactory element : getProcessorFactories()) {
					if (element instanceof ICertificateSupportProcessorFactory){
						if (((ICertificateSupportProcessorFactory) element)
								.getAvailableCertificates().lookupCertificates(certificateSelector).hasNext()) {
							candidates.put(element.getId(),element);
							valid = true;
						}
					}
				}
				// The label is the issuer label, a space, then the serial number, for example
				// "CN=X 1234"; the page drops repeats.
				if (valid){
					page.addValidCertificate(CertificateTools.getIssuerLabel(certificateSelector
							.getIssuer())
							+ " " + certificateSelector.getSerialNumber().toString());
				}else{
					page.addInvalidCertificate(CertificateTools.getIssuerLabel(certificateSelector
							.getIssuer())
							+ " " + certificateSelector.getSerialNumber().toString());
				}
			}
		}
		return candidates;
	}

	/**
	 * Returns the filter that Pkcs7DocumentDecryptorWizardFactory.extendArgs puts into the args
	 * under this key.
	 */
	protected IX509CertificateFilter getCertificateFilter() {
		return (IX509CertificateFilter) getArgs().get(
				"certificateFilter"); //$NON-NLS-1$
	}

	protected List<IX509Certificate> getCertificateList() {
		// Lists every certificate from IdCertificateProvider, with the UNIQUE filter applied.
		return ListTools.toList(getCertificateProvider().lookupCertificates(
				AllCertificateFilter.UNIQUE));
	}

	protected ICertificateProvider getCertificateProvider() {
		return IdCertificateProvider.get();
	}
	
	@Override
   protected ProcessorFactorySelectionPage getProcessorFactorySelectionPage() {
      // Creates a fresh page on each call and replaces the field, so basicStart works with the
      // most recently created page.
      this.page = new Pkcs7DecryptorDeviceSelectionPage(
            "Pkcs7DecryptorDeviceFactorySelectionPage"); //$NON-NLS-1$
      return this.page;
   }
}
