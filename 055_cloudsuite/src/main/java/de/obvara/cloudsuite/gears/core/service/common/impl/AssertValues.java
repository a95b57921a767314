/*
 * Base assertion that compares configured expected values with a set that the subclass's
 * lookupValues obtains from the check arguments. check walks the configured tree with checkDeep,
 * which turns nesting into dotted paths and reads each leaf under that path from the looked-up
 * set.
 */
package de.obvara.cloudsuite.gears.core.service.common.impl;

import de.obvara.cloudsuite.gears.assertion.IAssert;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.functor.IArgsAccess;
import de.obvara.tools.lang.LangTools;
import de.obvara.tools.string.StringTools;

import java.util.Iterator;

/**
 * An {@link IAssert} that checks a predefined set of values against a model.
 */
public abstract class AssertValues implements IAssert, IArgsAccess {

	private IArgs args;

	@Override
	public void check(IArgs checkArgs) {
		IArgs args = lookupValues(checkArgs);
		checkDeep(getArgs(), args, null);
	}

	protected IArgs checkDeep(IArgs args, IArgs other, String path) {
		Iterator<IArgs.IBinding> it = args.bindings();
		while (it.hasNext()) {
			IArgs.IBinding binding = it.next();
			// Bindings that are not defined are skipped and impose no expectation.
			if (!binding.isDefined()) {
				continue;
			}
			Object value = binding.getValue();
			String newPath;
			if (StringTools.isEmpty(path)) {
				newPath = binding.getName();
			} else {
				newPath = path + "." + binding.getName();
			}
			if (value instanceof IArgs) {
				checkDeep((IArgs) value, other, newPath);
			} else {
				// The other side is read as a String at the full dotted path, so nested
				// {a={b="x"}} checks key "a.b"; a missing key yields the null default.
				String realValue = ArgTools.getString(other, newPath, null);
				if (!LangTools.equals(value, realValue)) {
					throw new IllegalStateException("value = " + value
							+ ", realValue = " + realValue);
				}
			}
		}
		return args;
	}

	@Override
	public IArgs getArgs() {
		return args;
	}

	protected abstract IArgs lookupValues(IArgs checkArgs);

	@Override
	public void setArgs(IArgs args) {
		this.args = args;
	}
}
