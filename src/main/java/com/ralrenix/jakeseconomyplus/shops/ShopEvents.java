/*
 * Runs the server side of sign-and-chest shops. A shop starts in one of two ways: onInteract
 * creates it when a player right-clicks a valid sign on a chest, or onBlockPlace records a newly
 * placed sign and onServerTick turns it into a shop with no item once its text parses. The owner
 * then sets the traded item by right-clicking the sign with it, and other players' right-clicks
 * open a ShopGui menu. Once a second, onServerTick also rereads every shop sign, keeps the stored
 * prices, sign text and armor stand displays in step with it, and drops shops whose sign is gone
 * or no longer parses. Protection of chests and signs from other players, and a timed shift-break
 * confirmation for owners, rely on the static maps below, which all handlers share.
 * handleTransactionAmount carries out one buy or sell, moving items between the chest and the
 * player and money between the two players' saved data.
 */
package com.ralrenix.jakeseconomyplus.shops;

import com.ralrenix.jakeseconomyplus.Permissions;
import com.ralrenix.jakeseconomyplus.PlayerData;
import com.ralrenix.jakeseconomyplus.PlayerDataManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.TagParser;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.SignBlock;
import net.minecraft.world.level.block.WallSignBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.block.entity.SignText;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.items.IItemHandler;

@EventBusSubscriber(modid = "jakeseconomyplus", bus = EventBusSubscriber.Bus.GAME)
public class ShopEvents {

    /**
     * Holds each player's time in milliseconds of the last accepted transaction.
     * handleTransactionAmount uses it to ignore calls that come less than 500 ms apart.
     */
    private static final java.util.Map<java.util.UUID, Long> transactionCooldowns = new java.util.HashMap<>();
    /**
     * Holds, for each block position, the time in milliseconds of the first shift-break of a shop
     * block. A second shift-break within 3000 ms of that time confirms destruction.
     */
    private static final java.util.Map<BlockPos, Long> breakAttempts = new java.util.HashMap<>();

    @SubscribeEvent
    public static void onServerStarting(ServerStartingEvent event) {
        // The folder is resolved inside the world save root, so every world keeps its own shop
        // data. It is created if absent and then handed to ShopManager.load.
        File dataDir = event.getServer().getWorldPath(LevelResource.ROOT).resolve("JakesEconomyPlus").toFile();
        if (!dataDir.exists())
            dataDir.mkdirs();
        ShopManager.load(dataDir);
    }

