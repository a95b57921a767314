/*
 * Finds keyword tags in a PDF document's content, attaches them to the document, expands the args
 * of configured structures and stores the tag list as the processor result. Documents whose
 * implementation is not a PDDocument are only logged, and the run is still marked ok.
 */
package com.rentatix.pdf.processor.tagdetector;

import de.obvara.document.model.IDocument;
import de.obvara.pdf.app.tags.TagDetector;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.processor.document.common.CommonDocumentProcessor;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.functor.IArgsSupport;
import de.obvara.tools.tag.TagTools;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.util.Collections;
import java.util.List;

public class PDFContentTagDetector extends CommonDocumentProcessor {

	public static final String ARG_EXPAND_ARGS_STRUCTURES = "expandArgsStructures";

	private static final ILogger Log = PACKAGE.Log;

	public PDFContentTagDetector(IFactory factory, IDocument document) {
		super(factory, document);
	}

	@Override
	protected void basicRun() throws Exception {
		super.basicRun();

		// Detection works only when the document is backed by a PDDocument.
		Object impl = getDocument().getImpl();
		if (impl instanceof PDDocument) {
			TagDetector cpKeywordTagger = new TagDetector();
			cpKeywordTagger.setDocument((PDDocument) impl);
			// The "syntax" arg picks the keyword syntax and defaults to "prefixed" when absent.
			cpKeywordTagger.setKeywordSyntax(ArgTools.getString(getArgs(),
					"syntax", "prefixed"));
			cpKeywordTagger.setKeywordCaseSensitive(true);
			List result = cpKeywordTagger.perform();

			// add Tags to document
			TagTools.addTags(getDocument(), result);

			// expand args of the configured structures
			expandArgsStructures();

			// set result
			setResult(result);
		} else {
			Log.log(Level.INFO, "can't detect keywords in "
					+ getDocument().getLocator().getFullName());
		}
		ok();
	}

	protected void expandArgsStructures() {
		// With no expandArgsStructures arg the list is empty and nothing is expanded.
		List<?> structures = ArgTools.getList(getArgs(),
				ARG_EXPAND_ARGS_STRUCTURES, Collections.emptyList());
		for (Object key : structures) {
			Object value;
			// A String key looks up a named arg and an Integer key a positional one; other key
			// types are warned about and skipped.
			if (key instanceof String) {
				value = getArgs().get((String) key);
			} else if (key instanceof Integer) {
				value = getArgs().get(((Integer) key).intValue());
			} else {
				Log.warn(
						"Tag detector expand args: invalid key '{}' in expandArgsStructure",
						key);
				continue;
			}
			IArgs args;
			// The value must be IArgs or expose them via IArgsSupport; otherwise it is warned
			// about and skipped.
			if (value instanceof IArgs) {
				args = (IArgs) value;
			} else if (value instanceof IArgsSupport) {
				args = ((IArgsSupport) value).getArgs();
			} else {
				Log.warn(
						"Tag detector expand args: invalid value '{}' at key '{}'",
						value, key);
				continue;
			}
			TagTools.expandArgs(getDocument(), args);
		}
	}
}
