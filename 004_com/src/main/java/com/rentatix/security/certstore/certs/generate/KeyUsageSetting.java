/*
 * Defines five certificate key-usage profiles as enumeration items, each holding the X.509
 * extensions a generated certificate gets for that profile. The static block fills each item's
 * list once at class load, after all items exist, and callers read it through getExtensions.
 */
package com.rentatix.security.certstore.certs.generate;

import de.obvara.security.extension.IX509Extension;
import de.obvara.security.extension.common.X509ExtensionBasicConstraints;
import de.obvara.security.extension.common.X509ExtensionExtendedKeyUsage;
import de.obvara.security.extension.common.X509ExtensionKeyUsage;
import de.obvara.tools.enumeration.EnumItem;
import de.obvara.tools.enumeration.EnumMeta;

import java.util.ArrayList;
import java.util.List;

import org.bouncycastle.asn1.x509.KeyPurposeId;

public class KeyUsageSetting extends EnumItem {
	static public final EnumMeta<KeyUsageSetting> META = getMeta(KeyUsageSetting.class);
	static public final KeyUsageSetting digitalSignature = new KeyUsageSetting("digitalSignature", 0);

	static public final KeyUsageSetting crypt = new KeyUsageSetting("crypt", 1);

	static public final KeyUsageSetting ca = new KeyUsageSetting("ca", 2);

	static public final KeyUsageSetting tsa = new KeyUsageSetting("tsa", 3);

	static public final KeyUsageSetting sslServer = new KeyUsageSetting("sslServer", 4);

	static {
		// Each braced block creates its own extension objects, so items share no instance;
		// digitalSignature gets two, key usage digitalSignature and extended key usage clientAuth
		// plus emailProtection.
		digitalSignature.setDefault();
		{
			X509ExtensionKeyUsage k = new X509ExtensionKeyUsage();
			k.addUsageDigitalSignature();
			X509ExtensionExtendedKeyUsage e = new X509ExtensionExtendedKeyUsage();
			e.addUsage(KeyPurposeId.id_kp_clientAuth.getId());
			e.addUsage(KeyPurposeId.id_kp_emailProtection.getId());
			digitalSignature.addExtension(k);
			digitalSignature.addExtension(e);
		}
		{
			X509ExtensionKeyUsage k = new X509ExtensionKeyUsage();
			k.addUsageDataEncipherment();
			k.addUsageKeyEncipherment();
			crypt.addExtension(k);
		}
		{
			X509ExtensionKeyUsage k = new X509ExtensionKeyUsage();
			k.addUsageKeyCertSign();
			k.addUsageCRLSign();
			ca.addExtension(k);
			X509ExtensionBasicConstraints b = new X509ExtensionBasicConstraints(true);
			ca.addExtension(b);
		}
		{
			X509ExtensionKeyUsage k = new X509ExtensionKeyUsage();
			k.addUsageDigitalSignature();
			X509ExtensionExtendedKeyUsage e = new X509ExtensionExtendedKeyUsage();
			e.addUsage(KeyPurposeId.id_kp_timeStamping.getId());
			// Only the time-stamping profile marks its extended key usage critical; the others
			// keep the extension type's own setting.
			e.setCritical(true);
			tsa.addExtension(k);
			tsa.addExtension(e);
		}
		{
			X509ExtensionKeyUsage k = new X509ExtensionKeyUsage();
			k.addUsageKeyAgreement();
			k.addUsageKeyEncipherment();
			X509ExtensionExtendedKeyUsage e = new X509ExtensionExtendedKeyUsage();
			e.addUsage(KeyPurposeId.id_kp_serverAuth.getId());
			sslServer.addExtension(k);
			sslServer.addExtension(e);
		}
	}

	/**
	 * Filled only by the static block through addExtension, so an item made elsewhere with the
	 * public constructor starts empty.
	 */
	private List<IX509Extension> extensions = new ArrayList<IX509Extension>();

	public KeyUsageSetting(String text, int code) {
		super(text, code);
	}

	protected void addExtension(IX509Extension ext) {
		extensions.add(ext);
	}

	/**
	 * Returns the internal list, not a copy, so a caller's change is seen by every later user of
	 * this item.
	 */
	public List<IX509Extension> getExtensions() {
		return extensions;
	}
}
