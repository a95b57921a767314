/*
 * Adds XAdES QualifyingProperties to an XML signature in two phases driven by
 * XMLSignatureContainerBuilder. Before signing, beforeSign binds a namespace prefix and builds the
 * QualifyingProperties element. It fills the signed part from the registered providers, wraps the
 * element in an XMLObject and adds a reference to SignedProperties. After signing, afterSign finds
 * that element again inside the produced signature and fills its unsigned part. Providers are
 * sorted into four groups by their two flags, and each container element is created lazily, only
 * when a provider first asks for it as a parent.
 */
package de.obvara.security.method.xades.signing;

import de.obvara.security.method.xades.properties.IQualifyingPropertyProvider;
import de.obvara.security.method.xml.signing.GenericCanonicalXMLTransformation;
import de.obvara.security.method.xml.signing.IXMLSignatureContainerBuilderCallback;
import de.obvara.security.method.xml.signing.XMLSignatureContainerBuilder;
import de.obvara.security.method.xml.signing.XMLSignatureTarget;
import de.obvara.security.method.xml.signing.XMLSignerTools;
import de.obvara.tools.collection.FilterIterator;
import de.obvara.tools.collection.ListTools;
import de.obvara.tools.dom.DOMTools;
import de.obvara.tools.string.StringTools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.XMLCryptoContext;
import javax.xml.crypto.XMLStructure;
import javax.xml.crypto.dom.DOMStructure;
import javax.xml.crypto.dsig.XMLObject;
import javax.xml.crypto.dsig.dom.DOMSignContext;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Builds <code>QualifyingProperties</code> in accordance with
 * {@single http://uri.etsi.org/01903/v1.3.2#}.
 * 
 */
public class XAdESSignatureContainerBuilderCallback implements
		IXMLSignatureContainerBuilderCallback {

	/**
	 * Local names of the XAdES containers built here; each is created in the namespace URI given
	 * next to it at the call site.
	 */
	public static final String EL_UNSIGNED_PROPERTIES = "UnsignedProperties";
	public static final String EL_SIGNED_SIGNATURE_PROPERTIES = "SignedSignatureProperties";
	public static final String EL_SIGNED_PROPERTIES = "SignedProperties";
	public static final String EL_QUALIFYING_PROPERTIES = "QualifyingProperties";

	/**
	 * Target is set on QualifyingProperties to point at the signature element; Id is set on
	 * SignedProperties so the reference added in createQualifyingProperties can resolve to it.
	 */
	public static final String ATTR_TARGET = "Target";
	public static final String ATTR_ID = "Id";

	/**
	 * Providers in registration order; the ArrayList keeps duplicates, so a provider added twice
	 * marshals twice. The filtering getters work on a copy of this list.
	 */
	private final List<IQualifyingPropertyProvider> propertyProviders = new ArrayList<IQualifyingPropertyProvider>();

	/**
	 * Creates a new builder callback for XAdES (see {@single http://uri.etsi.org/01903/v1.3.2#}).
     */
	public XAdESSignatureContainerBuilderCallback() {
		super();
	}

	/**
	 * Register a property provider for generation of QualifyingProperties where
	 * they apply to.
	 * 
	 * @param propertyProvider
	 *            the property provider to add.
     */
	public void addPropertyProvider(IQualifyingPropertyProvider propertyProvider) {
		propertyProviders.add(propertyProvider);
	}

	/**
	 * This event processing phase adds QualifyingProperties that must be
	 * created after signing like sigAndRefsTimeStamp.
	 */
	@Override
	public void afterSign(XMLSignatureContainerBuilder sigBuilder,
			DOMSignContext signContext, Element signatureElement)
			throws MarshalException {
		String namespaceURI = "http://uri.etsi.org/01903/v1.3.2#";
		// Only the first QualifyingProperties below the signature element is used. If none is
		// found, item(0) returns null and that null is passed on; it only reaches
		// DOMTools.createChild if an unsigned provider requests a container.
		NodeList nodes = signatureElement.getElementsByTagNameNS(namespaceURI, "QualifyingProperties");
		Element qualifyingProperties = (Element) nodes.item(0);
		marshalUnsignedProperties(sigBuilder, signContext,
				qualifyingProperties);
	}

	/**
	 * This event processing phase adds QualifyingProperties that must be
	 * created before signing like the signing time.
	 */
	@Override
	public void beforeSign(XMLSignatureContainerBuilder sigBuilder,
			DOMSignContext signContext) throws MarshalException {
		String uri = "http://uri.etsi.org/01903/v1.3.2#";
		// Reuses a prefix already bound to the XAdES namespace in the context, with xades as the
		// fallback, and registers it so marshalling through this context uses that prefix.
		String prefix = XMLSignerTools.lookupNSPrefix(signContext, uri, "xades");
		signContext.putNamespacePrefix(uri, prefix == null ? "xades" : prefix);
		Document document = XMLSignerTools.getDocument(signContext);
		// This is where the SignedProperties reference is added to the builder, ahead of signing.
		createQualifyingProperties(sigBuilder, signContext, document);
	}

	/**
	 * Builds the QualifyingProperties element, fills its signed part and hands it to the builder
	 * wrapped in an XMLObject; the same element is returned to the caller.
	 */
	protected Node createQualifyingProperties(
			final XMLSignatureContainerBuilder sigBuilder,
			final DOMSignContext xmlSignContext, Document document)
			throws MarshalException {
		Element qualifyingProperties = DOMTools.createElement(xmlSignContext,
				document, "http://uri.etsi.org/01903/v1.3.2#", EL_QUALIFYING_PROPERTIES);
		// With signature id sig1, Target becomes #sig1; with an empty id, no Target attribute is
		// written.
		if (!StringTools.isEmpty(sigBuilder.getSignatureElementId())) {
			qualifyingProperties.setAttribute(ATTR_TARGET, "#"
					+ sigBuilder.getSignatureElementId());
		}
		// The derived id becomes the Id of SignedProperties and, prefixed with #, the URI of the
		// reference below, so both must use this one value.
		String signedPropertiesId = DOMTools.createDerivedId(
				sigBuilder.getSignatureElementId(), "signedProperties");
		// Only signed properties go in here; the unsigned ones are added to the same element later
		// in afterSign.
		marshalSignedProperties(sigBuilder, xmlSignContext,
				qualifyingProperties, signedPropertiesId);
		// add a XMLObject for QualifyingProperties
		XMLStructure structure = new DOMStructure(qualifyingProperties);
		// The raw List matches the content parameter of newXMLObject; the object is created with
		// no Id, MimeType or Encoding.
		List content = Collections.singletonList(structure);
		XMLObject xmlObject = sigBuilder.getSignatureFactory().newXMLObject(
				content, null, null, null);
		sigBuilder.addXMLObject(xmlObject);

		// reference the SignedProperties as a signature target
		XMLSignatureTarget target = new XMLSignatureTarget("#" + signedPropertiesId);
		// The type URI uses the base ETSI namespace followed by SignedProperties, not the 1.3.2
		// namespace used for the elements.
		target.setType("http://uri.etsi.org/01903#"
				+ EL_SIGNED_PROPERTIES);
		// The referenced SignedProperties is canonicalized with the builder's own canonicalization
		// method and parameters before digesting.
		target.addTransformation(new GenericCanonicalXMLTransformation(sigBuilder
				.getCanonicalizationMethod(), sigBuilder
				.getCanonicalizationParameters()));
		sigBuilder.addSignatureTarget(target);
		return qualifyingProperties;
	}

	/**
	 * The list of all {@link IQualifyingPropertyProvider}s registered for this
	 * signer.
	 * 
	 * @return The list of {@link IQualifyingPropertyProvider}s
	 */
	public List<IQualifyingPropertyProvider> getPropertyProviders() {
		// Returns a copy, so callers and the filters below iterate a snapshot, and changing the
		// returned list does not touch the registrations.
		return new ArrayList<IQualifyingPropertyProvider>(propertyProviders);
	}

	/**
	 * The list of {@link IQualifyingPropertyProvider}s that are
	 * SignedDataObjectProperty.
	 * 
	 * @return The list of {@link IQualifyingPropertyProvider}s
	 */
	public List<IQualifyingPropertyProvider> getSignedDataObjectPropertyProviders() {
		// Each provider falls into exactly one of the four groups below, chosen by
		// isSignedProperty and isSignatureProperty; signed but not a signature property lands here
		// and is marshaled under SignedDataObjectProperties.
		return ListTools.toList(new FilterIterator<IQualifyingPropertyProvider>(
				getPropertyProviders().iterator()) {
			@Override
			protected boolean accept(IQualifyingPropertyProvider object) {
				return object.isSignedProperty() && !object.isSignatureProperty();
			}
		});
	}

	/**
	 * The list of {@link IQualifyingPropertyProvider}s that are
	 * SignedSignatureProperty.
	 * 
	 * @return The list of {@link IQualifyingPropertyProvider}s
	 */
	public List<IQualifyingPropertyProvider> getSignedSignaturePropertyProviders() {
		// Signed and a signature property: marshaled under SignedSignatureProperties.
		return ListTools.toList(new FilterIterator<IQualifyingPropertyProvider>(
				getPropertyProviders().iterator()) {
			@Override
			protected boolean accept(IQualifyingPropertyProvider object) {
				return object.isSignedProperty() && object.isSignatureProperty();
			}
		});
	}

	/**
	 * The list of {@link IQualifyingPropertyProvider}s that should be marshaled
	 * to unsigned DataObjectProperties.
	 * 
	 * @return The list of {@link IQualifyingPropertyProvider}s
	 */
	public List<IQualifyingPropertyProvider> getUnsignedDataObjectPropertyProviders() {
		// Neither flag set: marshaled under UnsignedDataObjectProperties.
		return ListTools.toList(new FilterIterator<IQualifyingPropertyProvider>(
				getPropertyProviders().iterator()) {
			@Override
			protected boolean accept(IQualifyingPropertyProvider object) {
				return !object.isSignedProperty() && !object.isSignatureProperty();
			}
		});
	}

	/**
	 * The list of {@link IQualifyingPropertyProvider}s that should be marshaled
	 * to unsigned SignatureProperties.
	 * 
	 * @return The list of {@link IQualifyingPropertyProvider}s
	 */
	public List<IQualifyingPropertyProvider> getUnsignedSignaturePropertyProviders() {
		// Not signed but a signature property: marshaled under UnsignedSignatureProperties.
		return ListTools.toList(new FilterIterator<IQualifyingPropertyProvider>(
				getPropertyProviders().iterator()) {
			@Override
			protected boolean accept(IQualifyingPropertyProvider object) {
				return !object.isSignedProperty() && object.isSignatureProperty();
			}
		});
	}

	/**
	 * The uri parameter is written as the Id attribute of SignedProperties, which is created as a
	 * child of qualifyingProperties.
	 */
	protected void marshalSignedProperties(
			final XMLSignatureContainerBuilder sigBuilder,
			final XMLCryptoContext xmlSignContext, final Node qualifyingProperties,
			final String uri) throws MarshalException {
		// Each supplier creates its element on the first get() and returns that same element
		// afterwards, so a container appears only if some provider asks for it and never twice;
		// SignedProperties receives its Id at creation.
		Supplier<Node> signedPropertiesSupplier = new Supplier<Node>() {
			Element signedProperties = null;

			@Override
			public Node get() {
				if (signedProperties == null) {
					signedProperties = DOMTools.createChild(xmlSignContext,
							qualifyingProperties,
							"http://uri.etsi.org/01903/v1.3.2#", EL_SIGNED_PROPERTIES);
					DOMTools.setIdAttribute(signedProperties, ATTR_ID, uri);
				}
				return signedProperties;
			}
		};
		Supplier<Node> signedSignaturePropertiesSupplier = new Supplier<Node>() {
			Element signedSignatureProperties = null;

			@Override
			public Node get() {
				if (signedSignatureProperties == null) {
					// Asking for SignedSignatureProperties forces SignedProperties to exist first,
					// so the parent chain is built top-down.
					signedSignatureProperties = DOMTools.createChild(
							xmlSignContext, signedPropertiesSupplier.get(),
							"http://uri.etsi.org/01903/v1.3.2#", EL_SIGNED_SIGNATURE_PROPERTIES);
				}
				return signedSignatureProperties;
			}
		};
		// Signature providers run before data object providers, so SignedSignatureProperties is
		// requested before SignedDataObjectProperties when both are used.
		for (IQualifyingPropertyProvider provider : getSignedSignaturePropertyProviders()) {
			provider.marshal(sigBuilder.getSignatureFactory(), xmlSignContext,
					signedSignaturePropertiesSupplier);
		}
		Supplier<Node> signedDataObjectPropertiesSupplier = new Supplier<Node>() {
			Element signedDataObjectProperties = null;

			@Override
			public Node get() {
				if (signedDataObjectProperties == null) {
					signedDataObjectProperties = DOMTools.createChild(xmlSignContext,
							signedPropertiesSupplier.get(),
							"http://uri.etsi.org/01903/v1.3.2#",
							"SignedDataObjectProperties");
				}
				return signedDataObjectProperties;
			}
		};
		for (IQualifyingPropertyProvider provider : getSignedDataObjectPropertyProviders()) {
			provider.marshal(sigBuilder.getSignatureFactory(), xmlSignContext,
					signedDataObjectPropertiesSupplier);
		}
	}

	/**
	 * Same lazy scheme as marshalSignedProperties, rooted at UnsignedProperties, with no Id
	 * attribute set.
	 */
	protected void marshalUnsignedProperties(
			final XMLSignatureContainerBuilder sigBuilder,
			final XMLCryptoContext xmlSignContext, final Node qualifyingProperties)
			throws MarshalException {
		Supplier<Node> unsignedPropertiesSupplier = new Supplier<Node>() {
			Element unsignedProperties = null;

			@Override
			public Node get() {
				if (unsignedProperties == null) {
					unsignedProperties = DOMTools.createChild(xmlSignContext,
							qualifyingProperties,
							"http://uri.etsi.org/01903/v1.3.2#", EL_UNSIGNED_PROPERTIES);
				}
				return unsignedProperties;
			}
		};
		Supplier<Node> unsignedSignaturePropertiesSupplier = new Supplier<Node>() {
			Element unsignedSignatureProperties = null;

			@Override
			public Node get() {
				if (unsignedSignatureProperties == null) {
					unsignedSignatureProperties = DOMTools.createChild(
							xmlSignContext, unsignedPropertiesSupplier.get(),
							"http://uri.etsi.org/01903/v1.3.2#",
							"UnsignedSignatureProperties");
				}
				return unsignedSignatureProperties;
			}
		};
		// As on the signed side, UnsignedSignatureProperties is requested before
		// UnsignedDataObjectProperties.
		for (IQualifyingPropertyProvider provider : getUnsignedSignaturePropertyProviders()) {
			provider.marshal(sigBuilder.getSignatureFactory(), xmlSignContext,
					unsignedSignaturePropertiesSupplier);
		}
		Supplier<Node> unsignedDataObjectPropertiesSupplier = new Supplier<Node>() {
			Element unsignedDataObjectProperties = null;

			@Override
			public Node get() {
				if (unsignedDataObjectProperties == null) {
					unsignedDataObjectProperties = DOMTools.createChild(xmlSignContext,
							unsignedPropertiesSupplier.get(),
							"http://uri.etsi.org/01903/v1.3.2#",
							"UnsignedDataObjectProperties");
				}
				return unsignedDataObjectProperties;
			}
		};
		for (IQualifyingPropertyProvider provider : getUnsignedDataObjectPropertyProviders()) {
			provider.marshal(sigBuilder.getSignatureFactory(), xmlSignContext,
					unsignedDataObjectPropertiesSupplier);
		}
	}

	/**
	 * Unregister a property provider.
	 * 
	 * @param propertyProvider
	 *            The property provider to remove.
	 */
	public void removePropertyProvider(
			IQualifyingPropertyProvider propertyProvider) {
		// List.remove drops only the first equal entry, so a provider registered twice stays
		// active once; removing a provider that was never registered does nothing.
		propertyProviders.remove(propertyProvider);
	}

}
