/*
 * Answers the symbols "name", "shortname", "longname" and "extension" for one fixed document, for
 * use by string expression evaluation.
 */
package de.obvara.document.common;

import de.obvara.document.model.IDocument;
import de.obvara.tools.expression.EvaluationException;
import de.obvara.tools.expression.IStringEvaluator;
import de.obvara.tools.functor.IArgs;

/**
 * Resolve document related symbols (names and extension) of a document.
 */
public class DocumentResolver implements IStringEvaluator {

    private final IDocument doc;

    public DocumentResolver(IDocument doc) {
        super();
        this.doc = doc;
    }

    /**
     * "name" and "shortname" both yield the short name, and "extension" is the locator's type; any
     * other alias yields null so the evaluator can fall back to other resolvers.
     */
    public Object evaluate(String alias, IArgs args) throws EvaluationException {
        if ("name".equals(alias)) {
            return doc.getShortName();
        }
        if ("shortname".equals(alias)) {
            return doc.getShortName();
        }
        if ("longname".equals(alias)) {
            return doc.getLongName();
        }
        if ("extension".equals(alias)) {
            return doc.getLocator().getType();
        }
        return null;
    }

}