    /**
     * Runs at the highest priority and still receives events another listener already canceled.
     * Canceling here stops vanilla from opening a protected chest or the sign editor.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST, receiveCanceled = true)
    public static void onInteract(PlayerInteractEvent.RightClickBlock event) {
        // Only the server side decides anything; on the client the event is returned untouched.
        if (event.getLevel().isClientSide())
            return;

        BlockPos pos = event.getPos();
        BlockState state = event.getLevel().getBlockState(pos);
        // The cast holds because client-side events have already returned above.
        ServerPlayer player = (ServerPlayer) event.getEntity();
        // The dimension id string, such as "minecraft:overworld", is stored with each shop and
        // compared as plain text in every lookup.
        String dimension = event.getLevel().dimension().location().toString();

        // Check if interacting with a chest belonging to another player's shop
        if (state.getBlock() instanceof net.minecraft.world.level.block.ChestBlock) {
            // connectedPos is the neighbour in the direction ChestBlock reports for the other
            // half, so a shop stored at either half of a double chest guards the block that was
            // clicked.
            BlockPos connectedPos = null;
            net.minecraft.core.Direction connectedDir = net.minecraft.world.level.block.ChestBlock
                    .getConnectedDirection(state);
            if (connectedDir != null) {
                connectedPos = pos.relative(connectedDir);
            }

            // Scans every shop, and the first one whose chest matches decides the outcome.
            for (Shop shop : ShopManager.getShops()) {
                if (shop.getDimension().equals(dimension)
                        && (shop.getChestPos().equals(pos)
                                || (connectedPos != null && shop.getChestPos().equals(connectedPos)))) {
                    // Neither owner nor holder of the admin permission level: the player is told,
                    // and canceling the click keeps the chest closed.
                    if (!shop.getOwner().equals(player.getUUID()) && !player.hasPermissions(Permissions.LEVEL_ADMIN)) {
                        player.sendSystemMessage(
                                Component.literal("§cThis shop belongs to someone else."));
                        event.setCanceled(true);
                        return;
                    }
                    // Owner or admin: the click goes through, and since the block is a chest the
                    // sign branch below does not apply.
                    break;
                }
            }
        }

        // Check if interacting with a sign
        if (state.getBlock() instanceof SignBlock || state.getBlock() instanceof WallSignBlock) {
            BlockEntity be = event.getLevel().getBlockEntity(pos);
            // A sign without a sign block entity leaves the event uncanceled.
            if (!(be instanceof SignBlockEntity))
                return;
            SignBlockEntity sign = (SignBlockEntity) be;

            Shop shop = ShopManager.getShopBySign(pos, dimension);
            ItemStack itemInHand = player.getItemInHand(event.getHand());

            // Passing the clicker lets a first line equal to their own name count as a shop
            // header. For an existing shop the header is not checked, and the result is null only
            // when neither price line parses.
            ParsedSign parsed = parseSign(sign, shop, player);
            boolean isFormatValid = (parsed != null);

            // No shop at this sign yet. If the text does not parse, nothing happens and the click
            // is not canceled, so vanilla sign editing goes ahead.
            if (shop == null) {
                // If it's a valid or intended shop sign
                if (isFormatValid) {
                    // Only a wall sign hanging on a chest yields a chest position.
                    BlockPos chestPos = findChestForSign((ServerLevel) event.getLevel(), pos, state);
                    if (chestPos == null) {
                        player.sendSystemMessage(Component.literal("§cShop sign must be attached to a chest!"));
                        return;
                    }

                    // Rejects a chest, or its partner half, that already holds a shop in this
                    // dimension.
                    if (isChestPartOfShop(chestPos, (ServerLevel) event.getLevel(), dimension)) {
                        player.sendSystemMessage(Component.literal("§cThis chest already has a shop attached!"));
                        return;
                    }

                    if (!itemInHand.isEmpty()) {
                        // Finalize creation
                        String nbtString = itemInHand.save(player.registryAccess()).toString();
                        shop = new Shop(chestPos, pos, dimension, player.getUUID(),
                                nbtString, parsed.buy, parsed.sell, 1);
                        // The shop is registered before updateShopDisplay, which reads its item
                        // and prices to build the armor stands.
                        ShopManager.addShop(shop);

                        // Update display
                        updateShopDisplay((ServerLevel) event.getLevel(), shop);

                        player.sendSystemMessage(Component.literal("§aShop created successfully!"));

                        SignText front = sign.getFrontText();
                        // The first line is replaced with the owner's name in green. onServerTick
                        // later rewrites it as "§a" plus the owner's cached profile name whenever
                        // it reads as "[Shop]" or that name.
                        front = front.setMessage(0, Component.literal("§a" + player.getName().getString()));
                        // The true argument writes the front side. sendBlockUpdated with flag 3
                        // pushes the new text to clients.
                        sign.setText(front, true);
                        sign.setChanged();
                        ((ServerLevel) event.getLevel()).sendBlockUpdated(pos, state, state, 3);

                        // Canceling stops the vanilla sign editor from opening after creation.
                        event.setCanceled(true);
                    } else {
                        // Valid sign but empty hand: the event is not canceled and the player is
                        // told how to finish.
                        player.sendSystemMessage(Component.literal(
                                "§eRight-click the sign with an item to finish setting up the shop."));
                    }
                }
            } else {
                // Existing Shop
                if (shop.getOwner().equals(player.getUUID()) && !itemInHand.isEmpty()
                        && event.getHand() == net.minecraft.world.InteractionHand.MAIN_HAND) {
                    // Only the owner's main-hand click with a stack replaces the item. The change
                    // is saved and the displays are rebuilt with the new stack.
                    shop.setItemNbt(itemInHand.save(player.registryAccess()).toString());
                    ShopManager.save();
                    updateShopDisplay((ServerLevel) event.getLevel(), shop);
                    player.sendSystemMessage(Component.literal("§aShop item updated!"));
                    event.setCanceled(true);
                } else if (shop.getOwner().equals(player.getUUID()) && itemInHand.isEmpty()
                        && player.isCrouching()) {
                    // Let owner change sign text while crouching
                    return;
                } else {
                    // Every other case is canceled, including an owner standing with an empty
                    // hand. An off-hand click stops right after the cancel, so the menu opens only
                    // from the main-hand event.
                    event.setCanceled(true);
                    if (event.getHand() == net.minecraft.world.InteractionHand.OFF_HAND)
                        return;
                    // A shop created by the tick path has an empty item string until the owner
                    // sets one, so it cannot trade yet.
                    if (shop.getItemNbt() == null || shop.getItemNbt().isEmpty()) {
                        player.sendSystemMessage(Component.literal("§cThis shop needs an item set first."));
                    } else {
                        // shop is reassigned above, so it is not effectively final, and the lambda
                        // needs this copy.
                        Shop finalShop = shop;
                        // SimpleMenuProvider builds the ShopGui on the server with the container
                        // id and the player's inventory. The lambda captures this shop and the
                        // clicking player.
                        player.openMenu(
                                new SimpleMenuProvider(
                                        (id, inv, p) -> new ShopGui(id, inv, finalShop, player),
                                        Component.literal("Shop")));
                    }
                }
            }
        }
    }

    @SubscribeEvent
    public static void onBlockPlace(BlockEvent.EntityPlaceEvent event) {
        if (event.getLevel().isClientSide())
            return;

        BlockState state = event.getPlacedBlock();
        if (state.getBlock() instanceof SignBlock || state.getBlock() instanceof WallSignBlock) {
            if (event.getEntity() instanceof ServerPlayer player) {
                // A freshly placed sign has no text yet, so the placer, time and dimension are
                // kept for onServerTick to check once the text is written. A new sign at the same
                // position replaces the old entry.
                pendingSigns.put(event.getPos(), new PendingSign(player.getUUID(), System.currentTimeMillis(),
                        player.level().dimension().location().toString()));
            }
        }
    }

    /**
     * Who placed a sign, when, in milliseconds, and in which dimension.
     */
    private static class PendingSign {
        java.util.UUID player;
        /**
         * Milliseconds from System.currentTimeMillis. onServerTick drops the entry once it is
         * older than 60000 ms.
         */
        long time;
        String dimension;

        PendingSign(java.util.UUID player, long time, String dimension) {
            this.player = player;
            this.time = time;
            this.dimension = dimension;
        }
    }

    /**
     * Keyed by sign position. onServerTick removes an entry when it expires, when a shop is
     * created from it, when the sign is rejected, or when the block there is no longer a sign.
     */
    private static final java.util.Map<BlockPos, PendingSign> pendingSigns = new java.util.HashMap<>();

