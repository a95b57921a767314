/*
 * Validates an evidence record container against the data objects it protects and wraps the result
 * as a signature-container validation state. The data objects are given as locators: either set by
 * the factory from the args or, when none were set, collected from the document and the other
 * containers of its signed document. validate wraps each locator in a LocatorDigestProvider and
 * runs the evidence record validator at the reference date. It then records the locators it used
 * on the result and nests that result in a container-level entry state.
 */
package com.rentatix.security.method.ers.validation;

import com.rentatix.security.app.validation.CommonSignatureContainerValidator;
import com.rentatix.security.document.validation.ISignedDocument;
import com.rentatix.security.document.validation.SignedDocument;

import de.obvara.security.app.validation.LocatorDigestProvider;
import de.obvara.security.app.validation.ValidationContextFactory;
import de.obvara.security.app.validation.ValidationParameters;
import de.obvara.security.method.ers.IEvidenceRecord;
import de.obvara.security.method.ers.validation.IVSEvidenceRecord;
import de.obvara.security.method.ers.validation.impl.VSEvidenceRecordEntry;
import de.obvara.security.method.ers.validation.impl.basic.EvidenceRecordContainer;
import de.obvara.security.method.ers.validation.impl.basic.EvidenceRecordValidator;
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
 * A validator for evidence record containers.
 */
public class EvidenceRecordContainerValidator extends
		CommonSignatureContainerValidator {

	private static final IMessageBundle Msg = com.rentatix.security.app.validation.PACKAGE.Messages;
	/**
	 * The {@link Attribute} set on the validation result
	 * ({@link IVSEvidenceRecord}) holding the data object {@link ILocator}s
	 * used for data validation.
	 */
	public static final Attribute ATTR_DATAOBJECTLOCATORS = new Attribute(
			"dataObjectLocators");

	/**
	 * Argument key under which the factory looks for a preset locator list; it is the same string
	 * as the attribute name.
	 */
	public static final String ARG_DATAOBJECTLOCATORS = "dataObjectLocators";

	/**
	 * The list of data object locators used to validate an evidence record. If
	 * not specified, the locator of the document and the locators of all
	 * containers of the signed document except for the one currently validated
	 * are used.
	 */
	private List<ILocator> dataObjectLocators;

	/**
	 * @param factory
	 *            The creating factory
	 * @param container
	 *            The signature container to validate
	 */
	public EvidenceRecordContainerValidator(IFactory factory,
			ISignatureContainer container) {
		super(factory, container);
	}

	/**
	 * A set keeps a locator that appears in both places only once, and the result follows HashSet
	 * order, not container order. For example, a document with containers A (the one being
	 * validated) and B yields the document's locator and B's locator.
	 */
	protected List<ILocator> collectDataObjectLocators() {
		Set<ILocator> locators = new HashSet<ILocator>();
		locators.add(getDocument().getLocator());
		ISignedDocument signedDocument = SignedDocument
				.getSignedDocument(getDocument());
		for (Iterator<?> it = signedDocument.containerIterator(); it.hasNext();) {
			ISignatureContainer container = (ISignatureContainer) it.next();
			// Compared by identity, so only the very container object under validation is skipped.
			if (container != getSignatureContainer()) {
				locators.add(container.getLocator());
			}
		}
		return new ArrayList<ILocator>(locators);
	}

	public List<ILocator> getDataObjectLocators() {
		// A null list, including the null the factory sets when the args hold none, triggers
		// collection once. An explicitly set empty list is kept and means that no data objects are
		// checked.
		if (dataObjectLocators == null) {
			dataObjectLocators = collectDataObjectLocators();
		}
		return dataObjectLocators;
	}

	@Override
	public EvidenceRecordContainer getSignatureContainer() {
		return (EvidenceRecordContainer) super.getSignatureContainer();
	}

	public void setDataObjectLocators(List<ILocator> dataObjectLocators) {
		this.dataObjectLocators = dataObjectLocators;
	}

	@Override
	protected IVSSignatureContainer validate() {
		ValidationContextFactory.get().createValidationContext(getArgs());
		ValidationParameters parameters = new ValidationParameters();
		// The date under test is the inherited reference date.
		parameters.setDateToTest(getReferenceDate());

		IEvidenceRecord erContainer = getSignatureContainer().getImpl();
		EvidenceRecordValidator validator = new EvidenceRecordValidator();

		List<ILocator> dataObjectLocators = getDataObjectLocators();
		List dataDigestProviders = new ArrayList();
		for (ILocator dataObjectLocator : dataObjectLocators) {
			LocatorDigestProvider digestProvider = new LocatorDigestProvider(
					dataObjectLocator);
			dataDigestProviders.add(digestProvider);
		}
		// The list object used for validation is stored on the result as ATTR_DATAOBJECTLOCATORS.
		IVSEvidenceRecord vsEvidenceRecord = validator.validate(erContainer,
				dataDigestProviders, parameters);
		vsEvidenceRecord.setAttribute(ATTR_DATAOBJECTLOCATORS,
				dataObjectLocators);

		// The evidence record state is placed inside an entry state for the container's entry, and
		// that entry state is added to the returned container state.
		VSSignatureContainer vsContainer = new VSSignatureContainer(
				getSignatureContainer());
		VSEvidenceRecordEntry vsEntry = new VSEvidenceRecordEntry(
				getSignatureContainer().getEntry());
		vsEntry.setEvidenceRecordState(vsEvidenceRecord);
		vsContainer.addEntryState(vsEntry);

		return vsContainer;
	}
}
