// Stand-in for Mojang's Brigadier command library, written for this project's stand-in server.
package com.mojang.brigadier;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.brigadier.suggestion.Suggestion;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

/**
 * Holds the command tree and runs typed command lines against it. Words are separated by single
 * spaces. Matching walks the tree word by word: at each node only the children the source may
 * use are seen, an exactly typed literal wins, otherwise the arguments are tried in the order
 * they were added and the first that leads to a runnable command is taken.
 */
public class CommandDispatcher<S> {
    private static final SimpleCommandExceptionType INCOMPLETE =
            new SimpleCommandExceptionType(new LiteralMessage("Unknown or incomplete command"));
    private static final SimpleCommandExceptionType NOT_ACCEPTED =
            new SimpleCommandExceptionType(new LiteralMessage("Incorrect argument for command"));

    private final RootCommandNode<S> root = new RootCommandNode<>();

    /** Adds a command; one already registered under the same name is merged with it. */
    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public ParseResults<S> parse(String input, S source) { return new ParseResults<>(input, source); }
    public int execute(String input, S source) throws CommandSyntaxException { return execute(parse(input, source)); }

    public int execute(ParseResults<S> parse) throws CommandSyntaxException {
        Walk walk = new Walk(parse.text(), parse.source());
        Found<S> found = walk.next(root, 0, Map.of());
        if (found == null) throw walk.blame;
        return found.command().run(new CommandContext<>(walk.source, found.values()));
    }

    /** Completions for the last word of the typed text (the cursor is taken to be at its end). */
    public CompletableFuture<Suggestions> getCompletionSuggestions(ParseResults<S> parse) {
        Walk walk = new Walk(parse.text(), parse.source());
        List<CompletableFuture<Suggestions>> parts = new ArrayList<>();
        walk.offer(root, 0, Map.of(), parts);
        return CompletableFuture.allOf(parts.toArray(new CompletableFuture<?>[0])).thenApply(done -> {
            List<Suggestion> merged = parts.stream().flatMap(part -> part.join().getList().stream())
                    .map(Suggestion::getText).distinct()
                    .sorted(String.CASE_INSENSITIVE_ORDER.thenComparing(Comparator.naturalOrder()))
                    .map(Suggestion::new).toList();
            return new Suggestions(merged);
        });
    }

    /** A runnable match: the command and the argument values gathered on the way. */
    private record Found<S>(Command<S> command, Map<String, Object> values) {}

    /** An argument value read from the text, and where its reading stopped. */
    private record Taken(Object value, int end) {}

    /** One pass over one typed line; remembers the most telling error met so far. */
    private final class Walk {
        final String text;
        final S source;
        CommandSyntaxException blame;
        boolean blameFromArgument;
        int blameAt = -1;

        Walk(String text, S source) {
            this.text = text;
            this.source = source;
        }

        /** An argument's own error beats a generic one; otherwise the one further along wins. */
        void note(CommandSyntaxException error, boolean fromArgument, int at) {
            boolean better = blame == null || (fromArgument && !blameFromArgument)
                    || (fromArgument == blameFromArgument && at > blameAt);
            if (better) {
                blame = error;
                blameFromArgument = fromArgument;
                blameAt = at;
            }
        }

        void noteGeneric(SimpleCommandExceptionType kind, int at) {
            note(kind.createWithContext(reader(at)), false, at);
        }

        StringReader reader(int at) {
            StringReader reader = new StringReader(text);
            reader.setCursor(at);
            return reader;
        }

        /** Reads an argument at {@code start}; null, with the error noted, when that fails. */
        Taken take(ArgumentCommandNode<S, ?> argument, int start) {
            StringReader reader = reader(start);
            try {
                Object value = argument.getType().parse(reader);
                return new Taken(value, reader.getCursor());
            } catch (CommandSyntaxException e) {
                note(e, true, start);
                return null;
            }
        }

        Map<String, Object> plus(Map<String, Object> values, String name, Object value) {
            Map<String, Object> more = new HashMap<>(values);
            more.put(name, value);
            return more;
        }