    @SubscribeEvent
    public static void onBlockBreak(BlockEvent.BreakEvent event) {
        if (event.getLevel().isClientSide())
            return;

        BlockPos pos = event.getPos();
        BlockState state = event.getState();
        // The dimension comes from the breaking player's level and is matched against each shop's
        // stored id.
        String dimension = event.getPlayer().level().dimension().location().toString();

        // Only a broken chest gets a partner position. For a sign, connectedPos stays null, so
        // only the exact chest or sign position can match.
        BlockPos connectedPos = null;
        if (state.getBlock() instanceof net.minecraft.world.level.block.ChestBlock) {
            net.minecraft.core.Direction connectedDir = net.minecraft.world.level.block.ChestBlock
                    .getConnectedDirection(state);
            if (connectedDir != null) {
                connectedPos = pos.relative(connectedDir);
            }
        }

        // The walk is over a copy, so destroyShop may change ShopManager's shop collection during
        // the loop without affecting it.
        for (Shop shop : new ArrayList<>(ShopManager.getShops())) {
            if (shop.getDimension().equals(dimension)) {
                boolean isShopBlock = shop.getChestPos().equals(pos) || shop.getSignPos().equals(pos);
                // isOtherHalf is true when the broken block is the neighbour of a shop chest in
                // the direction ChestBlock reports as the other half.
                boolean isOtherHalf = connectedPos != null && shop.getChestPos().equals(connectedPos);

                if (isShopBlock || isOtherHalf) {
                    // Anyone other than the owner or an admin-level player is refused, whichever
                    // shop block they hit.
                    if (!shop.getOwner().equals(event.getPlayer().getUUID()) && !event.getPlayer().hasPermissions(Permissions.LEVEL_ADMIN)) {
                        event.getPlayer().sendSystemMessage(Component.literal("§cYou cannot break this shop."));
                        event.setCanceled(true);
                        return;
                    }

                    // Breaking only the partner half of a shop's double chest is allowed without
                    // confirmation, and the shop stays on the remaining half.
                    if (isOtherHalf && !isShopBlock) {
                        return;
                    }

                    // Destroying a shop needs crouching and then a second shift-break within 3
                    // seconds.
                    if (!event.getPlayer().isCrouching()) {
                        event.getPlayer()
                                .sendSystemMessage(Component.literal("§cYou must shift-break to destroy this shop."));
                        event.setCanceled(true);
                        return;
                    }

                    // Timeline example: a first shift-break at 10000 ms compares against the
                    // default 0, records 10000 and cancels. A second one at 11500 ms is 1500 ms
                    // later, which is not over 3000, so the entry is cleared and the shop is
                    // destroyed.
                    long lastAttempt = breakAttempts.getOrDefault(pos, 0L);
                    long currentTime = System.currentTimeMillis();

                    // Attempts are keyed by the block broken, so the sign and the chest each need
                    // their own pair of shift-breaks.
                    if (currentTime - lastAttempt > 3000) {
                        event.getPlayer().sendSystemMessage(
                                Component.literal("§cShift-break again within 3 seconds to confirm destroying your shop."));
                        breakAttempts.put(pos, currentTime);
                        event.setCanceled(true);
                        return;
                    }

                    breakAttempts.remove(pos);
                    // The event is left uncanceled, so the block breaks after the shop record and
                    // its displays are removed.
                    destroyShop((ServerLevel) event.getPlayer().level(), shop);
                }
            }
        }
    }

    private static void destroyShop(ServerLevel level, Shop shop) {
        // Displays are cleared first, while the shop still holds the armor stand ids that
        // clearDisplays needs.
        clearDisplays(level, shop);
        ShopManager.removeShop(shop);
    }

    /**
     * A wall sign's FACING points away from the block it hangs on, so the opposite side is the
     * attached block. Standing signs, and wall signs on a block that is not a chest, return null.
     */
    private static BlockPos findChestForSign(ServerLevel level, BlockPos signPos, BlockState signState) {
        if (signState.getBlock() instanceof WallSignBlock) {
            net.minecraft.core.Direction facing = signState
                    .getValue(WallSignBlock.FACING);
            BlockPos attachedPos = signPos.relative(facing.getOpposite());
            return level.getBlockState(attachedPos).getBlock() instanceof net.minecraft.world.level.block.ChestBlock ? attachedPos : null;
        }
        // Only wall signs can be attached to a shop chest
        return null;
    }

