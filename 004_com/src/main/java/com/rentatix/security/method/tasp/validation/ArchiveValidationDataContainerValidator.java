/*
 * Validates an archive validation data container by running each of its evidence record entries
 * through one EvidenceRecordValidator, checked against digest providers built from a list of data
 * object locators. The locator list is either preset from outside or collected on first use from
 * the signed document. This covers the document's own locator and the locators of every other
 * signature container in it. Each entry yields a VSEvidenceRecordEntry holding its record state,
 * and validate gathers them all into one VSSignatureContainer.
 */
package com.rentatix.security.method.tasp.validation;

import com.rentatix.security.app.validation.CommonSignatureContainerValidator;
import com.rentatix.security.document.validation.SignedDocument;

import de.obvara.security.app.validation.LocatorDigestProvider;
import de.obvara.security.app.validation.ValidationContextFactory;
import de.obvara.security.app.validation.ValidationParameters;
import de.obvara.security.method.ers.validation.IEvidenceRecordEntry;
import de.obvara.security.method.ers.validation.IVSEvidenceRecord;
import de.obvara.security.method.ers.validation.impl.VSEvidenceRecordEntry;
import de.obvara.security.method.ers.validation.impl.basic.EvidenceRecordValidator;
import de.obvara.security.method.tasp.ArchiveValidationDataContainer;
import de.obvara.security.signature.ISignatureContainer;
import de.obvara.security.standard.validation.VSSignatureContainer;
import de.obvara.security.validation.IVSSignatureContainer;
import de.obvara.tools.attribute.Attribute;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.message.IMessageBundle;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Validate a archive validation data container
 */
public class ArchiveValidationDataContainerValidator extends
		CommonSignatureContainerValidator {

	private static final IMessageBundle Msg = com.rentatix.security.app.validation.PACKAGE.Messages;

	/**
	 * The data object locators associated with the evidence record
	 */
	public final static Attribute ATTR_DATAOBJECTLOCATORS = new Attribute(
			"dataObjectLocators");

	/**
	 * Argument key that the validator factory reads to preset the locator list before validation.
	 */
	public final static String ARG_DATAOBJECTLOCATORS = "dataObjectLocators";

	/**
	 * Stays null until set or first computed; once non-null, even as an empty list, it is used as
	 * is and never recollected.
	 */
	private List<ILocator> dataObjectLocators;

	public ArchiveValidationDataContainerValidator(IFactory factory,
			ISignatureContainer signatureContainer) {
		super(factory, signatureContainer);
	}

	/**
	 * A HashSet collapses duplicate locators, so the returned list order follows hash iteration,
	 * not document order. getDocument() must already be set, which the validator factory does
	 * before returning the validator.
	 */
	protected List<ILocator> collectDataObjectLocators() {
		// collect all locators for signature containers in our signed document
		Set<ILocator> result = new HashSet<ILocator>();
		result.add(getDocument().getLocator());
		Iterator<?> it = SignedDocument.getSignedDocument(getDocument())
				.containerIterator();
		while (it.hasNext()) {
			ISignatureContainer signatureContainer = (ISignatureContainer) it
					.next();
			// The container under validation is skipped by identity, so its own locator is not
			// added as a data object.
			if (signatureContainer == getSignatureContainer()) {
				continue;
			}
			result.add(signatureContainer.getLocator());
		}
		return new ArrayList<ILocator>(result);
	}

	/**
	 * Computed once and cached, so containers added to the document afterwards are not picked up.
	 */
	public List<ILocator> getDataObjectLocators() {
		if (dataObjectLocators == null) {
			dataObjectLocators = collectDataObjectLocators();
		}
		return dataObjectLocators;
	}

	/**
	 * Narrows the type; a validator built with any other container type fails here with
	 * ClassCastException.
	 */
	@Override
	public ArchiveValidationDataContainer getSignatureContainer() {
		return (ArchiveValidationDataContainer) super.getSignatureContainer();
	}

	public void setDataObjectLocators(List<ILocator> dataObjectLocators) {
		this.dataObjectLocators = dataObjectLocators;
	}

	@Override
	protected IVSSignatureContainer validate() {
		ValidationContextFactory.get().createValidationContext(getArgs());
		ValidationParameters vcArgs = new ValidationParameters();
		// The reference date becomes the test date used for every evidence record below.
		vcArgs.setDateToTest(getReferenceDate());
		// collect validation states for every evidence record
		EvidenceRecordValidator evidenceRecordValidator = new EvidenceRecordValidator();
		List<ILocator> dataObjectLocators = getDataObjectLocators();
		List digestProviders = new ArrayList<>();
		// One LocatorDigestProvider per locator; the same provider list is shared by every entry's
		// validation.
		for (ILocator locator : dataObjectLocators) {
			digestProviders.add(new LocatorDigestProvider(locator));
		}
		VSSignatureContainer vsContainer = new VSSignatureContainer(
				getSignatureContainer());
		// Entries are cast through a raw List, so an element that is not an IEvidenceRecordEntry
		// fails with ClassCastException inside the loop.
		for (IEvidenceRecordEntry entry : (List<IEvidenceRecordEntry>) (List) getSignatureContainer()
				.getEntries()) {
			// validate evidence record
			IVSEvidenceRecord evidenceRecordState = evidenceRecordValidator
					.validate(entry.getEvidenceRecord(), digestProviders,
							vcArgs);
			// Records which data objects the evidence record was checked against, so consumers of
			// the state can read them back.
			evidenceRecordState.setAttribute(ATTR_DATAOBJECTLOCATORS,
					dataObjectLocators);
			// set validation state
			VSEvidenceRecordEntry entryState = new VSEvidenceRecordEntry(entry);
			entryState.setEvidenceRecordState(evidenceRecordState);
			// An empty entry list yields a container with no entry states.
			vsContainer.addEntryState(entryState);
		}
		return vsContainer;
	}

}
