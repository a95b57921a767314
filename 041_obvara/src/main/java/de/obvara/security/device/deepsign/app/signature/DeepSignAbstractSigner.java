package de.obvara.security.device.deepsign.app.signature;

import de.obvara.security.app.signature.CommonBatchSigner;
import de.obvara.security.app.signature.SignatureEvidence;
import de.obvara.security.app.signature.SignatureItemEvidence;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.X509CertificateFactory;
import de.obvara.security.crl.IX509CRL;
import de.obvara.security.device.deepsign.device.DeepSignDevice;
import de.obvara.security.device.deepsign.dto.ErrorResponse;
import de.obvara.security.ocsp.IOCSPResponse;
import de.obvara.security.signature.common.SignatureTask;
import de.obvara.security.validation.IExtendedValidationData;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

import jakarta.ws.rs.ProcessingException;
import jakarta.ws.rs.core.Response;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.cert.CRLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Stream;

import org.bouncycastle.asn1.ocsp.BasicOCSPResponse;
import org.bouncycastle.asn1.ocsp.OCSPResponse;
import org.bouncycastle.cert.ocsp.BasicOCSPResp;

/**
 * Base for the sealing and signing variants: both turn their tasks into per-task remote requests
 * and build signature data from the returned CRLs and OCSP responses.
 */
public abstract class DeepSignAbstractSigner extends CommonBatchSigner {

	/**
	 * Lets a decode step throw the checked signer exception, which java.util.function.Function
	 * cannot.
	 */
	private static interface Decoder<T> {
		T decode(byte[] data) throws DeepSignSignerException;
	}

	private final IMessageBundle Messages = MessageTools.getMessageBundle(getClass());

	protected DeepSignAbstractSigner(DeepSignDevice device) {
		super(device);
		// The approximated container size is fixed at 32767 for every signer built on this class.
		setApproximatedContainerSize(32767);
	}

	/**
	 * Create names for the documents that will be signed
	 *
	 * @param tempTasks  the signature tasks
	 * @return the signature tasks
	 */
	protected List<SignatureTask> createTaskNames(List<SignatureTask> tempTasks) {
		// Each task gets a default name derived from its index; if signature
		// evidence is available, the label of the corresponding item is used instead.

		SignatureEvidence sigantureEvidence = getSignatureEvidence();
		// Stays null when there is no evidence; it is only read behind the same null check below.
		Iterator<SignatureItemEvidence> iItemEvidence = null;
		if (sigantureEvidence != null) {
			iItemEvidence = getSignatureEvidence().getItems().iterator();
		}

		int index = 0;
		for (SignatureTask task : tempTasks) {
			// The index name is the fallback, kept when evidence is missing or has fewer items
			// than there are tasks, e.g. a third task with two items becomes
			// "Sign_Live_Document_2".
			task.name =  "Sign_Live_Document_"+index;
			if(sigantureEvidence != null) {
				if (iItemEvidence.hasNext()) {
					SignatureItemEvidence itemEvidence = iItemEvidence.next();
					// Items are matched to tasks by position only, so their order must match the
					// task order.
					task.name = itemEvidence.getLabel();
				}
			}
			index ++;
		}

		return tempTasks;
	}
	
	/**
	 * Call given <code>decoder</code> to decode all given <code>inputs</code>.
	 * 
	 * @param <T>       the data type of the decoder's results
	 * @param inputs    the data to be passed to the decoder
	 * @param decoder   the decoder to use
	 * @return the collected results of <code>decoder</code>, or an empty list if <code>input</code> is <code>null</code> or empty
	 */
	private <T> List<T> decodeAll(List<byte[]> inputs, Decoder<T> decoder) throws DeepSignSignerException {
		// Null and empty input both give an immutable empty list, so callers need no null checks
		// on the result.
		if (inputs == null || inputs.isEmpty()) {
			return List.of();
		}
		List<T> outputs = new ArrayList<>();
		for (byte[] bytes : inputs) {
			// The first input that fails to decode stops the whole batch; no partial list is
			// returned.
			outputs.add(decoder.decode(bytes));
		}
		return outputs;
	}

