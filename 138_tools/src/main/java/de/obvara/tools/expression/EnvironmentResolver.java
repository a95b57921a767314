package de.obvara.tools.expression;

import de.obvara.tools.environment.file.FileEnvironment;
import de.obvara.tools.environment.file.IFileEnvironment;
import de.obvara.tools.functor.IArgs;

import java.io.File;

/**
 * The "environment" namespace: the directories of the file environment
 * ("basedir", "datadir", "profiledir", "tempdir", "workingdir") and else the
 * environment variable of the given name.
 */
public class EnvironmentResolver implements IStringEvaluator {

	private static String path(File file) {
		// A directory the environment lacks answers null, not an error.
		return file == null ? null : file.getAbsolutePath();
	}

	public EnvironmentResolver() {
		super();
	}

	@Override
	public Object evaluate(String expression, IArgs args)
			throws EvaluationException {
		IFileEnvironment environment = FileEnvironment.get();
		// The fixed names are checked first, so an environment variable called "tempdir" is never
		// reached.
		if ("basedir".equals(expression)) { //$NON-NLS-1$
			return path(environment.getBaseDir());
		}
		if ("datadir".equals(expression)) { //$NON-NLS-1$
			return path(environment.getDataDir());
		}
		if ("profiledir".equals(expression)) { //$NON-NLS-1$
			return path(environment.getProfileDir());
		}
		if ("tempdir".equals(expression)) { //$NON-NLS-1$
			return path(environment.getTempDir());
		}
		if ("workingdir".equals(expression)) { //$NON-NLS-1$
			return path(environment.getWorkingDir());
		}
		// Any other name is taken as an environment variable; an unset variable is an evaluation
		// error.
		String value = System.getenv(expression);
		if (value != null) {
			return value;
		}
		throw new EvaluationException("can't evaluate '" + expression + "'"); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
