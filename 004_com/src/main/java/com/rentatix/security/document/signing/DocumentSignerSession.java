/*
 * Signs several documents with one shared digest signer. basicStart marks the signer args as
 * batch, builds the signer once and wraps it in an ImmortalSigner. Each sign call creates a fresh
 * document signer from a copy of the args, carrying that shared signer. basicStop releases the
 * shared signer with disposeReally.
 */
package com.rentatix.security.document.signing;

import de.obvara.document.model.IDocument;
import de.obvara.processor.common.CommonProcessor;
import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.app.signature.ISigner;
import de.obvara.security.app.signature.ImmortalSigner;
import de.obvara.security.app.signature.SignerTools;
import de.obvara.security.signature.ISignatureContainer;
import de.obvara.tools.exception.ExceptionTools;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.factory.InstanceSpec;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.MethodException;
import de.obvara.tools.reflect.ObjectCreationException;

public class DocumentSignerSession extends CommonProcessor implements
		IDocumentSignerSession {

	private ImmortalSigner signer;

	public DocumentSignerSession(IFactory factory) {
		super(factory);
	}

	@Override
	protected void basicStart() throws Exception {
		super.basicStart();
		ArgTools
				.putPath(getDocumentSignerArgs(),
						IDocumentSigner.ARG_DIGESTSIGNER + ".args.batch", Boolean.TRUE);
		// Reads from the same args object that putPath just changed, so the batch flag reaches the
		// signer and every later copy.
		setBasicDigestSigner(SignerTools.getSigner(getDocumentSignerArgs(),
				IDocumentSigner.ARG_DIGESTSIGNER));
	}

	@Override
	protected void basicStop() throws Exception {
		super.basicStop();
		if (getSigner() != null) {
			((ImmortalSigner) getSigner()).disposeReally();
		}
	}

	protected IDocumentSigner createDocumentSigner(IDocument document)
			throws DocumentSignerException {
		// Copied so that the document and signer entries do not stay in the session's shared args
		// between calls.
		IArgs args = getDocumentSignerArgs().copy();
		args.put("document", document);
		args.put(IDocumentSigner.ARG_DIGESTSIGNER, getSigner());
		IDocumentSignerFactory factory = getDocumentSignerFactory();
		// A null factory means the spec resolved to none, so the document's own "Signer" method
		// creates the signer.
		if (factory == null) {
			try {
				return (IDocumentSigner) document.invoke(
						DocumentSignerFactory.METHOD_SIGNER, args);
			} catch (MethodException e) {
				// Unwraps the reflective wrapper so the message comes from the real failure when
				// there is one.
				Throwable ex = e.getCause() == null ? e : e.getCause();
				throw new DocumentSignerException(ex.getLocalizedMessage(), ex);
			} catch (Exception e) {
				throw new DocumentSignerException(e.getLocalizedMessage(), e);
			}
		} else {
			try {
				return (IDocumentSigner) factory.createInstance(args);
			} catch (ObjectCreationException e) {
				throw new DocumentSignerException(e.getLocalizedMessage(), e);
			}
		}
	}

	protected IArgs getDocumentSignerArgs() {
		InstanceSpec spec = InstanceSpec.get(getArgs(),
				IDocumentSigner.ARG_DOCUMENTSIGNER, Object.class, null);
		// A documentSigner spec without args falls back to the session's own args.
		if ((spec == null) || spec.getArgs().size() == 0) {
			return getArgs();
		}
		return spec.getArgs();
	}

	protected IDocumentSignerFactory getDocumentSignerFactory()
			throws DocumentSignerException {
		try {
			return (IDocumentSignerFactory) InstanceSpec.get(getArgs(),
					IDocumentSigner.ARG_DOCUMENTSIGNER, Object.class,
					InstanceSpec.EMPTY_SPEC).getRealFactory();
		} catch (ObjectCreationException e) {
			throw new DocumentSignerException(e.getLocalizedMessage(), e);
		}
	}

	public ISigner getSigner() {
		return signer;
	}

	/**
	 * The wrapper lets per-document signers call dispose on the shared signer without ending the
	 * session.
	 */
	protected void setBasicDigestSigner(ISigner signer) {
		if (signer == null) {
			this.signer = null;
		} else {
			this.signer = new ImmortalSigner(signer);
		}
	}

	public ISignatureContainer sign(IDocument document)
			throws DocumentSignerException {
		// getResult is read after start, and a failure during signing surfaces as a
		// FunctorException.
		IDocumentSigner ds = createDocumentSigner(document);
		ds.start();
		try {
			setResult(ds.getResult());
			return (ISignatureContainer) ds.getResult();
		} catch (FunctorException e) {
			// Looks for a DocumentSignerException in the cause chain. If there is none, the
			// FunctorException is wrapped instead.
			DocumentSignerException signerException = ExceptionTools
					.getFromChain(e, DocumentSignerException.class);
			if (signerException == null) {
				throw new DocumentSignerException(e.getMessage(), e);
			}
			// Other signer failures are rethrown but leave the session usable for the next
			// document.
			if (signerException.getCause() instanceof SecurityApplicationException) {
				// a security application error fails the whole session
				fail(signerException);
			}
			throw signerException;
		}
	}
}
