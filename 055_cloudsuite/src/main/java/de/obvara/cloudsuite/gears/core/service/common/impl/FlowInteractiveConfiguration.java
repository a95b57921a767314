/*
 * Flow configuration that also holds widget definitions, action specs and settings for interactive
 * flows. copyBasic and merge extend the base behaviour to cover these members, and both cast the
 * other configuration to this type, so it must be one. expand runs the expanders on copies of the
 * widget and action lists made by ListTools.copyDeep, then replaces the stored lists with them.
 */
package de.obvara.cloudsuite.gears.core.service.common.impl;

import de.obvara.cloudsuite.flow.common.FlowConfiguration;
import de.obvara.cloudsuite.tools.common.Settings;
import de.obvara.tools.collection.ListTools;
import de.obvara.tools.expression.IStringEvaluator;
import de.obvara.widget.common.ActionExpander;
import de.obvara.widget.common.WidgetExpander;
import de.obvara.widget.model.ActionSpec;
import de.obvara.widget.model.WidgetDefinition;

import java.util.ArrayList;
import java.util.List;

public abstract class FlowInteractiveConfiguration extends FlowConfiguration {

	private List<WidgetDefinition> widgets = new ArrayList<>();

	private Settings settings;

	private List<ActionSpec> actions = new ArrayList<>();

	public FlowInteractiveConfiguration() {
		super();
	}

	@Override
	protected void copyBasic(FlowConfiguration otherInfo) {
		super.copyBasic(otherInfo);
		// New lists are built so that adding to this configuration's lists leaves the source's
		// lists untouched, while the Settings object and the list elements stay shared.
		setActions(new ArrayList<>(
				((FlowInteractiveConfiguration) otherInfo).getActions()));
		setSettings(((FlowInteractiveConfiguration) otherInfo).getSettings());
		setWidgets(new ArrayList<>(
				((FlowInteractiveConfiguration) otherInfo).getWidgets()));
	}

	@Override
	public void expand(IStringEvaluator evaluator) {
		super.expand(evaluator);
		// The field is reassigned only after expansion, so a list handed out earlier by getWidgets
		// or getActions is not the one that ends up holding the expanded entries.
		List tempWidgets = ListTools.copyDeep(getWidgets());
		WidgetExpander.process(evaluator, tempWidgets);
		widgets = tempWidgets;
		List tempActions = ListTools.copyDeep(getActions());
		ActionExpander.process(evaluator, tempActions);
		actions = tempActions;
	}

	/**
	 * @return Returns the actions.
	 */
	public List<ActionSpec> getActions() {
		return actions;
	}

	public Settings getSettings() {
		return settings;
	}

	public List<WidgetDefinition> getWidgets() {
		return widgets;
	}

	@Override
	public void merge(FlowConfiguration otherInfo) {
		super.merge(otherInfo);
		// Appends in place to the live lists; settings are not merged, so this configuration keeps
		// its own.
		getActions().addAll(
				((FlowInteractiveConfiguration) otherInfo).getActions());
		getWidgets().addAll(
				((FlowInteractiveConfiguration) otherInfo).getWidgets());
	}

	/**
	 * @param actions
	 *            The actions to set.
	 */
	public void setActions(List<ActionSpec> actions) {
		this.actions = actions;
	}

	public void setSettings(Settings settings) {
		this.settings = settings;
	}

	public void setWidgetDefinitions(List<WidgetDefinition> widgetDefinitions) {
		this.widgets = widgetDefinitions;
	}

	public void setWidgets(List<WidgetDefinition> widgetDefinitions) {
		this.widgets = widgetDefinitions;
	}
}
