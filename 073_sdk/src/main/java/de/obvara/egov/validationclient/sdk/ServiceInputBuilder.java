/*
 * Collects PDF documents and externally created CMS signatures and turns them into the
 * ServiceInput transfer object for the validation service. Each add method wraps its input in an
 * IRequest: LocatorRequest parses a PDF lazily from a locator, and CmsRequest wraps one CMS
 * signature with its digest. build copies the report and user settings, then turns each request,
 * in the order it was added, into a ValidatableFile whose SignatureTO entries come from the
 * request's IRequestSignature views, filtered by the optional field name. LocatorRequest caches
 * its parsed document, signature container, signature list and validation state, and build closes
 * and clears them after each request.
 */
package de.obvara.egov.validationclient.sdk;

import ch.admin.suis.client.core.service.to.FileRequest;
import ch.admin.suis.client.core.service.to.StreamRequest;
import ch.admin.suis.validator.rest.to.AdditionalInfosTO;
import ch.admin.suis.validator.rest.to.ServiceInput;
import ch.admin.suis.validator.rest.to.SignatureTO;
import ch.admin.suis.validator.rest.to.ValidationData;
import ch.admin.suis.validator.rest.to.response.ValidatableFile;

import de.obvara.pdf.cds.CDSDate;
import de.obvara.pdf.cos.COSArray;
import de.obvara.pdf.parser.COSLoadException;
import de.obvara.pdf.pd.MDPPermission;
import de.obvara.pdf.pd.PDDSS;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.pdf.pd.PDSignature;
import de.obvara.pdf.signature.change.IPDFDocumentChange;
import de.obvara.security.algorithm.common.AlgorithmSpec;
import de.obvara.security.app.validation.ISignatureContainerValidator;
import de.obvara.security.app.validation.IValidationContext;
import de.obvara.security.app.validation.IValidationContextFactory;
import de.obvara.security.app.validation.ValidationParameters;
import de.obvara.security.method.pdf.signature.PDFSignatureContainer;
import de.obvara.security.method.pdf.signature.PDFSignatureContainerEntry;
import de.obvara.security.method.pdf.signature.PDFTimestampEntry;
import de.obvara.security.method.pdf.signature.PDSignatureByteRange;
import de.obvara.security.method.pdf.validation.PDFSignatureContainerEntryValidator;
import de.obvara.security.method.pdf.validation.PDFSignatureContainerEntryValidator.ChangeCategorizer;
import de.obvara.security.method.pdf.validation.PDFSignatureContainerEntryValidator.ChangeCategory;
import de.obvara.security.signature.additionalinfo.IAdditionalInfoSet;
import de.obvara.security.validation.IDocumentChange;
import de.obvara.security.validation.IVSDigest;
import de.obvara.security.validation.IVSModification;
import de.obvara.security.validation.IVSSignature;
import de.obvara.security.validation.IVSSignatureContainer;
import de.obvara.security.validation.IVSSignatureContainerEntry;
import de.obvara.security.validation.IVSSignatureEntry;
import de.obvara.security.validation.IVSTimestampEntry;
import de.obvara.security.validation.ValidationEnvironment;
import de.obvara.tools.adapter.AdapterTools;
import de.obvara.tools.date.DateEnvironment;
import de.obvara.tools.digest.DigestTools;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.digest.IDigester;
import de.obvara.tools.functor.ArgsBuilder;
import de.obvara.tools.locator.ByteArrayLocator;
import de.obvara.tools.locator.FileLocator;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.LocatorTools;
import de.obvara.tools.randomaccess.IRandomAccess;
import de.obvara.tools.stream.StreamTools;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.bouncycastle.cms.CMSSignedData;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A builder for creating the {@link ServiceInput} for the validation service.
 *
 */
public class ServiceInputBuilder {
	
	/**
	 * Wraps a CMS signature made outside any loaded document; it yields exactly one signature, no
	 * DSS and no MDP permission, and returns the given signature digest as the document hash.
	 */
	public static class CmsRequest implements IRequest {
		private final String client;
		private final CMSSignedData pkcs7;
		private final byte[] signatureDigest;
		
		public CmsRequest(CMSSignedData pkcs7, byte[] signatureDigest, String client) {
			this.pkcs7 = pkcs7;
			this.signatureDigest = signatureDigest;
			this.client = client;
		}
		
