/*
 * Signs a single document as a child activity of LocalDocumentsSignatureStep and produces the
 * encoded signature bytes as its result. Arguments come from the parent step and are merged with
 * arguments derived from the document's tags. They select an IDocumentSigner factory, which is run
 * with the wrapped signer and the document.
 */
package de.obvara.cloudsuite.control.workflow;

import com.rentatix.security.document.signing.DocumentSignerFactory;
import com.rentatix.security.document.signing.IDocumentSigner;

import de.obvara.document.model.IDocument;
import de.obvara.security.app.signature.ISigner;
import de.obvara.security.app.signature.ImmortalSigner;
import de.obvara.security.signature.ISignatureContainer;
import de.obvara.tools.activity.CommonActivity;
import de.obvara.tools.expression.ActivityContextAwareResolver;
import de.obvara.tools.expression.MapResolver;
import de.obvara.tools.expression.TagResolver;
import de.obvara.tools.factory.InstanceSpec;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.ArgsCruncher;
import de.obvara.tools.functor.FunctorCall;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.FunctorTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.LocatorTools;
import de.obvara.tools.session.ActivityContext;
import de.obvara.tools.session.IActivityContext;
import de.obvara.tools.tag.TagsToArgsFunctor;

public class LocalDocumentSignatureStep extends CommonActivity<byte[], LocalDocumentsSignatureStep> {

	private IDocument<?> document;

	private ISigner signer;

	public LocalDocumentSignatureStep(ISigner signer, IDocument<?> document,
			LocalDocumentsSignatureStep parent) {
		super(parent);
		this.signer = signer;
		this.document = document;
	}

	protected void execute() throws Exception {
		IArgs lookupArgs = extractTagArgs();
		// The parent's args are copied so that merging tag args does not change them.
		IArgs args = getArgs().copy();
		ArgTools.putAllDeep(args, lookupArgs);
		IArgs signerArgs = Args.create();
		// These defaults go in first; the tag args and the signer spec's args are merged into the
		// same map afterwards.
		ArgTools.putPath(signerArgs, "wizard", "none");
		ArgTools.putPath(signerArgs, "digester", "SHA256");
		ArgTools.putAllDeep(signerArgs, lookupArgs);
		// The spec is looked up in the merged args, so a "documentSigner" entry taken from the
		// tags is also found.
		InstanceSpec<IDocumentSigner> instanceSpec = extractDocumentSignerSpec(args);
		ArgTools.putAllDeep(signerArgs, instanceSpec.getArgs());
		signerArgs.put("digestSigner", new ImmortalSigner(signer));
		signerArgs.put("document", document);
		// The document is held acquired while signing and released in the finally block, so it is
		// released on failure too.
		document.acquire();
		try {
			ISignatureContainer signatureContainer = (ISignatureContainer) FunctorTools
					.perform(instanceSpec.getFactory(), signerArgs);
			byte[] bytes = null;
			// If the factory returns no container, the activity finishes with a null result.
			if (null != signatureContainer) {
				bytes = LocatorTools.getBytes(signatureContainer.getLocator());
			}
			finish(bytes);
		} catch (Exception e) {
			// A failure is reported through the activity instead of being thrown from execute.
			fail(e);
		} finally {
			document.release(null);
		}
	}

	/**
	 * If no "documentSigner" spec is given, the DocumentSignerFactory default is used with empty
	 * args; a spec without a factory gets that factory id.
	 */
	protected InstanceSpec<IDocumentSigner> extractDocumentSignerSpec(IArgs args) {
		InstanceSpec<IDocumentSigner> instanceSpec = InstanceSpec.get(args, "documentSigner",
				IDocumentSigner.class, null);
		if (null == instanceSpec) {
			return InstanceSpec.createFromFactory(IDocumentSigner.class,
					DocumentSignerFactory.ID, Args.create());
		}
		if (null == instanceSpec.getFactory()) {
			instanceSpec.setFactory(DocumentSignerFactory.ID);
		}
		return instanceSpec;
	}

	/**
	 * Extract all placeholders from the complete set of tags
	 * <p>
	 * This method pivots the tags to the correct address in the args
	 * 
	 * @return An additional argument set to be added into {@link #getArgs()}
	 * @throws FunctorException
	 */
	protected IArgs extractTagArgs() throws FunctorException {
		TagsToArgsFunctor tagsToArgsFunctor = new TagsToArgsFunctor();
		Args resultArgs = Args.create();
		// Copies the document's tags into resultArgs under the "args." prefix.
		tagsToArgsFunctor.perform(new FunctorCall(null, Args.createNamed("args", resultArgs,
				"target", document, "prefix", "args.")));
		IArgs cruncherSpecs = ArgTools.getArgs(resultArgs, "cruncher", Args.create());
		// The cruncher runs only if the tags supply a non-empty "cruncher" section, and it works
		// on resultArgs.
		if (cruncherSpecs.size() > 0) {
			IArgs crunchArgs = cruncherSpecs.copy();
			crunchArgs.put("args", resultArgs);
			IActivityContext context = ActivityContext.get();
			// The "tags" resolver is attached after the context mark, so release(mark) scopes it
			// to this cruncher run.
			Object mark = context.acquire();
			try {
				ActivityContextAwareResolver
						.attach(MapResolver.create("tags", new TagResolver(document)));
				FunctorTools.perform(ArgsCruncher.class, crunchArgs);
			} finally {
				context.release(mark);
			}
		}
		return resultArgs;
	}

	public IArgs getArgs() {
		// Args always come from the parent step, which must be a LocalDocumentsSignatureStep.
		return getParent().getArgs();
	}
}
