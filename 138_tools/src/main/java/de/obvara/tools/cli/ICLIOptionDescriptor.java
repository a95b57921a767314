package de.obvara.tools.cli;

/**
 * Describes an option a program understands: its short and long name and a
 * description for help texts.
 */
public interface ICLIOptionDescriptor {

	public String getDescription();

	/**
	 * Either name may be null, and a null name never matches an option.
	 */
	public String getLongName();

	public String getShortName();
}