		/**
		 * Reads the change level from the first digest state of a signature entry or from the
		 * timestamp's digest state; any other entry type gives CHANGELEVEL_UNDEFINED.
		 */
		protected int getChangeLevel(IVSSignatureContainerEntry entryState) {
			if (entryState instanceof IVSSignatureEntry) {
				IVSSignature signatureState = ((IVSSignatureEntry) entryState).getSignatureState();
				IVSDigest digestState = signatureState.getDigestStates().get(0);
				return digestState.getChangeLevel();
			} else if (entryState instanceof IVSTimestampEntry) {
				IVSDigest digestState = ((IVSTimestampEntry)entryState).getTimestampState().getDigestState();
				return digestState.getChangeLevel();
			}
			return IVSDigest.CHANGELEVEL_UNDEFINED;
		}
		
		@Override
		public String getClient() {
			return client;
		}
		
		@Override
		public PDDSS getDocumentDSS() {
			return null;
		}
		
		@Override
		public byte[] getDocumentHash() throws IOException, NoSuchAlgorithmException {
			// The document hash sent for a CMS request is the same byte array that was passed in
			// as the signature digest.
			return signatureDigest;
		}
		
		@Override
		public String getDocumentName() {
			return "adhoc.pdf";
		}
		
		@Override
		public MDPPermission getMdpPermission() {
			return null;
		}
		
		@Override
		public List<IRequestSignature> getSignatures() {
			// A new signature view is created on each call; it reads the enclosing request's
			// fields.
			return Collections.singletonList(new CmsRequestSignature());
		}
		
		/**
		 * Describes the CMS signature without any change data: no crucial or visual changes, no
		 * additional infos and a null change level.
		 */
		private class CmsRequestSignature implements  IRequestSignature {
		
			@Override
			public boolean containsCrucialChanges() {
				return false;
			}
			
			@Override
			public boolean containsVisualChanges() {
				return false;
			}
			
			@Override
			public AdditionalInfosTO getAdditionalInfos() {
				return null;
			}
			
			@Override
			public SignatureTO.ChangeLevel getChangeLevel() {
				return null;
			}
			
			@Override
			public byte[] getSignatureContent() throws IOException {
				// Encodes the CMS structure again on each call; encoding failures surface as
				// IOException.
				return CmsRequest.this.pkcs7.getEncoded();
			}
			
			@Override
			public Date getSignatureDate() {
				// The date is the current time at the moment of the call, not a value read from
				// the CMS content.
				return new Date();
			}
			
			@Override
			public byte[] getSignatureDigest() {
				return CmsRequest.this.signatureDigest;
			}
			
			@Override
			public String getSignatureName() {
				return "adhocSignature";
			}
			
			@Override
			public boolean isTimestamp() {
				return false;
			}
		}
	}
	
	/**
	 * Represents one PDF reached through a locator. Parsing is lazy and cached: getDocument feeds
	 * getSignatureContainer, which feeds getValidationState and getSignatures, and closeDocument
	 * drops all of them.
	 */
	private static class LocatorRequest implements IRequest {
		
		private final String client;
		private final ILocator locator;
		/**
		 * These four caches are null until first use and are reset to null by closeDocument.
		 */
		private PDDocument document;
		private PDFSignatureContainer signatureContainer;
		private List<IRequestSignature> signatures;
		private IVSSignatureContainer validationState;
		
		public LocatorRequest(ILocator locator, String client) {
			this.locator = locator;
			this.client = client;
		}
		
		protected int getChangeLevel(IVSSignatureContainerEntry entryState) {
			if (entryState instanceof IVSSignatureEntry) {
				IVSSignature signatureState = ((IVSSignatureEntry) entryState).getSignatureState();
				IVSDigest digestState = signatureState.getDigestStates().get(0);
				return digestState.getChangeLevel();
			} else if (entryState instanceof IVSTimestampEntry) {
				IVSDigest digestState = ((IVSTimestampEntry)entryState).getTimestampState().getDigestState();
				return digestState.getChangeLevel();
			}
			return IVSDigest.CHANGELEVEL_UNDEFINED;
		}
		
		@Override
		public String getClient() {
			return client;
		}
		
		/**
		 * Parses the PDF on the first call and keeps it; COSLoadException is rethrown as
		 * IOException so callers handle a single checked exception type.
		 */
		protected PDDocument getDocument() throws IOException {
			if (document == null) {
				try {
					document = PDDocument.createFromLocator(locator);
				} catch (COSLoadException ex) {
					throw new IOException(ex);
				}
			}
			return document;
		}
		
