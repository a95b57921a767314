/*
 * Describes a flow configuration that can be read from JSON and resolved from several input
 * shapes. createConfiguration accepts a configuration id string, an existing instance, an IArgs, a
 * Map or a List of these, and createConfigurationBasic dispatches on the shape: string ids go to
 * an IConfigurationProvider, maps are converted with Jackson, and lists are folded together
 * through merge. String and map inputs are checked for execute access through the
 * AuthorizationStrategy, while an instance passed in directly is not. Subclasses supply
 * createBasic so copy can produce a fresh object of their own type before copyBasic fills the
 * shared fields.
 */
package de.obvara.cloudsuite.flow.common;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import de.obvara.aaa.authorization.api.AuthorizationStrategy;
import de.obvara.aaa.resource.SimpleObjectResource;
import de.obvara.aaa.resource.SimpleOperation;
import de.obvara.cloudsuite.gears.core.service.common.api.DtoArgumentDefinition;
import de.obvara.cloudsuite.gears.plugin.PluginSpec;
import de.obvara.tools.expression.IStringEvaluator;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.jackson.ArgsToJavaConverter;
import de.obvara.tools.jackson.JavaToArgsConverter;
import de.obvara.tools.reflect.ClassTools;
import de.obvara.tools.string.StringTools;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A base class to describe flow configurations.
 */
public abstract class FlowConfiguration {

    /**
     * Checks execute permission on a resource built from the class's unqualified name and the
     * given id, for example a stored id such as sales or the fixed _transient_.
     */
    static public void checkAccess(Class<?> clazz, String id) {
        String className = ClassTools.getUnqualifiedName(clazz);
        SimpleObjectResource resource = SimpleObjectResource.createFromString(className, id);
        SimpleOperation operation = SimpleOperation.parse("execute");
        AuthorizationStrategy.get().checkAccess(resource, operation);
    }

