package de.obvara.security.method.ers.validation.impl;

import de.obvara.security.algorithm.common.AlgorithmSpec;
import de.obvara.security.algorithm.common.DigestAlgorithm;
import de.obvara.security.app.validation.ByteArrayDigestProvider;
import de.obvara.security.app.validation.IDigestProvider;
import de.obvara.security.app.validation.ITimestampValidator;
import de.obvara.security.app.validation.IValidationParameters;
import de.obvara.security.app.validation.common.ValidationContext;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.method.ers.IArchiveTimeStamp;
import de.obvara.security.method.ers.IArchiveTimeStampChain;
import de.obvara.security.method.ers.IEvidenceRecord;
import de.obvara.security.method.ers.IPartialHashTree;
import de.obvara.security.method.ers.validation.IEvidenceRecordValidator;
import de.obvara.security.method.ers.validation.IVSArchiveTimestamp;
import de.obvara.security.method.ers.validation.IVSArchiveTimestampChain;
import de.obvara.security.method.ers.validation.IVSEvidenceRecord;
import de.obvara.security.method.ers.validation.IVSHashtreeRenewal;
import de.obvara.security.method.ers.validation.IVSTimestampRenewal;
import de.obvara.security.standard.validation.CommonValidationMessages;
import de.obvara.security.standard.validation.ValidationMessage;
import de.obvara.security.standard.validation.commonpki.SigGDates;
import de.obvara.security.validation.IVSCertificate;
import de.obvara.security.validation.IVSSignatureContainerEntry;
import de.obvara.security.validation.IVSSignatureEntry;
import de.obvara.security.validation.IVSTimestamp;
import de.obvara.tools.collection.ListTools;
import de.obvara.tools.digest.DigestTools;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.digest.IDigester;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * A common {@link IEvidenceRecordValidator} validating the archive timestamp
 * chains of an evidence record
 */
