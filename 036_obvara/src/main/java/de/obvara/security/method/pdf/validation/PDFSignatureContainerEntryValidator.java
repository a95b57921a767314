/*
 * Base for validating a single PDF signature entry. validate finds a random access over the file,
 * wraps the optional ByteRange array and passes both to the subclass's verify. The protected
 * checkByteRange compares the signed range with the signed revision's length and checks the gap
 * left for the signature value. When bytes follow the revision, checkIncrementalChanges grades
 * each later change through ChangeCategorizer under the MDP permission. Levels are ordered so the
 * highest wins: 1 ignorable, 2 to 5 permitted kinds, 99 forbidden, and -1 when nothing was graded.
 */
package de.obvara.security.method.pdf.validation;

import de.obvara.pdf.cos.COSArray;
import de.obvara.pdf.cos.COSTools;
import de.obvara.pdf.pd.MDPPermission;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.pdf.pd.PDSignature;
import de.obvara.pdf.signature.change.CommonDocumentChange;
import de.obvara.pdf.signature.change.FieldValueChange;
import de.obvara.pdf.signature.change.FormChangeType;
import de.obvara.pdf.signature.change.IPDFDocumentChange;
import de.obvara.pdf.signature.change.WidgetChange;
import de.obvara.security.app.validation.IValidationParameters;
import de.obvara.security.method.pdf.signature.PDFSignatureContainer;
import de.obvara.security.method.pdf.signature.PDFSignatureContainerEntry;
import de.obvara.security.method.pdf.signature.PDSignatureByteRange;
import de.obvara.security.standard.validation.CommonValidationMessages;
import de.obvara.security.standard.validation.CommonValidationState;
import de.obvara.security.standard.validation.VSDigest;
import de.obvara.security.standard.validation.VSModification;
import de.obvara.security.standard.validation.ValidationMessage;
import de.obvara.security.validation.IValidationMessage;
import de.obvara.tools.attribute.Attribute;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.randomaccess.IRandomAccess;
import de.obvara.tools.stream.StreamTools;

import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.event.Level;

/**
 * A validator for PDF signatures.
 * 
 * @param <T>
 * @param <S>
 */
public abstract class PDFSignatureContainerEntryValidator<T extends PDFSignatureContainerEntry, S extends CommonValidationState> {

	/**
	 * Grades one change by its type string. As a side effect it sets the change's severity to 2
	 * whenever the change is accepted, so the casts require those changes to be
	 * CommonDocumentChange instances.
	 */
	public static class ChangeCategorizer {

		private IPDFDocumentChange change;

		public ChangeCategorizer(IPDFDocumentChange change) {
			this.change = change;
		}

