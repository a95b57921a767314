package com.rentatix.security.document.signing;

import de.obvara.processor.document.model.IDocumentProcessor;
import de.obvara.security.method.ades.IAdESSigner;

/**
 * Extension of {@link IAdESSigner}
 */
public interface IDocumentSigner extends IDocumentProcessor, IAdESSigner {


	/**
	 * Relative property name for a set of additional information to be used
	 * with the signature.
	 * <ul>
	 * <li><em>args.additionalInfoSet</em>
	 * <li><em>relative option name</em> <code>
	 * "additionalInfoSet"</code>
	 * </ul>
	 */
	public static final String ARG_ADDITIONALINFOSET = "additionalInfoSet";

	/**
	 * A boolean property that controls whether several signatures may be
	 * created for the same target.
	 * <ul>
	 * <li><em>args.append</em>
	 * <li><em>relative option name</em> <code>"append"</code>
	 * <li><b>type:</b> <em>boolean</em>
	 * <li><b>default value:</b> <code><em>true</em></code></li>
	 * </ul>
	 */
	public static final String ARG_APPEND = "append";
	
	/**
	 * Matches the fallback used in AttachmentLocatorStrategy.isAppend.
	 */
	public static final boolean DEFAULT_APPEND = true;

	/**
	 * A boolean property that controls whether the signature source file shall be removed after
	 * signature has been created
	 * 
	 * <ul>
	 * <li><em>args.deleteSource</em>
	 * <li><em>relative option name</em> <code>
	 * "deleteSource"</code>
	 * <li><b>type:</b> <em>bool</em>
	 * <li><b>default value: <code><em>false</em></code></b>
	 * </ul>
	 */
	public static final String ARG_DELETESOURCE = "deleteSource";

	public static final boolean DEFAULT_DELETESOURCE = false;

	/**
	 * A string property that can be used to select the digest algorithm that is to be used by the
	 * document signer ("SHA1", "SHA256"...).
	 * <ul>
	 * <li><em>args.digester</em>
	 * <li><em>relative option name</em> <code>
	 * "digester"</code>
	 * <li><b>type:</b> <em><em>string</em></em>
	 * <li><b>default value: <code><em>"SHA256"</em></code></b>
	 * </ul>
	 */
	public static final String ARG_DIGESTER = "digester";

	/**
	 * The <b>digestSigner</b> property can be used to inject a configured instance of
	 * {@link ISigner} into a document signer. The digest signer as the name suggests is the signer
	 * used to generate the primary embedded signature.
	 * <p>
	 * Can be configured using an {@link InstanceSpec}.
	 * <ul>
	 * <li><em>args.digestSigner</em>
	 * <li><em>relative option name</em> <code>
	 * "digestSigner"</code>
	 * <li><b>type:</b> <em>InstanceSpec</em> of {@link ISigner}.
	 * <li><b>default value: <code><em>none</em></code></b>
	 * </ul>
	 */
	public static final String ARG_DIGESTSIGNER = "digestSigner";

	/**
	 * The document signer factory will be used in
	 * {@link IDocumentSignerSession#sign(de.obvara.document.model.IDocument)} as the factory that
	 * creates the appropriate Signer depending on the supplied document.
	 * <p>
	 * Can be configured using an {@link InstanceSpec}. Its specific type determines the behavior of
	 * the session. if the default {@link InstanceSpec#EMPTY_SPEC} is used, the resolution of the
	 * {@link IDocumentSigner} is delegated to the document's "Signer" method and so the
	 * {@link IDocumentSigner} is implicitly resolved and parameterized in the
	 * {@link IDocumentSigner} session argument space.
	 * <ul>
	 * <li><em>args.documentSigner</em>
	 * <li><em>relative option name</em> <code>
	 * "documentSigner"</code>
	 * <li><b>type:</b> <em>InstanceSpec</em> of {@link IDocumentSignerFactory}.
	 * <li><b>default value: <code><em>InstanceSpec.EMPTY_SPEC</em></code></b>
	 * </ul>
	 */
	public static final String ARG_DOCUMENTSIGNER = "documentSigner";

	/**
	 * The <b>embedDocument</b> argument is used to decide whether the origin source is embedded
	 */
	public static final String ARG_EMBEDDOCUMENT = "embedDocument";

	public static final boolean DEFAULT_EMBEDDOCUMENT = false;

	/**
	 * Relative property name, the locator for the document to create.
	 */
	public static final String ARG_LOCATOR = "locator";

	/**
	 * The locator extension
	 */
	public static final String ARG_LOCATOREXTENSION = "locatorExtension";

	/**
	 * An empty extension is treated like an absent one by getLocatorExtension.
	 */
	public static final String DEFAULT_LOCATOREXTENSION = "";

	/**
	 * Relative property name, defines if an existing target will be overwritten
	 * 
	 * @see #ARG_APPEND
	 */
	public static final String ARG_OVERWRITE = "overwrite";

	public static final boolean DEFAULT_OVERWRITE = false;

	/**
	 * If the extension of the source locator should be replaced by the target.
	 * 
	 */
	public static final String ARG_REPLACEEXTENSION = "replaceExtension";

	public static final boolean DEFAULT_REPLACEEXTENSION = false;

	/**
	 * The name of the timestamp service to be used when creating a timestamp token. It is only
	 * relevant if a timestamp shall be inserted by the signer. It is used to look up the
	 * timestamp device if none is given directly.
	 * <ul>
	 * <li><em>args.timestampServiceName</em>
	 * <li><em>relative option name</em> <code>
	 * "timestampServiceName"</code>
	 * <li><b>type:</b> <em>string</em>
	 * <li><b>default value: <code><em>none</em></code></b>
	 * </ul>
	 */
	public static final String ARG_TIMESTAMPSERVICENAME = "timestampServiceName";

}
