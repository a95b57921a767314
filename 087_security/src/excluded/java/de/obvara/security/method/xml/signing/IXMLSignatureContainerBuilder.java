package de.obvara.security.method.xml.signing;

import de.obvara.security.method.ades.IAdESSigner;
import de.obvara.security.method.xml.verification.XMLSignatureContainer;

import java.security.NoSuchAlgorithmException;

import javax.xml.crypto.XMLCryptoContext;
import javax.xml.crypto.dsig.DigestMethod;

import org.w3c.dom.Document;

/**
 * A signer is able to create XML signatures according to
 * <a href="http://www.w3.org/TR/xmldsig-core1/"> XMLDSIG</a>. NOTE, that some
 * configuration options are switched in de.obvara tools so that the results
 * comply with <a href="https://www.w3.org/TR/xmlsec-algorithms">W3C - <br>
 * XML Security - <br>
 * Algorithms</a>.
 * <p>
 * There is a helper method in {@link de.obvara.security.app.IAppFactory
 * IAppFactory} to facilitate the configuration of these builders:
 * 
 * <pre>
 * {@code
 * 	de.obvara.security.app.IAppFactory.eINSTANCE.createSigner(container,
 * 			IXMLSignatureContainerBuilder.class,
 * 			"dssigner-xml-clr", null);
 * 
 * }
 * </pre>
 * <p>
 * The builder can be parameterized like this:
 * <p>
 * 
 * <pre>
 * {@code
 *     <!-- Create a signer -->
 * 
 *     <bean id="dssigner-xml-clr" class=
 * "de.obvara.security.app.signature.configure.IXMLSignatureContainerBuilderConfigurer">
 *         <property name="signer" ref="dssigner-clr" />
 *         <property name="args">
 *             <map
 *                 xmlns="http://www.springframework.org/schema/beans"
 * key-type="java.lang.String"
 * value-type="java.lang.Object">
 *                 <entry key="namespaces">
 *                     <map>
 *                         <entry key="ds" value="http://www.w3.org/2000/09/xmldsig#" />
 *                     </map>
 *                 </entry>
 *                 <entry key="parentNodeLookup">
 *                     <value><![CDATA[/empty]]></value>
 *                 </entry>
 *                 <entry key="parentNodeCreate">
 * 				<value><![CDATA[empty1/empty2]]></value>
 * 			</entry>
 *             </map>
 *         </property>
 *     </bean>
 * }
 * </pre>
 * 
 */
public interface IXMLSignatureContainerBuilder extends IAdESSigner {
	/**
	 * Namespaces used for the signature (used to prepare the XML
	 * documentContext).
	 * <p>
	 * Value:
	 * <coded>IXMLSignatureContainerBuilder.ARG_NAMESPACES</coded>
	 * <p>
	 * Type: Map<String, String>
	 */
	String ARG_NAMESPACES = "namespaces";

	/**
	 * The location to create the signature if no parent node was found. This
	 * is expressed as a "/" separated path of element names, optionally
	 * prefixed according to the given {@link #ARG_NAMESPACES}.
	 * <p>
	 * Value:
	 * <coded>IXMLSignatureContainerBuilder.ARG_PARENTNODECREATE</coded>
	 * <p>
	 * Type: String
	 */
	String ARG_PARENTNODECREATE = "parentNodeCreate";

	/**
	 * The location to create the signature. This is expressed as an XPath
	 * selection expression that is evaluated according to the given
	 * {@link #ARG_NAMESPACES}.
	 * <p>
	 * Value:
	 * <coded>IXMLSignatureContainerBuilder.ARG_PARENTNODELOOKUP</coded>
	 * <p>
	 * Type: String
	 */
	String ARG_PARENTNODELOOKUP = "parentNodeLookup";

	/**
	 * The id to use for a SignatureElement.
	 * <p>
	 * Value:
	 * <coded>IXMLSignatureContainerBuilder.ARG_SIGNATUREELEMENTID</coded>
	 * <p>
	 * Type: String
	 */
	String ARG_SIGNATUREELEMENTID = "signatureElementId";

	/**
	 * The base URI of the parent document
	 * <p>
	 * Value: <coded>IXMLSignatureContainerBuilder.ARG_BASEURI</coded>
	 * <p>
	 * Type: String
	 * 
	 */
	String ARG_BASEURI = "baseUri";

	/**
	 * A flag indicating whether the signature creation should comply with ETSI
	 * TS 119 132.
	 * <p>
	 * Value: <coded>IXMLSignatureContainerBuilder.ARG_ETSI_119_132</coded>
	 * <p>
	 * Type: Boolean
	 */
	String ARG_ETSI_119_132 = "etsi_119132";

	/**
	 * A reference to the digester used for this signature.
	 * <p>
	 * Value: <coded>IXMLSignatureContainerBuilder.ARG_DIGESTER</coded>
	 * <p>
	 * Type: {@link DigestAlgorithm}
	 * 
	 */
	String ARG_DIGESTER = "digester";

	/**
	 * Add a signature target to calculate the signature over.
	 * <p>
	 * 
	 * @param target
	 */
	public void addSignatureTarget(ISignatureTarget target);

	/**
	 * Get the signatures xml crypto context.
	 * <p>
	 * 
	 * @return
	 */
	public XMLCryptoContext getCryptoContext();

	/**
	 * Return a digest method to be used for the current signature.
	 * <p>
	 * 
	 * @param xmlName
	 *            digest algorithm xml name ({@link "XMLNames"} or
	 *            <code>null</code> if default digest method should be returned
	 * @return The configured digest method.
	 * 
	 * @throws NoSuchAlgorithmException
	 */
	public DigestMethod getDigestMethod(String xmlName)
			throws NoSuchAlgorithmException;

	/**
	 * Set the id to use for a signature element.
	 * <p>
	 * Please note: if you use this method to preset a specific id, you need to
	 * ensure it is unique in the document!
	 * 
	 * @param signatureElementId
	 */
	public void setSignatureElementId(String signatureElementId);

	/**
	 * Create a new signature for the document.
	 * <p>
	 * The signature is created and appended to the document.
	 * 
	 */
	public XMLSignatureContainer sign(Document document)
			throws XMLSignerException;

}
