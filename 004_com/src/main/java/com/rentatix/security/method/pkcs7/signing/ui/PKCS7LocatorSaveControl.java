/*
 * Save-location control for PKCS#7 signature files. It proposes p7m when the signed document is
 * embedded and p7s for a detached signature. It allows appending only to an existing non-empty
 * file that parses as CMS signed data. updateControls adjusts the extension of a p7m or p7s path
 * to match the embed checkbox.
 */
package com.rentatix.security.method.pkcs7.signing.ui;

import com.rentatix.application.common.ui.EmbeddableLocatorSaveControl;

import de.obvara.asn1.cms.CMS;
import de.obvara.tools.file.FileTools;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.stream.StreamTools;

import java.io.IOException;
import java.io.InputStream;

import org.eclipse.swt.widgets.Composite;

public class PKCS7LocatorSaveControl extends EmbeddableLocatorSaveControl {
	private static final IMessageBundle Msg = PACKAGE.Messages;

	public PKCS7LocatorSaveControl(Composite parent, int style) {
		super(parent, style);
	}

	protected String getDefaultExtension(boolean embedded) {
		if (embedded)
			return "p7m";
		else
			return "p7s";
	}

	@Override
	protected boolean supportsAppend(ILocator locator) {
		InputStream is = null;
		boolean ok = false;
		try {
			// An empty or unreadable file, or CMS content that is not signed data, leaves ok false
			// and triggers the file error below.
			if (locator.getLength() > 0) {
				is = locator.getInputStream();
				CMS cms = CMS.createFromInputStream(is);
				if (cms.isSignedData()) {
					ok = true;
				}
			}
		} catch (IOException e) {
			// ignore
		} finally {
			StreamTools.close(is);
		}

		if (ok) {
			clearMessages();
		} else {
			fileError(
					locator.getFullName(),
					Msg.getString("PKCS7LocatorSaveControl.FileNotSignatureFile"));
		}
		return ok;
	}

	@Override
	protected void updateControls() {
		String sourceName = getCurrentPath();
		if (sourceName != null) {
			// Only names already ending in .p7m or .p7s are changed; for example, with embedding
			// selected, a path ending in .p7s is rebuilt from its directory and its base name plus
			// ".p7m".
			if (sourceName.endsWith(".p7m") || sourceName.endsWith(".p7s")) {
				String desiredExtension = getDefaultExtension(buttonEmbedDocument.getSelection());
				if(!sourceName.endsWith(desiredExtension)) {
					String path = FileTools.getPathName(sourceName);
					String baseName = FileTools.getBaseName(sourceName);
					baseName = baseName+"."+desiredExtension;
					setCurrentPath(FileTools.joinPath(new String[]{path,baseName}));
				}
			}
		}
	}
}