		private void closeDocument() throws IOException {
			if (document != null) {
				// The fields are cleared before close is called, so a failing close still leaves
				// no stale document or derived state behind, and a later call would parse the
				// locator again.
				PDDocument closing = document;
				document = null;
				signatureContainer = null;
				signatures = null;
				validationState = null;
				closing.close();
			}
		}
		
		@Override
		public PDDSS getDocumentDSS() throws IOException {
			return getDocument().getDSS();
		}
		
		@Override
		public byte[] getDocumentHash() throws IOException, NoSuchAlgorithmException {
			// Hashes the whole raw content of the locator with SHA-256, independent of the parsed
			// document, so every byte of the file, including later revisions, is covered.
			IDigester digester = DigestTools.createDigester("SHA256");
			return digester.digest(LocatorTools.getBytes(locator)).getBytes();
		}
		
		@Override
		public String getDocumentName() {
			return locator.getName();
		}
		
		@Override
		public MDPPermission getMdpPermission() {
			// Reads the cached container field directly, so getSignatures or getSignatureContainer
			// must have run first; buildValidatableFile calls getSignatures before this method.
			return signatureContainer.getPermissions();
		}
		
		protected PDFSignatureContainer getSignatureContainer() throws IOException {
			if (signatureContainer == null) {
				signatureContainer = PDFSignatureContainer.createSignatureContainer(getDocument());
			}
			return signatureContainer;
		}
		
		@Override
		public List<IRequestSignature> getSignatures() throws IOException {
			// Builds the list once. Entries are sorted by the length of their signed revision,
			// ascending: a signature covering 1200 bytes comes before one covering 4800 bytes,
			// which gives the order used for the signature position index. An entry without a
			// signed revision aborts the whole build with IllegalStateException.
			if (signatures == null) {
				signatures = getSignatureContainer()
						.getEntries()
						.stream()
						.sorted((s1, s2) -> {
							if (s1.getSignedRevision() != null && s2.getSignedRevision() != null) {
								long l1 = s1.getSignedRevision().getLength();
								long l2 = s2.getSignedRevision().getLength();
								return Long.compare(l1, l2);
							} else {
								throw new IllegalStateException(
										"PDF signature structure is corrupted or invalid: unable to determine signed revision");
							}
						})
						.map(signatureEntry -> new LocatorRequestSignature(signatureEntry, getValidationState().getEntryState(signatureEntry)))
				.collect(Collectors.toList());
			}
			return signatures;
		}
		
		protected IVSSignatureContainer getValidationState() {
			if (validationState == null) {
				// Validates with certificate, timestamp and crypto-constraint checks switched off;
				// in this class the result is read only for change levels and modification data.
				// It is computed once per loaded document.
				IValidationContextFactory factory = ValidationEnvironment.get().getValidationContextFactory();
				IValidationContext validationContext = factory.createValidationContext(new ArgsBuilder()
						.put("validateCertificates", false)
						.put("validateTimestamps", false)
						.put("applyCryptoConstraints", false).getArgs());
				ISignatureContainerValidator validator = validationContext.getSignatureContainerValidator();
				// Passes the field, not getSignatureContainer(), so the container must already be
				// loaded when this runs.
				validationState = validator.validate(signatureContainer, null, new ValidationParameters());
			}
			return validationState;
		}
		
		/**
		 * Adapts one container entry and its validation state to IRequestSignature; the
		 * PDSignature is fetched once in the constructor.
		 */
		private class LocatorRequestSignature implements IRequestSignature {
			private final PDSignature pdSignature;
			private final PDFSignatureContainerEntry signatureEntry;
			private final IVSSignatureContainerEntry validationState;
			
			public LocatorRequestSignature(
					PDFSignatureContainerEntry signatureEntry, IVSSignatureContainerEntry validationState) {
				this.signatureEntry = signatureEntry;
				this.pdSignature = signatureEntry.getPDSignature();
				this.validationState = validationState;
			}
			
			@Override
			public boolean containsCrucialChanges() {
				return getChangeCategory().isCrucial();
			}
			
			@Override
			public boolean containsVisualChanges() {
				return getChangeCategory().isVisual();
			}
			
