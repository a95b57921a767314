/*
 * Creates a security application, such as a signer, authenticator or decryptor, for the dispatch
 * device. It first settles on one card holder application. That application is either passed in
 * the args under "cardApplication" or found by a certificate lookup filtered from the args. It
 * then asks a per-terminal SmartcardDevice for that card's terminal to build the application.
 * withCardApplication resolves the card application and runs a function with it, and
 * createInstance supplies that function. The card application type and the certificate identifier
 * arg name are set on each instance before use, as the dispatch provider does.
 */
package de.obvara.security.device.smartcard.device;

import de.obvara.security.app.PrincipalNotFoundException;
import de.obvara.security.app.common.CommonSecurityApplication;
import de.obvara.security.app.common.CommonSecurityApplicationFactory;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.filter.AllCertificateFilter;
import de.obvara.security.certificate.filter.CertificateFilterTools;
import de.obvara.security.certificate.filter.IX509CertificateFilter;
import de.obvara.security.smartcard.certificate.SmartcardSelectCertificateProvider;
import de.obvara.security.smartcard.model.ICardApplication;
import de.obvara.security.smartcard.model.ICardHolderCertificate;
import de.obvara.security.smartcard.model.app.ICardHolderApplication;
import de.obvara.tools.exception.ExceptionTools;
import de.obvara.tools.exception.KnownReason;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

import java.util.Iterator;
import java.util.function.Function;

public class DispatchSmartcardAppFactory<T extends CommonSecurityApplication>
		extends
		CommonSecurityApplicationFactory<DispatchSmartcardDevice, T> {

	/**
	 * Restricts the certificate lookup to cards that offer this kind of application.
	 */
	private Class<? extends ICardApplication> cardApplicationType;

	/**
	 * Key in the args under which the certificate filter for the lookup is read.
	 */
	private String certificateIdentifierArgName;



	protected SmartcardDevice createDelegateDevice(IArgs args,
			ICardApplication app) throws ObjectCreationException {
		// The delegate device is chosen by the terminal that holds the selected card, through the
		// provider of the dispatch device named in the args.
		return getDevice(args).getDeviceProvider().createSmartcardDevice(app.getCard().getCardTerminal());
	}



	@Override
	public T createInstance(IArgs args) throws ObjectCreationException {
		try {
			// The function cannot throw the checked ObjectCreationException, so it is wrapped at
			// 105 and recovered from the cause chain at 109.
			return withCardApplication(args, (cardApp) -> {
				try {
					SmartcardDevice device = createDelegateDevice(args, cardApp);
					// This writes the resolved card application into the caller's args, which then
					// go to the delegate device's createApplication.
					args.put("cardApplication", cardApp);
					return (T) device.createApplication(getType().getName(),
							args);
				} catch (ObjectCreationException e) {
					throw ExceptionTools.wrap(e);
				}
			});
		} catch (Exception e) {
			throw ExceptionTools.unwrapTypedFromChain(e,
					ObjectCreationException.class);
		}
	}

	public Class<? extends ICardApplication> getCardApplicationType() {
		return cardApplicationType;
	}

	public String getCertificateIdentifierArgName() {
		return certificateIdentifierArgName;
	}

	public void setCardApplicationType(
			Class<? extends ICardApplication> cardApplicationType) {
		this.cardApplicationType = cardApplicationType;
	}

	public void setCertificateIdentifierArgName(
			String certificateIdentifierArgName) {
		this.certificateIdentifierArgName = certificateIdentifierArgName;
	}

	protected <R> R withCardApplication(IArgs args,
			Function<ICardHolderApplication, R> function) throws Exception {

		// Fast path: when the caller already supplied a card application, no certificate lookup
		// takes place.
		ICardHolderApplication app = (ICardHolderApplication) ArgTools.getObject(args,
				"cardApplication", null);
		if (app != null) {
			return function.apply(app);
		}

		IX509CertificateFilter certificateFilter = CertificateFilterTools
				.getCertificateFilter(args, getCertificateIdentifierArgName());
		SmartcardSelectCertificateProvider provider = new SmartcardSelectCertificateProvider();
		if (certificateFilter == null) {
			certificateFilter = AllCertificateFilter.UNIQUE;
		}

		// The second lookup uses the first result as its default, so "signerSelectionInteractive"
		// wins when both keys are given. For example, UI=true with Interactive=false gives false.
		boolean interactive = ArgTools.getBoolStrict(args, "signerSelectionUI",
				false);
		interactive = ArgTools.getBoolStrict(args,
				"signerSelectionInteractive", interactive);
		provider.setSelectionInteractive(interactive);

		boolean unique = ArgTools.getBoolStrict(args, "signerSelectionUnique",
				false);
		provider.setSelectionUnique(unique);

		Class appType = getCardApplicationType();
		provider.setSecurityApplication(appType);
		provider.setCardTerminal(ArgTools.getString(args, "cardTerminal", null));

		// Connections stay open because the card application found here is still used after the
		// lookup. They are closed only on failure, in the catch at 184.
		provider.setCloseConnections(false);

		// Only the first certificate the iterator yields is used, and any further matches are
		// ignored.
		Iterator<IX509Certificate> it = provider
				.lookupCertificates(certificateFilter);
		IX509Certificate certificate = null;
		if (it.hasNext()) {
			certificate = it.next();
		}
		// An empty lookup is reported as a missing principal, marked with a known reason.
		if (certificate == null) {
			throw new PrincipalNotFoundException("no certificate found",
					new KnownReason());
		}

		app = (ICardHolderApplication) provider.getCardApplication(certificate);
		try {
			ICardHolderCertificate cert = provider
					.getCardHolderCertificate(certificate);
			app.setCardHolderCertificate(cert);

			return function.apply(app);
		} catch (Exception e) {
			// Closing is attempted only on failure. On success the connection stays open for the
			// application that was created.
			try {
				app.getCardConnection().close(0);
			} catch (Exception e1) {
				// closing is best effort, the original failure is rethrown
			}
			throw e;
		}
	}

}
