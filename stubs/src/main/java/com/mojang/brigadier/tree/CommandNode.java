// Stand-in for Mojang's Brigadier command library, written for this project's stand-in server.
package com.mojang.brigadier.tree;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Predicate;

import com.mojang.brigadier.Command;

/**
 * One step of a command: a fixed word or an argument. Children are kept in the order they were
 * added; a child added under a name already present is merged into the existing one.
 */
public abstract class CommandNode<S> {
    private final String name;
    private final Map<String, CommandNode<S>> children = new LinkedHashMap<>();
    private final Predicate<S> requirement;
    private final CommandNode<S> redirect;
    private Command<S> command;

    protected CommandNode(String name, Command<S> command, Predicate<S> requirement, CommandNode<S> redirect) {
        this.name = name;
        this.command = command;
        this.requirement = requirement == null ? s -> true : requirement;
        this.redirect = redirect;
    }

    public String getName() { return name; }
    public Collection<CommandNode<S>> getChildren() { return Collections.unmodifiableCollection(children.values()); }
    public Command<S> getCommand() { return command; }
    public CommandNode<S> getRedirect() { return redirect; }
    public Predicate<S> getRequirement() { return requirement; }
    public boolean canUse(S source) { return requirement.test(source); }

    /**
     * Adds a child. When one of the same name exists it stays, keeping its requirement and
     * redirect; it takes the newcomer's command if that has one, and the newcomer's children are
     * added to it by this same rule.
     */
    public void addChild(CommandNode<S> node) {
        CommandNode<S> present = children.get(node.name);
        if (present == null) {
            children.put(node.name, node);
            return;
        }
        if (node.command != null) present.command = node.command;
        for (CommandNode<S> grandchild : node.children.values()) present.addChild(grandchild);
    }
}
