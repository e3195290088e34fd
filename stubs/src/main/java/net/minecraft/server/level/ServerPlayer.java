// Stand-in for Minecraft's server player, written for this project's stand-in server. What the player
// would see is printed by the server: "[NAME] text", "[NAME action bar] text".
package net.minecraft.server.level;

import java.util.OptionalInt;

import com.mojang.authlib.GameProfile;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    public final MinecraftServer server;
    private int permissionLevel;
    private int nextContainerId;
    private Component menuTitle;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile, int permissionLevel) {
        super(EntityType.PLAYER, level, profile);
        this.server = server;
        this.permissionLevel = permissionLevel;
    }

    @Override
    public MinecraftServer getServer() { return server; }

    @Override
    public boolean hasPermissions(int level) { return permissionLevel >= level; }

    @Override
    public void sendSystemMessage(Component message) { server.print(getScoreboardName(), message); }

    @Override
    public void displayClientMessage(Component message, boolean actionBar) {
        server.print(actionBar ? getScoreboardName() + " action bar" : getScoreboardName(), message);
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(server, this, permissionLevel, getScoreboardName());
    }

    public void teleportTo(ServerLevel level, double x, double y, double z, float yaw, float pitch) {
        setPos(x, y, z);
        setYRot(yaw);
        setXRot(pitch);
    }

    /** Closes any open menu and opens the provider's menu. */
    public OptionalInt openMenu(MenuProvider provider) {
        if (containerMenu != inventoryMenu) closeContainer();
        nextContainerId = nextContainerId % 100 + 1;
        containerMenu = provider.createMenu(nextContainerId, getInventory(), this);
        menuTitle = provider.getDisplayName();
        return OptionalInt.of(nextContainerId);
    }

    public void closeContainer() {
        containerMenu.removed(this);
        containerMenu = inventoryMenu;
        menuTitle = null;
    }

    /** The title of the open menu, or null when none is open. */
    public Component getMenuTitle() { return menuTitle; }
}
