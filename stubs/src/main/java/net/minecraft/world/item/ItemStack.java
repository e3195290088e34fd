// Stand-in for Minecraft's item stack, written for this project's stand-in server.
package net.minecraft.world.item;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/**
 * Components sit in a plain map holding only what was set on this stack, with no defaults from the
 * item as in Minecraft's component map, so get gives null for anything never set.
 */
public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(Items.AIR, 0);

    private final Item item;
    private int count;
    private final Map<DataComponentType<?>, Object> components = new LinkedHashMap<>();

    public ItemStack(Item item) { this(item, 1); }

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    public boolean isEmpty() { return this == EMPTY || item == Items.AIR || count <= 0; }

    public Item getItem() { return isEmpty() ? Items.AIR : item; }

    public int getCount() { return isEmpty() ? 0 : count; }

    public void setCount(int count) {
        if (this != EMPTY) this.count = count;
    }

    public void grow(int amount) { setCount(count + amount); }

    public void shrink(int amount) { setCount(count - amount); }

    /**
     * Read from the item only, not from a stack size component as in Minecraft.
     */
    public int getMaxStackSize() { return item.getDefaultMaxStackSize(); }

    public ItemStack copy() {
        if (isEmpty()) return EMPTY;
        ItemStack copy = new ItemStack(item, count);
        copy.components.putAll(components);
        return copy;
    }

    public ItemStack copyWithCount(int count) {
        ItemStack copy = copy();
        copy.setCount(count);
        return copy;
    }

    /** Takes up to amount off this stack and returns them as a new stack. */
    public ItemStack split(int amount) {
        int taken = Math.min(amount, getCount());
        ItemStack part = copyWithCount(taken);
        shrink(taken);
        return part;
    }

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<T> type) { return (T) components.get(type); }

    @SuppressWarnings("unchecked")
    public <T> T set(DataComponentType<T> type, T value) {
        return (T) (value == null ? components.remove(type) : components.put(type, value));
    }

    public Component getHoverName() {
        Component name = get(DataComponents.CUSTOM_NAME);
        return name != null ? name : getItem().getName(this);
    }

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        if (a.getItem() != b.getItem()) return false;
        return a.isEmpty() && b.isEmpty() || a.components.equals(b.components);
    }

    /** {id:"ns:path",count:N,components:{...}}; the components key is left out when there are none. */
    public Tag save(HolderLookup.Provider registries) {
        // An empty stack is written with the air id and count 0, where Minecraft throws on saving
        // an empty stack.
        CompoundTag tag = new CompoundTag();
        tag.putString("id", BuiltInRegistries.ITEM.getKey(getItem()).toString());
        tag.putInt("count", getCount());
        if (!components.isEmpty()) {
            CompoundTag componentTag = new CompoundTag();
            components.forEach((type, value) -> componentTag.put(type.id(), type.encode(value)));
            tag.put("components", componentTag);
        }
        return tag;
    }

    /** Reads what save wrote; an unknown or missing id, or a malformed tag, gives EMPTY. */
    public static ItemStack parseOptional(HolderLookup.Provider registries, CompoundTag tag) {
        try {
            ResourceLocation id = ResourceLocation.tryParse(tag.getString("id"));
            Item item = id == null ? Items.AIR : BuiltInRegistries.ITEM.get(id);
            if (item == Items.AIR) return EMPTY;
            ItemStack stack = new ItemStack(item, tag.contains("count") ? tag.getInt("count") : 1);
            CompoundTag componentTag = tag.getCompound("components");
            for (DataComponentType<?> type : DataComponents.ALL) {
                if (componentTag.contains(type.id())) stack.components.put(type, type.decode(componentTag.get(type.id())));
            }
            return stack;
        } catch (RuntimeException e) {
            return EMPTY;
        }
    }

    @Override
    public String toString() { return getCount() + " " + getItem(); }
}
