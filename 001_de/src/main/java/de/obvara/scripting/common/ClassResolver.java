package de.obvara.scripting.common;

import de.obvara.scripting.api.IExecutable;
import de.obvara.scripting.api.ScriptLoadException;
import de.obvara.scripting.api.ScriptLoadNotFoundException;
import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.component.IContextSupport;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.infoset.IElementConfigurable;
import de.obvara.tools.reflect.IClassLoaderSupport;

/**
 * A resolver that resolves executables by interpreting the CPL object name as
 * class name...
 * 
 * 
 */
public class ClassResolver extends AbstractResolver implements IElementConfigurable, IContextSupport {

	private String packageName;

	private ClassLoader classLoader;

	public static final String EA_PACKAGENAME = "packagename";

	public ClassResolver() {
		this(null, null);
	}

	public ClassResolver(ClassLoader classLoader, String packageName) {
		super();
		this.classLoader = classLoader;
		this.packageName = packageName;
	}

	@Override
	protected IExecutable basicResolveExecutable(String name) throws ScriptLoadException {
		// Without a class loader, set by constructor or context, every name is not found.
		if (getClassLoader() == null) {
			throw new ScriptLoadNotFoundException(name);
		}
		try {
			String fullName;
			if (packageName == null) {
				fullName = name;
			} else {
				fullName = packageName + "." + name;
			}
			// be as lenient as possible with the name. Tend to interpret it as
			// a "purist" java path name...
			String lookupClassName = fullName.replace('/', '.');

			Class<?> cls = getClassLoader().loadClass(lookupClassName);
			// The class must have a public no-arg constructor and implement IExecutable; a
			// ClassCastException is reported as not found too.
			return (IExecutable) cls.newInstance();
		} catch (ClassNotFoundException e) {
			throw new ScriptLoadNotFoundException(name, e);
		} catch (InstantiationException e) {
			throw new ScriptLoadNotFoundException(name, e);
		} catch (IllegalAccessException e) {
			throw new ScriptLoadNotFoundException(name, e);
		} catch (Throwable e) {
			// do not rethrow any other exception. The other exceptions indicate
			// that we could load the class but none of the 3 exceptions does not
			// seem to fit. So we assume, we have never found the executable and
			// it actually is someone else who throws the exception
			throw new ScriptLoadNotFoundException(name, e);
		}
	}

	@Override
	public void configure(IElement config) throws ConfigurationException {
		// A missing attribute sets the package to null, so names are then used as full class
		// names.
		setPackageName(config.attributeValue(EA_PACKAGENAME, null));
	}

	public ClassLoader getClassLoader() {
		return classLoader;
	}

	public String getPackageName() {
		return packageName;
	}

	protected void setClassLoader(ClassLoader classLoader) {
		this.classLoader = classLoader;
	}

	@Override
	public void setContext(Object context) throws ConfigurationException {
		if (context instanceof IClassLoaderSupport) {
			classLoader = ((IClassLoaderSupport) context).getClassLoader();
		}
	}

	protected void setPackageName(String packageName) {
		this.packageName = packageName;
	}

}
