// Stand-in for Mojang's Brigadier command library, written for this project's stand-in server.
package com.mojang.brigadier.builder;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.function.Supplier;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.tree.CommandNode;

/** Fluent description of a node; {@link #build()} turns it into a node with its children. */
public abstract class ArgumentBuilder<S, T extends ArgumentBuilder<S, T>> {
    /** Children are built only when this builder is, so later changes to a child builder count. */
    private final List<Supplier<CommandNode<S>>> children = new ArrayList<>();
    private Command<S> command;
    private Predicate<S> requirement = s -> true;
    private CommandNode<S> redirect;

    protected abstract T self();
    public abstract CommandNode<S> build();

    public T then(ArgumentBuilder<S, ?> child) { children.add(child::build); return self(); }
    public T then(CommandNode<S> child) { children.add(() -> child); return self(); }
    public T executes(Command<S> command) { this.command = command; return self(); }
    public T requires(Predicate<S> requirement) { this.requirement = requirement; return self(); }
    public T redirect(CommandNode<S> target) { this.redirect = target; return self(); }

    public Command<S> getCommand() { return command; }
    public Predicate<S> getRequirement() { return requirement; }
    public CommandNode<S> getRedirect() { return redirect; }

    /** Gives a freshly made node the children collected so far. */
    protected <N extends CommandNode<S>> N withChildren(N node) {
        for (Supplier<CommandNode<S>> child : children) node.addChild(child.get());
        return node;
    }
}
