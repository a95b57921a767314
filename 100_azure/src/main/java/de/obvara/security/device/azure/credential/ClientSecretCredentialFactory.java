/*
 * Builds an Azure ClientSecretCredential from named arguments. The tenant ID, client ID and client
 * secret are read in that order, and the first missing one aborts with an ObjectCreationException
 * before the builder runs. A GeneralSecurityException thrown inside the builder chain, which
 * includes reading the secret's string, is wrapped in the same exception type. AzureDevice falls
 * back to this factory when a credential spec names no factory.
 */
package de.obvara.security.device.azure.credential;

import com.azure.identity.ClientSecretCredential;
import com.azure.identity.ClientSecretCredentialBuilder;

import de.obvara.tools.crypto.Secret;
import de.obvara.tools.factory.CommonInstantiatingFactory;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.string.StringTools;

import java.security.GeneralSecurityException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClientSecretCredentialFactory extends
		CommonInstantiatingFactory<ClientSecretCredential> {

	private static final Logger Log = LoggerFactory
			.getLogger(ClientSecretCredentialFactory.class);

	private static final IMessageBundle Msg = PACKAGE.Messages;

	public static final String ARG_CLIENT_ID = "clientId";

	public static final String ARG_CLIENT_SECRET = "clientSecret";

	public static final String ARG_TENANT_ID = "tenantId";

	@Override
	protected ClientSecretCredential basicCreateInstance(IArgs args)
			throws ObjectCreationException {
		// The null default makes an absent argument fail the emptiness check below, so an absent
		// ID and an empty ID give the same error.
		String tenantId = ArgTools.getString(args, ARG_TENANT_ID, null);
		if (StringTools.isEmpty(tenantId)) {
			throw new ObjectCreationException("Missing tenant ID");
		}
		String clientId = ArgTools.getString(args, ARG_CLIENT_ID, null);
		if (StringTools.isEmpty(clientId)) {
			throw new ObjectCreationException("Missing client ID");
		}
		// The secret is read as a Secret, not a String. Only its presence is checked, not whether
		// it is empty as the two IDs are.
		Secret clientSecret = ArgTools.getSecretHide(args, ARG_CLIENT_SECRET,
				null);
		if (clientSecret == null) {
			throw new ObjectCreationException("Missing client secret");
		}
		try {
			return new ClientSecretCredentialBuilder().tenantId(tenantId)
					.clientId(clientId).clientSecret(clientSecret.getString())
					.build();
		} catch (GeneralSecurityException e) {
			throw new ObjectCreationException(e);
		}

	}

	/**
	 * Declares the type of instance this factory yields.
	 */
	public Class<ClientSecretCredential> getResultType() {
		return ClientSecretCredential.class;
	}

}
