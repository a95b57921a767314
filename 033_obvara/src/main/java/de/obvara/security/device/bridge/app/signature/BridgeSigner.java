/*
 * Runs a batch signature whose private-key operation is done by a remote client that joins a
 * meeting. init sets the state to INITIALIZED, creates the meeting, and builds the client URL that
 * carries the meeting id. The prepare conversation replies with an HTTP redirect to that URL. The
 * client then sends setSignerParameters with its certificate and algorithms and gets back the
 * digests to sign. The meeting outcome (ok, fail or cancel) then completes or aborts both the
 * prepare and the commit conversations. The parameter step runs under the inherited lock, because
 * it writes the algorithm fields, the certificate path and the state.
 */
package de.obvara.security.device.bridge.app.signature;

import de.obvara.cloudsuite.meeting.bridglet.BridgletHandler;
import de.obvara.cloudsuite.meeting.core.IMeeting;
import de.obvara.cloudsuite.meeting.core.IMeetingHandler;
import de.obvara.cloudsuite.meeting.core.IParticipant;
import de.obvara.security.algorithm.common.AlgorithmTools;
import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.app.signature.CommonBatchSigner;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.X509CertificateFactory;
import de.obvara.security.device.IPrincipal;
import de.obvara.security.device.bridge.device.BridgeDevice;
import de.obvara.security.device.common.CommonDevice;
import de.obvara.security.signature.common.ISignatureData;
import de.obvara.security.signature.common.SignatureData;
import de.obvara.tools.attribute.Attribute;
import de.obvara.tools.attribute.IAttributeSupport;
import de.obvara.tools.collection.ListTools;
import de.obvara.tools.conversation.IConversation;
import de.obvara.tools.conversation.IReplyStage;
import de.obvara.tools.conversation.impl.Conversation;
import de.obvara.tools.conversation.impl.HttpRedirectStage;
import de.obvara.tools.encoding.Base64;
import de.obvara.tools.exception.EncodedException;
import de.obvara.tools.exception.EncodedRuntimeException;
import de.obvara.tools.exception.RestartException;
import de.obvara.tools.format.Format;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.jaxrs.RequestContext;
import de.obvara.tools.license.License;
import de.obvara.tools.loadbalance.LoadBalanceContext;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.nls.NlsContext;
import de.obvara.tools.string.StringTools;

import jakarta.annotation.PostConstruct;
import jakarta.ws.rs.core.UriBuilder;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URI;
import java.security.InvalidAlgorithmParameterException;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

public class BridgeSigner extends CommonBatchSigner {

	// debug arg overriding the client url
	private static final String ARG_DEBUG_BRIDGE_URL_CLIENT = "bridge.urlClient";

	/**
	 * Bridglet factory class name put under "bridglet.factory" in the meeting parameters, only
	 * when the parameters do not already name one.
	 */
	private static final String DEFAULT_BRIDGLET = "de.obvara.cloudsuite.bridge.control.workflow.MeetingSignatureBridglet";

	/**
	 * init and tasksRelease set INITIALIZED. Creating the prepare conversation moves INITIALIZED
	 * to PREPARED. Accepted client parameters set PARAMETERIZED.
	 */
	public enum BridgeSignerState {
		INITIALIZED,
		PREPARED,
		PARAMETERIZED
	}

	/**
	 * Key under which get and set store the signer on an IAttributeSupport holder.
	 */
	private static final Attribute ATTR_BRIDGESIGNER = new Attribute("BridgeSigner");

	/**
	 * Query parameter names that createUriBuilder appends to the client URL.
	 */
	private static final String PARAM_DESCRIPTION = "description";
	private static final String PARAM_LABEL = "label";
	private static final String PARAM_STATE = "state";
	private static final String PARAM_LANG = "lang";
	private static final String PARAM_URL_SERVER = "urlServer";

    /**
	 * The state of the bridge signing process.
	 * 
	 */
	public static final String STATE_CANCEL = "cancel";

