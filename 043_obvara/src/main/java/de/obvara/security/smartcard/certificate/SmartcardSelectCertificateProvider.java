/*
 * Finds a single card holder certificate for a configured card application, optionally on a named
 * terminal. It remembers which card application each returned certificate came from.
 * lookupCertificates runs a detector search and then picks one result in one of three ways: by
 * asking the user when selection is interactive and there is more than one hit, by returning
 * nothing when a unique match is required and there are several hits, or else by taking the first.
 * It then closes the connections of the results it did not pick. In interactive mode an empty
 * search prompts the user to insert a card and searches again. The map filled by createCertificate
 * is what getCardApplication and getCardHolderCertificate read later.
 */
package de.obvara.security.smartcard.certificate;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.filter.IX509CertificateFilter;
import de.obvara.security.smartcard.model.CardCertificate;
import de.obvara.security.smartcard.model.ICardApplication;
import de.obvara.security.smartcard.model.ICardHolderCertificate;
import de.obvara.security.smartcard.model.app.CardHolderCertificateDetector;
import de.obvara.tools.activity.RequestConfirmation;
import de.obvara.tools.collection.SingleObjectIterator;
import de.obvara.tools.message.IMessage;
import de.obvara.tools.message.LiteralMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SmartcardSelectCertificateProvider extends
		CommonSmartcardCertificateProvider {

	/**
	 * Pairs a found certificate with the card application it was read from.
	 */
	private static class CardCertificateState {

		private final ICardHolderCertificate cardHolderCertificate;

		private final ICardApplication cardApplication;

		public CardCertificateState(
				ICardHolderCertificate cardHolderCertificate,
				ICardApplication cardApplication) {
			super();
			this.cardHolderCertificate = cardHolderCertificate;
			this.cardApplication = cardApplication;
		}

		public ICardApplication getCardApplication() {
			return cardApplication;
		}

		public ICardHolderCertificate getCardHolderCertificate() {
			return cardHolderCertificate;
		}
	}

	/**
	 * While this is null, lookupCertificates returns nothing, so it must be set before any lookup.
	 */
	private Class<?> securityApplication = null;

	private String cardTerminal;

	private boolean closeConnections = true;

	private boolean selectionInteractive = false;

	/**
	 * One entry is added for each certificate returned, keyed by that certificate. The shown code
	 * never removes entries.
	 */
	private Map<IX509Certificate, CardCertificateState> certificateStates = new HashMap<IX509Certificate, CardCertificateState>();

	/**
	 * Applies only without interactive selection: more than one hit then gives an empty result.
	 */
	private boolean selectionUnique = false;

	protected IX509Certificate createCertificate(
			CardHolderCertificateDetector.Result result) {
		ICardHolderCertificate certificate = result.getCardHolderCertificate();
		CardCertificateState cardCertificateState = new CardCertificateState(
				result.getCardHolderCertificate(), result.getApplication());
		// The key is the same object that is returned, so a caller that passes that object back to
		// the getters finds its state.
		certificateStates.put(certificate, cardCertificateState);
		if (certificate instanceof CardCertificate) {
			CardCertificate deferred = (CardCertificate) certificate;
			deferred.setCertificateProvider(this);
		}
		return certificate;
	}

	/**
	 * Returns null for any certificate this provider instance did not return.
	 */
	public ICardApplication getCardApplication(IX509Certificate certificate) {
		CardCertificateState cardCertificateState = certificateStates
				.get(certificate);
		if (cardCertificateState == null) {
			return null;
		}
		return cardCertificateState.getCardApplication();
	}

	public ICardHolderCertificate getCardHolderCertificate(
			IX509Certificate certificate) {
		CardCertificateState cardCertificateState = certificateStates
				.get(certificate);
		if (cardCertificateState == null) {
			return null;
		}
		return cardCertificateState.getCardHolderCertificate();
	}

	public String getCardTerminal() {
		return cardTerminal;
	}

	public Class<?> getSecurityApplication() {
		return securityApplication;
	}

	public boolean isCloseConnections() {
		return closeConnections;
	}

	public boolean isSelectionInteractive() {
		return selectionInteractive;
	}

	public boolean isSelectionUnique() {
		return selectionUnique;
	}

	@Override
	public Iterator<IX509Certificate> lookupCertificates(
			IX509CertificateFilter filter) {
		if (getSecurityApplication() == null) {
			return Collections.emptyIterator();
		}
		// The loop repeats only when an interactive user confirms the insert-card prompt.
		while (true) {
			List<CardHolderCertificateDetector.Result> results = lookupResults(filter);
			if (!results.isEmpty()) {
				CardHolderCertificateDetector.Result result = null;
				// A single hit is taken directly even in interactive mode, so the user is asked
				// only when there is a real choice.
				if (isSelectionInteractive() && results.size() > 1) {
					List<IX509PublicKeyCertificate> certificates = new ArrayList<IX509PublicKeyCertificate>();
					for (CardHolderCertificateDetector.Result temp : results) {
						certificates.add(temp.getCardHolderCertificate());
					}
					IX509PublicKeyCertificate certificate = AxSelectSmartcardCertificate
							.select(certificates);
					for (CardHolderCertificateDetector.Result temp : results) {
						// Results are matched by identity against the chosen object. If select
						// returns null, result stays null and the lookup ends empty.
						if (temp.getCardHolderCertificate() == certificate) {
							result = temp;
						}
					}
				} else if (results.size() > 1 && isSelectionUnique()) {
					// Example: two hits with unique selection on and interactive off leave result
					// null, so both connections are closed and the iterator is empty.
					result = null;
				} else {
					result = results.get(0);
				}
				// close every connection except the one of the selected result
				for (CardHolderCertificateDetector.Result temp : results) {
					// When result is null, every connection is closed. Otherwise connections are
					// compared by identity, so a result that shares the picked result's connection
					// keeps it open.
					if (result == null
							|| temp.getCardConnection() != result
									.getCardConnection()) {
						try {
							// Close failures are ignored so that the remaining connections still
							// get closed.
							temp.getCardConnection().close(0);
						} catch (Exception ee) {
						}
					}
				}
				if (result == null) {
					return Collections.emptyIterator();
				}
				return new SingleObjectIterator<IX509Certificate>(
						createCertificate(result));
			}
			// Outside interactive mode, an empty search ends at once without prompting.
			if (!isSelectionInteractive()) {
				return Collections.emptyIterator();
			}
			// The title and prompt are literal German text rather than bundle messages.
			IMessage title = LiteralMessage
					.create("Kein Zertifikat gefunden");
			IMessage message = LiteralMessage
					.create("Legen Sie eine geeignete Signaturkarte ein");
			int response = RequestConfirmation.requestConfirm(null, title,
					message, RequestConfirmation.OPTION_OK);
			// Any response other than OK ends the lookup with an empty iterator.
			if (response == RequestConfirmation.OPTION_OK) {
				continue;
			}
			return Collections.emptyIterator();
		}
	}

	/**
	 * Builds a new detector on each call, configured with the application, terminal, close flag
	 * and filter. It is protected so a subclass can change how the search is done.
	 */
	protected List<CardHolderCertificateDetector.Result> lookupResults(
			IX509CertificateFilter filter) {
		CardHolderCertificateDetector searcher = new CardHolderCertificateDetector(
				getSecurityApplication());
		searcher.addCardTerminal(getCardTerminal());
		searcher.setCloseConnection(isCloseConnections());
		searcher.setCertificateFilter(filter);
		return searcher.findAll();
	}

	public void setCardTerminal(String cardTerminal) {
		this.cardTerminal = cardTerminal;
	}

	public void setCloseConnections(boolean closeConnections) {
		this.closeConnections = closeConnections;
	}

	public void setSecurityApplication(Class<?> securityApplication) {
		this.securityApplication = securityApplication;
	}

	public void setSelectionInteractive(boolean interactive) {
		this.selectionInteractive = interactive;
	}

	public void setSelectionUnique(boolean uniqueSelectionRequired) {
		this.selectionUnique = uniqueSelectionRequired;
	}
}
