/*
 * Base for document decryptors that hold an IDecryptor, which is set from outside and disposed
 * when the processor stops.
 */
package com.rentatix.security.app.decryption;

import com.rentatix.security.document.decryption.CommonDocumentDecryptor;

import de.obvara.document.model.IDocument;
import de.obvara.security.app.decryption.IDecryptor;
import de.obvara.tools.factory.IFactory;

public abstract class DeviceBasedDocumentDecryptor extends CommonDocumentDecryptor {
		/**
		 * Argument key that DecryptorDeviceSelectionWizard uses as its child role for the chosen
		 * decryptor factory.
		 */
		public static final String ARG_CEKDECRYPTOR = "cekDecryptor"; //$NON-NLS-1$

		private IDecryptor decryptor;

		protected DeviceBasedDocumentDecryptor(IFactory factory, IDocument document) {
			super(factory, document);
		}

		@Override
		protected void basicStop() throws Exception {
			// The superclass stop runs first, then the decryptor is disposed. If no decryptor was
			// ever set, the dispose step is skipped.
			super.basicStop();
			if (getDecryptor() != null) {
				getDecryptor().dispose();
			}
		}

		public IDecryptor getDecryptor() {
			return decryptor;
		}

		public void setDecryptor(IDecryptor decryptor) {
			this.decryptor = decryptor;
		}

}
