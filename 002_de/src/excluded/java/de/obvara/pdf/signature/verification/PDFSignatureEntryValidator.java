/*
 * Validates a PDFSignatureEntry in two stages. First the cryptographic check goes to whatever
 * validator SignatureEntryValidatorFactory supplies for the wrapped delegate entry, fed with a
 * digest over the PDF byte range. Then the result is post-processed for PDF concerns. An MDP
 * permission is chosen: the container's when transformations are considered, otherwise the
 * configured default. The last digest state is rebuilt with a change provider and checked by the
 * superclass's checkByteRange. checkIncrementalChanges additionally applies FieldMDP references to
 * later field edits. considerTransformations and defaultPermissions are set by the factory before
 * use.
 */
package de.obvara.pdf.signature.verification;

import de.obvara.pdf.cos.COSObject;
import de.obvara.pdf.pd.MDPPermission;
import de.obvara.pdf.pd.PDAcroFormField;
import de.obvara.pdf.pd.PDSignature;
import de.obvara.pdf.pd.PDSignatureReference;
import de.obvara.pdf.pd.PDTransformMethod;
import de.obvara.pdf.pd.PDTransformParams;
import de.obvara.pdf.signature.change.FieldValueChange;
import de.obvara.pdf.signature.change.IPDFDocumentChange;
import de.obvara.pdf.signature.common.PDSignatureByteRange;
import de.obvara.security.app.validation.ISignatureEntryValidator;
import de.obvara.security.app.validation.IValidationParameters;
import de.obvara.security.app.validation.SignatureEntryValidatorFactory;
import de.obvara.security.app.validation.ValidationParameters;
import de.obvara.security.signature.ISignatureEntry;
import de.obvara.security.standard.validation.CommonValidationMessages;
import de.obvara.security.standard.validation.VSDigest;
import de.obvara.security.standard.validation.VSMathematicalSignature;
import de.obvara.security.standard.validation.VSSignature;
import de.obvara.security.standard.validation.VSSignatureEntry;
import de.obvara.security.standard.validation.ValidationMessage;
import de.obvara.security.validation.IVSDigest;
import de.obvara.security.validation.IVSSignatureEntry;
import de.obvara.security.validation.IValidationMessage;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.functor.Args;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.randomaccess.IRandomAccess;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * The instance able to check PDF signatures.
 * 
 */
