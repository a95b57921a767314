package de.obvara.document.aspect.type.common;

import java.util.ArrayList;
import java.util.List;

/**
 * A named tree node with child nodes.
 */
public class DtoNode {

	private String name;

	/**
	 * Starts empty rather than null, so addChild works on a node built with either constructor.
	 */
	private List<DtoNode> children = new ArrayList<>();



	public DtoNode(){ }

	public DtoNode(String name){
		setName(name);
	}


	/**
	 * Add a child
	 *
	 * @param child
	 */
	public void addChild(DtoNode child) {
		children.add(child);
	}

	public List<DtoNode> getChildren() {
		return children;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

    /**
     * @param children the children to set
     */
    public void setChildren(List<DtoNode> children) {
        // The given list is stored without a copy; passing null makes addChild throw.
        this.children = children;
    }

	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}
}
