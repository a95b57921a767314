/*
 * Applies standard password-based encryption to the PDF behind this processor. basicRun picks a
 * system and standard security handler pair by revision, links them and installs them on the
 * document's structure. It then sets the metadata flag, the passwords encoded for that revision
 * and the permission flags, and finally calls apply. All settings come through the setters, which
 * the factory fills before the run. basicRun reads them only through the getters. An unsupported
 * revision throws before any handler is installed.
 */
package com.rentatix.security.method.pdf.encryption;

import com.rentatix.security.document.encryption.IDocumentEncryptor;

import de.obvara.document.model.IDocument;
import de.obvara.pdf.crypt.COSSecurityException;
import de.obvara.pdf.crypt.ISecurityHandler;
import de.obvara.pdf.crypt.ISystemSecurityHandler;
import de.obvara.pdf.crypt.StandardSecurityHandler;
import de.obvara.pdf.crypt.StandardSecurityHandlerR2;
import de.obvara.pdf.crypt.StandardSecurityHandlerR3;
import de.obvara.pdf.crypt.StandardSecurityHandlerR4;
import de.obvara.pdf.crypt.StandardSecurityHandlerR6;
import de.obvara.pdf.crypt.SystemSecurityHandler;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.pdf.st.STDocument;
import de.obvara.processor.document.common.CommonDocumentProcessor;
import de.obvara.tools.factory.IFactory;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public class PDFDocumentEncryptor extends CommonDocumentProcessor implements
		IDocumentEncryptor {
	public static final String ARG_PERMISSIONS = "permissions";
	public static final String ARG_OWNERPASSWORD = "ownerPassword";
	public static final String ARG_USERPASSWORD = "userPassword";
	public static final String ARG_REVISION = "revision";
	public static final String ARG_ENCRYPT_METADATA = "metadata";

	private int permissions;
	private String userPassword;
	private String ownerPassword;
	private int revision;
	private boolean encryptMetadata;

	public PDFDocumentEncryptor(IFactory factory, IDocument document) {
		super(factory, document);
	}

	@Override
	protected void basicRun() throws Exception {
		ISystemSecurityHandler systemSecurityHandler;
		ISecurityHandler securityHandler;
		// getPDDoc casts the document's implementation to PDDocument, so a document with any other
		// implementation fails here with a ClassCastException.
		STDocument stDoc = getPDDoc().cosGetDoc().stGetDoc();
		// Stays false for revisions 2 and 3, so the encryptMetadata setting only has an effect for
		// revisions 4 and 6.
		boolean aesEncryptAll = false;
		switch (getRevision()) {
		case 2: {
			systemSecurityHandler = SystemSecurityHandler.createNewV1();
			securityHandler = new StandardSecurityHandlerR2();
			break;
		}
		case 3: {
			systemSecurityHandler = SystemSecurityHandler.createNewV2();
			securityHandler = new StandardSecurityHandlerR3();
			break;
		}
		case 4: {
			systemSecurityHandler = SystemSecurityHandler.createNewV4();
			securityHandler = new StandardSecurityHandlerR4();
			aesEncryptAll = isEncryptMetadata();
			break;
		}
		case 6: {
			systemSecurityHandler = SystemSecurityHandler.createNewV5();
			securityHandler = new StandardSecurityHandlerR6();
			aesEncryptAll = isEncryptMetadata();
			break;
		}
		// Any revision other than 2, 3, 4 or 6 ends up here, for example 5, and the document keeps
		// its current security handler.
		default:
			throw new COSSecurityException("unsupported revision "
					+ this.revision);
		}
		// The standard handler is linked to the system handler and the pair is installed before
		// passwords and flags are set; apply at the end works on this installed pair.
		systemSecurityHandler.setSecurityHandler(securityHandler);
		stDoc.setSystemSecurityHandler(systemSecurityHandler);
		((StandardSecurityHandler) securityHandler)
				.setEncryptMetadata(aesEncryptAll);

		// Revisions 5 and 6 take password bytes as UTF-8 and older ones as ISO-8859-1. The intro
		// wizard page uses the same rule when it checks an owner password.
		Charset passwordCharset = StandardCharsets.ISO_8859_1;
		if (((StandardSecurityHandler) securityHandler).getRevision() == 5
				|| ((StandardSecurityHandler) securityHandler).getRevision() == 6) {
			passwordCharset = StandardCharsets.UTF_8;
		}
		// A null password leaves that password unset on the handler, while an empty string is
		// passed on as zero bytes.
		if (getOwnerPassword() != null) {
			((StandardSecurityHandler) securityHandler)
					.setOwnerPassword(getOwnerPassword().getBytes(
							passwordCharset));
		}
		if (getUserPassword() != null) {
			((StandardSecurityHandler) securityHandler)
					.setUserPassword(getUserPassword().getBytes(passwordCharset));
		}
		((StandardSecurityHandler) securityHandler)
				.basicSetPermissionFlags(getPermissions());
		((StandardSecurityHandler) securityHandler).apply();
		// Reached only when apply did not throw, so the run is marked successful only after the
		// encryption settings were applied.
		ok();
	}

	public String getOwnerPassword() {
		return this.ownerPassword;
	}

	protected PDDocument getPDDoc() {
		// Each call re-reads the document's implementation rather than caching it.
		return (PDDocument) getDocument().getImpl();
	}

	public int getPermissions() {
		return this.permissions;
	}

	public int getRevision() {
		return this.revision;
	}

	public String getUserPassword() {
		return this.userPassword;
	}

	public boolean isEncryptMetadata() {
		return this.encryptMetadata;
	}

	public void setEncryptMetadata(boolean encryptMetadata) {
		this.encryptMetadata = encryptMetadata;
	}

	public void setOwnerPassword(String value) {
		this.ownerPassword = value;
	}

	public void setPermissions(int permissions) {
		this.permissions = permissions;
	}

	public void setRevision(int revision) {
		this.revision = revision;
	}

	public void setUserPassword(String value) {
		this.userPassword = value;
	}
}
