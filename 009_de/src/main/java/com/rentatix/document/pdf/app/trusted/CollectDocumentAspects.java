package com.rentatix.document.pdf.app.trusted;

import com.rentatix.application.aspect.Aspect;
import com.rentatix.application.aspect.AspectImplException;

import de.obvara.document.model.IDocument;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.tools.assessment.SimpleStatement;
import de.obvara.tools.assessment.StatementSeverity;
import de.obvara.tools.yalf.api.Level;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Base of the collectors that assess one aspect of a PDF document. All collectors of a document
 * share one warnings aspect whose content is the list of warning statements.
 */
public abstract class CollectDocumentAspects {

	/**
	 * The warnings aspect of each document, dropped with the document.
	 */
	private static final Map<PDDocument, Aspect> WARNINGS = new WeakHashMap<PDDocument, Aspect>();

	/**
	 * Creates the aspect of the given document; its content is built on first access.
	 */
	public abstract Aspect assess(IDocument idoc);

	/**
	 * Adds the statement to the warnings list held by the given warnings aspect.
	 */
	@SuppressWarnings("unchecked")
	protected void addToWarnings(Aspect aspect, SimpleStatement statement) {
		try {
			((List<SimpleStatement>) aspect.getImpl()).add(statement);
		} catch (AspectImplException e) {
			PACKAGE.Log.log(Level.WARN, e.getMessage(), e);
		}
	}

	/**
	 * A statement about the given document.
	 */
	protected SimpleStatement generateStatement(PDDocument doc, StatementSeverity severity, String label,
			Object detail) {
		return new SimpleStatement(doc, severity, label, detail);
	}

	/**
	 * The warnings aspect of the document, created with an empty list on first use.
	 */
	public static Aspect getWarnings(PDDocument doc) {
		synchronized (WARNINGS) {
			Aspect aspect = WARNINGS.get(doc);
			if (aspect == null) {
				aspect = new Aspect(doc);
				aspect.setLabel(PACKAGE.Messages.getString("CollectDocumentAspects.warnings"));
				aspect.setIconName("icons/warnings");
				aspect.setImpl(new ArrayList<SimpleStatement>());
				WARNINGS.put(doc, aspect);
			}
			return aspect;
		}
	}
}
