package de.obvara.widget.model;

import de.obvara.tools.collection.MapTools;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.infoset.ArgsElementAdapter;
import de.obvara.tools.infoset.ElementSerializationException;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.infoset.IElementSerializable;
import de.obvara.tools.lang.ICopyDeep;
import de.obvara.tools.reflect.IMethodHandler;
import de.obvara.tools.reflect.MethodException;
import de.obvara.tools.string.StringTools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A helper class to work with specifications for widget actions.
 * <p>
 * Unfortunately there are several ways to specify simple commands (that are
 * actions, too) in a (JSON or XML) definition, that even interfere. To keep a
 * controlled access to these definitions this class takes various
 * representations and tries to act as a logical abstraction.
 * <p>
 * <b>WARNING</b><br>
 * Only the {@link #getArgs()} must be evaluated. This is not a real bean, but
 * our internal representation of the underlying (polymorphic) representation.
 * <p>
 * Anyway, these forms are accepted:
 * 
 * <pre>
 * {
 *   "ref" : "123abc"
 * }
 * </pre>
 * 
 * (the typical action reference syntax)
 * 
 * <pre>
 * {
 * 	"type" : "Command",
 * 	"arg1" : "value1"
 * }
 * </pre>
 * 
 * If the {@link #DEFINITION_TYPE} is given, all remaining attributes are
 * interpreted as arguments of the action :
 * 
 * 
 * <pre>
 * {
 * 	"factory" : "Command",
 * 	"args": {
 * 	   "key1" : "value1",
 *     "id" : "refObj1"
 *  }
 * }
 * </pre>
 * 
 * We assume this is an action definition as used on the server side an build a
 * block :
 * 
 * 
 * <pre>
 * {
 * 	"factory" : "Block",
 * 	"args" : {
 * 		"action": { ... actiondefinition ... }
 *  }
 * }
 * </pre>
 * 
 * If the action isn't declared explicitly, we also assume we have a block
 * definition :
 * 
 * <pre>
 * [
 *   {
 *     "factory" : "CreateModel"
 *   }
 * 	 {
 *     "factory" : "CreateView"
 *   }
 * ]
 * </pre>
 * 
 * which is, without the list syntax:
 * 
 * 
 * <pre>
 * {
 *     "try" : [
 *         {
 *           "factory" : "CreateModel"
 *         }
 *  	   {
 *           "factory" : "CreateView"
 *         }
 *       ] 
 * }
 * </pre>
 * 
 *
 */
public class ActionSpec implements IMethodHandler, ICopyDeep, IElementSerializable {

	public static class BlockBuilder {
		private Builder parent;
		private List<ActionSpec> actions;

		public BlockBuilder(Builder parent, List<ActionSpec> actions) {
			super();
			this.parent = parent;
			this.actions = actions;
		}

		public Builder add() {
			return new Builder(this);
		}

		public void add(Builder builder) {
			actions.add(builder.build());
		}

		public Builder close() {
			return parent;
		}
	}

	public static class Builder {
		private BlockBuilder block;
		private ActionSpec action;

		public Builder() {
			this.action = new ActionSpec();
		}

		public Builder(BlockBuilder block) {
			super();
			this.block = block;
			this.action = new ActionSpec();
		}

		public Builder arg(String name, Object value) {
			// Args are created lazily as an insertion ordered map so serialized keys keep their
			// order.
			ensureArgs();
			action.args.put(name, value);
			return this;
		}

		public Builder args(Map<String, Object> args) {
			action.setArgs(args);
			return this;
		}

		/**
		 * Reuses an existing list under the keyword, so repeated blockTry calls append to the same
		 * try list.
		 */
		protected BlockBuilder block(String keyword) {
			factory(COMMAND_BLOCK);
			ensureArgs();
			@SuppressWarnings("unchecked")
			List<ActionSpec> actions = (List<ActionSpec>) action.args.get(keyword);
			if (actions == null) {
				actions = new ArrayList<>();
				arg(keyword, actions);
			}
			return new BlockBuilder(this, actions);
		}

		public BlockBuilder blockCatch() {
			return block(BLOCK_CATCH);
		}

		public BlockBuilder blockFinally() {
			return block(BLOCK_FINALLY);
		}

		public BlockBuilder blockTry() {
			return block(BLOCK_TRY);
		}

		public ActionSpec build() {
			return action;
		}

		/**
		 * Only valid on a builder created from a BlockBuilder; the top level builder has no block
		 * to close.
		 */
		public BlockBuilder close() {
			block.add(this);
			return block;
		}

		protected void ensureArgs() {
			if (action.args == null) {
				action.setArgs(new LinkedHashMap<String, Object>());
			}
		}

		public Builder factory(String string) {
			action.setFactory(string);
			return this;
		}

		public Builder ref(String string) {
			action.setRef(string);
			return this;
		}

		public Builder styleInstanceSpec() {
			action.setStyle(SerializationStyle.instanceSpec);
			return this;
		}

		public Builder styleTyped() {
			action.setStyle(SerializationStyle.typed);
			return this;
		}

	}

	public static enum SerializationStyle {
		instanceSpec, typed
	}

	/**
	 * The factory name used to indicate a block.
	 */
	public static final String COMMAND_BLOCK = "Block";

	public static final String COMMAND_OK = "Ok";

	/**
	 * the key for the action in a block definition.
	 */
	public static final String BLOCK_ACTION = "action";

	/**
	 * the key for the finally block in a block definition. Must always be
	 * evaluated. Is a list of actions.
	 */
	public static final String BLOCK_FINALLY = "finally";

	/**
	 * the key for the catch block in a block definition. Is a list of actions.
	 */
	public static final String BLOCK_CATCH = "catch";

	/**
	 * the key for the try block in a block definition. Is a list of actions.
	 */
	public static final String BLOCK_TRY = "try";

	/**
	 * The key to extract the arg definitions form a script definition.
	 */
	public static final String DEFINITION_ARGS = "args";

	/**
	 * The key to extract the class name from a work definition.
	 */
	public static final String DEFINITION_FACTORY = "factory";

	/**
	 * The key to extract the reference from a work definition.
	 */
	public static final String DEFINITION_REF = "ref";

	/**
	 * The key to extract the id from a work definition.
	 */
	public static final String DEFINITION_ID = "id";

	/**
	 * The key to extract the type from a work definition.
	 */
	public static final String DEFINITION_TYPE = "type";

	public static ActionSpec block() {
		ActionSpec block = new ActionSpec();
		block.setFactory(COMMAND_BLOCK);
		// An empty args map, so the block getters do not fail on a missing map.
		Map<String, Object> args = new HashMap<>();
		block.setArgs(args);
		return block;
	}

	public static ActionSpec blockTry(Object tryActions) {
		ActionSpec block = new ActionSpec();
		block.setFactory(COMMAND_BLOCK);
		Map<String, Object> args = new HashMap<>();
		block.setArgs(args);
		args.put(BLOCK_TRY, buildNested(tryActions));
		return block;
	}

	public static ActionSpec blockTryCatchFinally(Map args, Object tryActions,
			Object catchActions, Object finallyActions) {
		ActionSpec block = new ActionSpec();
		block.setFactory(COMMAND_BLOCK);
		block.setArgs(args);
		// The caller's map is modified in place and becomes the block's args; absent or empty
		// sections are stored as null.
		args.put(BLOCK_TRY, buildNested(tryActions));
		args.put(BLOCK_CATCH, buildNested(catchActions));
		args.put(BLOCK_FINALLY, buildNested(finallyActions));
		return block;
	}

	/**
	 * Simply encapsulate an {@link IArgs} into an {@link ActionSpec}
	 * <p>
	 * The keys ({@link #BLOCK_FINALLY}, {@link #BLOCK_CATCH},
	 * {@link #BLOCK_TRY}, {@link #DEFINITION_REF}, {@link #DEFINITION_FACTORY}
	 * or {@link #DEFINITION_TYPE} come with special semantics and are extracted
	 * from the definition.
	 * 
	 * @param definition
	 * @return the new {@link ActionSpec}
	 */
	public static ActionSpec build(IArgs definition) {
		// Precedence is ref, then factory, then type, then a try/catch/finally block; the first
		// non-empty one wins.
		String ref = (String) definition.get(DEFINITION_REF);
		if (!StringTools.isEmpty(ref)) {
			return new Builder().ref(ref).build();
		}
		String factory = (String) definition.get(DEFINITION_FACTORY);
		if (!StringTools.isEmpty(factory)) {
			String id = (String) definition.get(DEFINITION_ID);
			if (!StringTools.isEmpty(id)) {
				// A top level 'id' next to 'factory' is rejected; with 'factory' the id belongs
				// inside 'args', where getId reads it.
				throw new IllegalArgumentException("'id' must be defined in 'args' when using 'factory'");
			}
			Map<String, Object> args = ArgTools.getMap(definition, DEFINITION_ARGS, null);
			return new Builder().styleInstanceSpec().factory(factory).args(args).build();
		}
		String type = (String) definition.get(DEFINITION_TYPE);
		if (!StringTools.isEmpty(type)) {
			// In the typed form the whole definition, including the 'type' key itself, becomes the
			// args map.
			return new Builder().styleTyped().factory(type).args(ArgTools.toMap(definition)).build();
		}
		Object tryActions = definition.get(BLOCK_TRY);
		Object catchActions = definition.get(BLOCK_CATCH);
		Object finallyActions = definition.get(BLOCK_FINALLY);
		// Unlike the Map overload, a definition without any recognized key is rejected here.
		if (tryActions == null) {
			throw new IllegalArgumentException("'ref', 'factory', 'type' or 'try' expected in '" + definition + "'");
		}
		// The remaining keys survive as extra block args next to the nested action lists.
		Map blockArgs = ArgTools.toMap(definition);
		blockArgs.remove(BLOCK_TRY);
		blockArgs.remove(BLOCK_CATCH);
		blockArgs.remove(BLOCK_FINALLY);
		return blockTryCatchFinally(blockArgs, tryActions, catchActions, finallyActions);
	}

	public static ActionSpec build(IElement definition) {
		if (definition.isIndexed()) {
			return buildIndexed(definition);
		}
		return buildNamed(definition);
	}

	@SuppressWarnings("unchecked")
	public static ActionSpec build(List definition) {
		return blockTry((List<?>) definition);
	}

	/**
	 * Simply encapsulate a {@link Map} into an {@link ActionSpec}
	 * <p>
	 * The keys ({@link #BLOCK_FINALLY}, {@link #BLOCK_CATCH},
	 * {@link #BLOCK_TRY}, {@link #DEFINITION_REF}, {@link #DEFINITION_FACTORY}
	 * or {@link #DEFINITION_TYPE} come with special semantics and are extracted
	 * from the definition.
	 * 
	 * @param definition
	 * @return the new {@link ActionSpec}
	 */
	public static ActionSpec build(Map<String, Object> definition) {
		String ref = (String) definition.get(DEFINITION_REF);
		if (!StringTools.isEmpty(ref)) {
			return new Builder().ref(ref).build();
		}
		String factory = (String) definition.get(DEFINITION_FACTORY);
		if (!StringTools.isEmpty(factory)) {
			// 'id' beside 'factory' is not checked in this overload.
			Map<String, Object> args = (Map<String, Object>) definition.get(DEFINITION_ARGS);
			return new Builder().styleInstanceSpec().factory(factory).args(args).build();
		}
		String type = (String) definition.get(DEFINITION_TYPE);
		if (!StringTools.isEmpty(type)) {
			// The caller's map is stored as args directly, not copied, so later changes to it show
			// through.
			return new Builder().styleTyped().factory(type).args(definition).build();
		}
		Object tryActions = definition.get(BLOCK_TRY);
		Object catchActions = definition.get(BLOCK_CATCH);
		Object finallyActions = definition.get(BLOCK_FINALLY);
		// No 'try' check here: a map with none of the keys becomes a block whose try list is null.
		HashMap<Object, Object> blockArgs = new HashMap(definition);
		blockArgs.remove(BLOCK_TRY);
		blockArgs.remove(BLOCK_CATCH);
		blockArgs.remove(BLOCK_FINALLY);
		return blockTryCatchFinally(blockArgs, tryActions, catchActions, finallyActions);
	}

	/**
	 * Dispatch order matters: an object that is both IElement and Map, or IArgs and Map, takes the
	 * earlier branch.
	 */
	public static ActionSpec build(Object definition) {
		if (definition == null) {
			// A null definition yields null, which buildNested keeps as a null list element.
			return null;
		}
		if (definition instanceof List<?>) {
			return build((List<?>) definition);
		}
		if (definition instanceof String) {
			return build((String) definition);
		}
		if (definition instanceof IElement) {
			return build((IElement) definition);
		}
		if (definition instanceof IArgs) {
			return build((IArgs) definition);
		}
		if (definition instanceof Map) {
			return build((Map<String, Object>) definition);
		}
		if (definition instanceof ActionSpec) {
			return (ActionSpec) definition;
		}
		throw new IllegalArgumentException("array or object expected, not '" + definition + "'");
	}

	public static ActionSpec build(String ref) {
		return new Builder().ref(ref).build();
	}

	public static ActionSpec build(String factory, Map<String, Object> args) {
		return new Builder().factory(factory).args(args).build();
	}

	public static Builder builder() {
		return new Builder();
	}

	/**
	 * An indexed element is treated as a try block whose actions are its items in order.
	 */
	private static ActionSpec buildIndexed(IElement definition) {
		List<ActionSpec> result = new ArrayList<>();
		Iterator<IElement> it = definition.elementIterator();
		while (it.hasNext()) {
			result.add(ActionSpec.build(it.next()));
		}
		return ActionSpec.blockTry(result);
	}

	private static ActionSpec buildNamed(IElement definition) {
		String ref = definition.attributeValue(ActionSpec.DEFINITION_REF, null);
		if (!StringTools.isEmpty(ref)) {
			return new Builder().ref(ref).build();
		}
		String factory = definition.attributeValue(ActionSpec.DEFINITION_FACTORY, null);
		if (!StringTools.isEmpty(factory)) {
			String id = definition.attributeValue(ActionSpec.DEFINITION_ID, null);
			if (!StringTools.isEmpty(id)) {
				throw new IllegalArgumentException("'id' must be defined in 'args' when using 'factory'");
			}
			@SuppressWarnings("unchecked")
			Map<String, Object> args = (Map<String, Object>) ElementTools
					.toJavaDeep(definition.element(ActionSpec.DEFINITION_ARGS));
			return new Builder().styleInstanceSpec().factory(factory).args(args).build();
		}
		String type = definition.attributeValue(ActionSpec.DEFINITION_TYPE, null);
		@SuppressWarnings("unchecked")
		Map<String, Object> args = (Map<String, Object>) ElementTools.toJavaDeep(definition);
		if (!StringTools.isEmpty(type)) {
			return new Builder().styleTyped().factory(type).args(args).build();
		}
		Object tryActions = args.get(ActionSpec.BLOCK_TRY);
		Object catchActions = args.get(ActionSpec.BLOCK_CATCH);
		Object finallyActions = args.get(ActionSpec.BLOCK_FINALLY);
		if (tryActions == null) {
			throw new IllegalArgumentException("'ref', 'factory', 'type' or 'try' expected in '" + definition + "'");
		}
		args.remove(ActionSpec.BLOCK_TRY);
		args.remove(ActionSpec.BLOCK_CATCH);
		args.remove(ActionSpec.BLOCK_FINALLY);
		return ActionSpec.blockTryCatchFinally(args, tryActions, catchActions, finallyActions);
	}

	/**
	 * Basically build a list of {@link ActionSpec}. If the object is null or an
	 * empty list, return null instead.
	 * 
	 * @param object
	 * @return A list of {@link ActionSpec} or null.
	 */
	@SuppressWarnings("unchecked")
	protected static List<ActionSpec> buildNested(Object object) {
		if (object == null) {
			return null;
		}
		if (object instanceof List<?>) {
			List<?> list = (List<?>) object;
			if (list.isEmpty()) {
				return null;
			}
			ArrayList<ActionSpec> result = new ArrayList<>();
			for (Object element : list) {
				result.add(build(element));
			}
			return result;
		}
		// A single non-list value is wrapped as a one element list, e.g. one map becomes a list of
		// one spec.
		ArrayList<ActionSpec> result = new ArrayList<>();
		result.add(build(object));
		return result;
	}

	private Map<String, Object> args;

	private String factory;

	private String ref;

	/**
	 * Defaults to instanceSpec, so a spec built without a style serializes with 'factory' and
	 * 'args'.
	 */
	private SerializationStyle style = SerializationStyle.instanceSpec;

	@Override
	public ActionSpec copyDeep() {
		ActionSpec result = new ActionSpec();
		// Args are copied deep so nested action lists in the copy can be changed independently.
		result.args = MapTools.copyDeep(args);
		result.factory = factory;
		result.ref = ref;
		result.style = style;
		return result;
	}

	/**
	 * The arguments of the action, never null.
	 * 
	 * @return The {@link Map} representation of the action arguments.
	 */
	public Map<String, Object> getArgs() {
		if (args == null) {
			return Collections.emptyMap();
		}
		return args;
	}

	/**
	 * Throws if args were never set; each call rebuilds new spec objects from the stored value.
	 */
	public List<ActionSpec> getBlockCatch() {
		return buildNested(args.get(BLOCK_CATCH));
	}

	public List<ActionSpec> getBlockFinally() {
		return buildNested(args.get(BLOCK_FINALLY));
	}

	public List<ActionSpec> getBlockTry() {
		return buildNested(args.get(BLOCK_TRY));
	}

	/**
	 * The name of an action class.
	 * 
	 * @return The action class
	 */
	public String getFactory() {
		return factory;
	}

	public String getId() {
		if (args != null) {
			return (String) args.get(DEFINITION_ID);
		}
		return null;
	}

	public String getRef() {
		return ref;
	}

	/**
	 * @return the style
	 */
	public SerializationStyle getStyle() {
		return style;
	}

	@Override
	public Object invoke(Object receiver, IArgs args) throws MethodException {
		// Specs are descriptions only and cannot be executed on this side.
		throw new UnsupportedOperationException("this is client side behavior");
	}

	public void serialize(IElement element) throws ElementSerializationException {
		// A ref wins over everything else; factory and args are not written when a ref is present.
		if (!StringTools.isEmpty(getRef())) {
			element.setAttributeValue(ActionSpec.DEFINITION_REF, getRef());
		} else if (getStyle() == SerializationStyle.instanceSpec) {
			element.setAttributeValue(ActionSpec.DEFINITION_FACTORY, getFactory());
			Map<String, Object> definitions = getArgs();
			if (definitions != null && !definitions.isEmpty()) {
				ElementTools.putObject(element, ActionSpec.DEFINITION_ARGS, ArgTools.toArgs(definitions));
			}
		} else {
			Map<String, Object> definitions = getArgs();
			element.setAttributeValue(ActionSpec.DEFINITION_TYPE, getFactory());
			if (definitions != null && !definitions.isEmpty()) {
				// In typed form the args are flattened into the element next to 'type' rather than
				// nested under 'args'.
				ElementTools.copy(element, new ArgsElementAdapter(ArgTools.toArgs(definitions)));
			}
		}
	}

	public void setArgs(Map<String, Object> args) {
		this.args = args;
	}

	/**
	 * The name of an action class.
	 * 
	 * @param type
	 *            The action class to set.
	 */
	public void setFactory(String type) {
		this.factory = type;
	}

	public void setRef(String ref) {
		this.ref = ref;
	}

	/**
	 * @param style
	 *            the style to set
	 */
	public void setStyle(SerializationStyle style) {
		this.style = style;
	}

}
