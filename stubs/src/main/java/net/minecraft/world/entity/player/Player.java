// Stand-in for Minecraft's player, written for this project's stand-in server.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    private final GameProfile profile;
    private final Inventory inventory = new Inventory(this);
    public final InventoryMenu inventoryMenu = new InventoryMenu(inventory);
    public AbstractContainerMenu containerMenu = inventoryMenu;

    protected Player(EntityType<? extends Player> type, Level level, GameProfile profile) {
        super(type, level);
        this.profile = profile;
        setUUID(profile.getId());
    }

    public GameProfile getGameProfile() { return profile; }

    @Override
    public Component getName() { return Component.literal(profile.getName()); }

    public Inventory getInventory() { return inventory; }

    public ItemStack getMainHandItem() { return inventory.getSelected(); }

    /** There is no off hand here, so it is always empty. */
    public ItemStack getItemInHand(InteractionHand hand) { return hand == InteractionHand.MAIN_HAND ? getMainHandItem() : ItemStack.EMPTY; }

    public abstract boolean hasPermissions(int level);

    public abstract void sendSystemMessage(Component message);

    /** Shows the message on the action bar, or in chat. */
    public abstract void displayClientMessage(Component message, boolean actionBar);

    /** Drops the stack at the player's feet as an item entity. */
    public ItemEntity drop(ItemStack stack, boolean throwRandomly) {
        if (stack.isEmpty()) return null;
        ItemEntity dropped = EntityType.ITEM.create(level());
        dropped.setItem(stack.copy());
        dropped.setPos(getX(), getY(), getZ());
        stack.setCount(0);
        level().addFreshEntity(dropped);
        return dropped;
    }
}
