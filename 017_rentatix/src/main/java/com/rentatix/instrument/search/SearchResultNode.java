/*
 * The base type of every node in the results tree. By default a node has no children. It counts
 * hits by summing its children recursively, and it releases itself by releasing every child. Its
 * description and tooltip both fall back to the label.
 */
package com.rentatix.instrument.search;

import de.obvara.tools.presentation.IPresentationSupport;

import java.util.Collections;
import java.util.List;

/**
 * A node of the search results tree.
 * 
 */
public abstract class SearchResultNode implements IPresentationSupport {

    private SearchResultNode parent;

    protected SearchResultNode() {
    }

    public List<SearchResultNode> getChildren() {
        return Collections.emptyList();
    }

    public String getDescription() {
        return getLabel();
    }

    public int getHitCount() {
        int count = 0;
        for (SearchResultNode child : getChildren()) {
            count += child.getHitCount();
        }
        return count;
    }

    public String getIconName() {
        return null;
    }

    public SearchResultNode getParent() {
        return parent;
    }

    public String getTip() {
        return getDescription();
    }

    public void release() {
        for (SearchResultNode child : getChildren()) {
            child.release();
        }
    }

    /**
     * This sets only the upward link; DocumentNode.addChild calls it after adding the child to its
     * list.
     */
    public void setParent(SearchResultNode parent) {
        this.parent = parent;
    }
}