        /** Where the children of a matched node come from: its redirect target, if it has one. */
        CommandNode<S> childrenOf(CommandNode<S> node) {
            return node.getRedirect() != null ? node.getRedirect() : node;
        }

        List<CommandNode<S>> visible(CommandNode<S> parent) {
            return parent.getChildren().stream().filter(child -> child.canUse(source)).toList();
        }

        /** The visible literal typed exactly as the word at {@code start}, or null. */
        CommandNode<S> literalAt(List<CommandNode<S>> children, int start) {
            int end = text.indexOf(' ', start);
            String word = text.substring(start, end < 0 ? text.length() : end);
            for (CommandNode<S> child : children) {
                if (child instanceof LiteralCommandNode && child.getName().equals(word)) return child;
            }
            return null;
        }

        /** Continues after {@code node}, whose text ends just before {@code pos}. */
        Found<S> after(CommandNode<S> node, int pos, Map<String, Object> values) {
            if (pos == text.length()) {
                if (node.getCommand() != null) return new Found<>(node.getCommand(), values);
                noteGeneric(INCOMPLETE, pos);
                return null;
            }
            if (text.charAt(pos) != ' ') {
                noteGeneric(NOT_ACCEPTED, pos);
                return null;
            }
            if (pos + 1 == text.length()) {
                noteGeneric(INCOMPLETE, pos + 1);
                return null;
            }
            return next(childrenOf(node), pos + 1, values);
        }

        /** Tries the children of {@code parent} on the word at {@code start} (0: the command name). */
        Found<S> next(CommandNode<S> parent, int start, Map<String, Object> values) {
            List<CommandNode<S>> children = visible(parent);
            CommandNode<S> literal = literalAt(children, start);
            if (literal != null) return after(literal, start + literal.getName().length(), values);
            for (CommandNode<S> child : children) {
                if (!(child instanceof ArgumentCommandNode<S, ?> argument)) continue;
                Taken taken = take(argument, start);
                if (taken == null || taken.end() == start) continue;
                Found<S> found = after(argument, taken.end(), plus(values, argument.getName(), taken.value()));
                if (found != null) return found;
            }
            noteGeneric(start == 0 ? INCOMPLETE : NOT_ACCEPTED, start);
            return null;
        }

        /**
         * Collects completions below {@code parent} for the word at {@code start}. When the text
         * goes on past that word, the walk moves on through every child that takes the word.
         */
        void offer(CommandNode<S> parent, int start, Map<String, Object> values, List<CompletableFuture<Suggestions>> out) {
            List<CommandNode<S>> children = visible(parent);
            if (text.indexOf(' ', start) < 0) {
                for (CommandNode<S> child : children) out.add(ask(child, start, values));
                return;
            }
            CommandNode<S> literal = literalAt(children, start);
            if (literal != null) {
                offer(childrenOf(literal), start + literal.getName().length() + 1, values, out);
                return;
            }
            for (CommandNode<S> child : children) {
                if (!(child instanceof ArgumentCommandNode<S, ?> argument)) continue;
                Taken taken = take(argument, start);
                if (taken == null) continue;
                if (taken.end() == text.length()) {
                    out.add(ask(argument, start, values));
                } else if (taken.end() > start && text.charAt(taken.end()) == ' ') {
                    offer(childrenOf(argument), taken.end() + 1, plus(values, argument.getName(), taken.value()), out);
                }
            }
        }

        /** What one child offers for the text from {@code start} to the end. */
        CompletableFuture<Suggestions> ask(CommandNode<S> child, int start, Map<String, Object> values) {
            SuggestionsBuilder builder = new SuggestionsBuilder(text, start);
            if (child instanceof ArgumentCommandNode<S, ?> argument) {
                CommandContext<S> context = new CommandContext<>(source, values);
                try {
                    return argument.getCustomSuggestions() != null
                            ? argument.getCustomSuggestions().getSuggestions(context, builder)
                            : argument.getType().listSuggestions(context, builder);
                } catch (CommandSyntaxException e) {
                    return Suggestions.empty();
                }
            }
            if (child.getName().toLowerCase().startsWith(builder.getRemainingLowerCase())) builder.suggest(child.getName());
            return builder.buildFuture();
        }
    }
}
