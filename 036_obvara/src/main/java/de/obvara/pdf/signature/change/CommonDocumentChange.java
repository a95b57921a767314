/*
 * Stores a change's description text and severity, both settable. getDescription wraps them into a
 * validation message through the getters, so subclasses that compute getDescriptionText supply
 * their computed text.
 */
package de.obvara.pdf.signature.change;

import de.obvara.security.standard.validation.ValidationMessage;
import de.obvara.security.validation.IDocumentChange;
import de.obvara.security.validation.IValidationMessage;

abstract public class CommonDocumentChange implements IDocumentChange {

	/**
	 * Stays empty, and severity stays 0, when the no-arg constructor is used; the text-only
	 * constructor likewise keeps severity 0.
	 */
	private String descriptionText = "";

	private int severity = 0;

	protected CommonDocumentChange() {
	}

	protected CommonDocumentChange(String descriptionText) {
		this.descriptionText = descriptionText;
	}

	protected CommonDocumentChange(String descriptionText, int severity) {
		this.descriptionText = descriptionText;
		this.severity = severity;
	}

	@Override
	public IValidationMessage getDescription() {
		return new ValidationMessage(getSeverity(), getDescriptionText());
	}

	public String getDescriptionText() {
		return descriptionText;
	}

	@Override
	public int getSeverity() {
		return severity;
	}

	public void setDescriptionText(String descriptionText) {
		this.descriptionText = descriptionText;
	}
	
	public void setSeverity(int severity) {
		this.severity = severity;
	}

}
