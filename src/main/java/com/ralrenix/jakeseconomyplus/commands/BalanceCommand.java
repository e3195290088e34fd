/*
 * Registers /balance and its alias /bal as identical trees that report balances stored through
 * PlayerDataManager. The bare form shows the caller's own balance. The form with a player argument
 * shows an online player's balance to the caller and is additionally gated by canViewOthers. Both
 * forms need a player source.
 */
package com.ralrenix.jakeseconomyplus.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.ralrenix.jakeseconomyplus.Permissions;
import com.ralrenix.jakeseconomyplus.PlayerData;
import com.ralrenix.jakeseconomyplus.PlayerDataManager;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public class BalanceCommand {

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Each tree needs a player holding jakeseconomyplus.balance. The player argument adds
        // canViewOthers on top, so a player with only the base node can use the bare form but
        // cannot name someone else.
        dispatcher.register(
                Commands.literal("balance")
                        .requires(src -> src.isPlayer() && Permissions.player(src, "jakeseconomyplus.balance"))
                        .executes(BalanceCommand::executeSelf)
                        .then(Commands.argument("player", EntityArgument.player())
                                .requires(src -> src.isPlayer() && canViewOthers(src))
                                .executes(BalanceCommand::executeOther)));

        dispatcher.register(
                Commands.literal("bal")
                        .requires(src -> src.isPlayer() && Permissions.player(src, "jakeseconomyplus.balance"))
                        .executes(BalanceCommand::executeSelf)
                        .then(Commands.argument("player", EntityArgument.player())
                                .requires(src -> src.isPlayer() && canViewOthers(src))
                                .executes(BalanceCommand::executeOther)));
    }

    /**
     * True with jakeseconomyplus.balance.others, or when the source passes Permissions.check for
     * the admin node at LEVEL_ADMIN.
     */
    private static boolean canViewOthers(CommandSourceStack src) {
        return Permissions.player(src, "jakeseconomyplus.balance.others") || Permissions.check(src, "jakeseconomyplus.admin", Permissions.LEVEL_ADMIN);
    }

    /** /balance — view own balance. */
    private static int executeSelf(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        // Looks the record up by UUID and also passes the current name.
        PlayerData data = PlayerDataManager.loadOrCreate(
                ctx.getSource().getServer(), player.getUUID(), player.getName().getString());
        // %.2f always prints two decimals, so a balance of 12.5 shows as $12.50.
        player.sendSystemMessage(
                Component.literal("§6§l[Economy] §r§fYour balance: §a$" + String.format("%.2f", data.getBalance())));
        return 1;
    }

    /** /balance <player> — view another player's balance (requires permission). */
    private static int executeOther(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer requester = ctx.getSource().getPlayerOrException();
        // EntityArgument.player resolves to exactly one online player, so only connected players
        // can be looked up this way.
        ServerPlayer target = EntityArgument.getPlayer(ctx, "player");
        PlayerData data = PlayerDataManager.loadOrCreate(
                ctx.getSource().getServer(), target.getUUID(), target.getName().getString());
        requester.sendSystemMessage(
                Component.literal("§6§l[Economy] §r§f" + target.getName().getString() + "'s balance: §a$"
                        + String.format("%.2f", data.getBalance())));
        return 1;
    }
}
