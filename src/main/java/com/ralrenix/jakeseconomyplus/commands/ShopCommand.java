/*
 * Registers /shop, which opens the admin shop category menu for the calling player if they hold
 * jakeseconomyplus.shop.
 */
package com.ralrenix.jakeseconomyplus.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.ralrenix.jakeseconomyplus.Permissions;
import com.ralrenix.jakeseconomyplus.adminshops.AdminShopCategoryGui;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;

public class ShopCommand {
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("shop")
                .requires(source -> Permissions.player(source, "jakeseconomyplus.shop"))
                .executes(context -> {
                    ServerPlayer player = context.getSource().getPlayerOrException();
                    // SimpleMenuProvider calls the lambda with the new container id and inventory
                    // when the menu opens. The GUI is built with the command's player and 0 as its
                    // last argument, under fixed title text.
                    player.openMenu(new SimpleMenuProvider(
                            (id, inv, p) -> new AdminShopCategoryGui(id, inv, player, 0),
                            Component.literal("Admin Shop - Categories")
                    ));
                    return 1;
                })
        );
    }
}
