package de.obvara.tools.yalf.handler;

import de.obvara.tools.expression.IStringEvaluator;

/**
 * Creates {@link IFileHandler} instances.
 * <p>
 * The file name is a template: "${...}" expressions are expanded by the template evaluator,
 * "%u" stands for a unique number and "%g" for the generation of the rolled files. A relative
 * name is taken relative to the log directory.
 */
public interface IFileHandlerFactory extends IHandlerFactory {

	/**
	 * The number of files kept (the file written now and the rolled ones).
	 */
	public int getCount();

	/**
	 * The file name template.
	 */
	public String getFilename();

	/**
	 * The size in bytes a file is rolled at (0 for no limit).
	 */
	public int getLimit();

	/**
	 * The layout pattern of the records (a logback pattern).
	 */
	public String getPattern();

	/**
	 * The evaluator for the "${...}" expressions of the file name.
	 */
	public IStringEvaluator getTemplateEvaluator();

	/**
	 * FileHandlerFactory raises values below 1 to 1.
	 */
	public void setCount(int count);

	public void setFilename(String filename);

	/**
	 * FileHandlerFactory turns negative values into 0. Rolling needs a limit above 0 and a count
	 * above 1.
	 */
	public void setLimit(int limit);

	public void setPattern(String pattern);

	public void setTemplateEvaluator(IStringEvaluator templateEvaluator);
}