	public static final String STATE_FAIL = "fail";

	/**
	 * The state of the bridge signing process.
	 * 
	 */
	public static final String STATE_OK = "ok";

	/**
	 * Path segment appended after the base of the client URL, before the query parameters.
	 */
	private static final String PATH_SIGN = "sign";

	private static final IMessageBundle MSG = PACKAGE.Messages;

    /**
     * Returns null for a null holder. A non-BridgeSigner value stored under the key makes the cast
     * throw ClassCastException.
     */
    public static BridgeSigner get(IAttributeSupport as) {
        if (as == null) {
            return null;
        }
        return (BridgeSigner) as.getAttribute(ATTR_BRIDGESIGNER);
    }

    /**
     * A null holder is ignored, so nothing is stored.
     */
    public static void set(IAttributeSupport as, BridgeSigner value) {
        if (as == null) {
            return;
        }
        as.setAttribute(ATTR_BRIDGESIGNER, value);
    }

    /**
     * Set only from client-supplied parameters inside onSetSignerParameters.
     */
    private String encryptionAlgorithmName;

	/**
	 * Holds exactly one name, the client's hash algorithm, so it always matches
	 * preferredHashAlgorithmName once the parameters are set.
	 */
	private Collection<String> supportedHashAlgorithmNames;
	private String preferredHashAlgorithmName;
    
    /**
     * Created lazily by basicSignAuthorized. doCancel, doFail and doOk clear it before they cancel
     * or complete it.
     */
    private IConversation<?> conversationSignCommit;
    
    private BridgeSignerState state;
    
	// args for the creation of the meeting
	private ILocator license;
	/**
	 * Built once in init. createConversationSignPrepare calls toString on it, so init must have
	 * run before a prepare conversation is created.
	 */
	private UriBuilder uriBuilderUi = null;

    /**
     * Filled by the factory. Bridge and bridglet args go to the meeting handler under "bridge" and
     * "bridglet", meeting args go to the meeting factory, and debug args may override the client
     * URL.
     */
    private IArgs bridgeArgs;
    private IArgs bridgletArgs;
    private IArgs meetingArgs;
    private IArgs debugArgs;
    
    /**
     * Redirect stage of the most recent prepare conversation.
     */
    private IReplyStage replyStage;

    
    /**
	 * @param device
	 *            The parent device.
	 */
	public BridgeSigner(CommonDevice device) {
		super(device);
	}

	/**
	 * Returns the same commit conversation on repeated calls until an outcome clears the field,
	 * and a new one after that.
	 */
	protected IConversation<?> basicSignAuthorized() {
        if (conversationSignCommit == null) {
        	conversationSignCommit = createConversationSignCommit();
        }
        return getConversationSignCommit();
	}

	/**
	 * Expects a Base64 string of an encoded certificate. Decoding or parsing errors propagate to
	 * the caller.
	 */
	protected IX509PublicKeyCertificate createCertificate(String certificateString) throws Exception {
		byte[] certificateBytes = Base64.decode(certificateString);
		return X509CertificateFactory.get().createPublicKeyCertificate(new ByteArrayInputStream(certificateBytes));
	}

	protected IConversation<?> createConversationSignCommit() {
        return new Conversation("BridgeSignerCommit");
	}

	/**
	 * Also moves the state to PREPARED, which happens only from INITIALIZED. The reply redirects
	 * the client to the UI URL.
	 */
	protected IConversation createConversationSignPrepare() {
		toStatePrepared();
        IConversation<Void> conversation = (IConversation) new Conversation("BridgeSignerPrepare");

        // we need to trigger client side
        replyStage = new HttpRedirectStage(uriBuilderUi.toString(), false, true);
        // On acknowledgement, a prepare conversation that still exists and is not done is treated
        // as a bridge that did not start, and the signer fails with IllegalStateException.
        replyStage.onAck(ignore -> {
            IConversation tmpConversation = getConversationSignPrepare();
            if ((tmpConversation != null) && !tmpConversation.isDone()) {
                IllegalStateException reentry = new IllegalStateException("Bridge not correctly started");
                doFail(reentry);
            }
        });
        conversation.setReplyStage(replyStage);
        return conversation;
	}
	