			/**
			 * Categorizes the changes made after signing under the permissions the validation
			 * used, as the PDF entry validator does; unknown permissions give no flags.
			 */
			private ChangeCategory getChangeCategory() {
				IVSModification modificationState = validationState.getModificationState();
				Object permissions = modificationState.getAttribute(PDFSignatureContainerEntryValidator.STATEATTR_PERMISSION);
				List<IDocumentChange> changes = modificationState.getSubsequentChanges();
				boolean visual = false;
				boolean crucial = false;
				// Both flags stay false when the permission attribute is missing, not an
				// MDPPermission, Unknown, or there are no changes. Each change is cast to
				// IPDFDocumentChange and categorized, and the flags are OR-ed, so one visual
				// change among ten makes visual true.
				if (permissions instanceof MDPPermission && permissions != MDPPermission.Unknown && changes != null) {
					for (IDocumentChange change : changes) {
						ChangeCategory category = new ChangeCategorizer((IPDFDocumentChange) change)
								.categorize((MDPPermission) permissions);
						visual = visual || category.isVisual();
						crucial = crucial || category.isCrucial();
					}
				}
				// Callers read only the visual and crucial flags of this object; the change level
				// is taken from the modification state.
				return new ChangeCategory(modificationState.getChangeLevel(), visual, crucial);
			}
			
			@Override
			public AdditionalInfosTO getAdditionalInfos() {
				// Additional infos exist only if the entry adapts to IAdditionalInfoSet; otherwise
				// null is sent. The four values are copied under their dictionary keys.
				IAdditionalInfoSet additionalInfoSet = AdapterTools.getAdapter(
						this.signatureEntry,
						IAdditionalInfoSet.class,
						null);
				if (additionalInfoSet == null) {
					return null;
				}
				final AdditionalInfosTO additionalInfos = new AdditionalInfosTO();
				additionalInfos.setReason(additionalInfoSet.getValue("Reason"));
				additionalInfos.setContactInfo(additionalInfoSet.getValue("ContactInfo"));
				additionalInfos.setLocation(additionalInfoSet.getValue("Location"));
				additionalInfos.setName(additionalInfoSet.getValue("Name"));
				return additionalInfos;
			}
			
			@Override
			public SignatureTO.ChangeLevel getChangeLevel() {
				// Calls this class's own overload with the entry's validation state, then maps the
				// numeric level to the transfer enum; a value outside the known constants becomes
				// UNDEFINED, as CHANGELEVEL_UNDEFINED does.
				final int value = getChangeLevel(this.validationState);
				return switch (value) {
					case IVSDigest.CHANGELEVEL_UNDEFINED -> SignatureTO.ChangeLevel.UNDEFINED;
					case IVSDigest.CHANGELEVEL_UNCHANGED -> SignatureTO.ChangeLevel.UNCHANGED;
					case IVSDigest.CHANGELEVEL_IGNORABLE -> SignatureTO.ChangeLevel.IGNORABLE;
					case IVSDigest.CHANGELEVEL_PERMITTED_BASIC -> SignatureTO.ChangeLevel.PERMITTED_BASIC;
					case IVSDigest.CHANGELEVEL_PERMITTED_SIGN -> SignatureTO.ChangeLevel.PERMITTED_SIGN;
					case IVSDigest.CHANGELEVEL_PERMITTED_FILL -> SignatureTO.ChangeLevel.PERMITTED_FILL;
					case IVSDigest.CHANGELEVEL_PERMITTED_ANNOTATE -> SignatureTO.ChangeLevel.PERMITTED_ANNOTATE;
					case IVSDigest.CHANGELEVEL_FORBIDDEN -> SignatureTO.ChangeLevel.FORBIDDEN;
					default -> SignatureTO.ChangeLevel.UNDEFINED;
				};
			}
			
			/**
			 * Same rule as the request-level helper: first digest state for signatures, the
			 * timestamp's digest state for timestamps, UNDEFINED for anything else.
			 */
			protected int getChangeLevel(IVSSignatureContainerEntry entryState) {
				if (entryState instanceof IVSSignatureEntry) {
					IVSSignature signatureState = ((IVSSignatureEntry) entryState).getSignatureState();
					IVSDigest digestState = signatureState.getDigestStates().get(0);
					return digestState.getChangeLevel();
				} else if (entryState instanceof IVSTimestampEntry) {
					IVSDigest digestState = ((IVSTimestampEntry)entryState).getTimestampState().getDigestState();
					return digestState.getChangeLevel();
				}
				return IVSDigest.CHANGELEVEL_UNDEFINED;
			}
			
