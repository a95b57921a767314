package com.rentatix.pdf.processor.fontreplacer;

import de.obvara.document.model.IDocument;
import de.obvara.pdf.content.IContentStreamProvider;
import de.obvara.pdf.cos.COSBasedObject;
import de.obvara.pdf.cos.COSDictionary;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSStream;
import de.obvara.pdf.filter.Filter;
import de.obvara.pdf.font.PDFont;
import de.obvara.pdf.pd.PDAnnotation;
import de.obvara.pdf.pd.PDAppearance;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.pdf.pd.PDForm;
import de.obvara.pdf.pd.PDObject;
import de.obvara.pdf.pd.PDPage;
import de.obvara.pdf.pd.PDPattern;
import de.obvara.pdf.pd.PDResources;
import de.obvara.pdf.pd.PDTilingPattern;
import de.obvara.processor.document.common.CommonDocumentProcessor;
import de.obvara.tools.factory.IFactory;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Stream;

/**
 * The actual font replacer.
 * <p>
 * Finds all content stream providers in the hierarchy of a
 * document and replaces font in the content streams with the result provided by
 * the font mapping.
 */
public class FontReplacer extends CommonDocumentProcessor<IDocument<PDDocument>, PDDocument, IDocument<PDDocument>> {

	/**
	 * name of the parameter to disable/enable stream compression
	 */
	public static final String ARG_COMPRESS_CONTENT_STREAMS = "compressContentStreams";

	private Function<PDFont, PDFont> fontMapping;

	/**
	 * flag specifies whether or not the stream should be compressed after
	 * processing.
	 */
	private boolean compressContentStreams;

	/**
	 * One per run, so content streams sharing resources see the fonts of the resources as they were
	 * before the run.
	 */
	private CSFontReplacer csFontReplacer;
		
	public FontReplacer(IFactory<?> factory, IDocument<PDDocument> document, Function<PDFont, PDFont> fontMapping) {
		super((IFactory) factory, document);
		this.fontMapping = fontMapping;
	}
	
	public boolean isCompressContentStreams() {
		return compressContentStreams;
	}

	public void setCompressContentStreams(boolean compressContentStreams) {
		this.compressContentStreams = compressContentStreams;
	}

	@Override
	protected void basicRun() throws Exception {
		// Shared across all pages so that forms, patterns and appearances referenced from several
		// places are rewritten only once.
		Set<IContentStreamProvider> processed = new HashSet<>();
		csFontReplacer = new CSFontReplacer(fontMapping);
		PDPage page = getDocument().getImpl().getPageTree().getFirstPage();
		while (page != null) {
			visitContentStreamProvider(processed, page);
			visitAnnotations(processed, page);
			page = page.getNextPage();
		}
		ok();
	}

	private void visitContentStreamProvider(Collection<IContentStreamProvider> processed,
			IContentStreamProvider provider) {
		// Objects may be referenced more than once; visit each only once.
		if (!processed.add(provider)) {
			return;
		}

		PDResources resources = provider.getResources();
		if (resources == null) {
			return;
		}
		
		// Fonts are replaced before descending, but each nested provider uses its own resources
		// and font mapping state.
		replaceFonts(provider);

		// Visit content stream providers from XObjects and patterns.
		Stream.concat(getResourceContentStreamProviders(resources, PDResources.CN_RT_XObject, PDForm.META),
				getResourceContentStreamProviders(resources, PDResources.CN_RT_Pattern, PDPattern.META))
					.forEach(p -> visitContentStreamProvider(processed, p));
	}

	private Stream<IContentStreamProvider> getResourceContentStreamProviders(PDResources resources,
			COSName resourceCategory, PDObject.MetaClass mc) {
		COSDictionary cos = resources.cosGetResources(resourceCategory);
		if (cos == null) {
			return Stream.empty();
		}
		// Entries that do not turn into content stream providers, such as image XObjects or
		// shading patterns, are filtered out.
		return cos.values().stream()
				.map(mc::createFromCos)
					.filter(IContentStreamProvider.class::isInstance)
						.map(IContentStreamProvider.class::cast);
	}

	private void visitAnnotations(Collection<IContentStreamProvider> processed, PDPage page) {
		List annotations = page.getAnnotations();
		if (annotations == null) {
			return;
		}
		for (PDAnnotation annotation : (List<PDAnnotation>) annotations) {
			PDAppearance appearance = annotation.getAppearance();
			if (appearance == null) {
				continue;
			}
			for (PDForm form : (List<PDForm>) (List) appearance.getForms()) {
				visitContentStreamProvider(processed, form);
			}
		}
	}

	private void replaceFonts(IContentStreamProvider provider) {
		csFontReplacer.applyTo(provider);
		if (isCompressContentStreams()) {
			COSStream stream = getCOSStream(provider);
			// Flate is added only once; a stream already flate-compressed is left as is.
			if (stream != null && !stream.hasFilter(Filter.CN_Filter_FlateDecode)) {
				stream.addFilter(Filter.CN_Filter_FlateDecode);
			}
		}
	}

	private COSStream getCOSStream(IContentStreamProvider provider) {
		if (provider instanceof PDPage) {
			return ((PDPage) provider).cosGetContents().asStream();
		}
		if (provider instanceof PDForm || provider instanceof PDTilingPattern) {
			return ((COSBasedObject) provider).cosGetStream();
		}
		// Other provider kinds are never compressed.
		return null;
	}

}
