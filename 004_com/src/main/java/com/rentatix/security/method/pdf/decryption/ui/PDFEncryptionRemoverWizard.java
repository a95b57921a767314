/*
 * Wizard for removing PDF encryption. On start it reads the document from the "document" argument
 * and adds the password intro page only when the document has a read security handler; otherwise
 * this class adds no page. getProcessor hands back the current application subject as the
 * processor.
 */
package com.rentatix.security.method.pdf.decryption.ui;

import com.rentatix.claptz.application.model.ApplicationTools;
import com.rentatix.claptz.common.wizard.IProcessorWizard;
import com.rentatix.claptz.common.wizard.IWizardFactory;
import com.rentatix.claptz.common.wizard.swt.CommonWizard;

import de.obvara.document.model.IDocument;
import de.obvara.pdf.cos.COSDocument;
import de.obvara.pdf.crypt.ISystemSecurityHandler;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.pdf.st.STDocument;
import de.obvara.processor.model.IProcessor;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.IMessageBundle;

public class PDFEncryptionRemoverWizard extends CommonWizard implements
		IProcessorWizard {
	private static final IMessageBundle Msg = PACKAGE.Messages;

	public PDFEncryptionRemoverWizard(IWizardFactory factory, IArgs args) {
		super(factory, args);
		setWindowTitle(Msg.getString("EncryptionRemoverWizard.title"));
	}

	public IProcessor getProcessor() {
		// The cast requires the application subject to be an IProcessor.
		return (IProcessor) ApplicationTools.getApplicationSubject();
	}

	@Override
	protected void basicStart() {
		super.basicStart();
		IDocument document = (IDocument) getArgs().get("document", null);
		// The cast requires the document's implementation to be a PDDocument.
		PDDocument pddoc = (PDDocument) document.getImpl();
		COSDocument cosdoc = pddoc.cosGetDoc();
		STDocument stdoc = cosdoc.stGetDoc();
		ISystemSecurityHandler handler = stdoc.getReadSecurityHandler();
		if (handler!=null) {
			addPage(new EncryptionRemoverWizardPageIntro("Remove"));
		}
	}
}
