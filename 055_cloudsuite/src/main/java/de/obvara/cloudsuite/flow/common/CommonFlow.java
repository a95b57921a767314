/*
 * Holds the runtime state of one flow run: its conversation, configuration, arguments, label,
 * result, options and a list of disposables. setConversation stores the flow as an attribute on
 * the conversation, so the static getFlow can later find the flow from the conversation alone.
 * setConversation must therefore run before getFlow or getId. Option and variable lookups read
 * from the options args and the configuration, and dispose releases each registered disposable.
 */
package de.obvara.cloudsuite.flow.common;

import de.obvara.cloudsuite.gears.core.service.common.api.IOptionSupport;
import de.obvara.tools.attribute.Attribute;
import de.obvara.tools.component.IDisposable;
import de.obvara.tools.conversation.IConversation;
import de.obvara.tools.expression.ResolveProperty;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.string.StringTools;

import java.util.ArrayList;
import java.util.List;

/**
 * A base implementation of a flow.
 *
 */
abstract public class CommonFlow implements
        IOptionSupport, IDisposable {

    /**
     * Attribute key under which setConversation stores the flow on its conversation and getFlow
     * reads it back.
     */
    private static final Attribute ATTR_FLOW = new Attribute("flow");

    private static final IArgs EMPTY_VARIABLES = Args.create();

    static public <T extends CommonFlow> T getFlow(IConversation<?> conversation,
            Class<T> clazz) {
        Object flow = conversation.getAttribute(ATTR_FLOW);
        // A conversation never passed to setConversation has no flow attribute and is rejected
        // here; a flow of another type passes this check but fails the cast below with a
        // ClassCastException.
        if (flow == null) {
            throw new IllegalArgumentException("invalid conversation "
                    + conversation.getHandle());
        }
        return clazz.cast(flow);
    }

    private IConversation<?> conversation;
    private FlowConfiguration configuration;
    private IArgs args;
    private String label;
    private Object result;
    private List<IDisposable> toBeDisposed = new ArrayList<>();

    private IArgs options = Args.create();

    public void addToBeDisposed(IDisposable disposable) {
        toBeDisposed.add(disposable);
    }

    /**
     * @return The default label for the flow.
     */
    protected String createDefaultLabel() {
        return "";
    }

    @Override
    public void dispose() {
        // Disposes entries in the order they were added; if one throws, the later entries are not
        // disposed.
        for (IDisposable disposable : toBeDisposed) {
            disposable.dispose();
        }
    }

    public IArgs getArgs() {
        return args;
    }

    public FlowConfiguration getConfiguration() {
        return configuration;
    }

    public IConversation<?> getConversation() {
        return conversation;
    }

    public String getId() {
        return getConversation().getHandle();
    }

    public String getLabel() {
        // An unset or empty label falls back to createDefaultLabel, which yields an empty string
        // unless a subclass overrides it.
        if (StringTools.isEmpty(label)) {
            return createDefaultLabel();
        }
        return label;
    }

    @Override
    public Object getOption(String name) {
        if (options == null) {
            return null;
        }
        return ArgTools.getObject(options, name, null);
    }

    public IArgs getOptions() {
        return options;
    }

    public Object getResult() {
        return result;
    }

    public List<IDisposable> getToBeDisposed() {
        return toBeDisposed;
    }

    @ResolveProperty(property = "variables")
    public IArgs getVariables() {
        // Reads straight from the configuration, so setConfiguration must have run first or this
        // throws NullPointerException.
        return configuration.getVariables();
    }

    public void setArgs(IArgs args) {
        this.args = args;
    }

    public void setConfiguration(FlowConfiguration configuration) {
        this.configuration = configuration;
    }

    public void setConversation(IConversation<?> conversation) {
        this.conversation = conversation;
        // Registers this flow on the conversation so getFlow can resolve it from the conversation
        // later.
        conversation.setAttribute(ATTR_FLOW, this);
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setOption(String name, Object value) {
        // The name is handed to putPath as a path rather than as a plain key, writing into the
        // current options args.
        ArgTools.putPath(options, name, value);
    }

    public void setOptions(IArgs options) {
        // A null argument is replaced by an empty args object, so setOption always has options to
        // write into.
        if (options == null) {
            options = Args.create();
        }
        this.options = options;
    }

    public void setResult(Object result) {
        this.result = result;
    }

    public void setToBeDisposed(List<IDisposable> toBeDisposed) {
        this.toBeDisposed = toBeDisposed;
    }

}