	@Override
	public String getEncryptionAlgorithmName() {
		return null;
		
	}

	protected List<SignatureTask> getSignatureTasks() throws DeepSignSignerException {

		List<SignatureTask> tasks = getTasks();
		// An empty task list fails here, before any remote request is sent.
		if (tasks.isEmpty()) {
			throw new DeepSignSignerException(Messages.getString("DeepSignSigner.noTasks"));
		}
		return createTaskNames(tasks);
	}

	@Override
	public Collection<String> getSupportedHashAlgorithmNames() {
		return null;
	}

	/**
	 * The capability of the signer to work non asynchronous.
	 * 
	 * @return A {@code boolean} value indicating if the signer is "basic".
	 */
	@Override
	public boolean isBasic() {
		return false;
	}

	/**
	 * Always throws: with the server's message when the body reads as an ErrorResponse, otherwise
	 * wrapping the read failure.
	 */
	protected void parseResponseForErrorMessageAndThrowException(Response errorProneResponse)
			throws DeepSignSignerException {
		ErrorResponse errorResponse;
		try {
			errorResponse = errorProneResponse.readEntity(ErrorResponse.class);
		} catch (ProcessingException | IllegalStateException e) {
			throw new DeepSignSignerException(e);
		}
		throw new DeepSignSignerException(
				Messages.getString("DeepSignSigner.unsuccessfullResponseWithMessage") + errorResponse.message());
	}

	/**
	 * Build {@link IExtendedValidationData} instance from the given CRLs and OCSP responses.
	 * 
	 * @param crlsList
	 *   list of byte arrays containing DER encoded X.509 CRLs
	 * @param ocspsList
	 *   list of byte arrays containing DER encoded OCSP responses
	 * @return an {@link IExtendedValidationData} instance with the contained information also exposed through that
	 *         interface.
	 */
	protected IExtendedValidationData toExtendedValidationData(List<byte[]> crlsList, List<byte[]> ocspsList)
			throws DeepSignSignerException {
		// Each entry must be one DER-encoded CRL; a bad entry fails the whole call with the
		// invalidCRLs message.
		List<IX509CRL> crls = decodeAll(crlsList, bytes -> {
			try (var input = new ByteArrayInputStream(bytes)) {
				return X509CertificateFactory.get().createCRL(input);
			} catch (IOException | CRLException e) {
				throw new DeepSignSignerException(Messages.getString("DeepSignSigner.invalidCRLs"), e);
			}
		});
		List<IOCSPResponse> ocspResponses = decodeAll(ocspsList, bytes -> {
			try {
				// parse BER OCSPResponse structure and extract BasicOCSPResponse from it
				var encodedBasicOcspResponse = OCSPResponse.getInstance(bytes).getResponseBytes().getResponse()
						.getOctets();

				// The OCSPResponse wrapper is taken apart so only its inner BasicOCSPResponse is
				// kept as the library's IOCSPResponse.
				return new de.obvara.security.ocsp.common.OCSPResponse(
						new BasicOCSPResp(BasicOCSPResponse.getInstance(encodedBasicOcspResponse)));
			} catch (RuntimeException e) {
				throw new DeepSignSignerException(Messages.getString("DeepSignSigner.invalidOCSPs"), e);
			}
		});
		return new IExtendedValidationData() {
			@Override
			public Stream<IX509PublicKeyCertificate> getCertificates() {
				// The service returns only CRLs and OCSP responses, so no certificates are
				// exposed.
				return Stream.empty();
			}

			@Override
			public Stream<IX509CRL> getCRLs() {
				return crls.stream();
			}

			@Override
			public Stream<IOCSPResponse> getOCSPResponses() {
				return ocspResponses.stream();
			}
		};
	}
}
