/*
 * Builds a DeepSign app from the arguments. A non-empty "sealId" selects a sealer bound to that
 * seal. Otherwise a signer is created from signature mode, jurisdiction, authority service,
 * identity id and username, and each of these is null when absent. The choice is made per call in
 * basicCreateApp. Each value read is also stored in a field and overwritten on the next call. On
 * the sealer path only sealId is reread, so the other fields keep whatever an earlier call left.
 */
package de.obvara.security.device.deepsign.app.signature;

import de.obvara.security.app.signature.CommonSignerFactory;
import de.obvara.security.device.deepsign.device.DeepSignDevice;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;

/**
 * The {@link CommonSignerFactory} to implement an {@link ISigner} using DeepSign.
 */
public class DeepSignSignerFactory extends CommonSignerFactory<DeepSignDevice, DeepSignAbstractSigner> {

	private static final String ARG_SEAL_ID = "sealId";

	private static final String ARG_SIGNATURE_MODE = "signatureMode";

	private static final String ARG_JURISDICTION = "jurisdiction";

	private static final String ARG_AUTHORITY_SERVICE = "authorityService";

	private static final String ARG_DID_IDENTITY_ID = "didIdentityId";
	
	private static final String ARG_DID_USERNAME = "username";

	private String sealId;
	
	private String signatureMode;

	private String jurisdiction;

	private String authorityService;

	private String didIdentityId;
	
	private String username;

	public Class<DeepSignAbstractSigner> getResultType() {
		return DeepSignAbstractSigner.class;
	}

	@Override
	protected DeepSignAbstractSigner basicCreateApp(IArgs args) {
		// getDevice assumes the args resolve to a DeepSignDevice.
		DeepSignDevice device = getDevice(args);

		sealId = ArgTools.getString(args, ARG_SEAL_ID, null);
		
		// An empty "sealId" is treated like a missing one and falls through to the signer path.
		if (sealId !=null && !sealId.isEmpty()){
			return new DeepSignSealer(device, sealId);
		}
		
		signatureMode = ArgTools.getString(args, ARG_SIGNATURE_MODE, null);
		jurisdiction = ArgTools.getString(args, ARG_JURISDICTION, null);
		authorityService = ArgTools.getString(args, ARG_AUTHORITY_SERVICE, null);
		didIdentityId = ArgTools.getString(args, ARG_DID_IDENTITY_ID, null);
		username = ArgTools.getString(args, ARG_DID_USERNAME, null);

		// The signer uses username only when didIdentityId is null or empty, looking the identity
		// up from it.
		return new DeepSignSigner(device, username, signatureMode, jurisdiction, authorityService, didIdentityId);
	}
}