		/**
		 * Example: a "field" change of signature type under FillSignAndAnnotate gets level 3 and
		 * severity 2, and is not visual. A text field under the same permission gets level 4 and
		 * is visual.
		 */
		public ChangeCategory categorize(MDPPermission permissions) {
			int localLevel;
			boolean visual = false;
			boolean crucial = false;
			// Timestamp and signature types count as non-visual. Any other field or widget type
			// marks the change visual, whether or not it was allowed.
			Set<String> nonVisualFormChanges = new HashSet<String>();
			nonVisualFormChanges.add(FormChangeType.TYPE_TIMESTAMP);
			nonVisualFormChanges.add(FormChangeType.TYPE_SIGNATURE);

			// Ignorable changes get level 1 under every permission, including NoChanges.
			if ("ignorable".equals(change.getType())) { //$NON-NLS-1$
				localLevel = 1;
				((CommonDocumentChange) change).setSeverity(2);

			} else if ("allowed".equals(change.getType())) { //$NON-NLS-1$
				/*
				 * allow only when not prohibited
				 */
				if (permissions == MDPPermission.NoChanges) {
					// NoChanges forbids even "allowed" changes; in that case the severity is left
					// untouched.
					localLevel = 99;
				} else {
					localLevel = 2;
					((CommonDocumentChange) change).setSeverity(2);
				}

			} else if ("field".equals(change.getType())) { //$NON-NLS-1$

				/*
				 * allow timestamp/signature
				 */
				FieldValueChange fieldValueChange = (FieldValueChange) change;
				// Under NoChanges every field change is forbidden. Otherwise a signature field
				// gets 3 and any other field 4.
				if (permissions == MDPPermission.NoChanges) {
					localLevel = 99;
				} else {
					/*
					 * signature is allowed in all cases
					 */
					if (FormChangeType.TYPE_SIGNATURE.equals(fieldValueChange
							.getFieldType())) {
						localLevel = 3;
					} else {
						localLevel = 4;
					}
					((CommonDocumentChange) change).setSeverity(2);
				}
				// The visual check runs even for forbidden field changes.
				if (!nonVisualFormChanges.contains(fieldValueChange
						.getFieldType())) {
					visual = true;
				}
			} else if ("annotation".equals(change //$NON-NLS-1$
					.getType())) {
				/*
				 * timestamp/signature/comments
				 */
				if (permissions == MDPPermission.FillSignAndAnnotate) {
					// Annotations are accepted only under FillSignAndAnnotate. Only accepted
					// annotations are flagged visual; forbidden ones stay non-visual.
					localLevel = 5;
					((CommonDocumentChange) change).setSeverity(2);
					visual = true;
				} else {
					localLevel = 99;
				}
			} else if ("widget".equals(change.getType())) { //$NON-NLS-1$
				/*
				 * extensions
				 */
				WidgetChange widgetChange = (WidgetChange) change;
				// Timestamp widgets are always acceptable, and signature widgets unless NoChanges
				// applies. The modification must also be "added", so a modified or removed
				// signature widget gets 99.
				Set<String> accepted = new HashSet<String>();
				accepted.add(FormChangeType.TYPE_TIMESTAMP);
				if (permissions != MDPPermission.NoChanges) {
					accepted.add(FormChangeType.TYPE_SIGNATURE);

				}
				if (accepted.contains(widgetChange.getAnnotationType())
						&& "added".equals(widgetChange.getModification())) { //$NON-NLS-1$
					localLevel = 3;
					((CommonDocumentChange) change).setSeverity(2);
				} else {
					localLevel = 99;
				}

				if (!nonVisualFormChanges.contains(widgetChange
						.getAnnotationType())) {
					visual = true;
				}
			} else if ("pagetree" //$NON-NLS-1$
					.equals(change.getType())) {
				// Page tree changes are always forbidden and marked crucial. This makes
				// checkIncrementalChanges raise the state to 3 even when the policy does not
				// enforce.
				localLevel = 99;
				crucial = true;
			} else {
				// Unknown change types fall back to forbidden.
				localLevel = 99;
			}
			return new ChangeCategory(localLevel, visual, crucial);
		}

	}

	/**
	 * Holds a level and two flags. It is used both for a single change and for the aggregate over
	 * all changes.
	 */
	public static class ChangeCategory {

		private int level;
		private boolean visual;
		private boolean crucial;

		public ChangeCategory(int level, boolean visual, boolean crucial) {
			this.level = level;
			this.visual = visual;
			this.crucial = crucial;
		};

		public int getLevel() {
			return level;
		}

		public boolean isCrucial() {
			return crucial;
		}

		public boolean isVisual() {
			return visual;
		}

	}

	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Parameter attribute through which PDFSignatureContainerValidator shares its open random
	 * access. validate uses it without closing it.
	 */
	public static final Attribute ATTR_RANDOMACCESS = new Attribute(
			"randomAccess");//$NON-NLS-1$

	public static final Attribute STATEATTR_DEFAULTPERMISSIONS = new Attribute(
			"defaultPermissions"); //$NON-NLS-1$

	public static final Attribute STATEATTR_PERMISSION = new Attribute(
			"permission"); //$NON-NLS-1$

	private static final Logger Log = LoggerFactory
			.getLogger(PDFSignatureContainerEntryValidator.class);

	private boolean considerTransformations;
	/**
	 * Starts as Unknown; within this class it is only read and written through the accessors
	 * below.
	 */
	private MDPPermission defaultPermissions = MDPPermission.Unknown;

	protected PDFSignatureContainerEntryValidator() {
	}