public class PDFSignatureEntryValidator extends
		PDFSignatureContainerEntryValidator<PDFSignatureEntry, VSSignatureEntry>
		implements ISignatureEntryValidator {

	private final static IMessageBundle Msg = PACKAGE.Messages;

	private final static ILogger Log = PACKAGE.Log;

	/**
	 * The superclass check runs first. Then every FieldMDP reference is collected and checked in
	 * list order. A null reference list leaves only the superclass check.
	 */
	@Override
	protected void checkIncrementalChanges(IMDPPermissionPolicy policy,
			VSDigest vsDigest, PDFSignatureEntry entry) {
		super.checkIncrementalChanges(policy, vsDigest, entry);
		List<PDSignatureReference> refs = entry.getPDSignature()
				.getSignatureReferences();
		List<PDSignatureReference> fieldMDPRefs = new ArrayList<PDSignatureReference>();
		if (refs != null) {
			for (PDSignatureReference ref : refs) {
				COSObject transformMethod = ref.getTransformMethod()
						.cosGetObject();
				if (PDTransformMethod.DK_FieldMDP.equals(transformMethod)) {
					fieldMDPRefs.add(ref);
				}
			}
		}
		for (PDSignatureReference field : fieldMDPRefs) {
			checkSignatureReference(field, vsDigest, entry);
		}
	}

	/**
	 * Dispatches on the transform method. Only FieldMDP is handled, and any other method is
	 * ignored here.
	 */
	protected void checkSignatureReference(PDSignatureReference ref,
			VSDigest vsDigest, PDFSignatureEntry entry) {
		PDTransformMethod method = ref.getTransformMethod();
		PDTransformParams params = ref.getTransformParams();

		if (PDTransformMethod.DK_FieldMDP.equals(method.cosGetObject())) {
			checkSignatureReferenceFieldMDP(params, vsDigest, entry);
		}
	}

	/**
	 * Builds the list of protected field names from all leaf fields. With All, every field is
	 * included. With Include, only the listed fields are included. With Exclude, all fields except
	 * the listed ones are included. If none of the three actions is set, include keeps its initial
	 * true and every field counts. For example, leaf fields a, b and c with Exclude [b] give the
	 * list a, c.
	 */
	protected void checkSignatureReferenceFieldMDP(PDTransformParams params,
			VSDigest vsDigest, PDFSignatureEntry entry) {
		List<String> fieldNames = new ArrayList<String>();
		List<PDAcroFormField> fields = entry.getDoc().getAcroForm()
				.collectLeafFields();
		for (PDAcroFormField field : fields) {
			boolean include = true;
			if (params.isActionAll()) {
				include = true;
			} else if (params.isActionInclude()) {
				include = params.getFields().contains(
						field.getQualifiedName());
			} else if (params.isActionExclude()) {
				include = !params.getFields()
						.contains(field.getQualifiedName());
			}
			if (include) {
				fieldNames.add(field.getQualifiedName());
			}
		}

		// If the later changes cannot be determined, an error message is added and the digest
		// state is set to 2. The method then returns without looking at any field.
		List<IPDFDocumentChange> changes;
		try {
			changes = vsDigest.getChangeProvider().getSubsequentChanges();
		} catch (IOException e) {
			vsDigest.addMessage(ValidationMessage.createError(Msg
					.getString("PDFSignatureEntryValidator.ErrorChangesUndetermined"))); //$NON-NLS-1$
			vsDigest.setState(2);
			return;
		}
		for (IPDFDocumentChange change : changes) {
			// Only changes typed "field" are cast to FieldValueChange, so the cast relies on that
			// type string.
			if ("field".equals(change.getType())) {
				FieldValueChange fchange = (FieldValueChange) change;
				// A change to a protected field sets the change's severity to 0 and raises the
				// change level to 2. When transformations are considered, it also raises the
				// digest state to 3.
				if (fieldNames.contains(fchange.getFieldName())) {
					fchange.setSeverity(0);
					vsDigest.increaseChangeLevel(2);
					if (isConsiderTransformations()) {
						vsDigest.increaseState(3);
					}
				}
			}
		}
	}

	@Override
	protected VSSignatureEntry createTargetState(
			PDFSignatureEntry pdfSignatureContainerEntry, int state) {
		return new VSSignatureEntry(pdfSignatureContainerEntry, state);
	}

	/**
	 * Validates with fresh default parameters and reports isValid. Any exception from validation
	 * yields false.
	 */
	public boolean isSigning(ISignatureEntry signatureEntry, IDigest sigData) {
		try {
			IVSSignatureEntry vsEntry = validate(signatureEntry, sigData,
					new ValidationParameters());
			return vsEntry.isValid();
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * The cast requires a PDFSignatureEntry; any other ISignatureEntry fails here. The
	 * superclass's validate then drives the flow and calls back into the five-argument verify.
	 */
	@Override
	public IVSSignatureEntry validate(ISignatureEntry entry,
			IDigest externalContentDigest, IValidationParameters parameters) {
		if (Log.isLoggable(Level.TRACE)) {
			Log.trace("Validating PDF signature...");
		}
		PDFSignatureEntry pdfEntry = (PDFSignatureEntry) entry;
		return super.validate(pdfEntry, externalContentDigest, parameters);
	}

	/**
	 * The validator is created for the delegate entry with empty args and receives fresh
	 * ValidationParameters. The caller's parameters are not passed on to it.
	 */
	protected IVSSignatureEntry verify(PDFSignatureEntry entry,
			IDigest externalContentDigest) throws IOException {
		// Delegate the digest check to the appropriate validator
		ISignatureEntryValidator validator = SignatureEntryValidatorFactory
				.get().createValidator(entry.getDelegate(), Args.create());
		return validator.validate(entry.getDelegate(), externalContentDigest,
				new ValidationParameters());
	}

	/**
	 * verify PDSignature with especially considering pdf specialities in
	 * post-processing.
	 * 
	 * @throws IOException
	 */
	@Override
	protected VSSignatureEntry verify(PDFSignatureEntry entry,
			PDFSignatureContainer signatureContainer, IRandomAccess ra,
			Optional<PDSignatureByteRange> byteRange,
			IValidationParameters parameter) throws IOException {
		// standard entry verification, interpreting the correct byteranges
		// according our digestprovider
		VSSignatureEntry vsEntry = (VSSignatureEntry) verify(entry,
				new PDFSignatureContainer.DigestProvider(byteRange));

		// now we take care of some pdf specialities
		PDSignature pdEntry = entry.getPDSignature();

		// check mdppermissions
		MDPPermission perm = MDPPermission.Undefined;
		// Records whether the permission came from the configured default; the policy receives the
		// negation.
		boolean defaultPerms = false;
		if (isConsiderTransformations()) {
			perm = signatureContainer.getPermissions();
		}

		// When transformations are not considered, perm stays Undefined here, so the configured
		// default always applies.
		if (perm == MDPPermission.Undefined) {
			// if no permissions are set, undefined is returned
			defaultPerms = true;
			perm = getDefaultPermissions();
		}

		IMDPPermissionPolicy permissionPolicy = new MDPPErmissionPolicy(perm,
				!defaultPerms);

		VSSignature sigState = new VSSignature(vsEntry.getSignatureState());
		VSDigest vsDigest;

		// With no digest states, a fresh VSDigest takes the PDF checks. Otherwise all states but
		// the last are copied into the new signature state, and the last one is wrapped as
		// vsDigest. For example, states d0, d1, d2 give sigState d0, d1 and vsDigest built from
		// d2, which is appended again after checkByteRange, so the original order is kept.
		if (vsEntry.getSignatureState().getDigestStates().length == 0) {
			vsDigest = new VSDigest();
		} else {
			IVSDigest[] digests = vsEntry.getSignatureState().getDigestStates();

			sigState.removeDigestStates();
			for (int i = 0; i < digests.length - 1; i++) {
				sigState.addDigestState(digests[i]);
			}

			vsDigest = new VSDigest(vsEntry.getSignatureState()
					.getDigestStates()[digests.length - 1]);
		}
		vsDigest.setChangeProvider(new PDFChangeProvider(entry));
		vsDigest.setAttribute(STATEATTR_PERMISSION, perm);
		vsDigest.setAttribute(STATEATTR_DEFAULTPERMISSIONS, defaultPerms);

		// The length of the signature's content bytes is passed on to checkByteRange.
		int length = pdEntry.getContentBytes().length;
		checkByteRange(byteRange, ra, vsDigest, length, entry, permissionPolicy);

		sigState.addDigestState(vsDigest);

		// now some checks when cryptographically the signature-digest is
		// valid
		if (vsDigest.isUndefined()) {
			// pdf signature can only disable the signature, never enable
			sigState.increaseState(2);
		}
		// Replaces the entry's signature state with the rebuilt one, which holds the PDF-checked
		// digest as its last state.
		vsEntry.setSignatureState(sigState);
		return vsEntry;
	}

	/**
	 * The byte-range digest is computed only when the entry names a hash algorithm; otherwise null
	 * goes to the delegate validator. If the lookup or the delegate validation fails, a new entry
	 * is returned whose signature state and digest state are both invalid. An unknown algorithm
	 * gets its own message, and every other failure gets the IO message.
	 */
	protected IVSSignatureEntry verify(PDFSignatureEntry entry,
			PDFSignatureContainer.DigestProvider digestProvider) {
		// Used only on the failure paths below; a successful call returns the delegate's result.
		VSSignature vsSig = new VSSignature((IDigest) null);
		try {
			IDigest externalDigest = null;
			if (entry.getHashAlgorithmName() != null) {
				externalDigest = digestProvider.getDataDigest(entry
						.getHashAlgorithmName());
			}
			return verify(entry, externalDigest);
		} catch (NoSuchAlgorithmException e) {
			IValidationMessage msg = CommonValidationMessages
					.ERROR_ALGORITHM_UNKNOWN(e, entry.getHashAlgorithmName());
			vsSig.setSignatureState(VSMathematicalSignature.createInvalid(msg));
			vsSig.addDigestState(VSDigest.createInvalid(msg));
		} catch (IOException e) {
			IValidationMessage msg = CommonValidationMessages.ERROR_IO(e);
			vsSig.setSignatureState(VSMathematicalSignature.createInvalid(msg));
			vsSig.addDigestState(VSDigest.createInvalid(msg));
		} catch (Exception e) {
			IValidationMessage msg = CommonValidationMessages.ERROR_IO(e);
			vsSig.setSignatureState(VSMathematicalSignature.createInvalid(msg));
			vsSig.addDigestState(VSDigest.createInvalid(msg));
		}
		VSSignatureEntry vsEntry = new VSSignatureEntry(entry);
		vsEntry.setSignatureState(vsSig);
		return vsEntry;
	}

}
