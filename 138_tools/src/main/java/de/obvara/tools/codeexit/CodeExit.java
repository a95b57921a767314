package de.obvara.tools.codeexit;

import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.component.IContextSupport;
import de.obvara.tools.expression.Mode;
import de.obvara.tools.expression.TemplateEvaluator;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.FunctorInternalException;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.functor.IFunctor;
import de.obvara.tools.functor.IFunctorCall;
import de.obvara.tools.infoset.ElementSerializationException;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.infoset.IElementConfigurable;
import de.obvara.tools.infoset.IElementSerializable;

/**
 * A functor whose code lives outside of the application code: a type (that selects the
 * {@link ICodeExitHandler}) and a source (for example a script or its path).
 */
public class CodeExit<T> implements IFunctor<T>, IElementConfigurable, IElementSerializable, IContextSupport {

	/**
	 * A code exit from the attributes "type", "source" (or the text) and "name" of
	 * <code>element</code>.
	 */
	public static <T> CodeExit<T> createFromElement(final IElement element) {
		CodeExit<T> result = new CodeExit<T>();
		result.configure(element);
		return result;
	}

	/**
	 * Not written by Java serialization, and dropped whenever the type or the source changes.
	 */
	private transient Object compiledSource;

	/**
	 * Not serialized; without it, getHandler() looks the handler up by type.
	 */
	private transient ICodeExitHandler handler;

	private String name;

	private Object owner;

	private String source;

	private String type;

	public CodeExit() {
		super();
	}

	public CodeExit(final Object owner) {
		this.owner = owner;
	}

	/**
	 * Take type, source (the attribute "source" or the text) and name from <code>element</code>.
	 */
	@Override
	public void configure(final IElement element) {
		// The "source" attribute takes precedence over the element text.
		setType(element.attributeValue("type", null));
		setName(element.attributeValue("name", null));
		String tmpSource = element.attributeValue("source", null);
		if (tmpSource == null) {
			tmpSource = element.getText();
		}
		setSource(tmpSource);
	}

	/**
	 * A new code exit with the same owner, type, source, name and handler.
	 */
	public CodeExit<T> copy() {
		// The compiled source is not copied; the copy prepares its own.
		CodeExit<T> result = new CodeExit<T>(owner);
		result.setType(type);
		result.setSource(source);
		result.setName(name);
		result.setHandler(handler);
		return result;
	}

	/**
	 * <code>true</code> if the code the code exit names exists.
	 */
	public boolean exists() {
		ICodeExitHandler tmpHandler = getHandler();
		// false when there is no handler; otherwise the handler decides, which by default means
		// true.
		return tmpHandler != null && tmpHandler.exists(this);
	}

	/**
	 * The source prepared by the handler (for example a compiled script), or null.
	 */
	public Object getCompiledSource() {
		return compiledSource;
	}

	/**
	 * The handler of the code exit: the one set, else the one registered for its type.
	 */
	public ICodeExitHandler getHandler() {
		if (handler != null) {
			return handler;
		}
		// Looked up on every call, so a handler registered later is picked up. A null type yields
		// no handler.
		return CodeExitHandlerRegistry.get().lookupCodeExitHandler(type);
	}

	/**
	 * The name of the code exit (for messages); by default its type.
	 */
	public String getName() {
		if (name == null) {
			// Never null: the name, else the type, else "codeexit".
			return type == null ? "codeexit" : type;
		}
		return name;
	}

	/**
	 * The object the code exit belongs to (the receiver of calls that name none).
	 */
	public Object getOwner() {
		return owner;
	}

	public String getSource() {
		return source;
	}

	/**
	 * The source with its template expressions expanded with <code>args</code>.
	 */
	public String getSourceExpanded(final IArgs args) {
		if (source == null) {
			return null;
		}
		// Expanded again on every call; the result is not cached.
		return TemplateEvaluator.evaluateString(Mode.TRUSTED, source, args);
	}

	public String getType() {
		return type;
	}

	@Override
	public T perform(final IFunctorCall call) throws FunctorException {
		ICodeExitHandler tmpHandler = getHandler();
		if (tmpHandler == null) {
			throw new FunctorInternalException("no code exit handler for type '" + type + "'");
		}
		return tmpHandler.perform(this, call);
	}

	@Override
	public void serialize(final IElement element) throws ElementSerializationException {
		// The class attribute records which class to create when reading back. The compiled source
		// and the handler are not written.
		element.setAttributeValue("class", getClass().getName());
		element.setAttributeValue("type", type);
		element.setAttributeValue("name", name);
		element.setAttributeValue("source", source);
	}

	public void setCompiledSource(final Object compiledSource) {
		this.compiledSource = compiledSource;
	}

	/**
	 * The context of a code exit created from a configuration becomes its owner, if it has none.
	 */
	@Override
	public void setContext(final Object context) throws ConfigurationException {
		// An owner given in the constructor or by setOwner is kept.
		if (owner == null) {
			owner = context;
		}
	}

	/**
	 * Use <code>handler</code> instead of the one registered for the type.
	 */
	public void setHandler(final ICodeExitHandler handler) {
		this.handler = handler;
	}

	public void setName(final String name) {
		this.name = name;
	}

	public void setOwner(final Object owner) {
		this.owner = owner;
	}

	/**
	 * Set the source (a compiled source is dropped).
	 */
	public void setSource(final String source) {
		this.source = source;
		this.compiledSource = null;
	}

	/**
	 * Set the type (a compiled source is dropped).
	 */
	public void setType(final String type) {
		this.type = type;
		this.compiledSource = null;
	}

	@Override
	public String toString() {
		return "code exit " + type + ":" + source;
	}
}
