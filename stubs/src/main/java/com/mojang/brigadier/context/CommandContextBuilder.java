// Stand-in for Brigadier: the source, nodes and argument values of a line being parsed.
package com.mojang.brigadier.context;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.tree.CommandNode;
import java.util.LinkedHashMap;
import java.util.Map;

public class CommandContextBuilder<S> {
    private final S source;
    private CommandNode<S> node;
    private Map<String, Object> arguments = new LinkedHashMap<>();

    public CommandContextBuilder(S source, CommandNode<S> root) {
        this.source = source;
        this.node = root;
    }

    public S getSource() { return source; }
    public CommandNode<S> getNode() { return node; }
    public Command<S> getCommand() { return node.getCommand(); }

    /**
     * In Brigadier, withNode takes a string range and argument values come through withArgument;
     * this stub records an argument node's value here.
     */
    public CommandContextBuilder<S> withNode(CommandNode<S> child, Object value) {
        node = child;
        if (child.isArgument()) arguments.put(child.getName(), value);
        return this;
    }

    public CommandContextBuilder<S> copy() {
        CommandContextBuilder<S> copy = new CommandContextBuilder<>(source, node);
        copy.arguments = new LinkedHashMap<>(arguments);
        return copy;
    }

    public void copyFrom(CommandContextBuilder<S> other) {
        node = other.node;
        arguments = other.arguments;
    }

    public CommandContext<S> build(String input) {
        return new CommandContext<>(source, input, Map.copyOf(arguments));
    }
}
