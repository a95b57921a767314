package com.rentatix.application.tool.activation;

import com.rentatix.application.tool.ITool;

/**
 * This strategy implementation implements a layered based activation concept.
 * <p>
 * if a new tool is started, all tools in the stack check this tool against the
 * strategy of their layer-based conditions. If for one tool these conditions are
 * met, then it will be stopped.
 * <p>
 * For tools to participate in this scheme, they must implement ILayerSupport.
 */
public class LayerBasedStrategy implements IToolActivationStrategy {

	
	/**
	 * A running tool is stopped when its layer is equal to or above the new one, e.g. starting
	 * layer 2 stops tools on layers 2 and 3 but keeps layer 1.
	 */
	public boolean excludes(ITool newTool, ITool currentTool) {
		if (newTool instanceof ILayerSupport && currentTool instanceof ILayerSupport) {
			int newLayer = ((ILayerSupport) newTool).getLayer();
			int curLayer = ((ILayerSupport) currentTool).getLayer();
			return curLayer >= newLayer;
		} else {			
			// Any tool outside the layer scheme excludes everything.
			return true;
		}
	}

}
