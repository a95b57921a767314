package de.obvara.security.document.type.pkcs7.signature;

import de.obvara.document.common.CommonSaveFunctor;
import de.obvara.document.model.DocumentOutlet;
import de.obvara.document.model.IDocument;
import de.obvara.document.type.pkcs7.PKCS7DocumentType;
import de.obvara.document.type.xml.XMLDocument;
import de.obvara.document.type.xml.XMLDocumentType;
import de.obvara.security.app.signature.ISigner;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.creation.X509PublicKeyCertificateCreator;
import de.obvara.security.device.DeviceProviderRegistry;
import de.obvara.security.device.IDeviceProvider;
import de.obvara.security.device.software.device.SoftwareDevice;
import de.obvara.security.device.software.device.SoftwareDeviceProvider;
import de.obvara.security.device.software.device.SoftwareSigner;
import de.obvara.security.document.type.xml.validation.XMLSignatureContainerFactory;
import de.obvara.security.method.cms.common.CMSDecodersInstaller;
import de.obvara.security.method.cms.signature.CMSSignatureContainer;
import de.obvara.security.method.xml.signature.XMLSignatureContainer;
import de.obvara.security.privatekey.KeyCertificatePair;
import de.obvara.security.processor.validation.ISignatureContainerFactory;
import de.obvara.security.processor.validation.SignatureContainerValidatorFactory;
import de.obvara.security.processor.validation.standard.DefaultSignatureContainerValidatorFactory;
import de.obvara.security.provider.BouncyCastleProviderInstaller;
import de.obvara.security.validation.ValidationEnvironment;
import de.obvara.tools.adapter.GenericAdapterFactory;
import de.obvara.tools.functor.FunctorExecutionException;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.objectmodel.FunctorMethod;
import de.obvara.tools.objectmodel.ObjectModelTools;
import de.obvara.tools.reflect.ObjectCreationException;

import java.io.OutputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Date;

import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

/**
 * A key and self-signed certificate made for the signing tests, software signers on them, and the
 * wiring the application installs at start (document types, attribute decoders, validation
 * environment and the "Validator" methods of the signature containers).
 */
public final class TestIdentity {

	/** "save" of the XML documents: the DOM to the given locator or the document's own. */
	static class XMLSaveFunctor extends CommonSaveFunctor {
		@Override
		protected Object basicSave(IDocument document, ILocator locator, IArgs args) {
			// A null locator saves over the document's own file.
			ILocator target = locator == null ? document.getLocator() : locator;
			try (OutputStream out = target.getOutputStream()) {
				TransformerFactory.newInstance().newTransformer()
						.transform(new DOMSource(((XMLDocument) document).getW3CDocument()), new StreamResult(out));
			} catch (Exception e) {
				// Wrapped unchecked because basicSave declares no checked exceptions.
				throw new IllegalStateException(e);
			}
			((XMLDocument) document).setLocator(target);
			return document;
		}
	}

	/**
	 * Created by the first createSigner call and kept for the rest of the run; all signers share
	 * this key and certificate.
	 */
	private static KeyCertificatePair identity;

	private static SoftwareDevice device;

	/**
	 * A new signer on the test key; a document signer disposes its signer when it ends.
	 */
	public static synchronized ISigner createSigner() throws Exception {
		// The method is synchronized, so concurrent callers create the key and pick the device
		// only once.
		if (identity == null) {
			new BouncyCastleProviderInstaller().install();
			KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
			generator.initialize(2048);
			KeyPair keyPair = generator.generateKeyPair();
			X509PublicKeyCertificateCreator creator = new X509PublicKeyCertificateCreator();
			creator.setKeyPair(keyPair);
			creator.setName("Document Signer");
			creator.setSerialNumber(BigInteger.valueOf(7));
			// Valid from one minute back to one day ahead, as in the other signing tests.
			creator.setValidFrom(new Date(System.currentTimeMillis() - 60000));
			creator.setValidTo(new Date(System.currentTimeMillis() + 86400000));
			identity = creator.createEntity();
			// Reuses a "software" provider that is already registered; otherwise init registers a
			// new one under that id.
			IDeviceProvider<?> provider = DeviceProviderRegistry.get().lookupDeviceProvider("software");
			if (provider == null) {
				SoftwareDeviceProvider created = new SoftwareDeviceProvider();
				created.init();
				provider = created;
			}
			// The device is kept together with the identity, so later signers use it even if the
			// registered provider is replaced afterwards.
			device = (SoftwareDevice) provider.listDevices(null).next();
		}
		final IX509PublicKeyCertificate certificate = identity.getCertificate();
		return new SoftwareSigner(device, identity.getPrivateKey()) {
			{
				// The path holds only the self-signed certificate, which is both the signer and
				// its own root.
				setCertificatePath(new IX509PublicKeyCertificate[] { certificate });
			}
		};
	}

	/**
	 * Fails with a NullPointerException until createSigner has run once.
	 */
	public static IX509PublicKeyCertificate getCertificate() {
		return identity.getCertificate();
	}

	/**
	 * Installs once what the application's start installs for signing and validation.
	 */
	public static synchronized void install() {
		// The registrations go into global registries; this runs only once per run, however many
		// test classes call it.
		if (installed) {
			return;
		}
		installed = true;
		new CMSDecodersInstaller().install();
		ValidationEnvironment.get().install();
		XMLDocumentType xml = new XMLDocumentType();
		DocumentOutlet.get().registerDocumentType(xml);
		// Lets files ending in .xml load as XML documents.
		DocumentOutlet.get().registerExtension("xml|XML", xml);
		DocumentOutlet.get().registerDocumentType(PKCS7DocumentType.INSTANCE);
		// Both the detached .p7s and the enveloping .p7m load as PKCS#7 documents.
		DocumentOutlet.get().registerExtension("p7s|PKCS#7", PKCS7DocumentType.INSTANCE);
		DocumentOutlet.get().registerExtension("p7m|PKCS#7", PKCS7DocumentType.INSTANCE);
		// Validation finds a container's validator through the METHOD_VALIDATOR method registered
		// on its class.
		registerValidator(CMSSignatureContainer.class);
		registerValidator(XMLSignatureContainer.class);
		// Gives XML documents a "save" method through the object model.
		ObjectModelTools.registerMethod(ObjectModelTools.createSelector(XMLDocument.class.getName()),
				new FunctorMethod("save", new XMLSaveFunctor()));
		// Adapts an XML document to a signature container factory, through which its embedded
		// signatures are found for validation.
		new GenericAdapterFactory<>(XMLDocument.class, ISignatureContainerFactory.class,
				new XMLSignatureContainerFactory()).register();
	}

	private static void registerValidator(Class<?> containerClass) {
		ObjectModelTools.registerMethod(ObjectModelTools.createSelector(containerClass.getName()),
				new FunctorMethod(SignatureContainerValidatorFactory.METHOD_VALIDATOR, call -> {
					try {
						return new DefaultSignatureContainerValidatorFactory().createInstance(call.getArgs());
					} catch (ObjectCreationException e) {
						// A failed creation surfaces as a failure of the validator method.
						throw new FunctorExecutionException(e);
					}
				}));
	}

	/**
	 * Read and set only inside the synchronized install.
	 */
	private static boolean installed;

	private TestIdentity() {
	}
}
