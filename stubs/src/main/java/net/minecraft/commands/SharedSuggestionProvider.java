// Stand-in for Minecraft's suggestion helpers, written for this project's stand-in server.
package net.minecraft.commands;

import java.util.Arrays;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Stream;

import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import net.minecraft.resources.ResourceLocation;

public interface SharedSuggestionProvider {
    /** Offers each text that starts with what is typed, ignoring case. */
    static CompletableFuture<Suggestions> suggest(Iterable<String> texts, SuggestionsBuilder builder) {
        String typed = builder.getRemainingLowerCase();
        for (String text : texts) {
            if (text.toLowerCase().startsWith(typed)) builder.suggest(text);
        }
        return builder.buildFuture();
    }

    static CompletableFuture<Suggestions> suggest(String[] texts, SuggestionsBuilder builder) {
        return suggest(Arrays.asList(texts), builder);
    }

    static CompletableFuture<Suggestions> suggest(Stream<String> texts, SuggestionsBuilder builder) {
        return suggest(texts.toList(), builder);
    }

    /** Offers each id whose full form, or path alone, starts with what is typed. */
    static CompletableFuture<Suggestions> suggestResource(Iterable<ResourceLocation> ids, SuggestionsBuilder builder) {
        String typed = builder.getRemainingLowerCase();
        for (ResourceLocation id : ids) {
            if (id.toString().startsWith(typed) || id.getPath().startsWith(typed)) builder.suggest(id.toString());
        }
        return builder.buildFuture();
    }
}
