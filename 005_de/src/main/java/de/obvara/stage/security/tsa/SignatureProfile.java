/*
 * Holds the declaration block that drives how timestamp tokens are signed: the digest to use, and
 * the signer factory, signer key and password to pass on. The block is created lazily with
 * built-in defaults on first access. Configure replaces its contents only when a "declarations"
 * child is present. Serialize writes the block back out, which creates the defaults if nothing was
 * configured.
 */
package de.obvara.stage.security.tsa;

import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.functor.ArgumentDeclaration;
import de.obvara.tools.functor.DeclarationBlock;
import de.obvara.tools.functor.DeclarationException;
import de.obvara.tools.functor.IDeclarationBlock;
import de.obvara.tools.functor.common.DeclarationIO;
import de.obvara.tools.infoset.ElementSerializationException;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.infoset.IElementConfigurable;
import de.obvara.tools.infoset.IElementSerializable;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.io.IOException;

public class SignatureProfile implements IElementConfigurable,
		IElementSerializable {

	private static final ILogger Log = PACKAGE.Log;

	private IDeclarationBlock declarationBlock;

	@Override
	public void configure(IElement element) throws ConfigurationException {
		// Going through the getter builds the default block first, so the clear below always acts
		// on an existing block.
		IDeclarationBlock declarationBlock = getDeclarationBlock();
		IElement declarationsElement = element.element("declarations");
		if (declarationsElement != null) {
			// Clearing first makes a configured declarations element replace the defaults instead
			// of adding to them.
			declarationBlock.clear();
			try {
				DeclarationIO declarationIO = new DeclarationIO();
				declarationIO.deserializeDeclarationBlock(declarationBlock,
						element);
			} catch (ObjectCreationException e) {
				throw new ConfigurationException();
			}
		}
	}

	/**
	 * Declares constant string arguments under dotted names such as digestSigner.args.*, which TSA
	 * applies to a fresh argument set when it resolves the digester and the signer.
	 */
	protected void declareDefaults(IDeclarationBlock block)
			throws DeclarationException, IOException {
		// prefer SHA256
		ArgumentDeclaration.declareConstant(block, "digester", null, "SHA256",
				String.class);
		ArgumentDeclaration
				.declareConstant(
						block,
						"digestSigner.factory",
						null,
						"com.rentatix.security.device.keystore.signing.KeyStoreDigestSignerFactory",
						String.class);
		// select the signer key by its certificate serial number
		ArgumentDeclaration
				.declareConstant(block, "digestSigner.args.signerIdentifier",
						null, "serialNumber:8139571262270123122;", String.class);
		// specify password
		ArgumentDeclaration.declareConstant(block,
				"digestSigner.args.signerPassword", null, "password",
				String.class);

	}

	public IDeclarationBlock getDeclarationBlock() {
		if (declarationBlock == null) {
			declarationBlock = new DeclarationBlock(this);
			try {
				declareDefaults(declarationBlock);
			} catch (DeclarationException | IOException e) {
				// A failure is logged, not thrown, so the block can be returned with only some of
				// the defaults declared.
				Log.log(Level.WARN, "Error declaring default values.", e);
			}
		}
		return declarationBlock;
	}

	@Override
	public void serialize(IElement element) throws ElementSerializationException {
		DeclarationIO declarationIO = new DeclarationIO();
		declarationIO.serializeDeclarationBlock(getDeclarationBlock(), element);

	}

	/**
	 * Setting null makes the next getDeclarationBlock call build a new block with the defaults.
	 */
	public void setDeclarationBlock(IDeclarationBlock declarationBlock) {
		this.declarationBlock = declarationBlock;
	}
}
