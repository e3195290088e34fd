// Stand-in for Minecraft's player selector argument, written for this project's stand-in server:
// a player name, a UUID, or @a, @p, @r, @s.
package net.minecraft.commands.arguments;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.server.level.ServerPlayer;

public class EntityArgument implements ArgumentType<EntityArgument.Selector> {
    private static final SimpleCommandExceptionType NO_PLAYERS = new SimpleCommandExceptionType(new LiteralMessage("No player was found"));
    private static final SimpleCommandExceptionType ONLY_ONE = new SimpleCommandExceptionType(
            new LiteralMessage("Only one player is allowed, but the provided selector allows more than one"));
    private static final SimpleCommandExceptionType UNKNOWN_SELECTOR = new SimpleCommandExceptionType(new LiteralMessage("Unknown selector type"));

    private final boolean single;

    private EntityArgument(boolean single) { this.single = single; }

    public static EntityArgument player() { return new EntityArgument(true); }

    public static EntityArgument players() { return new EntityArgument(false); }

    public static ServerPlayer getPlayer(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        return getPlayers(context, name).iterator().next();
    }

    /** The players the selector names, at least one. */
    public static Collection<ServerPlayer> getPlayers(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        String text = context.getArgument(name, Selector.class).text();
        CommandSourceStack source = context.getSource();
        List<ServerPlayer> online = source.getServer().getPlayerList().getPlayers();
        List<ServerPlayer> found = new ArrayList<>();
        switch (text) {
            case "@a" -> found.addAll(online);
            case "@s" -> { if (source.getPlayer() != null) found.add(source.getPlayer()); }
            // @p takes the player running the command, or else the first online player in list
            // order, whereas Minecraft picks the player nearest the source's position.
            case "@p" -> {
                if (source.getPlayer() != null) found.add(source.getPlayer());
                else if (!online.isEmpty()) found.add(online.get(0));
            }
            case "@r" -> { if (!online.isEmpty()) found.add(online.get((int) (Math.random() * online.size()))); }
            default -> {
                for (ServerPlayer player : online) {
                    if (player.getGameProfile().getName().equalsIgnoreCase(text) || player.getUUID().toString().equalsIgnoreCase(text)) found.add(player);
                }
            }
        }
        if (found.isEmpty()) throw NO_PLAYERS.create();
        return found;
    }

    @Override
    public Selector parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        // Only a bare selector is read: bracketed options such as [limit=1] are not parsed here,
        // unlike Minecraft, and @e is reported as an unknown selector instead of being parsed and
        // then rejected for player arguments.
        if (reader.canRead() && reader.peek() == '@') {
            reader.skip();
            char kind = reader.canRead() ? reader.read() : ' ';
            if ("aprs".indexOf(kind) < 0) {
                reader.setCursor(start);
                throw UNKNOWN_SELECTOR.createWithContext(reader);
            }
            if (single && kind == 'a') {
                reader.setCursor(start);
                throw ONLY_ONE.createWithContext(reader);
            }
            return new Selector("@" + kind);
        }
        return new Selector(reader.readUnquotedString());
    }

    @Override
    public <S> CompletableFuture<Suggestions> listSuggestions(CommandContext<S> context, SuggestionsBuilder builder) {
        List<String> options = new ArrayList<>(List.of("@a", "@p", "@r", "@s"));
        if (single) options.remove("@a");
        if (context.getSource() instanceof CommandSourceStack source) options.addAll(List.of(source.getServer().getPlayerNames()));
        return SharedSuggestionProvider.suggest(options, builder);
    }

    /** What was typed: a name, a UUID or a selector. */
    public record Selector(String text) {}
}