	protected IMeeting createMeeting() {
		IArgs argsHandler = Args.create();
		// The defaults below are written into the signer's own bridge and bridglet args.
		ArgTools.putPath(argsHandler, "bridge", getBridgeArgs());
		createMeetingSetDefaultArgsBridge(getBridgeArgs());
		ArgTools.putPath(argsHandler, "bridglet", getBridgletArgs());
		createMeetingSetDefaultArgsBridglet(getBridgletArgs());

		// Routes setSignerParameters and setSignerResult to the signer and hands other request
		// types to the superclass. The outcome hooks map cancel, fail and ok onto doCancel, doFail
		// and doOk.
		IMeetingHandler meetingHandler = new BridgletHandler(argsHandler) {

			@Override
			protected Object basicCall(IMeeting meeting, IParticipant fromParticipant, String requestType, IArgs request)
					throws Exception {
				if ("setSignerParameters".equals(requestType)) {
					return onSetSignerParameters(BridgeSignerParams.create(request));
				}
				if ("setSignerResult".equals(requestType)) {
					return onSetResult(request);
				}
				return super.basicCall(meeting, fromParticipant, requestType, request);
			}

			protected Collection<License> getAdditionalLicenses() {
				return BridgeSigner.this.getDevice().getActiveLicenses();
			}

			protected void hookOutcomeCancel(IMeeting meeting) throws Exception {
				BridgeSigner.this.doCancel();
			}

			protected void hookOutcomeFail(IMeeting meeting) throws Exception {
				BridgeSigner.this.doFail(getOutcomeException());
			}

			protected void hookOutcomeOk(IMeeting meeting) throws Exception {
				BridgeSigner.this.doOk(getResult());
			}
            
			@Override
			protected IArgs onGetParameters() {
				// License and bridglet factory are added only if absent. One named entry per
				// evidence item, in item order, lets the client show progress; for example, two
				// documents give two "name" entries.
				IArgs params = super.onGetParameters();
				
				ArgTools.putPathIfAbsent(params, "bridge.license", getLicense());
				ArgTools.putPathIfAbsent(params, "bridglet.factory", DEFAULT_BRIDGLET);
				
				// provide the document names to allow progress display
				IArgs documentsArgs = Args.create();
				BridgeSigner.this.getSignatureEvidence().getItems().stream().forEach(item -> {
					documentsArgs.add(Args.createNamed("name", item.getLabel()));
				});
				ArgTools.putPath(params, "bridglet.args.documents", documentsArgs);
				
				return params;
			}

			// Reads the prepare conversation before taking the lock. Each invalid value becomes an
			// IllegalArgumentException that carries the cause message. On success it completes and
			// clears the prepare conversation and returns one encoded digest per item to be
			// signed.
			protected ResponseSetSignerParameters onSetSignerParameters(BridgeSignerParams params) throws Exception {
				IConversation tmpConversation = BridgeSigner.this.getConversationSignPrepare();

				synchronized (BridgeSigner.this.lock) {
					// re-entrant or started without client ?
					if ((tmpConversation != null) && tmpConversation.isDone()) {
						// doFail clears the conversations, but the checks below still run.
						BridgeSigner.this.doFail(new RestartException());
					}

					// check proposal params
					if (params == null) {
						throw new IllegalArgumentException("signer parameters required");
					}
					// Both null and an empty list are rejected, because element 0 is read below.
					if (params.getCertificatePath() == null || params.getCertificatePath().isEmpty()) {
						throw new IllegalArgumentException("certificatePath required");
					}
					if (StringTools.isEmpty(params.getEncryptionAlgorithm())) {
						throw new IllegalArgumentException("encryptionAlgorithm required");

					}
					if (StringTools.isEmpty(params.getHashAlgorithm())) {
						throw new IllegalArgumentException("hashAlgorithm required");

					}

					try {
						BridgeSigner.this
								.setAlgorithmParameterSpec(AlgorithmTools.toAlgorithmParameterSpec(params.getAlgorithmParameterSpec()));
					} catch (InvalidAlgorithmParameterException e) {
						String msg = Format.simple("algorithmParameterSpec invalid ({})", e.getMessage());
						throw new IllegalArgumentException(msg, e);
					}
					try {
						BridgeSigner.this.setEncryptionAlgorithmName(params.getEncryptionAlgorithm());
					} catch (Exception e) {
						String msg = Format.simple("encryptionAlgorithm invalid ({})", e.getMessage());
						throw new IllegalArgumentException(msg, e);
					}
					try {
						BridgeSigner.this.setPreferredHashAlgorithmName(params.getHashAlgorithm());
					} catch (Exception e) {
						String msg = Format.simple("hashAlgorithm invalid ({})", e.getMessage());
						throw new IllegalArgumentException(msg, e);
					}
					try {
						BridgeSigner.this.setSupportedHashAlgorithmNames(ListTools.with(params.getHashAlgorithm()));
					} catch (Exception e) {
						String msg = Format.simple("hashAlgorithm invalid ({})", e.getMessage());
						throw new IllegalArgumentException(msg, e);
					}

					try {
						// Only the first certificate of the path is parsed and stored, as a
						// one-element array.
						String certificateString = params.getCertificatePath().get(0);
						BridgeSigner.this
								.setCertificatePath(new IX509PublicKeyCertificate[] { BridgeSigner.this.createCertificate(certificateString) });
					} catch (Exception e) {
						String msg = Format.simple("certificate invalid ({})", e.getMessage());
						throw new IllegalArgumentException(msg, e);
					}

					// Validation runs before the state change, so a validation exception leaves
					// the state as it was.
					BridgeSigner.this.validate();
					BridgeSigner.this.toStateParameterized();
				}

				// complete prepare conversation
				tmpConversation.complete(null);
				BridgeSigner.this.setConversationSignPrepare(null);

				if (BridgeSigner.this.isDisposed()) {
					throw new IllegalStateException("Server error - process terminated.");
				}

				ResponseSetSignerParameters response = new ResponseSetSignerParameters();
				// Hashes follow the order returned by tasksGetToBeSignedData.
				List<byte[]> hashes = BridgeSigner.this.tasksGetToBeSignedData().stream()
						.map(data -> data.getEncodedDigest())
						.toList();
				response.setHashes(hashes);
				return response;
			}

		};
		return getDevice().getMeetingFactory().createMeeting(meetingHandler, getMeetingArgs());
	}
	