	/**
	 * Analyze the changes made after the signed revision of {@code entry}.
	 * 
	 * @param permissions
	 * @param state
	 * @param entry
	 */
	protected ChangeCategory categorizeChanges(MDPPermission permissions,
			VSModification state, T entry) {
		// determine changes (if structure available)
		List<IPDFDocumentChange> changes;
		try {
			// Raw cast: the provider's elements are taken to be IPDFDocumentChange, and any other
			// type fails later in the loop.
			changes = (List) state.getChangeProvider().getSubsequentChanges();
		} catch (IOException e) {
			// When changes cannot be determined, an error is added, the state is set to 2 and
			// level -1 is returned. The caller's switch then adds no permitted or forbidden
			// message.
			IValidationMessage msg = ValidationMessage.createError(Msg
					.getString("PDFSignatureEntryValidator.ErrorChangesUndetermined"));//$NON-NLS-1$
			state.addMessage(msg);
			state.setState(2);
			return new ChangeCategory(-1, false, false);
		}

		// Starting at -1 means an empty change list yields level -1 with both flags false.
		int changeLevel = -1;
		boolean visual = false;
		boolean crucial = false;

		for (IPDFDocumentChange change : changes) {
			ChangeCategorizer categorizer = new ChangeCategorizer(change);
			// categorize change
			ChangeCategory localCategory = categorizer.categorize(permissions);
			// The highest level wins. Example: changes graded 1, 3 and 99 give 99.
			if (localCategory.getLevel() > changeLevel) {
				changeLevel = localCategory.getLevel();
			}
			// A flag is set if any single change sets it.
			visual = visual || localCategory.isVisual();
			crucial = crucial || localCategory.isCrucial();
		}
		return new ChangeCategory(changeLevel, visual, crucial);
	}

	/**
	 * Validate the byte range definition.
	 * 
	 * @param byteRange
	 * @param randomAccess
	 * @param state
	 * @param entry
	 * 
	 * @throws IOException
	 */
	protected void checkByteRange(Optional<PDSignatureByteRange> byteRange,
			IRandomAccess randomAccess, VSDigest state,
			VSModification modificationState, int signatureLength, T entry,
			IMDPPermissionPolicy permissionPolicy) throws IOException {
		if (Log.isEnabledForLevel(Level.TRACE)) {
			Log.trace("Checking byte range...");//$NON-NLS-1$
		}
		// Without a ByteRange the digest state is invalidated and no size or gap checks follow.
		if (!byteRange.isPresent()) {
			errorByteRangeMissing(state);
			return;
		}
		long fileSize = randomAccess.getLength();
		long byteRangeSize = byteRange.get().getTotalLength();
		COSTools.IRevision signedRevision = entry
				.getSignedRevision();

		// A missing signed revision invalidates the digest state, but the gap check below still
		// runs.
		if (signedRevision == null) {
			IValidationMessage msg = ValidationMessage
					.createError(Msg
							.getString("PDFSignatureContainerEntryValidator.ErrorRevisionNotFound")); //$NON-NLS-1$
			state.invalidate(msg);
		} else {
			long revisionSize = signedRevision.getLength();
			IValidationMessage msg;
			if (byteRangeSize > revisionSize) {
				if (Log.isEnabledForLevel(Level.TRACE)) {
					Log.trace("Byte range larger than revision size.");//$NON-NLS-1$
				}
				IValidationMessage msg1 = CommonValidationMessages
						.ERROR_DATA_SCOPE_BIGGER();
				state.invalidate(msg1);

			} else if (byteRangeSize < (revisionSize - 1)) {
				if (Log.isEnabledForLevel(Level.TRACE)) {
					Log.trace("Byte range smaller than revision size.");//$NON-NLS-1$
				}

				IValidationMessage msg1 = CommonValidationMessages
						.ERROR_DATA_SCOPE_SMALLER();
				state.invalidate(msg1);

			} else {
				if (Log.isEnabledForLevel(Level.TRACE)) {
					Log.trace("Byte range matches revision size.");//$NON-NLS-1$
				}
				msg = CommonValidationMessages.INFO_DATA_SCOPE_EXACT();
				state.increaseState(0);
				state.addMessage(msg);
			}
			// Bytes beyond the signed revision mean later revisions were appended. Their grading
			// goes into modificationState, not the digest state.
			if (revisionSize < fileSize) {
				if (Log.isEnabledForLevel(Level.TRACE)) {
					Log.trace("File was extended. Checking incremental changes...");//$NON-NLS-1$
				}

				checkIncrementalChanges(permissionPolicy, modificationState,
						entry);
			} else {
				msg = CommonValidationMessages.INFO_DATA_UNCHANGED();
				state.increaseState(0);
				state.addMessage(msg);
			}
		}
		// the gap between the two ranges must hold exactly the hex encoded
		// signature and its two delimiters: len(sig)*2 + 2
		COSArray cosByteRange = byteRange.get().cosGetObject();
		// A ByteRange is two offset/length pairs, so any count other than 4 is ambiguous and the
		// gap cannot be read.
		if (cosByteRange.size() != 4) {
			errorByteRangeAmbiguous(state);
			return;
		}

		// Entry 1 (length of the first range) and entry 2 (offset of the second range) bound the
		// gap.
		long startSigValue = cosByteRange.get(1).asInteger().longValue();
		long endSigValue = cosByteRange.get(2).asInteger().longValue();
		int actualGap = (int) (endSigValue - startSigValue);
		// Example: a 4096-byte signature needs a gap of 4096*2+2 = 8194.
		int expectedGap = (signatureLength * 2) + 2;
		if (actualGap != expectedGap) {
			errorByteRangeAmbiguous(state);
		}

	}

