package de.obvara.tools.expression;

import de.obvara.tools.functor.IArgs;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Map;

/**
 * Resolves an expression "a.b.c" by walking the properties of an object.
 * <p>
 * A property is looked up as a method annotated with {@link ResolveProperty},
 * a getter ("getName", "isName"), a public method without parameters of that
 * name or a public field; in maps and {@link IArgs} it is the entry of that
 * name. An {@link IStringEvaluator} met on the way evaluates the rest of the
 * path.
 */
public class ReflectiveResolver implements IStringEvaluator {

	/**
	 * The property <code>name</code> of <code>object</code>.
	 */
	protected static Object getProperty(Object object, String name)
			throws EvaluationException {
		if (object instanceof IArgs) {
			IArgs args = (IArgs) object;
			if (args.isDefined(name)) {
				return args.get(name);
			}
			throw new EvaluationException("can't evaluate '" + name + "'"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		if (object instanceof Map) {
			Map<?, ?> map = (Map<?, ?>) object;
			if (map.containsKey(name)) {
				return map.get(name);
			}
			throw new EvaluationException("can't evaluate '" + name + "'"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		Class<?> clazz = object.getClass();
		try {
			Method method = lookupMethod(clazz, name);
			if (method != null) {
				method.setAccessible(true);
				return method.invoke(object);
			}
			Field field = clazz.getField(name);
			if (!Modifier.isStatic(field.getModifiers())) {
				return field.get(object);
			}
		} catch (NoSuchFieldException e) {
			// not found
		} catch (InvocationTargetException e) {
			throw new EvaluationException("can't evaluate '" + name + "'", //$NON-NLS-1$ //$NON-NLS-2$
					e.getCause());
		} catch (ReflectiveOperationException | RuntimeException e) {
			throw new EvaluationException("can't evaluate '" + name + "'", e); //$NON-NLS-1$ //$NON-NLS-2$
		}
		throw new EvaluationException("can't evaluate '" + name + "'"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	private static Method lookupAnnotated(Class<?> clazz, String name) {
		for (Method method : clazz.getMethods()) {
			ResolveProperty annotation = method
					.getAnnotation(ResolveProperty.class);
			if (annotation != null && annotation.property().equals(name)
					&& method.getParameterCount() == 0) {
				return method;
			}
		}
		return null;
	}

	private static Method lookupMethod(Class<?> clazz, String name) {
		Method result = lookupAnnotated(clazz, name);
		if (result != null) {
			return result;
		}
		if (name.isEmpty()) {
			return null;
		}
		String suffix = Character.toUpperCase(name.charAt(0)) + name.substring(1);
		for (String candidate : new String[] { "get" + suffix, "is" + suffix, name }) { //$NON-NLS-1$ //$NON-NLS-2$
			try {
				Method method = clazz.getMethod(candidate);
				if (method.getReturnType() != void.class
						&& !Modifier.isStatic(method.getModifiers())) {
					return method;
				}
			} catch (NoSuchMethodException e) {
				// try next
			}
		}
		return null;
	}

	/**
	 * Walk <code>path</code> starting at <code>object</code>.
	 */
	protected static Object walk(Object object, String path, IArgs args)
			throws EvaluationException {
		Object current = object;
		String rest = path;
		while (rest != null && !rest.isEmpty()) {
			if (current == null) {
				throw new EvaluationException("can't evaluate '" + path + "'"); //$NON-NLS-1$ //$NON-NLS-2$
			}
			if (current instanceof IStringEvaluator) {
				return ((IStringEvaluator) current).evaluate(rest, args);
			}
			int dot = rest.indexOf('.');
			String segment = dot < 0 ? rest : rest.substring(0, dot);
			rest = dot < 0 ? null : rest.substring(dot + 1);
			current = getProperty(current, segment);
		}
		return current;
	}

	private final Object object;

	public ReflectiveResolver(Object object) {
		super();
		this.object = object;
	}

	@Override
	public Object evaluate(String expression, IArgs args)
			throws EvaluationException {
		if (expression == null || expression.isEmpty()) {
			return object;
		}
		int dot = expression.indexOf('.');
		String segment = dot < 0 ? expression : expression.substring(0, dot);
		Object value = getProperty(object, segment);
		if (dot < 0) {
			return value;
		}
		return walk(value, expression.substring(dot + 1), args);
	}

	public Object getObject() {
		return object;
	}
}
