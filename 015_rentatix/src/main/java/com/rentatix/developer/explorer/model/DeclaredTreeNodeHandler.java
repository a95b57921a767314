/*
 * Turns a declared element into functors that compute a node's presentation from its wrapped
 * object. These are a "label" functor, children from either one "children" functor or separate
 * "child" entries, and named "method" functors run by invoke. Every functor is performed with no
 * arguments on the node's object. Child results become nodes through the node's model, which must
 * return a node for a Map and for each value the functors produce.
 */
package com.rentatix.developer.explorer.model;

import de.obvara.tools.functor.FunctorCall;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.IFunctor;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DeclaredTreeNodeHandler implements ITreeNodeHandler {

	private static final ILogger Log = PACKAGE.Log;

	private final IElement element;

	private final Object context;

	private IFunctor labelFunctor;

	private IFunctor childrenFunctor;

	private Map<String, IFunctor> childrenNamed = new LinkedHashMap<String, IFunctor>();

	private List<IFunctor> childrenIndexed = new ArrayList<IFunctor>();

	private Map<String, IFunctor> methods = new LinkedHashMap<String, IFunctor>();

	public DeclaredTreeNodeHandler(Object context, IElement element)
			throws ObjectCreationException {
		this.context = context;
		this.element = element;
		labelFunctor = ElementTools.createFunctor(getContext(),
				element.element("label"), null, getContext());
		IElement childrenElement = element.element("children");
		if (childrenElement != null) {
			Iterator childIt = childrenElement.elementIterator("child");
			// Either the "child" entries are used or the whole "children" element becomes a single
			// functor, never both; a "children" element with no "child" entries takes the
			// single-functor path.
			if (childIt.hasNext()) {
				while (childIt.hasNext()) {
					IElement cElement = (IElement) childIt.next();
					String cName = cElement.attributeValue("name", null);
					IFunctor cFunctor = ElementTools.createFunctor(
							getContext(), cElement, null, getContext());
					// Unnamed children keep their declared order in the list. In the linked map, a
					// repeated name replaces the earlier functor but keeps its first position.
					if (StringTools.isEmpty(cName)) {
						childrenIndexed.add(cFunctor);
					} else {
						childrenNamed.put(cName, cFunctor);
					}
				}
			} else {
				childrenFunctor = ElementTools
						.createFunctor(getContext(),
								element.element("children"), null, getContext());
			}
		}
		IElement methodsElement = element.element("methods");
		if (methodsElement != null) {
			Iterator methodIt = methodsElement.elementIterator("method");
			while (methodIt.hasNext()) {
				IElement mElement = (IElement) methodIt.next();
				String mName = mElement.attributeValue("name", null);
				IFunctor mFunctor = ElementTools.createFunctor(getContext(),
						mElement, null, getContext());
				// A repeated method name also replaces the earlier functor, and a method without a
				// name attribute is stored under a null key.
				methods.put(mName, mFunctor);
			}
		}
	}

	@Override
	public ITreeNode[] getChildren(ITreeNode node) {
		try {
			if (childrenFunctor != null) {
				Object children = childrenFunctor.perform(FunctorCall
						.noargs(node.getObject()));
				// The functor's result, such as a collection, is wrapped by the model, and only
				// that node's children are returned; the result node itself is not shown.
				ITreeNode treeNode = node.getModel().createTreeNode(children);
				return treeNode.getChildren();
			}
			List<ITreeNode> result = new ArrayList<ITreeNode>();
			// Named results go into a plain HashMap, so this map does not carry their declared
			// order to the map node.
			Map map = new HashMap();
			for (Iterator i = childrenNamed.entrySet().iterator(); i
					.hasNext();) {
				Map.Entry element = (Map.Entry) i.next();
				String key = (String) element.getKey();
				IFunctor value = (IFunctor) element.getValue();
				Object evaluation = value.perform(FunctorCall.noargs(node
						.getObject()));
				map.put(key, evaluation);
			}
			// Named children come first, followed by indexed ones.
			result.addAll(Arrays.asList(node.getModel().createTreeNode(map)
					.getChildren()));
			for (IFunctor functor : childrenIndexed) {
				Object object = functor.perform(FunctorCall.noargs(node
						.getObject()));
				ITreeNode treeNode = node.getModel().createTreeNode(object);
				// A container result is flattened. For example, an indexed child whose node has
				// three children adds those three nodes instead of one.
				if (treeNode.isContainer()) {
					result.addAll(Arrays.asList(treeNode.getChildren()));
				}else {
					result.add(treeNode);
				}
			}
			return result.toArray(new ITreeNode[result.size()]);
		} catch (FunctorException e) {
			// Any functor failure is logged at trace level and returns no children at all,
			// discarding results already computed.
			Log.log(Level.TRACE, e.getMessage(), e);
		}
		return new ITreeNode[0];
	}

	public Object getContext() {
		return context;
	}

	@Override
	public String getDescription(ITreeNode node) {
		return getTip(node);
	}

	@Override
	public String getIconName(ITreeNode node) {
		return null;
	}

	@Override
	public String getLabel(ITreeNode node) {
		if (labelFunctor != null) {
			try {
				Object label = labelFunctor.perform(FunctorCall.noargs(node
						.getObject()));
				return StringTools.safeString(label);
			} catch (FunctorException e) {
				// A failing label functor yields this fixed text, so getLabel never throws
				// FunctorException.
				return "invocation exception";
			}
		}
		return StringTools.safeString(node.getObject());
	}

	@Override
	public ITreeNode getParent(ITreeNode node) {
		return null;
	}

	@Override
	public String getTip(ITreeNode node) {
		return getLabel(node);
	}

	@Override
	public Object invoke(ITreeNode node, String name) throws FunctorException {
		// Unknown method names return null, but a failure inside a known functor is thrown to the
		// caller.
		IFunctor functor = methods.get(name);
		if (functor != null) {
			return functor.perform(FunctorCall.noargs(node.getObject()));
		}
		return null;
	}

	@Override
	public boolean isContainer(ITreeNode node) {
		// Container status comes only from the declaration, without running any functor, so a node
		// may be a container that yields no children.
		return childrenFunctor != null || !childrenIndexed.isEmpty()
				|| !childrenNamed.isEmpty();
	}

}