	protected void checkIncrementalChanges(IMDPPermissionPolicy permissionPolicy,
			VSModification state, T entry) {
		MDPPermission permissions = permissionPolicy.getPermissions();
		// With an Unknown permission the changes cannot be judged. The change level goes straight
		// to 99 with a warning and state 2, and no change is categorized.
		if (permissions == MDPPermission.Unknown) {
			// unable to determine if all incremental changes are valid
			state.increaseChangeLevel(99);
			IValidationMessage msg = CommonValidationMessages
					.WARNING_DATA_INCREMENTALLY_CHANGED();
			state.increaseState(2);
			state.addMessage(msg);
		} else {
			state.increaseState(0);
			ChangeCategory changeCategory = categorizeChanges(permissions,
					state, entry);
			// The aggregate level is recorded before the messages below are chosen.
			state.increaseChangeLevel(changeCategory.getLevel());
			// Level 1 (only ignorable changes) and -1 (no changes, or failure) hit the default
			// branch and add no message here.
			switch (changeCategory.getLevel()) {
			case 5:
			case 4:
			case 3:
			case 2:
				state.addMessage(ValidationMessage
						.createInfo(Msg
								.getString("PDFSignatureContainerEntryValidator.InfoPermittedChanges"))); //$NON-NLS-1$

				break;
			case 99:
				state.addMessage(ValidationMessage
						.createWarning(Msg
								.getString("PDFSignatureContainerEntryValidator.WarningForbiddenChanges"))); //$NON-NLS-1$
				// Forbidden changes escalate the state to 3 only under an enforcing policy or
				// after a page tree change. Otherwise only the warning is added.
				if (permissionPolicy.isEnforce() || changeCategory.isCrucial()) {
					state.increaseState(3);
				}
				break;
			default:
				break;
			}
			// The visual warning is independent of the level. It can appear next to either the
			// permitted or the forbidden message.
			if (changeCategory.isVisual()) {
				state.addMessage(ValidationMessage
						.createWarning(Msg
								.getString("PDFSignatureContainerEntryValidator.WarningVisualChanges"))); //$NON-NLS-1$
			}
		}
	}

	protected S createTargetState(T entry) {
		// The default level -1 is passed for states created without a known level, such as after
		// an IOException in validate.
		return createTargetState(entry, -1);
	}

	/**
	 * Create the appropriate state.
	 * 
	 * @param entry
	 * @param level
	 * @return the state to store the result.
	 */
	protected abstract S createTargetState(T entry, int level);

	/**
	 * Signature has an ambiguous ByteRange value
	 * 
	 * @param state
	 */
	protected void errorByteRangeAmbiguous(VSDigest state) {
		IValidationMessage msg = ValidationMessage
				.createError(Msg
						.getString("PDFSignatureEntryValidator.ErrorByteRangeAmbiguous")); //$NON-NLS-1$
		state.invalidate(msg);
	}

	/**
	 * Byte range information does not exist.
	 * 
	 * @param state
	 */
	protected void errorByteRangeMissing(VSDigest state) {
		IValidationMessage msg = ValidationMessage.createError(Msg
				.getString("PDFSignatureEntryValidator.ErrorByteRangeMissing")); //$NON-NLS-1$
		state.invalidate(msg);
	}