			@Override
			public byte[] getSignatureContent() {
				return this.pdSignature.getContentBytes();
			}
			
			@Override
			public Date getSignatureDate() {
				try {
					// A signature without a date gets the current time from DateEnvironment; a
					// date that cannot be parsed is logged and gives null, so the SignatureTO
					// carries no date.
					CDSDate date = this.pdSignature.getDate();
					if (date == null) {
						return DateEnvironment.get().now();
					}
					return date.toDate();
				} catch (ParseException ex) {
					Log.error(ex.getMessage(), ex);
					return null;
				}
			}
			
			@Override
			public byte[] getSignatureDigest() throws IOException, NoSuchAlgorithmException {
				// Recomputes the digest the signature covers: the bytes named by the signature's
				// ByteRange, hashed with the entry's own hash algorithm. Null is returned when the
				// algorithm or the ByteRange is missing.
				AlgorithmSpec hashAlgorithmSpec = this.signatureEntry.getHashAlgorithmSpec();
				if (hashAlgorithmSpec == null) {
					return null;
				}
				IDigester digester = DigestTools.createDigester(hashAlgorithmSpec.getAlgorithm().getCanonicalName());
				IDigest digest;
				// A separate random access is opened on the locator for each call and closed by
				// the try block, independent of the parsed document.
				try (IRandomAccess randomAccess = LocatorRequest.this.locator.getRandomAccess()){
					COSArray cosByteRange = this.pdSignature.cosGetByteRange();
					if (cosByteRange == null) {
						return null;
					}
					PDSignatureByteRange byteRangeStream = new PDSignatureByteRange(
							this.pdSignature.cosGetByteRange(),randomAccess);
					digest = DigestTools.digest(digester,byteRangeStream);
				}
				return digest.getBytes();
			}
			
			@Override
			public String getSignatureName() {
				// The fully qualified AcroForm field name, which the builder's fieldName filter
				// compares against.
				return this.pdSignature.getAcroFormField().getQualifiedName();
			}
			
			@Override
			public boolean isTimestamp() {
				// Timestamp entries are recognized here so that buildSignatureTO sets the
				// TIMESTAMP type.
				return this.signatureEntry instanceof PDFTimestampEntry;
			}
		}
	}
	
	/**
	 * Common view over both request kinds that buildValidatableFile reads to fill one
	 * ValidatableFile.
	 */
	private interface IRequest {
		String getClient();
		PDDSS getDocumentDSS() throws IOException;
		byte[] getDocumentHash() throws IOException, NoSuchAlgorithmException;
		String getDocumentName();
		MDPPermission getMdpPermission();
		List<IRequestSignature> getSignatures() throws IOException;
	}
	
	private interface IRequestSignature {
		boolean containsCrucialChanges();
		boolean containsVisualChanges();
		AdditionalInfosTO getAdditionalInfos();
		SignatureTO.ChangeLevel getChangeLevel();
		byte[] getSignatureContent() throws IOException;
		Date getSignatureDate();
		byte[] getSignatureDigest() throws IOException, NoSuchAlgorithmException;
		String getSignatureName();
		boolean isTimestamp();
	}
	
	private final static Logger Log = LoggerFactory.getLogger(ServiceInputBuilder.class);
	/**
	 * Requests in insertion order; build emits one ValidatableFile per entry, in that order.
	 */
	private final List<IRequest> requests = new ArrayList<>();
	/**
	 * When null every signature is sent; otherwise only those whose qualified field name equals
	 * this value.
	 */
	private String fieldName;
	private String language;
	private boolean pdfReport;
	private String pdfReportName;
	private String zipReportName;
	private boolean processUnsignedFiles;
	private String userName;
	
	private String userOrganization;
	
	/**
	 * Add a signature object that was created on a document outside the system.
	 *
	 * @param pkcs7 Signature object
	 * @param signatureDigest Digest value.
	 * @param client An additional client info
	 * @return this
	 */
	public ServiceInputBuilder addCmsBytes(CMSSignedData pkcs7, byte[] signatureDigest, String client) {
		// The signature is stored as given; nothing is read from it until build.
		requests.add(new CmsRequest(pkcs7, signatureDigest, client));
		return this;
	}
	