	/**
	 * Hook for subclasses. The bridge args get no defaults here.
	 */
	protected void createMeetingSetDefaultArgsBridge(IArgs argsBridge) {
		// intentionally empty
	}

	protected void createMeetingSetDefaultArgsBridglet(IArgs argsBridglet) {
		// For example, bridglet args without "args.ui.reduced" get true, while an existing false
		// is kept.
		ArgTools.putPathIfAbsent(argsBridglet, "args.ui.reduced", true);
	}

	protected IPrincipal createPrincipal(IX509PublicKeyCertificate certificate) {
		return getDevice().createPrincipal(certificate);
	}

	/**
	 * The base URL is chosen in this order: a non-empty debug URL, then an absolute UI URL, then a
	 * relative UI URL. For an absolute base, load balancing processes it and urlServer tells the
	 * client where to call back. A relative UI URL such as "client" is appended to the current
	 * request context URL, giving that URL plus "client/sign" and the query parameters.
	 */
	protected UriBuilder createUriBuilder(IMeeting meeting) {
		// the url of the current request build incrementally
		UriBuilder result;

		String debugUrlClient = ArgTools.getString(getDebugArgs(), ARG_DEBUG_BRIDGE_URL_CLIENT, null);
		if (StringTools.isEmpty(debugUrlClient)) {
	    	// the current context is the ui url
	    	URI uriUi = getDevice().getUrlUi();
	        if (uriUi.isAbsolute()) {
	        	// absolute ui url, start building with that
                result = UriBuilder.fromUri(uriUi);
                
                LoadBalanceContext.get().processUri(result);

    			// attach the server url where the client needs to contact back
                UriBuilder uriBuilderServer = RequestContext.get().getUriBuilderContext();
                result.queryParam(PARAM_URL_SERVER, uriBuilderServer.build().toString());

			} else {
	        	// we need to build the result url based relative to the server 
	    		result = RequestContext.get().getUriBuilderContext();
	    		result.path(uriUi.toString());
			}
		} else {
        	// absolute debug url, start building with that
            result = UriBuilder.fromUri(debugUrlClient);
            
            LoadBalanceContext.get().processUri(result);

    		// attach the server url where the client needs to contact back
            UriBuilder uriBuilderServer = RequestContext.get().getUriBuilderContext();
            result.queryParam(PARAM_URL_SERVER, uriBuilderServer.build().toString());
		}

		result.path(PATH_SIGN);
		// The meeting id travels as "state", so the client can join this meeting.
		result.queryParam(PARAM_STATE, meeting.getId());
		// lang is added only when the NLS context has a locale, and then only its language code.
		Locale locale = NlsContext.get().getLocale();
		if (locale != null) {
			result.queryParam(PARAM_LANG, locale.getLanguage());
		}
		// label and description, from bridglet args or default messages
		String label = MSG.getString("BridgeSigner.bridglet.label", new Object[] {});
		result.queryParam(PARAM_LABEL, ArgTools.getString(getBridgletArgs(), "label", label));
		String description = MSG.getString("BridgeSigner.bridglet.description", new Object[] {});
		result.queryParam(PARAM_DESCRIPTION, ArgTools.getString(getBridgletArgs(), "description", description));
		return result;
	}