    /**
     * Returns true when a shop in the given dimension is stored at pos, or at the neighbour
     * ChestBlock reports as pos's other half. If the block at pos is not a chest, only the exact
     * position is checked.
     */
    private static boolean isChestPartOfShop(BlockPos pos, ServerLevel level, String dimension) {
        BlockState state = level.getBlockState(pos);
        BlockPos connectedPos = null;
        if (state.getBlock() instanceof net.minecraft.world.level.block.ChestBlock) {
            net.minecraft.core.Direction connectedDir = net.minecraft.world.level.block.ChestBlock
                    .getConnectedDirection(state);
            if (connectedDir != null) {
                connectedPos = pos.relative(connectedDir);
            }
        }
        for (Shop shop : ShopManager.getShops()) {
            if (shop.getDimension().equals(dimension)) {
                if (shop.getChestPos().equals(pos)
                        || (connectedPos != null && shop.getChestPos().equals(connectedPos))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * -1 marks a price the sign does not give. Values of zero or below that do parse are kept as
     * they are, and later checks treat any price not above 0 as no trade.
     */
    private static class ParsedSign {
        double buy = -1;
        double sell = -1;
        int amount = 1;
    }

    private static ParsedSign parseSign(SignBlockEntity sign, Shop existingShop, ServerPlayer interactor) {
        String line0Raw = sign.getFrontText().getMessage(0, false).getString().trim();
        // Strip legacy color codes for checking format id
        String line0 = line0Raw.replaceAll("(?i)§[0-9A-FK-OR]", "");
        boolean isShopTag = line0.equalsIgnoreCase("[Shop]");
        boolean isOwnerName = false;

        // The interactor is passed on a right-click and on pending-sign promotion; the sync pass
        // passes null and an existing shop.
        if (interactor != null) {
            isOwnerName = line0.equalsIgnoreCase(interactor.getName().getString());
        } else if (existingShop != null && sign.getLevel() != null && !sign.getLevel().isClientSide) {
            // An owner not in the profile cache maps to "", which no trimmed, non-empty first line
            // can equal.
            String ownerName = sign.getLevel().getServer().getProfileCache().get(existingShop.getOwner())
                    .map(com.mojang.authlib.GameProfile::getName).orElse("");
            isOwnerName = line0.equalsIgnoreCase(ownerName);
        }

        // With an existing shop the header does not matter, and only the price lines decide.
        if (!isShopTag && !isOwnerName && existingShop == null)
            return null;

        String line1 = sign.getFrontText().getMessage(1, false).getString().trim();
        String line2 = sign.getFrontText().getMessage(2, false).getString().trim();
        String line3 = sign.getFrontText().getMessage(3, false).getString().trim();

        ParsedSign parsed = new ParsedSign();
        parsePriceLine(line1, parsed);
        parsePriceLine(line2, parsed);

        if (parsed.buy == -1 && parsed.sell == -1)
            return null;

        // Line 3 is ignored; the amount is always 1
        parsed.amount = 1;

        return parsed;
    }

    /**
     * Upper-casing lets "b:" and "s " match. Example: "b: $12.5" becomes "B: $12.5", then "$12.5",
     * then "12.5", setting buy to 12.5. Text that does not parse throws and is ignored.
     * Double.isFinite drops "NaN" and "Infinity", which parseDouble accepts.
     */
    private static void parsePriceLine(String line, ParsedSign parsed) {
        line = line.toUpperCase();
        if (line.startsWith("B:") || line.startsWith("B ")) {
            try {
                String valStr = line.substring(2).trim();
                valStr = valStr.replace("$", "");
                double value = Double.parseDouble(valStr);
                if (Double.isFinite(value))
                    parsed.buy = value;
            } catch (Exception ignored) {
            }
        } else if (line.startsWith("S:") || line.startsWith("S ")) {
            try {
                String valStr = line.substring(2).trim();
                valStr = valStr.replace("$", "");
                double value = Double.parseDouble(valStr);
                if (Double.isFinite(value))
                    parsed.sell = value;
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Counts server ticks. Each "% 20 == 0" gate below fires once per 20 ticks, which is one
     * second at the normal 20 ticks per second.
     */
    private static int tickCounter = 0;

    /**
     * Does two jobs in each gated tick: first it turns pending signs into shops, then it syncs
     * every existing shop with its sign.
     */
    @SubscribeEvent
    public static void onServerTick(net.neoforged.neoforge.event.tick.ServerTickEvent.Post event) {
        tickCounter++;

        // Every second, check for pending signs
        if (tickCounter % 20 == 0) {
            long now = System.currentTimeMillis();
            net.minecraft.server.MinecraftServer server = net.neoforged.neoforge.server.ServerLifecycleHooks
                    .getCurrentServer();
            if (server == null)
                return;

            // Each entry is checked only in the level of the dimension it was placed in.
            for (net.minecraft.server.level.ServerLevel level : server.getAllLevels()) {
                // Positions to drop are gathered during the walk and removed after it, because
                // removing entries from a HashMap while iterating its entrySet throws
                // ConcurrentModificationException.
                java.util.List<BlockPos> toRemovePending = new java.util.ArrayList<>();
                for (java.util.Map.Entry<BlockPos, PendingSign> entry : pendingSigns.entrySet()) {
                    BlockPos pos = entry.getKey();
                    PendingSign pending = entry.getValue();

                    // An entry older than 60 seconds is dropped even if its sign never became a
                    // shop.
                    if (now - pending.time > 60000) {
                        toRemovePending.add(pos);
                        continue;
                    }

                    // Entries of another dimension and unloaded positions are skipped but kept
                    // until they expire.
                    if (!pending.dimension.equals(level.dimension().location().toString()) || !level.isLoaded(pos))
                        continue;

                    BlockEntity be = level.getBlockEntity(pos);
                    // If the block entity is no longer a sign, for example because the sign was
                    // broken, the entry is dropped further down.
                    if (be instanceof net.minecraft.world.level.block.entity.SignBlockEntity sign) {
                        String line0Raw = sign.getFrontText().getMessage(0, false).getString().trim();
                        String line0Stripped = line0Raw.replaceAll("(?i)§[0-9A-FK-OR]", "");

                        // The first line must read "[Shop]" or the placer's cached name. Any other
                        // text leaves the entry pending until it expires.
                        if (line0Stripped.equalsIgnoreCase("[Shop]") || line0Stripped.equalsIgnoreCase(server
                                .getProfileCache().get(pending.player).map(com.mojang.authlib.GameProfile::getName).orElse(""))) {
                            // getPlayer gives null when the placer is offline. Messages are then
                            // skipped, but a shop can still be created for them.
                            ServerPlayer player = server.getPlayerList().getPlayer(pending.player);
                            // The placer is handed on, so a sign headed with their name parses as
                            // well. A sign whose prices do not parse yet stays pending and is
                            // retried next second.
                            ParsedSign parsed = parseSign(sign, null, player);
                            if (parsed != null) {
                                BlockPos chestPos = findChestForSign(level, pos, sign.getBlockState());

                                // A sign not hanging on a chest is dropped from the pending map
                                // with a message, and its text is left as it is.
                                if (chestPos == null) {
                                    if (player != null)
                                        player.sendSystemMessage(
                                                Component.literal("§cShop sign must be attached to a chest!"));
                                    toRemovePending.add(pos);
                                    continue;
                                }

                                // The first line is cleared for a chest that already has a shop,
                                // so the sign no longer reads as a shop header.
                                if (isChestPartOfShop(chestPos, level, level.dimension().location().toString())) {
                                    if (player != null)
                                        player.sendSystemMessage(
                                                Component.literal("§cThis chest already has a shop attached!"));
                                    // Clear the sign's first line
                                    sign.setText(sign.getFrontText().setMessage(0, Component.literal("")), true);
                                    sign.setChanged();
                                    level.sendBlockUpdated(pos, sign.getBlockState(), sign.getBlockState(), 3);
                                    toRemovePending.add(pos);
                                    continue;
                                }

                                // Create the shop without an item; the owner sets it by right-clicking the sign
                                Shop shop = new Shop(chestPos, pos, level.dimension().location().toString(),
                                        pending.player, "", parsed.buy, parsed.sell, 1);
                                ShopManager.addShop(shop);
                                toRemovePending.add(pos);

                                if (player != null) {
                                    player.sendSystemMessage(Component.literal(
                                            "§eShop created! Right-click the sign with an item to finish setting it up."));
                                }
                            }
                        }
                    } else {
                        toRemovePending.add(pos);
                    }
                }

                for (BlockPos p : toRemovePending) {
                    pendingSigns.remove(p);
                }
            }
        }

        // Non-multiples of 20 return here, so the shop sync also runs once a second.
        if (tickCounter % 20 != 0)
            return;

        // Shops to remove are collected and removed after the loop, so ShopManager's collection is
        // not changed while it is being walked.
        List<Shop> toRemove = new ArrayList<>();
        for (Shop shop : ShopManager.getShops()) {
            ServerLevel level = getLevelForDimension(shop.getDimension());
            // Shops in an unknown dimension, or whose sign position is not loaded, are skipped so
            // the check never loads chunks.
            if (level == null || !level.isLoaded(shop.getSignPos()))
                continue;

            BlockEntity be = level.getBlockEntity(shop.getSignPos());
            if (be instanceof SignBlockEntity sign) {
                ParsedSign parsed = parseSign(sign, shop, null);
                // A sign whose price lines no longer parse ends the shop: its displays are cleared
                // now and its record is removed after the loop.
                if (parsed == null) {
                    toRemove.add(shop);
                    clearDisplays(level, shop);
                } else {
                    boolean changed = false;
                    boolean pricesChanged = false;
                    // The exact double comparison holds for text the sync itself wrote, since "B:
                    // $10.0" parses back to exactly 10.0.
                    if (shop.getBuyPrice() != parsed.buy) {
                        shop.setBuyPrice(parsed.buy);
                        changed = true;
                        pricesChanged = true;
                    }
                    if (shop.getSellPrice() != parsed.sell) {
                        shop.setSellPrice(parsed.sell);
                        changed = true;
                        pricesChanged = true;
                    }
                    // parseSign always reports 1, so this only changes a shop whose stored amount
                    // is something else.
                    if (shop.getAmount() != parsed.amount) {
                        shop.setAmount(parsed.amount);
                        changed = true;
                    }

                    // Validate display entities
                    if (shop.getItemDisplayId() == null || shop.getTextDisplayId() == null
                            || level.getEntity(shop.getItemDisplayId()) == null) {
                        updateShopDisplay(level, shop);
                        changed = true;
                    } else if (changed) {
                        updateShopDisplay(level, shop);
                    }

                    // Sync sign
                    String line0Raw = sign.getFrontText().getMessage(0, false).getString();
                    // The first line is normalised only when it reads "[Shop]" or the owner's
                    // cached name, which is "Unknown" if uncached. Example: "[shop]" becomes
                    // "§aOwner". Any other first line is kept as is.
                    String line0Stripped = line0Raw.replaceAll("(?i)§[0-9A-FK-OR]", "").trim();
                    String ownerName = level.getServer().getProfileCache().get(shop.getOwner())
                            .map(com.mojang.authlib.GameProfile::getName).orElse("Unknown");

                    SignText front = sign.getFrontText();
                    if (line0Stripped.equalsIgnoreCase("[Shop]") || line0Stripped.equalsIgnoreCase(ownerName)) {
                        if (!line0Raw.equals("§a" + ownerName)) {
                            front = front.setMessage(0, Component.literal("§a" + ownerName));
                            changed = true;
                        }
                    }

                    boolean textChanged = false;
                    if (parsed.buy > 0 && parsed.sell > 0) {
                        if (!front.getMessage(1, false).getString().equals("B: $" + parsed.buy)) {
                            front = front.setMessage(1, Component.literal("B: $" + parsed.buy));
                            textChanged = true;
                        }
                        if (!front.getMessage(2, false).getString().equals("S: $" + parsed.sell)) {
                            front = front.setMessage(2, Component.literal("S: $" + parsed.sell));
                            textChanged = true;
                        }
                        if (!front.getMessage(3, false).getString().isEmpty()) {
                            front = front.setMessage(3, Component.literal(""));
                            textChanged = true;
                        }
                    } else if (parsed.buy > 0) {
                        if (!front.getMessage(1, false).getString().equals("B: $" + parsed.buy)) {
                            front = front.setMessage(1, Component.literal("B: $" + parsed.buy));
                            textChanged = true;
                        }
                        if (!front.getMessage(2, false).getString().isEmpty()) {
                            front = front.setMessage(2, Component.literal(""));
                            textChanged = true;
                        }
                        if (!front.getMessage(3, false).getString().isEmpty()) {
                            front = front.setMessage(3, Component.literal(""));
                            textChanged = true;
                        }
                    } else if (parsed.sell > 0) {
                        if (!front.getMessage(1, false).getString().equals("S: $" + parsed.sell)) {
                            front = front.setMessage(1, Component.literal("S: $" + parsed.sell));
                            textChanged = true;
                        }
                        if (!front.getMessage(2, false).getString().isEmpty()) {
                            front = front.setMessage(2, Component.literal(""));
                            textChanged = true;
                        }
                        if (!front.getMessage(3, false).getString().isEmpty()) {
                            front = front.setMessage(3, Component.literal(""));
                            textChanged = true;
                        }
                    }

                    if (textChanged)
                        changed = true;

                    // Any change saves the shop data and writes the new text to the sign. Only a
                    // price change also messages the owner, if online, with the chest's
                    // coordinates.
                    if (changed) {
                        ShopManager.save();
                        if (pricesChanged) {
                            net.minecraft.server.level.ServerPlayer owner = level.getServer().getPlayerList()
                                    .getPlayer(shop.getOwner());
                            if (owner != null) {
                                owner.sendSystemMessage(Component.literal("§aYour shop at " + shop.getChestPos().getX()
                                        + ", " + shop.getChestPos().getY() + ", " + shop.getChestPos().getZ()
                                        + " was updated."));
                            }
                        }
                        sign.setText(front, true);
                        sign.setChanged();
                        // Flag 3 sends the updated sign to clients, so they see the normalised
                        // text.
                        level.sendBlockUpdated(shop.getSignPos(), sign.getBlockState(), sign.getBlockState(), 3);
                    }
                }
            } else {
                // The sign block entity is gone, for example because the sign was destroyed some
                // other way, so the shop is removed as well.
                toRemove.add(shop);
                clearDisplays(level, shop);
            }
        }

        for (Shop s : toRemove) {
            ShopManager.removeShop(s);
        }
    }

    /**
     * Finds the level by comparing each dimension's id string. Returns null when no server is
     * running or no level matches.
     */
    private static net.minecraft.server.level.ServerLevel getLevelForDimension(String dimId) {
        net.minecraft.server.MinecraftServer server = net.neoforged.neoforge.server.ServerLifecycleHooks
                .getCurrentServer();
        if (server == null)
            return null;
        for (net.minecraft.server.level.ServerLevel level : server.getAllLevels()) {
            if (level.dimension().location().toString().equals(dimId)) {
                return level;
            }
        }
        return null;
    }

    /**
     * Discards the stands tracked by id and always clears both ids, even when an entity is not
     * found in the level.
     */
    private static void clearDisplays(net.minecraft.server.level.ServerLevel level, Shop shop) {
        if (shop.getItemDisplayId() != null) {
            net.minecraft.world.entity.Entity e = level.getEntity(shop.getItemDisplayId());
            if (e != null)
                e.discard();
            shop.setItemDisplayId(null);
        }
        if (shop.getTextDisplayId() != null) {
            net.minecraft.world.entity.Entity e = level.getEntity(shop.getTextDisplayId());
            if (e != null)
                e.discard();
            shop.setTextDisplayId(null);
        }
        // Discard any stragglers near the shop locations with our tag
        BlockPos chestPos = shop.getChestPos();
        // AABB(chestPos) is the chest's unit cube. inflate adds 0.1 on x and z and 1.0 on y, so it
        // spans y-1 to y+2 around the chest. This covers the item stand at y-0.5 and the text
        // stand at y+1.2, and any tagged entity there is removed even if its id was lost.
        net.minecraft.world.phys.AABB box = new net.minecraft.world.phys.AABB(chestPos).inflate(0.1, 1.0, 0.1);
        for (net.minecraft.world.entity.Entity e : level.getEntitiesOfClass(net.minecraft.world.entity.Entity.class,
                box, e -> e.getTags().contains("JakesEconomyShopDisplay"))) {
            e.discard();
        }
    }

    private static void updateShopDisplay(net.minecraft.server.level.ServerLevel level, Shop shop) {
        // Clearing first means each call replaces the displays instead of adding more. With no
        // item set, nothing is spawned and both ids stay null.
        clearDisplays(level, shop);

        if (shop.getItemNbt() == null || shop.getItemNbt().isEmpty())
            return;

        net.minecraft.world.item.ItemStack stack = net.minecraft.world.item.ItemStack.EMPTY;
        try {
            // The stored SNBT text is parsed back into a stack. Text that fails to parse is
            // logged, and no display is spawned.
            stack = net.minecraft.world.item.ItemStack.parseOptional(level.registryAccess(),
                    TagParser.parseTag(shop.getItemNbt()));
        } catch (com.mojang.brigadier.exceptions.CommandSyntaxException e) {
            com.ralrenix.jakeseconomyplus.JakesEconomyPlus.LOGGER.error("Failed to parse shop item NBT", e);
            return;
        }

        BlockPos chestPos = shop.getChestPos();
        // x and z are the centre of the chest block; y is half a block below the chest's base.
        double x = chestPos.getX() + 0.5;
        double y = chestPos.getY() - 0.5;
        double z = chestPos.getZ() + 0.5;

        net.minecraft.world.entity.decoration.ArmorStand armorStand = new net.minecraft.world.entity.decoration.ArmorStand(
                net.minecraft.world.entity.EntityType.ARMOR_STAND, level);
        armorStand.setPos(x, y, z);

        // Fix rotation based on sign facing
        BlockState signState = level.getBlockState(shop.getSignPos());
        if (signState.getBlock() instanceof WallSignBlock) {
            net.minecraft.core.Direction facing = signState.getValue(WallSignBlock.FACING);
            // Direction.toYRot gives SOUTH 0, WEST 90, NORTH 180 and EAST 270, so the stand and
            // its head item face the same way as the sign's front.
            float yaw = facing.toYRot();
            armorStand.setYRot(yaw);
            armorStand.yBodyRot = yaw;
            armorStand.yHeadRot = yaw;
        }

        armorStand.setInvisible(true);
        armorStand.setNoGravity(true);
        net.minecraft.nbt.CompoundTag markerTag = new net.minecraft.nbt.CompoundTag();
        // Marker is set by saving the stand's data, adding the flag and loading it back. Position,
        // invisibility and no-gravity are set before the save so they survive the round trip, and
        // the tag and item are set after it.
        armorStand.saveWithoutId(markerTag);
        markerTag.putBoolean("Marker", true);
        armorStand.load(markerTag);

        // The tag lets clearDisplays find and remove the stand even when its id is not known.
        armorStand.addTag("JakesEconomyShopDisplay");
        armorStand.setItemSlot(net.minecraft.world.entity.EquipmentSlot.HEAD, stack);

        level.addFreshEntity(armorStand);
        shop.setItemDisplayId(armorStand.getUUID());

        // Hologram text
        String priceText = "";
        // Example: buy 10 and sell 5 give "§aBuy: $10.0 §cSell: $5.0". With buy only, the trailing
        // space is trimmed when the name is set. With no positive price the string stays empty, no
        // text stand is spawned, and the text id stays null.
        if (shop.getBuyPrice() > 0)
            priceText += "§aBuy: $" + shop.getBuyPrice() + " ";
        if (shop.getSellPrice() > 0)
            priceText += "§cSell: $" + shop.getSellPrice();

        if (!priceText.isEmpty()) {
            net.minecraft.world.entity.decoration.ArmorStand textStand = new net.minecraft.world.entity.decoration.ArmorStand(
                    net.minecraft.world.entity.EntityType.ARMOR_STAND, level);
            textStand.setPos(x, chestPos.getY() + 1.2, z);
            textStand.setInvisible(true);
            textStand.setNoGravity(true);
            net.minecraft.nbt.CompoundTag textTag = new net.minecraft.nbt.CompoundTag();
            textStand.saveWithoutId(textTag);
            textTag.putBoolean("Marker", true);
            textStand.load(textTag);
            textStand.addTag("JakesEconomyShopDisplay");
            textStand.setCustomName(Component.literal(priceText.trim()));
            textStand.setCustomNameVisible(true);
            level.addFreshEntity(textStand);
            shop.setTextDisplayId(textStand.getUUID());
        }

    }

    /**
     * Trades with a shop. A requestedAmount of -1 means as many as stock, money and space allow;
     * any other value is traded in full or refused with a message. Every check runs before
     * anything moves; then items move, then money, and both players' data is saved.
     */
    public static void handleTransactionAmount(ServerPlayer player, Shop shop, boolean isBuying, int requestedAmount) {
        ServerLevel level = (ServerLevel) player.level();
        long currentTime = System.currentTimeMillis();
        // A call within 500 ms of the last accepted one returns silently without updating the
        // stored time. Example: accepted at 1000, ignored at 1400, accepted again at 1500.
        if (transactionCooldowns.containsKey(player.getUUID())) {
            long lastTime = transactionCooldowns.get(player.getUUID());
            if (currentTime - lastTime < 500) { // 0.5 second cooldown
                return;
            }
        }
        // The time is recorded before the remaining checks, so a call that then fails for another
        // reason still starts a new cooldown.
        transactionCooldowns.put(player.getUUID(), currentTime);

        if (shop.getItemNbt() == null || shop.getItemNbt().isEmpty()) {
            player.sendSystemMessage(Component.literal("§cThis shop has no item set."));
            return;
        }

        ItemStack shopItem = ItemStack.EMPTY;
        try {
            shopItem = ItemStack.parseOptional(level.registryAccess(), TagParser.parseTag(shop.getItemNbt()));
        } catch (com.mojang.brigadier.exceptions.CommandSyntaxException e) {
            player.sendSystemMessage(Component.literal("§cShop item is invalid."));
            return;
        }

        PlayerData playerData = PlayerDataManager.loadOrCreate(level.getServer(), player.getUUID(),
                player.getName().getString());
        String ownerName = level.getServer().getProfileCache().get(shop.getOwner())
                .map(com.mojang.authlib.GameProfile::getName).orElse("Unknown");
        // The owner's data is looked up by UUID, using the cached name or "Unknown", and loaded
        // before anything changes.
        PlayerData ownerData = PlayerDataManager.loadOrCreate(level.getServer(), shop.getOwner(), ownerName);

        BlockEntity be = level.getBlockEntity(shop.getChestPos());
        if (be == null) {
            player.sendSystemMessage(Component.literal("§cShop chest is missing."));
            return;
        }

        // The NeoForge item handler capability is read from the chest's position with a null side.
        IItemHandler handler = level.getCapability(
                net.neoforged.neoforge.capabilities.Capabilities.ItemHandler.BLOCK,
                shop.getChestPos(), null);
        if (handler == null) {
            player.sendSystemMessage(Component.literal("§cShop chest has no inventory."));
            return;
        }

        if (isBuying) {
            double unitCost = shop.getBuyPrice();
            // !(unitCost > 0) also rejects NaN, and infinite prices are refused as well.
            if (!(unitCost > 0) || Double.isInfinite(unitCost)) {
                player.sendSystemMessage(Component.literal("§cThis shop does not sell items."));
                return;
            }
            // Stock is the sum of every chest slot holding the same item with the same components.
            int foundAmount = 0;
            for (int i = 0; i < handler.getSlots(); i++) {
                ItemStack slotStack = handler.getStackInSlot(i);
                if (ItemStack.isSameItemSameComponents(slotStack, shopItem)) {
                    foundAmount += slotStack.getCount();
                }
            }

            // The cast floors the quotient. Example: balance 25 with unit cost 10 gives 2.
            int maxAfford = (int) (playerData.getBalance() / unitCost);
            // Example for a 64-stack item: two empty slots plus a matching stack of 60 give 64 +
            // 64 + 4 = 132.
            int maxSpace = 0;
            // An empty slot counts as a full stack of room. A matching partial stack counts as the
            // room left in it. Only the main inventory counts, since add places nothing in armor
            // or offhand slots.
            for (int i = 0; i < net.minecraft.world.entity.player.Inventory.INVENTORY_SIZE; i++) {
                ItemStack invStack = player.getInventory().getItem(i);
                if (invStack.isEmpty()) {
                    maxSpace += shopItem.getMaxStackSize();
                } else if (ItemStack.isSameItemSameComponents(invStack, shopItem)) {
                    maxSpace += shopItem.getMaxStackSize() - invStack.getCount();
                }
            }

            int amountToBuy = requestedAmount;
            if (amountToBuy == -1) {
                // Example: afford 2, stock 30, space 132 gives 2.
                amountToBuy = Math.min(maxAfford, Math.min(foundAmount, maxSpace));
            }

            // Zero or less, including an explicit request of 0, is refused. The message names the
            // first missing resource, checked in the order stock, then space, then money.
            if (amountToBuy <= 0) {
                if (foundAmount <= 0)
                    player.sendSystemMessage(Component.literal("§cThis shop is out of stock."));
                else if (maxSpace <= 0)
                    player.sendSystemMessage(Component.literal("§cYour inventory is full."));
                else
                    player.sendSystemMessage(Component.literal("§cYou cannot afford to buy any items."));
                return;
            }

            if (amountToBuy > foundAmount) {
                player.sendSystemMessage(Component.literal("§cThis shop only has " + foundAmount + " in stock."));
                return;
            }

            if (amountToBuy > maxSpace) {
                player.sendSystemMessage(
                        Component.literal("§cYour inventory only has space for " + maxSpace + "."));
                return;
            }

            // Example: 2 × 10.0 gives 20.0. This balance check catches explicit requests above
            // maxAfford.
            double totalCost = amountToBuy * unitCost;
            if (playerData.getBalance() < totalCost) {
                player.sendSystemMessage(Component
                        .literal("§cYou do not have enough money. Need $" + String.format("%.2f", totalCost)));
                return;
            }

            // Takes from matching chest slots in order until the amount is met. The stock check
            // above ensures the chest holds enough.
            int toExtract = amountToBuy;
            for (int i = 0; i < handler.getSlots() && toExtract > 0; i++) {
                ItemStack slotStack = handler.getStackInSlot(i);
                if (ItemStack.isSameItemSameComponents(slotStack, shopItem)) {
                    int extractNow = Math.min(toExtract, slotStack.getCount());
                    handler.extractItem(i, extractNow, false);
                    toExtract -= extractNow;
                }
            }

            ItemStack giveStack = shopItem.copy();
            giveStack.setCount(amountToBuy);
            // Inventory.add shrinks the stack by what it places, so when it returns false only the
            // remainder is dropped at the player.
            if (!player.getInventory().add(giveStack)) {
                player.drop(giveStack, false);
            }

            // Money moves only after the items: the buyer is debited, the owner credited, and both
            // are saved.
            playerData.setBalance(playerData.getBalance() - totalCost);
            ownerData.setBalance(ownerData.getBalance() + totalCost);
            PlayerDataManager.save(level.getServer(), playerData);
            PlayerDataManager.save(level.getServer(), ownerData);
            player.sendSystemMessage(Component
                    .literal("§aYou bought " + amountToBuy + " for $" + String.format("%.2f", totalCost)));

        } else {
            // Selling to shop
            double unitPayout = shop.getSellPrice();
            // Same rule as for buying: a price that is not above 0, or is infinite, means the shop
            // does not buy.
            if (!(unitPayout > 0) || Double.isInfinite(unitPayout)) {
                player.sendSystemMessage(Component.literal("§cThis shop does not buy items."));
                return;
            }
            int playerAmount = 0;
            // Counts every slot of the player's inventory container, armor and off-hand slots
            // included.
            for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
                ItemStack slotStack = player.getInventory().getItem(i);
                if (ItemStack.isSameItemSameComponents(slotStack, shopItem)) {
                    playerAmount += slotStack.getCount();
                }
            }

            // Example: owner balance 50 with payout 4 gives 12.
            int maxShopAfford = (int) (ownerData.getBalance() / unitPayout);
            // Chest space follows the same rule as inventory space when buying: an empty slot adds
            // a full stack, and a matching partial stack adds its remaining room.
            int maxSpace = 0;
            for (int i = 0; i < handler.getSlots(); i++) {
                ItemStack chestStack = handler.getStackInSlot(i);
                if (chestStack.isEmpty()) {
                    maxSpace += shopItem.getMaxStackSize();
                } else if (ItemStack.isSameItemSameComponents(chestStack, shopItem)) {
                    maxSpace += shopItem.getMaxStackSize() - chestStack.getCount();
                }
            }

            int amountToSell = requestedAmount;
            if (amountToSell == -1) {
                amountToSell = Math.min(maxShopAfford, Math.min(playerAmount, maxSpace));
            }

            // The message names the first missing resource, checked in the order the player's
            // items, then chest space, then the owner's money.
            if (amountToSell <= 0) {
                if (playerAmount <= 0)
                    player.sendSystemMessage(Component.literal("§cYou do not have any items to sell."));
                else if (maxSpace <= 0)
                    player.sendSystemMessage(Component.literal("§cThis shop's chest is full."));
                else
                    player.sendSystemMessage(
                            Component.literal("§cThe shop owner cannot afford to buy any more items."));
                return;
            }

            if (amountToSell > playerAmount) {
                player.sendSystemMessage(Component.literal("§cYou only have " + playerAmount + " to sell."));
                return;
            }

            if (amountToSell > maxSpace) {
                player.sendSystemMessage(
                        Component.literal("§cThis shop's chest only has space for " + maxSpace + "."));
                return;
            }

            double totalPayout = amountToSell * unitPayout;
            if (ownerData.getBalance() < totalPayout) {
                player.sendSystemMessage(
                        Component.literal("§cThe shop owner does not have enough money to buy this from you."));
                return;
            }

            int toTake = amountToSell;
            // Shrinks matching stacks in place, in slot order, until the amount is taken.
            for (int i = 0; i < player.getInventory().getContainerSize() && toTake > 0; i++) {
                ItemStack slotStack = player.getInventory().getItem(i);
                if (ItemStack.isSameItemSameComponents(slotStack, shopItem)) {
                    int takeNow = Math.min(toTake, slotStack.getCount());
                    slotStack.shrink(takeNow);
                    toTake -= takeNow;
                }
            }

            ItemStack insertStack = shopItem.copy();
            insertStack.setCount(amountToSell);
            // Simulate is false, so the items really go into the chest. The space check above
            // ensured they fit in the chest's slots.
            net.neoforged.neoforge.items.ItemHandlerHelper.insertItem(handler, insertStack, false);

            // Money flows from the owner to the selling player.
            ownerData.setBalance(ownerData.getBalance() - totalPayout);
            playerData.setBalance(playerData.getBalance() + totalPayout);
            // Both records are saved so the owner's debit and the seller's credit persist
            // together.
            PlayerDataManager.save(level.getServer(), ownerData);
            PlayerDataManager.save(level.getServer(), playerData);
            player.sendSystemMessage(Component
                    .literal("§aYou sold " + amountToSell + " for $" + String.format("%.2f", totalPayout)));
        }
    }
}
