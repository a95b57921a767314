/*
 * Base for the high-level API: constructing any subclass ensures a stage runs in the JVM, and
 * launches an embedded one if none exists. Its helpers wrap documents and processors in handles
 * and unwrap them again.
 */
package com.rentatix.claptz.hlapi;

import com.rentatix.claptz.stage.main.CommonStage;
import com.rentatix.claptz.stage.main.IStage;
import com.rentatix.claptz.stage.main.Stage;

import de.obvara.document.model.IDocument;
import de.obvara.processor.model.IProcessor;
import de.obvara.tools.string.StringTools;

public abstract class CommonHLAPI {
	
	private static final Object stagelock= new Object();
	
	private IStage stage;

	protected CommonHLAPI() {
		// The static lock makes concurrent constructors check and launch as one step, so at most
		// one of them starts a stage.
		synchronized (stagelock) {
			stage = Stage.get();
			if(stage==null) {
				//there is no stage instance in the JVM
				new CommonStage().launch(getStageArgs());
				stage = Stage.get();
			}
		}
	}

	protected IDocumentHandle createDocumentHandle(IDocument document) {
		return new DocumentHandle(document);
	}

	protected IProcessorHandle createProcessorHandle(IProcessor processor) {
		return new ProcessorHandle(processor);
	}

	/**
	 * Handles passed in must be CommonHandle instances, such as those from the create methods.
	 */
	protected IDocument getDocument(IDocumentHandle documentHandle) {
		return (IDocument) ((CommonHandle)documentHandle).getImpl();
	}

	protected Object getImpl(IHandle handle) {
		return ((CommonHandle)handle).getImpl();
	}

	protected IProcessor getProcessor(IProcessorHandle processorHandle) {
		return (IProcessor) ((CommonHandle)processorHandle).getImpl();
	}

	protected String[] getStageArgs() {
		return StringTools.parseCommandline("-launch embedded");
	}

	protected void release(IHandle handle) {
		((CommonHandle)handle).release();
	}
}
