/*
 * Groups factories by category and feeds them to a JFace tree viewer as a two-level tree, with
 * categories at the root and factories beneath them. createProcessorTree builds the map the viewer
 * is given as input. inputChanged keeps that map so getChildren can look up each category's list,
 * while getElements reads the category keys from the input passed to it. Both levels sort by label
 * when the element has presentation support, and otherwise by id.
 */
package com.rentatix.claptz.common.wizard.swt;

import de.obvara.tools.category.ICategory;
import de.obvara.tools.category.ICategorySupport;
import de.obvara.tools.category.StandardCategoryRegistry;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.presentation.IPresentationSupport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class ProcessorTreeContentProvider implements ITreeContentProvider {
	/**
	 * Factories without category support, or whose category is null, go under
	 * StandardCategoryRegistry.OTHER. For factories A and C in category X and B with none, the
	 * result is {X: [A, C], OTHER: [B]}, and each list keeps input order. A list is only created
	 * when its first factory arrives, so no category maps to an empty list.
	 */
	public static Map<ICategory, List<IFactory>> createProcessorTree(IFactory[] factorys) {
		HashMap<ICategory, List<IFactory>> result = new HashMap<ICategory, List<IFactory>>();
		for(int i = 0;i<factorys.length;i++) {
			IFactory factory = factorys[i];
			ICategory category = null;
			if(factory instanceof ICategorySupport) {
				category = ((ICategorySupport)factory).getCategory();
			}
			if(category==null) {
				category = StandardCategoryRegistry.OTHER;
			}
			List<IFactory> list = result.get(category);
			if(list==null) {
				list = new ArrayList<IFactory>();
				result.put(category, list);
			}
			list.add(factory);
		}
		
		return result;
	}

	private Map<ICategory, List<IFactory>> input;
	
	@Override
	public void dispose() {
	}

	@Override
	public Object[] getChildren(Object parentElement) {
		if(!(parentElement instanceof ICategory)) {
			return new Object[0];
		}
		List<IFactory> list = input.get(parentElement);
		// Sorts the stored list in place, so the map given as input is reordered too. The
		// comparison is case-sensitive by code point, so "Zip" sorts before "apply".
		Collections.sort(list, new Comparator() {
			@Override
			public int compare(Object left, Object right) {
				IFactory l = (IFactory) left;
				IFactory r = (IFactory) right;
				String lname = null;
				if(l instanceof IPresentationSupport) {
					lname = ((IPresentationSupport)l).getLabel();
				} else {
					lname = l.getId();
				}
				String rname = null;
				if(r instanceof IPresentationSupport) {
					rname = ((IPresentationSupport)r).getLabel();
				} else {
					rname = r.getId();
				}
				return lname.compareTo(rname);
			}
		});
		
		return list.toArray();
	}

	@Override
	public Object[] getElements(Object inputElement) {
		List<ICategory> list = new ArrayList<ICategory>(((Map<ICategory, List<IFactory>>) inputElement).keySet());
		Collections.sort(list, new Comparator() {

			@Override
			public int compare(Object left, Object right) {
				ICategory l = (ICategory) left;
				ICategory r = (ICategory) right;
				String lname = null;
				if(l instanceof IPresentationSupport) {
					lname = ((IPresentationSupport)l).getLabel();
				} else {
					lname = l.getId();
				}
				String rname = null;
				if(r instanceof IPresentationSupport) {
					rname = ((IPresentationSupport)r).getLabel();
				} else {
					rname = r.getId();
				}
				return lname.compareTo(rname);
			}
		});
		return list.toArray();
	}

	@Override
	public Object getParent(Object element) {
		return null;
	}

	@Override
	public boolean hasChildren(Object element) {
		return element instanceof ICategory;
	}

	
	
	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		input = (Map<ICategory, List<IFactory>>) newInput;
	}
}