	/**
	 * Cancels the tasks first, then each conversation. Each field is cleared before its
	 * conversation is cancelled, so a repeated call finds null and does nothing more.
	 */
	protected void doCancel() {
		tasksCancel();
		IConversation<?> tmpConversation = null;

		tmpConversation = getConversationSignPrepare();
		setConversationSignPrepare(null);
        if (tmpConversation != null) {
        	tmpConversation.cancel(false);
        }
		tmpConversation = getConversationSignCommit();
        conversationSignCommit = null;
		if (tmpConversation != null) {
			tmpConversation.cancel(false);
		}
	}

	/**
	 * Like doCancel, but the conversations complete exceptionally with e and the tasks are left
	 * untouched.
	 */
	protected void doFail(Exception e) {
		IConversation<?> tmpConversation = null;

		tmpConversation = getConversationSignPrepare();
		setConversationSignPrepare(null);
        if (tmpConversation != null) {
        	tmpConversation.completeExceptionally(e);
        }
		tmpConversation = getConversationSignCommit();
        conversationSignCommit = null;
		if (tmpConversation != null) {
			tmpConversation.completeExceptionally(e);
		}
	}

	/**
	 * "signatures" must be a list of Base64 strings, one per task. A non-string entry throws
	 * ClassCastException, and bad Base64 throws EncodedRuntimeException. The tasks are completed
	 * before the commit conversation. The prepare conversation is cleared without being completed.
	 */
	protected void doOk(IArgs result) throws EncodedException, SecurityApplicationException {
		IConversation<?> tmpConversation = null;

		setConversationSignPrepare(null);
		List<?> signatureList = ArgTools.getList(result, "signatures", null);
		if (signatureList == null) {
			throw new EncodedException("ProcessFailed", "'signatures' required");
		}
		
		List<ISignatureData> signatures = signatureList.stream().map(signature -> {
			try {
				return SignatureData.create(Base64.decode((String) signature));
			} catch (IOException e) {
				throw new EncodedRuntimeException("ProcessFailed", "'signatures' encoding invalid");
			}
		}).toList();

		tasksComplete(signatures);
		tmpConversation = getConversationSignCommit();
        conversationSignCommit = null;
		if (tmpConversation != null) {
			tmpConversation.complete(null);
		}
	}

