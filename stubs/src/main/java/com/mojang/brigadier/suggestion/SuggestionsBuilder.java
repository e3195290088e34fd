// Stand-in for Mojang's Brigadier command library, written for this project's stand-in server.
package com.mojang.brigadier.suggestion;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;

/** Collects completions for the word that starts at {@code start} in the typed text. */
public class SuggestionsBuilder {
    private final String input;
    private final int start;
    private final List<Suggestion> found = new ArrayList<>();

    public SuggestionsBuilder(String input, int start) {
        this.input = input;
        this.start = start;
    }

    /** The whole typed text. */
    public String getInput() { return input; }

    /** What has been typed of the word so far. */
    public String getRemaining() { return input.substring(start); }
    public String getRemainingLowerCase() { return getRemaining().toLowerCase(Locale.ROOT); }

    /** Offers a text, unless it is exactly what is already typed. */
    public SuggestionsBuilder suggest(String text) {
        if (!text.equals(getRemaining())) found.add(new Suggestion(text));
        return this;
    }

    public Suggestions build() { return new Suggestions(found); }
    public CompletableFuture<Suggestions> buildFuture() { return CompletableFuture.completedFuture(build()); }
}
