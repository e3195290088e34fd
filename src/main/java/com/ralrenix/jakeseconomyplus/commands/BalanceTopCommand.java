/*
 * Registers /balancetop and /baltop, which run the same handler. The handler asks
 * PlayerDataManager for up to TOP_COUNT records and prints them as a ranked list between two
 * separator lines. The rank marker and name colour come from two fixed arrays indexed by list
 * position. The command result is the number of entries printed.
 */
package com.ralrenix.jakeseconomyplus.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.context.CommandContext;
import com.ralrenix.jakeseconomyplus.Permissions;
import com.ralrenix.jakeseconomyplus.PlayerData;
import com.ralrenix.jakeseconomyplus.PlayerDataManager;

import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;

public class BalanceTopCommand {

    /**
     * Passed to getTopBalances as the largest number of records to return.
     */
    private static final int TOP_COUNT = 10;

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(
                Commands.literal("balancetop")
                        .requires(src -> Permissions.player(src, "jakeseconomyplus.baltop"))
                        .executes(BalanceTopCommand::execute));

        dispatcher.register(
                Commands.literal("baltop")
                        .requires(src -> Permissions.player(src, "jakeseconomyplus.baltop"))
                        .executes(BalanceTopCommand::execute));
    }

    private static int execute(CommandContext<CommandSourceStack> ctx) {
        List<PlayerData> top = PlayerDataManager.getTopBalances(ctx.getSource().getServer(), TOP_COUNT);

        if (top.isEmpty()) {
            ctx.getSource().sendSuccess(() -> Component.literal("§6[Economy] §7No player data found yet."), false);
            return 0;
        }

        ctx.getSource().sendSuccess(() -> Component.literal("§6§l        ⭐ Balance Top 10 ⭐"), false);
        ctx.getSource().sendSuccess(() -> Component.literal("\u00a78\u00a7m\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500"), false);

        String[] rankColors = {
            "§e", "§f", "§f", "§7", "§7", "§7", "§7", "§7", "§7", "§7"
        };
        
        String[] rankPrefixes = {
            "§6§l①", "§f§l②", "§b§l③", "§7 4.", "§7 5.", "§7 6.", "§7 7.", "§7 8.", "§7 9.", "§7 10."
        };

        // Entry i uses rankPrefixes[i] and rankColors[i], so the first three places get their own
        // marker and colour. If the list is longer than the arrays, an index such as 10 falls back
        // to a generated "§711." prefix and the §7 colour.
        for (int i = 0; i < top.size(); i++) {
            PlayerData entry = top.get(i);
            String rank = i < rankPrefixes.length ? rankPrefixes[i] : "§7" + (i + 1) + ".";
            String nameColor = i < rankColors.length ? rankColors[i] : "§7";
            String balance = String.format("%.2f", entry.getBalance());
            String line = rank + " " + nameColor + entry.playerName + " §8— §a$" + balance;
            // line is a fresh local on each pass, which lets the Supplier given to sendSuccess
            // capture it. Passing false keeps the output from being broadcast to operators.
            ctx.getSource().sendSuccess(() -> Component.literal(line), false);
        }

        ctx.getSource().sendSuccess(() -> Component.literal("\u00a78\u00a7m\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500"), false);
        // Returns how many ranks were shown, for example 4 when only four players have data.
        return top.size();
    }
}
