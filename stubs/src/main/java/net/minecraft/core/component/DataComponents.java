// Stand-in for Minecraft's item data components, written for this project's stand-in server.
package net.minecraft.core.component;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.ItemLore;

public class DataComponents {
    /**
     * Only the name's plain text is stored, so style is lost through NBT; Minecraft's component
     * codec keeps style.
     */
    public static final DataComponentType<Component> CUSTOM_NAME = new DataComponentType<>("minecraft:custom_name",
            name -> StringTag.valueOf(name.getString()), tag -> Component.literal(tag.getAsString()));

    public static final DataComponentType<ItemLore> LORE = new DataComponentType<>("minecraft:lore", lore -> {
        ListTag lines = new ListTag();
        for (Component line : lore.lines()) lines.add(StringTag.valueOf(line.getString()));
        return lines;
    }, tag -> {
        List<Component> lines = new ArrayList<>();
        for (Tag line : (ListTag) tag) lines.add(Component.literal(line.getAsString()));
        return new ItemLore(lines);
    });

    public static final DataComponentType<CustomData> CUSTOM_DATA = new DataComponentType<>("minecraft:custom_data",
            data -> data.copyTag(), tag -> CustomData.of((CompoundTag) tag));

    public static final List<DataComponentType<?>> ALL = List.of(CUSTOM_NAME, LORE, CUSTOM_DATA);
}
