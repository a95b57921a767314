/*
 * Abstract holder pairing a document with its argument set; both are set by the constructor and
 * can later be replaced through the setters, with no null checks.
 */
package de.obvara.cloudsuite.gears.blacken.service;

import de.obvara.document.model.IDocument;
import de.obvara.tools.functor.IArgs;

public abstract class BlackenDocument {

	private IDocument document;

	private IArgs args;

	public BlackenDocument(IDocument document, IArgs args) {
		super();
		this.document = document;
		this.args = args;
	}

	public IArgs getArgs() {
		return args;
	}

	public IDocument getDocument() {
		return document;
	}

	public void setArgs(IArgs args) {
		this.args = args;
	}

	public void setDocument(IDocument document) {
		this.document = document;
	}

}