    @SuppressWarnings("unchecked")
    static public <C extends FlowConfiguration> C createConfiguration(Object configuration,
            Class<C> type, IConfigurationProvider provider, ObjectMapper objectMapper) {
        // The result is copied so callers can change it without touching an instance held by the
        // provider or passed in by the caller.
        C basic = createConfigurationBasic(configuration, type, provider, objectMapper);
        if (basic != null) {
            return (C) basic.copy();
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    static protected <C extends FlowConfiguration> C createConfigurationBasic(Object configuration,
            Class<C> type, IConfigurationProvider provider, ObjectMapper objectMapper) {
        // A null configuration is routed here as well, so the provider receives a null id, which
        // StaticConfigurationProvider answers with a configuration marked as default value, or
        // with null.
        if (configuration == null || configuration instanceof String) {
            return createConfigurationString((String) configuration, type, provider, objectMapper);
        }
        if (type.isInstance(configuration)) {
            return (C) configuration;
        }
        if (configuration instanceof IArgs) {
            // IArgs is turned into plain Java lists and maps first so the List and Map branches
            // below can handle it.
            configuration = ArgTools.toJavaDeep((IArgs) configuration);
        }
        if (configuration instanceof List) {
            return createConfigurationList((List<?>) configuration, type, provider, objectMapper);
        }
        if (configuration instanceof Map) {
            return createConfigurationMap((Map<?, ?>) configuration, type, provider, objectMapper);
        }
        // Any other type, such as a number, is rejected.
        throw new IllegalArgumentException("unspported configuration (" + configuration + ")");
    }

    /**
     * Folds the list from left to right: the first resolved entry is copied and later ones are
     * merged into it, so later ids, labels and descriptions win, while arguments and plugins are
     * appended and variables are merged deeply. Entries resolving to null are skipped, and an
     * empty list yields null. For example ["base", {label: "Sales"}] loads base from the provider,
     * converts the map, and produces a copy of base labelled Sales.
     */
    @SuppressWarnings("unchecked")
    static protected <C extends FlowConfiguration> C createConfigurationList(
            List<?> configuration, Class<C> type, IConfigurationProvider provider,
            ObjectMapper objectMapper) {
        C result = null;
        for (Object config : configuration) {
            C basic = createConfigurationBasic(config, type, provider, objectMapper);
            if (basic != null) {
                if (result == null) {
                    // Copying first keeps merge from changing the provider's cached instance or
                    // the caller's instance.
                    result = (C) basic.copy();
                } else {
                    result.merge(basic);
                }
            }
        }
        return result;
    }

    static protected <C extends FlowConfiguration> C createConfigurationMap(Map<?, ?> configuration,
            Class<C> type, IConfigurationProvider provider, ObjectMapper objectMapper) {
        // Configurations built from a map have no stored id, so access is checked against the
        // fixed id _transient_.
        checkAccess(type, "_transient_");
        return objectMapper.convertValue(configuration, type);
    }

    static protected <C extends FlowConfiguration> C createConfigurationString(String configId,
            Class<C> type, IConfigurationProvider provider, ObjectMapper objectMapper) {
        // Access is checked only when the provider found something; a null result is returned
        // unchecked.
        C config = provider.getConfiguration(type, configId);
        if (config != null) {
            checkAccess(type, config.getId());
        }
        return config;
    }

    private String id;

    @JsonInclude(value = JsonInclude.Include.NON_NULL)
    private String label;

    @JsonInclude(value = JsonInclude.Include.NON_NULL)
    private String description;

    @JsonInclude(value = JsonInclude.Include.NON_DEFAULT)
    private boolean defaultValue;

    @JsonInclude(value = JsonInclude.Include.NON_EMPTY)
    private List<DtoArgumentDefinition> arguments = new ArrayList<>();

    /**
     * Variables are stored as IArgs but written and read as plain Java values through these
     * converters.
     */
    @JsonInclude(value = JsonInclude.Include.NON_EMPTY)
    @JsonSerialize(converter = ArgsToJavaConverter.class)
    @JsonDeserialize(converter = JavaToArgsConverter.class)
    private IArgs variables = Args.create();

    @JsonInclude(value = JsonInclude.Include.NON_EMPTY)
    private List<PluginSpec> plugins = new ArrayList<>();

    /**
     * @return A copy of this configuration.
     *
     */
    public FlowConfiguration copy() {
        FlowConfiguration copy = createBasic();
        copy.copyBasic(this);
        return copy;
    }

    protected void copyBasic(FlowConfiguration other) {
        // New lists are built, but their elements are shared with the other configuration;
        // variables go through IArgs.copy instead.
        setArguments(new ArrayList<DtoArgumentDefinition>(other.getArguments()));
        setDefaultValue(other.isDefaultValue());
        setDescription(other.getDescription());
        setId(other.getId());
        setLabel(other.getLabel());
        setVariables(other.getVariables().copy());
        setPlugins(new ArrayList<PluginSpec>(other.getPlugins()));
    }

    /**
     * Must return a new, empty instance of the concrete subclass so copy keeps the runtime type.
     */
    protected abstract FlowConfiguration createBasic();

    /**
     * Hook for subclasses to evaluate expressions in their fields; the base class has nothing to
     * expand.
     */
    public void expand(IStringEvaluator evaluator) {
        // nothing
    }

    public List<DtoArgumentDefinition> getArguments() {
        return arguments;
    }

    public String getDescription() {
        return description;
    }

    public String getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    public List<PluginSpec> getPlugins() {
        return plugins;
    }

    public IArgs getVariables() {
        return variables;
    }

    public boolean isDefaultValue() {
        return defaultValue;
    }

    /**
     * Merge the given configuration other into this configuration. If other has non-empty
     * properties, they will override the properties of this configuration.
     *
     * @param other
     *            The configuration to merge into this.
     */
    public void merge(FlowConfiguration other) {
        // Only non-empty strings override, so merging a configuration with an empty label keeps
        // the current one; defaultValue is not merged at all.
        if (!StringTools.isEmpty(other.getId())) {
            setId(other.getId());
        }
        if (!StringTools.isEmpty(other.getLabel())) {
            setLabel(other.getLabel());
        }
        if (!StringTools.isEmpty(other.getDescription())) {
            setDescription(other.getDescription());
        }
        // Lists are appended, so the same argument or plugin present in both ends up twice.
        getArguments().addAll(other.getArguments());
        ArgTools.putAllDeep(getVariables(), other.getVariables());
        getPlugins().addAll(other.getPlugins());
    }

    public void setArguments(List<DtoArgumentDefinition> arguments) {
        this.arguments = arguments;
    }

    public void setDefaultValue(boolean defaultValue) {
        this.defaultValue = defaultValue;
    }

    /**
     * Replaces all argument definitions with one per map entry, key as name and value as
     * definition, in the map's iteration order.
     */
    public void setDefinitions(Map<String, Object> definitions) {
        arguments.clear();
        for (Map.Entry<String, Object> definition : definitions.entrySet()) {
            DtoArgumentDefinition argumentDefinition = new DtoArgumentDefinition(
                    definition.getKey(), definition.getValue());
            arguments.add(argumentDefinition);
        }

    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setPlugins(List<PluginSpec> plugins) {
        this.plugins = plugins;
    }

    public void setVariables(IArgs variables) {
        this.variables = variables;
    }
}
