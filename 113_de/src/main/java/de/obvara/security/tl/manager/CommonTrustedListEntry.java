/*
 * Base for one cached trusted list whose bytes live at a locator that the subclass supplies. load
 * parses the locator into a trusted list, and validate checks that list against the pointer's
 * certificates and stores the resulting state. isUpdateAvailable compares a lazily computed
 * SHA-256 of the local bytes with the digest reported by the remote target built from getUrl.
 * reset returns the entry to its unloaded, undigested and unvalidated state.
 */
package de.obvara.security.tl.manager;

import de.obvara.security.app.validation.ValidationParameters;
import de.obvara.security.tl.ITrustedList;
import de.obvara.security.tl.ITrustedListPointer;
import de.obvara.security.tl.impl.TrustedList;
import de.obvara.security.tl.impl.TrustedListTools;
import de.obvara.security.tl.tools.TSLRemoteTarget;
import de.obvara.security.tl.validation.IVSTrustedList;
import de.obvara.security.tl.validation.TrustedListValidator;
import de.obvara.security.validation.IValidationMessage;
import de.obvara.tools.digest.DigestTools;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.digest.IDigester;
import de.obvara.tools.locator.ILocator;

import java.io.IOException;
import java.io.InputStream;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.event.Level;

/**
 * An trusted list entry class, that implements common functions to programmatically use trusted lists to support
 * validation.
 */
public abstract class CommonTrustedListEntry implements ITrustedListEntry {
	private static final Logger Log = LoggerFactory
			.getLogger(CommonTrustedListEntry.class);

	private ITrustedList trustedList;
	private IDigest contentDigest;
	/**
	 * Holds -1 until validate runs and again after reset; only 0 counts as valid, so an
	 * unvalidated entry is never valid.
	 */
	private int validationState = -1;
	private TSLRemoteTarget tslTarget;

	protected CommonTrustedListEntry() {
		super();
	}

	protected void digestLocator() throws IOException {
		IDigester digester;
		try (InputStream is = getLocator().getInputStream();) {
			try {
				// A missing SHA-256 provider is reported as an IOException, so callers handle it
				// like a read failure.
				digester = DigestTools.createDigester("SHA-256");
			} catch (NoSuchAlgorithmException e) {
				throw new IOException("error digesting trusted list");
			}
			digester.digestUpdate(is);
			contentDigest = digester.digestFinal();
		}
	}

	protected IDigest getContentDigest() {
		// Computed on first use and cached. After a failed read the warning is logged and null is
		// returned, and the next call tries again.
		if (contentDigest == null) {
			try {
				digestLocator();
			} catch (IOException e) {
				Log.warn(e.getMessage(), e);
			}
		}
		return contentDigest;
	}

	@Override
	public List<ITrustedListPointer> getDerivedPointers() {
		return TrustedListTools.getDerivedPointers(getTrustedList());
	}

	protected abstract ILocator getLocator();

	@Override
	public ITrustedList getTrustedList() {
		return trustedList;
	}

	public TSLRemoteTarget getTSLTarget() {
		if (tslTarget == null) {
			tslTarget = new TSLRemoteTarget(getUrl());
		}
		return tslTarget;
	}

	public int getValidationState() {
		return validationState;
	}

	@Override
	public boolean isLoaded() {
		return trustedList != null;
	}

	@Override
	public boolean isUpdateAvailable() {
		// Any missing piece counts as an available update: no local file, no local digest, or no
		// online digest. Only equal digests return false.
		if (!getLocator().exists()) {
			return true;
		}

		IDigest contentDigest = getContentDigest();
		if (contentDigest == null) {
			return true;
		}
		IDigest onlineDigest = getTSLTarget().getDigest();
		if (onlineDigest == null) {
			return true;
		}
		if (contentDigest.equals(onlineDigest)) {
			// digests match
			return false;
		}
		return true;
	}

	@Override
	public boolean isValid() {
		return getValidationState() == 0;
	}

	@Override
	public void load() throws IOException {
		Log.trace("Loading trust list from " + getLocator().getPath());
		if (!getLocator().exists()) {
			// trust list is not available, skip
			Log.trace("Skipping, location does not exist.");
			return;
		}
		// Parsing failures propagate. A missing locator returns early and leaves the entry
		// unloaded, so isLoaded stays false.
		setTrustedList(TrustedList.create(getLocator()));
	}

	protected void reset() {
		this.trustedList = null;
		this.contentDigest = null;
		this.validationState = -1;
	}

	protected void setTrustedList(ITrustedList trustedList) {
		this.trustedList = trustedList;
	}

	public void setTSLTarget(TSLRemoteTarget tslTarget) {
		this.tslTarget = tslTarget;
	}

	@Override
	public IVSTrustedList validate() {
		if (Log.isEnabledForLevel(Level.DEBUG)) {
			Log.debug("Validating TSL file {}", getLocator().getPath());
		}

		ValidationParameters parameters = new ValidationParameters();

		// The pointer's certificates are passed to the validator as the trusted certificates.
		parameters.setTrustedCerts(getPointer().getCertificates());
		
		TrustedListValidator validator = new TrustedListValidator();
		IVSTrustedList validationState = validator.validate(getTrustedList(),
				parameters);
		// Stored so that later isValid calls reflect this run; a state of 0 means valid.
		this.validationState = validationState.getState();
		if (validationState.isValid()) {
			if (Log.isEnabledForLevel(Level.DEBUG)) {
				Log.debug("TSL valid.");
			}

			// A valid list can still carry validity-period messages. Those with severity below 2
			// are logged as warnings, and the rest are dropped.
			if (!validationState.getValidityPeriodState().isValid()) {
				List<IValidationMessage> messages = validationState.getValidityPeriodState().getMessages();
				for (IValidationMessage message : messages) {
					if (message.getSeverity() < 2) {
						Log.warn(message.getText());
					}
				}
			}
		} else {
			Log.warn("TSL not valid. Details:\n{}", validationState.toString());
		}
		return validationState;
	}
}
