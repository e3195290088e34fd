// Stand-in for Mojang's Brigadier command library, written for this project's stand-in server.
package com.mojang.brigadier.suggestion;

import java.util.List;
import java.util.concurrent.CompletableFuture;

/** A list of completions. */
public class Suggestions {
    private static final Suggestions NONE = new Suggestions(List.of());

    private final List<Suggestion> list;

    public Suggestions(List<Suggestion> list) { this.list = List.copyOf(list); }
    public List<Suggestion> getList() { return list; }
    public boolean isEmpty() { return list.isEmpty(); }
    public static CompletableFuture<Suggestions> empty() { return CompletableFuture.completedFuture(NONE); }
}