    public IArgs getBridgeArgs() {
    	return bridgeArgs;
    }

    public IArgs getBridgletArgs() {
		return bridgletArgs;
	}

	protected IConversation<?> getConversationSignCommit() {
		return conversationSignCommit;
	}

	public IArgs getDebugArgs() {
		return debugArgs;
	}

    @Override
    public BridgeDevice getDevice() {
        return (BridgeDevice) super.getDevice();
    }

    public ILocator getLicense() {
        return license;
    }

    public String getEncryptionAlgorithmName() {
        return encryptionAlgorithmName;
    }

    public IArgs getMeetingArgs() {
    	return meetingArgs;
	}

	public String getPreferredHashAlgorithmName() {
        return preferredHashAlgorithmName;
    }

	public Collection<String> getSupportedHashAlgorithmNames() {
        return supportedHashAlgorithmNames;
    }

	/**
	 * Order matters: the state is reset first, and the URL needs the meeting id of the meeting
	 * created before it.
	 */
	@PostConstruct
	public void init() {
		// we are in state pre-meeting
		toStateInitialized();
		
		// create the meeting for this signer
		IMeeting meeting = createMeeting();
		// create the url the client will contact back with meeting id to build later
		uriBuilderUi = createUriBuilder(meeting);
	}

	public boolean isBasic() {
		return true;
	}

	public void setBridgeArgs(IArgs bridgeArgs) {
		this.bridgeArgs = bridgeArgs;
	}

	public void setBridgletArgs(IArgs bridgletArgs) {
		this.bridgletArgs = bridgletArgs;
	}

	public void setDebugArgs(IArgs debugArgs) {
		this.debugArgs = debugArgs;
	}

	/**
	 * These private setters are called only from onSetSignerParameters.
	 */
	private void setEncryptionAlgorithmName(String encryptionAlgorithmName) {
        this.encryptionAlgorithmName = encryptionAlgorithmName;
    }

	public void setLicense(ILocator license) {
		this.license = license;
	}

	public void setMeetingArgs(IArgs meetingArgs) {
		this.meetingArgs = meetingArgs;
	}
	
    private void setPreferredHashAlgorithmName(String preferredHashAlgorithmName) {
        this.preferredHashAlgorithmName = preferredHashAlgorithmName;
    }

    private void setSupportedHashAlgorithmNames(Collection<String> supportedHashAlgorithmNames) {
        this.supportedHashAlgorithmNames = supportedHashAlgorithmNames;
    }

	/**
	 * Resetting to INITIALIZED lets a later prepare conversation move the state to PREPARED again.
	 */
	@Override
	protected void tasksRelease() {
		// we return to initialized state
		toStateInitialized();
		super.tasksRelease();
	}

	protected void toStateInitialized() {
		state = BridgeSignerState.INITIALIZED;
	}

	protected void toStateParameterized() {
		state = BridgeSignerState.PARAMETERIZED;
	}

	/**
	 * Calls from other states are ignored. For example, in PARAMETERIZED the state stays
	 * PARAMETERIZED.
	 */
	protected void toStatePrepared() {
		// only allowed in initialized state
		if (state != BridgeSignerState.INITIALIZED) {
			return;
		}
		state = BridgeSignerState.PREPARED;
	}

}
