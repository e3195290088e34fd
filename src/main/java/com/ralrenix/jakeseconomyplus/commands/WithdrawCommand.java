package com.ralrenix.jakeseconomyplus.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.ralrenix.jakeseconomyplus.BankNoteManager;
import com.ralrenix.jakeseconomyplus.PlayerData;
import com.ralrenix.jakeseconomyplus.PlayerDataManager;

import java.text.DecimalFormat;
import java.util.List;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.ItemLore;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/**
 * Command for players to withdraw currency into a physical bank note (paper).
 * Also handles the right-click logic for redeeming the bank note.
 */
@EventBusSubscriber(modid = "jakeseconomyplus", bus = EventBusSubscriber.Bus.GAME)
public class WithdrawCommand {

    private static final DecimalFormat FORMATTER = new DecimalFormat("#,##0.00");

    /**
     * Registers the /withdraw <amount> command.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("withdraw")
            .then(Commands.argument("amount", DoubleArgumentType.doubleArg(0.01))
                .executes(WithdrawCommand::executeWithdraw)
            )
        );
    }

    /**
     * Executes the withdraw command by taking money from the player's balance
     * and giving them a bank note.
     */
    private static int executeWithdraw(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        double amount = DoubleArgumentType.getDouble(ctx, "amount");

        PlayerData data = PlayerDataManager.loadOrCreate(ctx.getSource().getServer(), player.getUUID(), player.getName().getString());

        if (data.getBalance() < amount) {
            player.sendSystemMessage(Component.literal("§cYou do not have enough money to withdraw $" + FORMATTER.format(amount)));
            return 0;
        }

        // Deduct from balance
        data.setBalance(data.getBalance() - amount);
        PlayerDataManager.save(ctx.getSource().getServer(), data);

        // Create physical Bank Note (Paper)
        ItemStack bankNote = new ItemStack(Items.PAPER);
        bankNote.set(DataComponents.CUSTOM_NAME, Component.literal("§6Bank Note §f($" + FORMATTER.format(amount) + ")"));
        
        List<Component> loreList = List.of(
            Component.literal("§7Amount: §a" + FORMATTER.format(amount)),
            Component.literal("§7Withdrawn by: §f" + player.getName().getString()),
            Component.literal("§7Right Click to redeem")
        );
        bankNote.set(DataComponents.LORE, new ItemLore(loreList));

        // Add custom NBT to store the amount and a unique ID so it can't be duplicated easily
        UUID noteUuid = UUID.randomUUID();
        CompoundTag customTag = new CompoundTag();
        customTag.putDouble("BankNoteAmount", amount);
        customTag.putString("BankNoteUUID", noteUuid.toString());
        bankNote.set(DataComponents.CUSTOM_DATA, CustomData.of(customTag));

        // Give to player
        if (!player.getInventory().add(bankNote)) {
            player.drop(bankNote, false);
        }

        player.sendSystemMessage(Component.literal("§aYou have withdrawn §e$" + FORMATTER.format(amount) + "§a into a Bank Note."));
        
        return 1;
    }

    /**
     * Listen for right clicks on items to see if a player is redeeming a Bank Note.
     */
    @SubscribeEvent
    public static void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        if (event.getLevel().isClientSide()) return;
        
        ItemStack item = event.getItemStack();
        if (item.isEmpty() || item.getItem() != Items.PAPER) return;

        CustomData customData = item.get(DataComponents.CUSTOM_DATA);
        if (customData == null) return;

        CompoundTag tag = customData.getUnsafe();
        if (!tag.contains("BankNoteAmount") || !tag.contains("BankNoteUUID")) return;

        double amount = tag.getDouble("BankNoteAmount");
        UUID noteUuid;
        
        try {
            noteUuid = UUID.fromString(tag.getString("BankNoteUUID"));
        } catch (IllegalArgumentException e) {
            return;
        }

        // Check if already redeemed
        if (BankNoteManager.isRedeemed(noteUuid)) {
            if (event.getEntity() instanceof ServerPlayer player) {
                player.sendSystemMessage(Component.literal("§cThis Bank Note has already been redeemed!"));
                item.shrink(1); // Delete it anyway
            }
            event.setCanceled(true);
            return;
        }

        // Mark as redeemed globally
        BankNoteManager.markRedeemed(event.getEntity().getServer(), noteUuid);

        // Give money to the player (whoever is holding it)
        if (event.getEntity() instanceof ServerPlayer player) {
            item.shrink(1); // Consume the note
            
            PlayerData data = PlayerDataManager.loadOrCreate(player.server, player.getUUID(), player.getName().getString());
            data.setBalance(data.getBalance() + amount);
            PlayerDataManager.save(player.server, data);

            player.sendSystemMessage(Component.literal("§aYou redeemed a Bank Note for §e$" + FORMATTER.format(amount) + "§a!"));
            event.setCanceled(true); // Prevent other right-click actions
        }
    }
}
