/*
 * Base for signature decorators: it holds the document signer and derives the label text shown in
 * a signature appearance. Subclasses supply createAppearanceCreator, and getAppearanceCreator
 * calls it again on each request. The label comes from the "text" argument or from the signer's
 * label, and is then run through a template evaluator. That evaluator can use the signer's
 * additional info, the document signer and the digest signer as variables. setDocumentSigner must
 * be called before getText, isEmbedFonts or the expression helpers run, because they dereference
 * the signer.
 */
package com.rentatix.security.method.pdf.signing;

import de.obvara.pdf.app.appearance.IAppearanceCreator;
import de.obvara.security.app.signature.ISigner;
import de.obvara.security.signature.additionalinfo.IAdditionalInfoSet;
import de.obvara.tools.expression.IStringEvaluator;
import de.obvara.tools.expression.MapResolver;
import de.obvara.tools.expression.ResolverMixin;
import de.obvara.tools.factory.CommonObject;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.string.StringTools;

public abstract class CommonSignatureDecorator extends CommonObject implements ISignatureDecorator {
	public static final String ARG_MINHEIGHT = "minHeight"; //$NON-NLS-1$

	public static final String ARG_TEXT = "text"; //$NON-NLS-1$

	/**
	 * A missing "minHeight" argument gives 0.
	 */
	public static int getMinHeight(IArgs args) {
		return ArgTools.getInt(args, ARG_MINHEIGHT, 0);
	}

	public static String getText(IArgs args) {
		return ArgTools.getString(args, ARG_TEXT, null);
	}

	private PDFDocumentSigner documentSigner;

	/**
	 * Template variables are registered lazily when the evaluator is created. The keys are
	 * lowercased, giving "documentsigner" and "digestsigner", and each object is added only if it
	 * implements IStringEvaluator.
	 */
	private ResolverMixin resolver = new ResolverMixin(this) {
		@Override
		protected void createExpressionEvaluator(final MapResolver mapResolver) {
			super.createExpressionEvaluator(mapResolver);
			if (getAdditionalInfoSet() instanceof IStringEvaluator) {
				mapResolver.put("info", getAdditionalInfoSet()); //$NON-NLS-1$
			}
			if (getDocumentSigner() instanceof IStringEvaluator) {
				mapResolver.put("documentSigner".toLowerCase(), getDocumentSigner()); //$NON-NLS-1$
			}
			if (getDigestSigner() instanceof IStringEvaluator) {
				mapResolver.put("digestSigner".toLowerCase(), getDigestSigner()); //$NON-NLS-1$
			}
		}
	};

	protected abstract IAppearanceCreator createAppearanceCreator();

	protected IAdditionalInfoSet getAdditionalInfoSet() {
		return getDocumentSigner().getAdditionalInfoSetExpanded();
	}

	@Override
	public IAppearanceCreator getAppearanceCreator() {
		return createAppearanceCreator();
	}

	protected ISigner getDigestSigner() {
		return getDocumentSigner().getDigestSigner();
	}

	public PDFDocumentSigner getDocumentSigner() {
		return this.documentSigner;
	}

	protected IStringEvaluator getExpressionEvaluator() {
		return this.resolver.getExpressionEvaluator();
	}

	protected IStringEvaluator getTemplateEvaluator() {
		return this.resolver.getTemplateEvaluator();
	}

	/**
	 * Order of sources: the "text" argument, then the signer's label. If both are empty the result
	 * is "". If evaluation yields null the result is null, and if evaluation throws, the raw
	 * template is used as plain text.
	 */
	protected String getText() {
		// Check arguments as first choice
		String template = getText(getArgs());
		if (StringTools.isEmpty(template)) {
			// Otherwise try to grab from document signer
			template = getDocumentSigner().getSignatureLabel();
		}
		if (StringTools.isEmpty(template)) {
			return "";
		}
		IStringEvaluator templateEvaluator = this.resolver.getTemplateEvaluator();
		try {
			Object value = templateEvaluator.evaluate(template, Args.create());
			if (value == null) {
				return null;
			}
			return StringTools.safeString(value);
		} catch (Exception e) {
			// on exception: use plain text
			return template;
		}
	}

	protected boolean isEmbedFonts() {
		// An "embedFonts" argument overrides the signer's own embed-fonts setting, which serves
		// only as the default.
		return ArgTools.getBool(getArgs(), ISignatureDecorator.ARG_EMBEDFONTS, getDocumentSigner().isEmbedFonts());
	}

	@Override
	public void setDocumentSigner(PDFDocumentSigner documentSigner) {
		this.documentSigner = documentSigner;
	}
}
