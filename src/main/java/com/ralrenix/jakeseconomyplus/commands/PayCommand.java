/*
 * Registers /pay, which moves money from the calling player's stored balance to an online
 * target's. The handler rounds the amount and refuses self-payment and overdrafts. It then updates
 * both PlayerData records, saves each through PlayerDataManager and tells both players their new
 * balance.
 */
package com.ralrenix.jakeseconomyplus.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.ralrenix.jakeseconomyplus.Permissions;
import com.ralrenix.jakeseconomyplus.PlayerData;
import com.ralrenix.jakeseconomyplus.PlayerDataManager;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class PayCommand {

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Needs a player source with jakeseconomyplus.pay. The amount argument is limited to
        // between 0.01 and 1,000,000 before the handler runs.
        dispatcher.register(
                Commands.literal("pay")
                        .requires(src -> src.isPlayer() && Permissions.player(src, "jakeseconomyplus.pay"))
                        .then(Commands.argument("player", EntityArgument.player())
                                .then(Commands.argument("amount", DoubleArgumentType.doubleArg(0.01, 1_000_000))
                                        .executes(PayCommand::execute))));
    }

    private static int execute(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer sender = ctx.getSource().getPlayerOrException();
        ServerPlayer target = EntityArgument.getPlayer(ctx, "player");
        // Rounding happens first, so the balance check, the transfer and both messages all use the
        // same value.
        double amount = PlayerData.round(DoubleArgumentType.getDouble(ctx, "amount"));

        // The comparison uses UUIDs, so paying yourself is refused however the target was named.
        if (target.getUUID().equals(sender.getUUID())) {
            sender.sendSystemMessage(Component.literal("§c[Economy] You cannot pay yourself."));
            return 0;
        }

        MinecraftServer server = ctx.getSource().getServer();
        String senderName = sender.getName().getString();
        String targetName = target.getName().getString();

        PlayerData senderData = PlayerDataManager.loadOrCreate(server, sender.getUUID(), senderName);
        // This check runs before the target is loaded, so a refused payment only reads the
        // sender's record. A balance exactly equal to the amount is allowed.
        if (senderData.getBalance() < amount) {
            sender.sendSystemMessage(Component.literal(
                    "§c[Economy] Insufficient balance. You have §e$" + String.format("%.2f", senderData.getBalance()) + "§c."));
            return 0;
        }

        PlayerData targetData = PlayerDataManager.loadOrCreate(server, target.getUUID(), targetName);

        // Both balances change in memory first and are then saved, one record at a time.
        senderData.subtractBalance(amount);
        targetData.addBalance(amount);

        PlayerDataManager.save(server, senderData);
        PlayerDataManager.save(server, targetData);

        sender.sendSystemMessage(Component.literal(
                "§6[Economy] §aYou paid §e" + targetName + " §a$" + String.format("%.2f", amount) +
                        "§a. New balance: §e$" + String.format("%.2f", senderData.getBalance())));
        target.sendSystemMessage(Component.literal(
                "§6[Economy] §aYou received §e$" + String.format("%.2f", amount) +
                        " §afrom §e" + senderName + "§a. New balance: §e$" + String.format("%.2f", targetData.getBalance())));
        return 1;
    }
}