public abstract class CommonEvidenceRecordValidator implements
		IEvidenceRecordValidator {

	private final static IMessageBundle Msg = PACKAGE.Messages;

	private static final ILogger Log = PACKAGE.Log;

	/**
	 * Walks from the given partial hash tree up through its parents, folding each level's digest
	 * into the next. A level's own digests plus the digest from the level below are combined into
	 * one digest. Returns null only when hashTree is null or the first level has no digests.
	 */
	protected IDigest calculateRootDigest(IPartialHashTree hashTree,
			IDigester digester, boolean alwaysCombine)
			throws NoSuchAlgorithmException {
		IDigest intermediatePartialHashTreeDigest = null;
		IPartialHashTree current = hashTree;
		while (current != null) {
			// A copy is needed because digest() sorts the list in place and the intermediate
			// digest is appended here.
			List<IDigest> digests = new ArrayList<IDigest>(
					(current.getDigests()));
			if (intermediatePartialHashTreeDigest != null)
				digests.add(intermediatePartialHashTreeDigest);
			intermediatePartialHashTreeDigest = digest(digests, digester,
					alwaysCombine);
			// proceed up the tree
			current = current.getParent();
		}
		return intermediatePartialHashTreeDigest;
	}

	/**
	 * Returns null for a null or empty list. With alwaysDigest false, a single digest is passed
	 * through unhashed. Otherwise the digests are sorted, concatenated and hashed once. The list
	 * passed in is reordered.
	 */
	protected IDigest digest(List<IDigest> digests, IDigester digester,
			boolean alwaysDigest) {
		if (digests == null || digests.isEmpty())
			return null;
		if (!alwaysDigest && digests.size() == 1)
			return digests.get(0);
		// we need to sort the digests in ascending binary order as required
		// by ERS
		Collections.sort(digests, new Comparator<IDigest>() {
			// Compares bytes as unsigned, so 0x80 sorts after 0x7F. When one array is a prefix of
			// the other, the shorter sorts first, e.g. {01} < {01,00}.
			public int compare(IDigest o1, IDigest o2) {
				byte[] a1 = o1.getBytes();
				byte[] a2 = o2.getBytes();
				for (int i = 0; i < a1.length && i < a2.length; i++) {
					int b1 = a1[i] & 0xFF;
					int b2 = a2[i] & 0xFF;
					if (b1 < b2) {
						return -1;
					} else if (b1 > b2) {
						return 1;
					}
				}
				if (a1.length == a2.length) {
					return 0;
				} else if (a1.length < a2.length) {
					return -1;
				}
				return 1;
			}
		});
		// create the concatenated binary data in order to digest
		byte[] bytes = new byte[0];
		for (IDigest digest : digests) {
			byte[] dst = new byte[bytes.length + digest.getBytes().length];
			System.arraycopy(bytes, 0, dst, 0, bytes.length);
			System.arraycopy(digest.getBytes(), 0, dst, bytes.length,
					digest.getBytes().length);
			bytes = dst;
		}
		return digester.digest(bytes);
	}

	protected abstract byte[] encodeArchiveTimeStampSequence(
			List<IArchiveTimeStampChain> uptoArchiveTimeStampChain)
			throws IOException;

	/**
	 * Only the first signature entry of the timestamp is looked at. Returns null if there is no
	 * entry or its certificate state has no validation target.
	 */
	protected IX509PublicKeyCertificate getCertificate(IVSTimestamp timestampState) {
		IX509PublicKeyCertificate certificate = null;
		Iterator<IVSSignatureContainerEntry> i = timestampState.getSignatureState()
				.getEntryStates().iterator();
		if (i.hasNext()) {
			IVSSignatureEntry vsEntry = (IVSSignatureEntry) i.next();
			IVSCertificate vsCertificate = vsEntry.getCertificateState();
			if (vsCertificate.getValidationTarget() != null) {
				certificate = (IX509PublicKeyCertificate) vsCertificate
						.getValidationTarget().getImpl();
			}
		}
		return certificate;
	}

	protected String getDigestAlgorithmName(IArchiveTimeStamp archiveTimeStamp)
			throws IOException {
		String name = archiveTimeStamp.getDigestAlgorithmName();
		if (name == null) {
			// if we have no hash algorithm name, derive from the timestamp
			name = archiveTimeStamp.getTimestamp().getTimestampInfo()
					.getMessageImprintAlgorithmName();
		}
		return name;
	}

	/**
	 * Returns null for a chain without archive timestamps.
	 */
	protected String getDigestAlgorithmName(IArchiveTimeStampChain chain)
			throws IOException {
		IArchiveTimeStamp firstTimeStamp = getFirstArchiveTimeStamp(chain);
		if (firstTimeStamp == null) {
			return null;
		}
		// the chain is assumed to be well-constructed, so all time stamps
		// use the same digest algorithm.
		return getDigestAlgorithmName(firstTimeStamp);
	}

	/**
	 * Keeps the order of hashes, one digest per provider.
	 */
	protected List<IDigest> getDigests(List<? extends IDigestProvider> hashes,
			String digestAlgorithmName) throws IOException,
			NoSuchAlgorithmException {
		List<IDigest> digests = new ArrayList<IDigest>();
		for (IDigestProvider hash : hashes) {
			digests.add(hash.getDigest(new AlgorithmSpec<>(DigestAlgorithm.lookupAlgorithm(digestAlgorithmName))));
		}
		return digests;
	}

	protected IArchiveTimeStamp getFirstArchiveTimeStamp(
			IArchiveTimeStampChain chain) {
		List<IArchiveTimeStamp> timeStamps = chain.getArchiveTimeStamps();
		return timeStamps.isEmpty() ? null : timeStamps.get(0);
	}

	protected Date getTime(IArchiveTimeStamp archiveTimeStamp)
			throws IOException {
		return archiveTimeStamp.getTimestamp().getTimestampInfo().getGenTime();
	}

	/**
	 * Chains are validated in order. Each chain after the first is checked against the document
	 * data concatenated with the encoding of all chains before it. Each chain is trusted until the
	 * time of the next chain's first archive timestamp. An I/O failure stops the loop, so later
	 * chains get no state.
	 */
	public IVSEvidenceRecord validate(IEvidenceRecord evidenceRecord,
			List<? extends IDigestProvider> hashes,
			IValidationParameters parameters) {
		if (Log.isLoggable(Level.TRACE))
			Log.trace("Validating evidence record...");
		VSEvidenceRecord evidenceRecordState = new VSEvidenceRecord(
				evidenceRecord, 0);
		List<IArchiveTimeStampChain> chains = evidenceRecord
				.getArchiveTimeStampChains();
		List<IArchiveTimeStampChain> previousChains = new ArrayList<IArchiveTimeStampChain>();
		Iterator<IArchiveTimeStampChain> i = chains.iterator();
		// we need to look ahead in the chain sequence
		IArchiveTimeStampChain current = null;
		IArchiveTimeStampChain next = null;
		if (i.hasNext()) {
			current = i.next();
		}
		if (i.hasNext()) {
			next = i.next();
		}
		while (current != null) {
			// create the digests over the data content and all chain data that
			// has been there previous to this chain
			List<? extends IDigestProvider> providers = null;
			// Only the first chain is checked against the plain document hashes.
			if (previousChains.isEmpty()) {
				// when we are at the begin of the chain sequence, we just
				// digest the data
				providers = hashes;
			} else {
				// We have previous chain sub sequences. Create digests over
				// all data (including the previous chain data)
				try {
					byte[] previousData = encodeArchiveTimeStampSequence(previousChains);
					ByteArrayDigestProvider byteArrayProvider = new ByteArrayDigestProvider(
							previousData);
					// Each document hash is paired with the same encoding of the previous chains,
					// giving one combined digest per document hash.
					List<ConcatenatedDigestProvider> concatenatedProviders = new ArrayList<ConcatenatedDigestProvider>();
					for (IDigestProvider provider : hashes) {
						ConcatenatedDigestProvider tmp = new ConcatenatedDigestProvider();
						tmp.addProvider(provider);
						tmp.addProvider(byteArrayProvider);
						concatenatedProviders.add(tmp);
					}
					providers = concatenatedProviders;
				} catch (IOException e) {
					evidenceRecordState.invalidate(CommonValidationMessages
							.ERROR_IO(e));
					// we do not check further chains
					break;
				}
			}
			// we need to know the time until the chain is trusted.
			Date validationTimeForChain = null;
			if (next != null) {
				// the chain is trusted until the time specified with first
				// archive of next ArchiveTimestampChain.
				IArchiveTimeStamp firstArchiveTimeStamp = getFirstArchiveTimeStamp(next);
				try {
					validationTimeForChain = getTime(firstArchiveTimeStamp);
				} catch (IOException e) {
					evidenceRecordState.invalidate(CommonValidationMessages
							.ERROR_IO(e));
					break; // we can not check any further chain
				}
			}
			// now, finally validate this chain
			IVSArchiveTimestampChain chainState = validateArchiveTimestampChain(
					current, providers, validationTimeForChain, parameters);
			evidenceRecordState.addArchiveTimestampChainState(chainState);
			// prepare for next iteration
			previousChains.add(current);
			current = next;
			if (i.hasNext()) {
				next = i.next();
			} else {
				next = null;
			}
		}
		return evidenceRecordState;
	}

	/**
	 * Validate a single archive timestamp integrated in the {@link IPartialHashTree} based on a document
	 * digest and a given trusted timestamp information. Other than a simple
	 * {@link ITimestampValidator}, the {@link IArchiveTimeStamp} must calculate the
	 * root hash of its internal hash tree first. Only this root hash is
	 * validated against the imprint in the timestamp.
	 * 
	 * @param archiveTimestamp
	 *            The archive timestamp under test
	 * @param documentHashes
	 *            The hashes of the document being validated. Usually a single
	 *            hash, multiple hashes come from documents which have multiple
	 *            origin hashes due to the special structure of a previous
	 *            {@link IArchiveTimeStampChain}
	 * @param trustedTimeInfo
	 *            The time information trusted at least to hold the
	 *            {@link IArchiveTimeStamp} valid. Specify
	 *            <code>null</code> if there is no later renewal
	 * @param parameters
	 *            The validation parameters for additional constraints
	 * @return The validation state of the archive timestamp
	 */
	protected IVSArchiveTimestamp validateArchiveTimestamp(
			IArchiveTimeStamp archiveTimestamp,
			List<? extends IDigestProvider> documentHashes,
			Date trustedTimeInfo, IValidationParameters parameters) {
		// this structure holds all validation messages of the archive timestamp
		VSArchiveTimestamp archiveTimestampState = new VSArchiveTimestamp(
				archiveTimestamp, 0);
		// Also add messages and state from hash tree validation to the result.
		VSHashTree hashTreeState = new VSHashTree(
				archiveTimestamp.getReducedHashTree(), 0);
		// we check well-constructed requirements:
		// 1.) hashAlgorithm is explicitly asserted
		// 2.) hashAlgorithm is consistent with hashAlgorithm that was used by
		// TSA
		String hashAlgorithmName = null;
		try {
			String hashAlgorithm = archiveTimestamp
					.getDigestAlgorithmName();
			String hashAlgorithmTransferredByTSA = archiveTimestamp
					.getTimestamp().getTimestampInfo()
					.getMessageImprintAlgorithmName();
			// A missing algorithm in the archive timestamp is accepted and reported as consistent,
			// using the timestamp's imprint algorithm.
			if (hashAlgorithm == null) {
				// fallback: take time stamp algorithm
				hashAlgorithmName = hashAlgorithmTransferredByTSA;
				archiveTimestampState
						.addMessage(ValidationMessage
								.createInfo(Msg
										.getString("CommonEvidenceRecordValidator.HashAlgorithmConsistent")));
			} else {
				hashAlgorithmName = hashAlgorithm;
				if (hashAlgorithm.equals(hashAlgorithmTransferredByTSA)) {
					archiveTimestampState
							.addMessage(ValidationMessage
									.createInfo(Msg
											.getString("CommonEvidenceRecordValidator.HashAlgorithmConsistent")));
				} else {
					archiveTimestampState
							.invalidate(Msg
									.getString("CommonEvidenceRecordValidator.HashAlgorithmInconsistent"));
				}
			}
		} catch (IOException e) {
			// Only the hash tree state is invalidated here. hashAlgorithmName stays null and the
			// digest lookup below decides what follows.
			hashTreeState.invalidate(CommonValidationMessages.ERROR_IO(e));
		}
		// compute the document digests
		List<IDigest> documentDigests = null;
		try {
			documentDigests = getDigests(documentHashes, hashAlgorithmName);
		} catch (NoSuchAlgorithmException e) {
			hashTreeState.invalidate(CommonValidationMessages
					.ERROR_ALGORITHM_UNKNOWN(e, hashAlgorithmName));
			archiveTimestampState.setHashTreeState(hashTreeState);
			return archiveTimestampState;
		} catch (IOException e) {
			hashTreeState.invalidate(CommonValidationMessages.ERROR_IO(e));
			archiveTimestampState.setHashTreeState(hashTreeState);
			return archiveTimestampState;
		}
		// validate the time stamp itself
		ITimestampValidator timestampValidator = ValidationContext.get()
				.getTimestampValidator();
		IVSTimestamp timestampState = null;
		try {
			IDigester digester = DigestTools.createDigester(hashAlgorithmName);
			IPartialHashTree hashTree = archiveTimestamp.getReducedHashTree();
			if (hashTree == null) {
				// simple case, we check the document hashes directly, the
				// simple approach
				IDigest imprint = null;
				// With one document digest and no hash tree, the timestamp imprint must equal that
				// digest unchanged.
				if (documentDigests.size() == 1) {
					imprint = documentDigests.get(0);
				} else {
					// the hashes must be hashed because we have multiple
					// hashes. This happens for first archive timestamp that is
					// digested over initial document content and multiple
					// previous timestamps.
					imprint = digest(documentDigests,
							digester, false);
				}
				// do our own digest calculation
				timestampState = timestampValidator.validate(
						archiveTimestamp.getTimestamp(), imprint, parameters);
			} else {
				// the root hash of the hashTree has been digested over all
				// document hashes, we check same condition as before
				List<IDigest> digests = hashTree.getDigests();
				// Every document digest must be among the leaf-level digests of the tree. Each
				// missing one adds another invalidation, but checking goes on.
				for (IDigest digest : documentDigests) {
					if (!digests.contains(digest)) {
						hashTreeState
								.invalidate(Msg
										.getString("CommonEvidenceRecordValidator.HashNotIncluded"));
					}
				}
				IDigest imprint = null;
				// First the tree is tried with single digests passed through at each level. If the
				// imprint does not match, it is retried with every level hashed, even a level
				// holding only one digest.
				imprint = calculateRootDigest(hashTree, digester, false);
				timestampState = timestampValidator.validate(
						archiveTimestamp.getTimestamp(), imprint, parameters);
				if (timestampState.getDigestState().isInvalid()) {
					// retry, digesting single digests as well
					imprint = calculateRootDigest(hashTree, digester, true);
					timestampState = timestampValidator.validate(
							archiveTimestamp.getTimestamp(), imprint,
							parameters);
				}
			}
		} catch (NoSuchAlgorithmException e) {
			hashTreeState.invalidate(CommonValidationMessages
					.ERROR_ALGORITHM_UNKNOWN(e, hashAlgorithmName));
		}
		// we record the time stamp state in the archive timestamp state to be
		// able to check timestamp of chain
		archiveTimestampState.setTimestampState(timestampState);
		// we also take over the result digest result state to allow us to react
		// on sub structure state in our validation without parsing all messages
		hashTreeState.increaseState(timestampState.getDigestState());
		// put the hash tree state into the archive timestamp state
		archiveTimestampState.setHashTreeState(hashTreeState);
		// we must now check whether the timestamp is well covered
		archiveTimestampState.setRenewalState(validateTimestampRenewal(
				getCertificate(timestampState), trustedTimeInfo, parameters));
		return archiveTimestampState;
	}

	/**
	 * Validate an {@link IArchiveTimeStampChain} based on a document digest and
	 * a given trusted timestamp information. Each archive timestamp of the
	 * chain is validated and the digest algorithms of the chain are checked
	 * for consistency.
	 * 
	 * @param archiveTimeStampChain
	 *            The archive timestamp chain under test
	 * @param documentHashes
	 *            The hashes of the document being validated. Usually a single
	 *            hash, multiple hashes come from documents which have multiple
	 *            origin hashes due to the special structure of a previous
	 *            {@link IArchiveTimeStampChain} in a previous chain sequence
	 * @param trustedTimeInfo
	 *            The time information trusted at least to hold the
	 *            {@link IArchiveTimeStampChain} valid. Specify
	 *            <code>null</code> if there is no next archive timestamp
	 *            chain
	 * @param parameters
	 *            The validation parameters for additional constraints
	 * @return The validation state of the archive timestamp chain
	 */
	protected IVSArchiveTimestampChain validateArchiveTimestampChain(
			IArchiveTimeStampChain archiveTimeStampChain,
			List<? extends IDigestProvider> documentHashes,
			Date trustedTimeInfo, IValidationParameters parameters) {
		// Within a chain, the first archive timestamp covers the document data and each later one
		// covers the encoded timestamp before it. A timestamp is trusted until the next one's
		// time, and the last one until trustedTimeInfo.
		VSArchiveTimestampChain validationState = new VSArchiveTimestampChain(
				archiveTimeStampChain);
		// hash algorithm consistency
		Set<String> archiveTimestampDigestAlgorithms = new HashSet<String>();
		// we must detect which is the next archive timestamp to know its validation time
		Iterator<IArchiveTimeStamp> i = archiveTimeStampChain.getArchiveTimeStamps().iterator();
		// we need to look ahead in the chain
		IArchiveTimeStamp current = null;
		IArchiveTimeStamp next = null;
		if (i.hasNext()) {
			current = i.next();
		}
		if (i.hasNext()) {
			next = i.next();
		}
		// the root data gives the imprint of the first archive timestamp
		List<? extends IDigestProvider> documentProviders = documentHashes;
		while(current != null) {
			try {
				 // An I/O failure here is recorded, but the timestamp is still validated.
				 archiveTimestampDigestAlgorithms.add(getDigestAlgorithmName(current));
			} catch(IOException e) {
				validationState.invalidate(CommonValidationMessages
						.ERROR_IO(e));
			}			
			// when do we have to renew the next archive timestamp?
			Date validationTimeForTimestamp = trustedTimeInfo;
			if (next != null) {
				try {
				validationTimeForTimestamp = getTime(next);
				} catch (IOException e) {
					validationState.invalidate(CommonValidationMessages
							.ERROR_IO(e));
					break;
				}
			}
			IVSArchiveTimestamp archiveTimestampState = validateArchiveTimestamp(
					current, documentProviders, validationTimeForTimestamp,
					parameters);
			validationState.addArchiveTimestampState(archiveTimestampState);
			if (next != null) {
				// the next timestamp is validated against the encoded
				// timestamp of this one
				byte[] data = null;
				try {
					data = current.getTimestamp().getEncoded();
				} catch (IOException e) {
					validationState.invalidate(CommonValidationMessages
							.ERROR_IO(e));
					break;
				}
				ByteArrayDigestProvider b = new ByteArrayDigestProvider(data);
				// From now on the document hashes are replaced by the digest of the previous
				// timestamp's encoding.
				documentProviders = ListTools.with(b);
			}
			current = next;
			if (i.hasNext()) {
				next = i.next();
			} else {
				next = null;
			}
		}
		// all timestamps are validated. Now check the digest algorithm
		// consistency
		if (archiveTimestampDigestAlgorithms.size() == 1) {
			validationState.addMessage(ValidationMessage.createInfo(Msg
					.getString("CommonEvidenceRecordValidator.HashAlgorithmConsistent")));
			validationState.setDigestAlgorithm(archiveTimestampDigestAlgorithms.iterator().next());
		} else {
			validationState.invalidate(Msg
					.getString("CommonEvidenceRecordValidator.HashAlgorithmInconsistent"));
			Iterator<String> j = archiveTimestampDigestAlgorithms.iterator();
			if (j.hasNext()) {
				// When algorithms differ, an arbitrary one from the HashSet is kept for the
				// renewal check.
				validationState.setDigestAlgorithm(j.next());
			}
		}
		// we must now check whether the hash tree is well covered
		if (validationState.getDigestAlgorithm() != null) {
			validationState.setRenewalState(validateHashtreeRenewal(
					validationState.getDigestAlgorithm(), trustedTimeInfo,
					parameters));
		}
		return validationState;
	}

	/**
	 * Validate the hash tree renewal of an {@link IArchiveTimeStampChain}
	 * 
	 * @param digestAlgorithm
	 *            The digest algorithm being validated
	 * @param trustedTimeInfo
	 *            The time information trusted at least to hold the
	 *            {@link IArchiveTimeStampChain} valid. Specify
	 *            <code>null</code> if there is no next archive timestamp
	 *            chain
	 * @param parameters
	 *            The validation parameters
	 * @return The validation state of the chain
	 */
	protected IVSHashtreeRenewal validateHashtreeRenewal(String digestAlgorithm,
			Date trustedTimeInfo, IValidationParameters parameters) {
		// now check whether the hash algorithm has expired at the point of
		// renewal or now.
		VSHashtreeRenewal renewalState = new VSHashtreeRenewal(0);
		// Severity 2 is used as the error level here and in validateTimestampRenewal.
		renewalState.setRenewalDate(trustedTimeInfo);
		if (digestAlgorithm == null) {
			renewalState.increaseState(2);
			renewalState
					.addMessage(ValidationMessage.createError(Msg
							.getString("CommonEvidenceRecordValidator.NoHashAlgorithmProvided")));
			return renewalState;
		}
		// we cannot check whether we were sufficiently late, but we can check
		// whether the renewal date still within the renewal period
		renewalState.setDigestAlgorithm(digestAlgorithm);
		Date expirationDate = SigGDates
				.getExpirationDateForDigestAlgorithm(digestAlgorithm);
		renewalState.setValidityEndDate(expirationDate);
		// A null expiration date from SigGDates means the algorithm needs no renewal.
		if (expirationDate == null) {
			renewalState.increaseState(0);
			renewalState.addMessage(ValidationMessage.createInfo(Msg
					.getString("CommonEvidenceRecordValidator.NoHashAlgorithmRenewalRequired")));
		} else {
			// With no later renewal, the algorithm is checked against the current system time.
			// With a renewal, it is checked against the renewal time. A renewal exactly at the
			// expiration date counts as in time.
			if (trustedTimeInfo == null) {
				// without renewal the algorithm must not have expired by now
				Date now = new Date();
				if (now.after(expirationDate)) {
					renewalState
							.invalidate(Msg
									.getString("CommonEvidenceRecordValidator.HashAlgorithmExpiredWithoutRenewal"));
				} else {
					renewalState.addMessage(ValidationMessage.createInfo(Msg
							.getString("CommonEvidenceRecordValidator.NoHashAlgorithmRenewalRequired")));
				}
			} else {
				if (trustedTimeInfo.after(expirationDate)) {
					renewalState
							.invalidate(Msg
									.getString("CommonEvidenceRecordValidator.HashAlgorithmRenewedTooLate"));
				} else {
					// renewed before the digest algorithm expired
					renewalState
							.increaseState(0);
					renewalState
							.addMessage(ValidationMessage
									.createInfo(Msg
											.getString("CommonEvidenceRecordValidator.HashAlgorithmRenewedInTime")));
				}
			}
		}
		return renewalState;
	}

	/**
	 * Validate a single timestamp without consideration for hash provider
	 * approach. We simply test for a single certificate to be sufficiently
	 * strong and whether it was renewed in time.
	 * 
	 * @param timestampCertificate
	 *            the certificate used for the timestamp
	 * @param trustedTimeInfo
	 *            the time information giving at least the upper time limit for
	 *            the timestamp to remain valid. Specify
	 *            <code>null</code> if there is no later renewal
	 * @return The validation state
	 */
	protected IVSTimestampRenewal validateTimestampRenewal(
			IX509PublicKeyCertificate timestampCertificate,
			Date trustedTimeInfo, IValidationParameters parameters)
 {
		VSTimestampRenewal renewalState = new VSTimestampRenewal();
		renewalState.setRenewalDate(trustedTimeInfo);
		// Without a certificate, getCertificate found no usable signer. This is reported as an
		// error, not as an invalidation.
		if (timestampCertificate == null) {
			renewalState.increaseState(2);
			renewalState
					.addMessage(ValidationMessage.createError(Msg
							.getString("CommonEvidenceRecordValidator.NoSignatureAlgorithmProvided")));
			return renewalState;
		}
		Date expirationDate = null;
		// derive from the signature algorithm
		String algorithmName = timestampCertificate.getPublicKey()
				.getAlgorithm();
		renewalState.setSignatureAlgorithm(algorithmName);

		// check cert strength (bit length)
		int bitSize = timestampCertificate.getKeyBitSize();
		renewalState.setKeyBitSize(bitSize);
		// get exp date for keysize
		if ("RSA".equals(algorithmName)) {
			expirationDate = SigGDates.getExpirationDateForRSAKeySize(bitSize);
		} else if ("ECDSA".equals(algorithmName) || "EC".equals(algorithmName)) {
			expirationDate = SigGDates.getExpirationDateForECDSAKeySize(bitSize);
		} else {
			renewalState.increaseState(2);
			renewalState
					.addMessage(ValidationMessage.createError(Msg
							.getString(
									"CommonEvidenceRecordValidator.UnknownSignatureAlgorithm",
									new Object[] { algorithmName })));
			return renewalState;
		}
		renewalState.setValidityEndDate(expirationDate);
		// renewal is only required if the key size has expired at the date
		// to test
		if (expirationDate == null || !parameters.getDateToTest().after(expirationDate)) {
			// we don't need renewal - nothing to do
			renewalState.increaseState(0);
			renewalState.addMessage(ValidationMessage.createInfo(Msg
					.getString("CommonEvidenceRecordValidator.NoTimestampRenewalRequired")));
		} else {
			// we need renewal
			if (trustedTimeInfo == null) {
				// no timestamp information at all for the renewal, although it is necessary to know
				renewalState
						.invalidate(Msg
								.getString("CommonEvidenceRecordValidator.TimestampExpiredWithoutRenewal"));
			} else {
				// A renewal exactly at the expiration date counts as in time.
				if (trustedTimeInfo.after(expirationDate)) {
					// it must not have been renewed too late
					renewalState
							.invalidate(Msg
									.getString("CommonEvidenceRecordValidator.TimestampRenewedTooLate"));
				} else {
					renewalState.increaseState(0);
					renewalState
							.addMessage(ValidationMessage
									.createInfo(Msg
											.getString("CommonEvidenceRecordValidator.TimestampRenewedInTime")));
				}
			}
		}
		return renewalState;
	}

}
