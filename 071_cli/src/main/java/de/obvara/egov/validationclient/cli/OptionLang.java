package de.obvara.egov.validationclient.cli;

/**
 * Languages of the PDF report that the validation service supports (value of option --lang).
 */
public enum OptionLang {
	/**
	 * The constants are lowercase because the option value is matched against these names.
	 */
	de, fr, it, en
}