	/**
	 * Uses the same level rules as ChangeCategorizer.categorize, but returns only the level. Here
	 * "pagetree" falls into the default 99 and no visual or crucial flag is produced.
	 */
	protected int getChangeSeverity(IPDFDocumentChange change,
			MDPPermission permissions) {
		int localLevel;
		if ("ignorable".equals(change.getType())) { //$NON-NLS-1$
			localLevel = 1;
			((CommonDocumentChange) change).setSeverity(2);
		} else if ("allowed".equals(change.getType())) { //$NON-NLS-1$
			/*
			 * allow only when not prohibited
			 */
			if (permissions == MDPPermission.NoChanges) {
				localLevel = 99;
			} else {
				localLevel = 2;
				((CommonDocumentChange) change).setSeverity(2);
			}
		} else if ("field".equals(change.getType())) { //$NON-NLS-1$
			/*
			 * allow timestamp/signature
			 */
			if (permissions == MDPPermission.NoChanges) {
				localLevel = 99;
			} else {
				FieldValueChange fieldValueChange = (FieldValueChange) change;
				/*
				 * signature is allowed in all cases
				 */
				if (FormChangeType.TYPE_SIGNATURE.equals(fieldValueChange
						.getFieldType())) {
					localLevel = 3;
				} else {
					localLevel = 4;
				}
				((CommonDocumentChange) change).setSeverity(2);
			}
		} else if ("annotation".equals(change.getType())) { //$NON-NLS-1$
			/*
			 * timestamp/signature/comments
			 */
			if (permissions == MDPPermission.FillSignAndAnnotate) {
				localLevel = 5;
				((CommonDocumentChange) change).setSeverity(2);
			} else {
				localLevel = 99;
			}
		} else if ("widget".equals(change.getType())) { //$NON-NLS-1$
			/*
			 * extensions
			 */
			WidgetChange widgetChange = (WidgetChange) change;
			Set<String> accepted = new HashSet<String>();
			accepted.add(FormChangeType.TYPE_TIMESTAMP);
			if (permissions != MDPPermission.NoChanges) {
				accepted.add(FormChangeType.TYPE_SIGNATURE);
			}
			if (accepted.contains(widgetChange.getAnnotationType())
					&& "added".equals(widgetChange.getModification())) { //$NON-NLS-1$
				localLevel = 3;
				((CommonDocumentChange) change).setSeverity(2);
			} else {
				localLevel = 99;
			}
		} else {
			localLevel = 99;
		}
		return localLevel;
	}

	public MDPPermission getDefaultPermissions() {
		return defaultPermissions;
	}

	public boolean isConsiderTransformations() {
		return considerTransformations;
	}

	public void setConsiderTransformations(boolean acceptPermittedChanges) {
		this.considerTransformations = acceptPermittedChanges;
	}

	public void setDefaultPermissions(MDPPermission defaultPermissions) {
		this.defaultPermissions = defaultPermissions;
	}

	protected S validate(T entry, IDigest digest,
			IValidationParameters parameters) {
		PDDocument doc = entry.getDoc();
		PDFSignatureContainer container = PDFSignatureContainer
				.createSignatureContainer(doc);
		// A random access shared by the container validator is used as given. Otherwise one is
		// opened from the document's locator, rewound and marked, and closed in finally. A shared
		// one stays open for its owner.
		IRandomAccess randomAccess = (IRandomAccess) parameters
				.getAttribute(ATTR_RANDOMACCESS);
		boolean closeRA = false;
		try {
			if (randomAccess == null) {
				randomAccess = doc.getLocator().getRandomAccess();
				randomAccess.seek(0);
				randomAccess.mark();
				closeRA = true;
			}
			return validate(entry, container, randomAccess, parameters);
		} catch (IOException e) {
			S entryState = createTargetState(entry);
			entryState.invalidate(CommonValidationMessages.ERROR_IO(e));
			return entryState;
		} finally {
			if (closeRA) {
				StreamTools.close(randomAccess);
			}
		}
	}

	protected S validate(T entry, PDFSignatureContainer container,
			IRandomAccess randomAccess, IValidationParameters parameters)
			throws IOException {
		PDSignature pdSignature = entry.getPDSignature();
		// The ByteRange entry may be absent; the Optional is then empty, and checkByteRange
		// reports it as missing.
		COSArray cosByteRange = pdSignature.cosGetByteRange();
		Optional<PDSignatureByteRange> byteRange = Optional
				.ofNullable(cosByteRange).map(
						cbr -> new PDSignatureByteRange(cbr, randomAccess));
		return verify(entry, container, randomAccess, byteRange,
				parameters);
	}

	/**
	 * Verify the given {@code entry} of {@code container} using the
	 * PDF method.
	 * 
	 * @param entry
	 *            the entry to verify
	 * @param container
	 *            the actual signature container being validated
	 * @param randomAccess
	 * @param byteRange
	 * @param parameters
	 *            the configuration parameters for controlling the validation
	 *            process. Non standard parameters depend on the actual
	 *            signature handler.
	 * 
	 * @return The resulting signature entry state.
	 * @throws IOException
	 */
	protected abstract S verify(T entry, PDFSignatureContainer container,
			IRandomAccess randomAccess, Optional<PDSignatureByteRange> byteRange,
			IValidationParameters parameters) throws IOException;

}