	/**
	 * Add a document in binary form.
	 *
	 * @param bytes The binary document content
	 * @param name The name of the document
	 * @param client An additional client info
	 * @return this
	 */
	public ServiceInputBuilder addDocumentBytes(byte[] bytes, String name, String client) {
		// The bytes are kept in memory and parsed only during build.
		requests.add(new LocatorRequest(new ByteArrayLocator(bytes, name), client));
		return this;
	}
	
	/**
	 * Add {@link FileRequest}s.
	 */
	public ServiceInputBuilder addFileRequests(List<FileRequest> fileRequests) {
		// Each file is referenced through a FileLocator and read only during build.
		fileRequests.forEach(fileRequest -> requests.add(
				new LocatorRequest(new FileLocator(fileRequest.getFile()), fileRequest.getClient())));
		return this;
	}
	
	/**
	 * Add {@link StreamRequest}s.
	 *
	 * @param streamRequests The stream requests whose content is read completely
	 * @return this
	 * @throws IOException if an error happens
	 */
	public ServiceInputBuilder addStreamRequests(List<StreamRequest> streamRequests) throws IOException {
		for (StreamRequest streamRequest : streamRequests) {
			// Each stream is read completely now, so its content is held in memory until build.
			byte[] bytes = StreamTools.getBytes(streamRequest.getStream());
			requests.add(new LocatorRequest(new ByteArrayLocator(bytes, streamRequest.getFileName()),
					streamRequest.getClient()));
		}
		return this;
	}
	
	/**
	 * Build the service input
	 *
	 * @return the TO object that contains the list of file requests
	 *
	 * @throws IOException if an error happens
	 * @throws NoSuchAlgorithmException if an error happens
	 */
	public ServiceInput build() throws IOException, NoSuchAlgorithmException {
		ServiceInput serviceInput = new ServiceInput();
		serviceInput.setLanguage(this.language);
		serviceInput.setPdfOutputFileName(this.pdfReportName);
		serviceInput.setPdfReport(this.pdfReport);
		serviceInput.setProcessUnsignedFiles(this.processUnsignedFiles);
		serviceInput.setUserName(this.userName);
		serviceInput.setUserOrganization(this.userOrganization);
		serviceInput.setZipOutputFileName(this.zipReportName);
		List<ValidatableFile> validatableFiles = new ArrayList<>();
		// Each LocatorRequest is closed in the finally block, even when building its file throws;
		// the exception still ends build, and the files built so far are not returned.
		for (IRequest request : requests) {
			try {
				validatableFiles.add(buildValidatableFile(request));
			} finally {
				if (request instanceof LocatorRequest) {
					((LocatorRequest) request).closeDocument();
				}
			}
		}
		// Unless unsigned files are allowed, at least one file must end up with a signature; for
		// example, two PDFs with zero signatures each make build throw IllegalArgumentException.
		if (!processUnsignedFiles) {
			if (validatableFiles.stream().noneMatch(
					validatableFile -> !validatableFile.getSignatures().isEmpty())) {
				throw new IllegalArgumentException("No files given contain a signature!");
			}
		}
		serviceInput.setValidatableFiles(validatableFiles);
		return serviceInput;
	}
	
	/**
	 * Copies all signature properties into the transfer object; a type is set here only for
	 * timestamps.
	 */
	protected SignatureTO buildSignatureTO(IRequestSignature signature, int index) throws IOException,
			NoSuchAlgorithmException {
		final SignatureTO signatureTO = new SignatureTO();
		signatureTO.setChangeLevel(signature.getChangeLevel());
		signatureTO.setSignatureContent(signature.getSignatureContent());
		signatureTO.setSignatureDate(signature.getSignatureDate());
		signatureTO.setSignatureDigest(signature.getSignatureDigest());
		signatureTO.setSignatureName(signature.getSignatureName());
		signatureTO.setAdditionalInfos(signature.getAdditionalInfos());
		// The index is the position in the full sorted list, counted before field name filtering.
		signatureTO.setSignaturePosition(index);
		signatureTO.setContainsCrucialChanges(signature.containsCrucialChanges());
		signatureTO.setContainsVisualChanges(signature.containsVisualChanges());
		if (signature.isTimestamp()) {
			signatureTO.setType(SignatureTO.SignatureType.TIMESTAMP);
		}
		return signatureTO;
	}
	
