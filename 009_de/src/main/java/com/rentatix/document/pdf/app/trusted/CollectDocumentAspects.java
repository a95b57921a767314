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

/**
 * Base of the collectors that assess one aspect of a PDF document. All collectors of a document
 * share one warnings aspect whose content is the list of warning statements.
 */
public abstract class CollectDocumentAspects {

	/**
	 * The attribute of a document that holds its warnings aspect.
	 */
	private static final String ATTR_WARNINGS = CollectDocumentAspects.class.getName() + ".warnings"; //$NON-NLS-1$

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
			// If the warnings content can't be built, this statement is logged and dropped, and
			// the assessment goes on.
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
		// Locking on the document makes lookup and creation one step. Collectors running at once
		// on the same document then share one warnings aspect and never each install their own
		// list.
		synchronized (doc) {
			Aspect aspect = (Aspect) doc.getAttribute(ATTR_WARNINGS);
			if (aspect == null) {
				aspect = new Aspect(doc);
				aspect.setLabel(PACKAGE.Messages.getString("CollectDocumentAspects.warnings"));
				aspect.setIconName("icons/warnings");
				// addToWarnings casts the content back to a list of statements, so it must stay
				// this list.
				aspect.setImpl(new ArrayList<SimpleStatement>());
				doc.setAttribute(ATTR_WARNINGS, aspect);
			}
			return aspect;
		}
	}
}
