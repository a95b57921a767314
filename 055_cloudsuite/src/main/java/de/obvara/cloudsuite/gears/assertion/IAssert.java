/*
 * A single check over argument values, created from configuration and run by AssertionTools.
 */
package de.obvara.cloudsuite.gears.assertion;

import de.obvara.tools.functor.IArgs;

public interface IAssert {

	void check(IArgs args);
	
}