	protected ValidatableFile buildValidatableFile(IRequest request)
			throws NoSuchAlgorithmException, IOException {
		ValidatableFile validatableFile = new ValidatableFile();
		validatableFile.setDocumentName(request.getDocumentName());
		validatableFile.setDocumentHash(request.getDocumentHash());
		validatableFile.setClient(request.getClient());
		List<SignatureTO> signatures = new ArrayList<>();
		// getSignatures runs before getMdpPermission because for PDF requests it loads the
		// signature container that getMdpPermission reads.
		final List<IRequestSignature> requestSignatures = request.getSignatures();
		// CMS requests carry no MDP permission
		MDPPermission mdpPermission = request.getMdpPermission();
		if (mdpPermission != null) {
			validatableFile.setMdpPermission(mdpPermission.getValue());
		}
		// Example: with fieldName "Sig2" and signatures [Sig1, Sig2, Sig3], only Sig2 is sent,
		// with position 1; with no fieldName all three are sent with positions 0 to 2.
		for (int index = 0; index < requestSignatures.size(); index++) {
			IRequestSignature requestSignature = requestSignatures.get(index);
			if (this.fieldName == null || this.fieldName.equals(requestSignature.getSignatureName())) {
				signatures.add(buildSignatureTO(requestSignature, index));
			}
		}
		// A field name that matches none of this file's signatures fails the whole build, not just
		// this file.
		if (this.fieldName != null && signatures.isEmpty()) {
			throw new IllegalArgumentException("Signaturefield with name " + this.fieldName + " doesn't exist");
		}
		validatableFile.setSignatures(signatures);
		PDDSS dss;
		// Only PDF requests can return a DSS; its OCSP responses, CRLs and certificates are passed
		// on as validation data.
		if ((dss = request.getDocumentDSS()) != null) {
			ValidationData validationData = new ValidationData();
			validationData.setOcsp(Arrays.asList(dss.getOCSPs()));
			validationData.setCrl(Arrays.asList(dss.getCRLs()));
			validationData.setCertificates(Arrays.asList(dss.getCerts()));
			validatableFile.setValidationData(validationData);
		}
		return validatableFile;
	}
	
	/**
	 * Set the name of the signaturefield for which the validation should be executed.
	 *
	 * @param fieldName The name of the signaturefield
	 * @return this
	 */
	public ServiceInputBuilder fieldName(String fieldName) {
		// The filter applies to every file in the build, and each file must contain a matching
		// field.
		this.fieldName = fieldName;
		return this;
	}
	
	/**
	 * Set the language for the protocol.
	 *
	 * @param language The language of report
	 * @return this
	 */
	public ServiceInputBuilder language(String language) {
		this.language = language;
		return this;
	}
	
	/**
	 * Flag to activate the creation of a protocol.
	 *
	 * @param pdfReport <code>true</code>creation of protocol
	 * @return this
	 */
	public ServiceInputBuilder pdfReport(boolean pdfReport) {
		this.pdfReport = pdfReport;
		return this;
	}
	
	/**
	 * The name of the report file.
	 *
	 * @param pdfReportName The name of the report file.
	 * @return this
	 */
	public ServiceInputBuilder pdfReportName(String pdfReportName) {
		this.pdfReportName = pdfReportName;
		return this;
	}
	
	/**
	 * Flag to allow processing of files without signatures.
	 *
	 * @param processUnsignedFiles If <code>true</code>unsigned requests are processed as well.
	 * @return this
	 */
	public ServiceInputBuilder processUnsignedFiles(boolean processUnsignedFiles) {
		this.processUnsignedFiles = processUnsignedFiles;
		return this;
	}
	
	/**
	 * Name of the initiating user
	 *
	 * @param userName Name of the initiating user
	 * @return this
	 */
	public ServiceInputBuilder userName(String userName) {
		this.userName = userName;
		return this;
	}
	
	/**
	 * Initiating user's organization
	 *
	 * @param userOrganization initiating user's organization
	 * @return this
	 */
	public ServiceInputBuilder userOrganization(String userOrganization) {
		this.userOrganization = userOrganization;
		return this;
	}
	
	/**
	 * The name of the zip file for the protocol and the validated documents
	 *
	 * @param zipReportName Name of zip file
	 * @return this
	 */
	public ServiceInputBuilder zipReportName(String zipReportName) {
		this.zipReportName = zipReportName;
		return this;
	}

}
