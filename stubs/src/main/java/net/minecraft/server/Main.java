// The stand-in server of this project: it does the host's part of Minecraft with NeoForge and no more.
// It loads the mod named in META-INF/neoforge.mods.toml, starts it on a plain world and reads console
// lines (see the README for the list). Tests drive the same server in-process.
package net.minecraft.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.suggestion.Suggestion;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.WallSignBlock;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.block.entity.SignText;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ConfigTracker;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.ServerChatEvent;
import net.neoforged.neoforge.event.entity.living.FinalizeSpawnEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.ItemFishedEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;
import net.neoforged.neoforge.server.permission.PermissionAPI;
import net.neoforged.neoforge.server.permission.events.PermissionGatherEvent;

/**
 * Unlike Minecraft's server entry point, this opens no network connection: players exist only as
 * objects made by the join line, and their actions become posted events with small world changes.
 */
public class Main {
    private static final String HOST_PACKAGES = "^(net/minecraft|net/neoforged|com/mojang|net/luckperms)/.*";
    private final MinecraftServer server;
    private boolean running = true;

    private Main(MinecraftServer server) { this.server = server; }

    public static void main(String[] args) throws IOException {
        Path world = Path.of(args.length >= 2 && args[0].equals("--world") ? args[1] : "world");
        Main main = start(world, System.out::println);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while (main.running && (line = in.readLine()) != null) main.line(line);
        main.stop();
    }

    /** Loads the mod and starts the server on the world folder; what players and the console see goes to output. */
    public static Main start(Path world, Consumer<String> output) {
        try {
            Files.createDirectories(world);
            NeoForge.EVENT_BUS = BusBuilder.builder().build();
            ConfigTracker.INSTANCE.reset();
            PermissionAPI.clearStored();
            MinecraftServer server = new MinecraftServer(world, output);
            loadMod();
            ConfigTracker.INSTANCE.loadConfigs(ModConfig.Type.SERVER, world.resolve("serverconfig"));
            PermissionAPI.setNodes(NeoForge.EVENT_BUS.post(new PermissionGatherEvent.Nodes()).getNodes());
            NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(server.getCommands().getDispatcher()));
            ServerLifecycleHooks.setCurrentServer(server);
            // Only ServerStartingEvent is posted; NeoForge also posts ServerAboutToStartEvent
            // before it and ServerStartedEvent after, which mods run here never receive.
            NeoForge.EVENT_BUS.post(new ServerStartingEvent(server));
            server.runQueuedTasks();
            return new Main(server);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public MinecraftServer server() { return server; }

    /** Finds the @Mod class of the mod named in the descriptor, constructs it and registers its subscribers. */
    private static void loadMod() throws IOException {
        URL descriptor = Main.class.getClassLoader().getResource("META-INF/neoforge.mods.toml");
        if (descriptor == null) throw new IllegalStateException("No META-INF/neoforge.mods.toml on the class path");
        Path root;
        try {
            root = Path.of(descriptor.toURI()).getParent().getParent();
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        Matcher modIdLine = Pattern.compile("(?m)^\\s*modId\\s*=\\s*\"([^\"]+)\"").matcher(Files.readString(root.resolve("META-INF/neoforge.mods.toml")));
        if (!modIdLine.find()) throw new IllegalStateException("The mod descriptor names no modId");
        String modId = modIdLine.group(1);
        List<Class<?>> classes = new ArrayList<>();
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : files.filter(p -> p.toString().endsWith(".class")).toList()) {
                String name = root.relativize(file).toString().replace('\\', '/');
                if (name.matches(HOST_PACKAGES) || name.endsWith("module-info.class")) continue;
                classes.add(Class.forName(name.substring(0, name.length() - 6).replace('/', '.'), false, Main.class.getClassLoader()));
            }
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        // Nothing in this class posts to this bus, so mod-bus lifecycle events such as
        // FMLCommonSetupEvent, which NeoForge's loader sends, do not arrive from here.
        IEventBus modBus = BusBuilder.builder().build();
        Class<?> modClass = classes.stream().filter(c -> c.isAnnotationPresent(Mod.class) && c.getAnnotation(Mod.class).value().equals(modId))
                .findFirst().orElseThrow(() -> new IllegalStateException("No @Mod class for " + modId));
        try {
            // Only a public constructor taking exactly (IEventBus, ModContainer) is tried;
            // NeoForge's loader also accepts other combinations and orders of such parameters,
            // including Dist.
            modClass.getConstructor(IEventBus.class, ModContainer.class).newInstance(modBus, new ModContainer(modId));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Could not construct " + modClass.getName(), e);
        }
        for (Class<?> subscriber : classes) {
            EventBusSubscriber annotation = subscriber.getAnnotation(EventBusSubscriber.class);
            // No Dist check is made, so client-only subscribers are registered too, and a
            // subscriber that leaves modid empty is skipped, where NeoForge fills in the single
            // mod of its jar.
            if (annotation == null || !annotation.modid().equals(modId)) continue;
            (annotation.bus() == EventBusSubscriber.Bus.MOD ? modBus : NeoForge.EVENT_BUS).register(subscriber);
        }
    }

    /** Runs one console line; see the README for the forms. */
    public void line(String line) {
        line = line.stripLeading();
        if (line.isBlank() || !running) return;
        String[] words = line.strip().split(" +");
        try {
            switch (words[0]) {
                case "join" -> join(words[1], words.length > 2 && words[2].equals("op"));
                case "leave" -> leave(player(words[1]));
                case "entities" -> listEntities();
                case "perm" -> PermissionAPI.setStored(offlineUuid(words[1]), words[2], Boolean.parseBoolean(words[3]));
                case "tick" -> tick(words.length > 1 ? Integer.parseInt(words[1]) : 1);
                case "wait" -> {
                    Thread.sleep((long) (Double.parseDouble(words[1]) * 1000));
                    server.runQueuedTasks();
                }
                case "stop" -> stop();
                default -> {
                    ServerPlayer player = line.startsWith("/") ? null : server.getPlayerList().getPlayerByName(words[0]);
                    if (player == null) server.getCommands().performPrefixedCommand(server.createCommandSourceStack(), line.strip());
                    else playerLine(player, words, line.substring(words[0].length()).stripLeading());
                }
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (RuntimeException e) {
            server.print("[console] error: " + e);
        }
        server.runQueuedTasks();
    }

    private void playerLine(ServerPlayer player, String[] words, String rest) {
        String action = words.length > 1 ? words[1] : "";
        // Kept with its trailing space: "tab /jobs join " asks for what follows "join".
        String args = rest.substring(action.length()).stripLeading();
        ServerLevel level = server.overworld();
        switch (action) {
            case "say" -> {
                args = args.strip();
                ServerChatEvent chat = NeoForge.EVENT_BUS.post(new ServerChatEvent(player, Component.literal(args)));
                if (!chat.isCanceled()) {
                    server.getPlayerList().broadcastSystemMessage(Component.literal("<" + player.getScoreboardName() + "> " + args), false);
                }
            }
            case "tab" -> {
                CommandSourceStack source = player.createCommandSourceStack();
                String typed = args.startsWith("/") ? args.substring(1) : args;
                var dispatcher = server.getCommands().getDispatcher();
                List<Suggestion> found = dispatcher.getCompletionSuggestions(dispatcher.parse(typed, source)).join().getList();
                server.print("[" + player.getScoreboardName() + " tab] " + found.stream().map(Suggestion::getText).collect(Collectors.joining(" ")));
            }
            case "give" -> {
                ItemStack stack = new ItemStack(item(words[2]), words.length > 3 ? Integer.parseInt(words[3]) : 1);
                if (!player.getInventory().add(stack)) player.drop(stack, false);
            }
            case "inv" -> {
                for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
                    ItemStack stack = player.getInventory().getItem(i);
                    if (!stack.isEmpty()) server.print("[" + player.getScoreboardName() + " inv] slot " + i + ": " + describe(stack));
                }
            }
            case "menu" -> {
                String who = "[" + player.getScoreboardName() + " menu] ";
                if (player.getMenuTitle() == null) {
                    server.print(who + "no menu open");
                    return;
                }
                server.print(who + player.getMenuTitle().getString());
                for (Slot slot : player.containerMenu.slots) {
                    if (slot.container == player.getInventory() || !slot.hasItem()) continue;
                    server.print(who + "slot " + slot.index + ": " + describe(slot.getItem()));
                }
            }
            case "click" -> {
                if (player.getMenuTitle() == null) throw new IllegalStateException("no menu open");
                player.containerMenu.clicked(Integer.parseInt(words[2]), 0, ClickType.PICKUP, player);
            }
            // Only the event is posted; the held item's own use action does not run, as it would
            // in the game.
            case "use" -> NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(player, InteractionHand.MAIN_HAND));
            case "tp" -> {
                player.setPos(Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4]));
                if (words.length > 6) {
                    player.setYRot(Float.parseFloat(words[5]));
                    player.setXRot(Float.parseFloat(words[6]));
                }
            }
            case "sneak" -> player.setShiftKeyDown(words[2].equals("on"));
            case "place" -> {
                BlockPos pos = pos(words, 3);
                BlockState state = block(words[2]).defaultBlockState();
                if (words.length > 6) state = state.setValue(WallSignBlock.FACING, Direction.byName(words[6]));
                BlockState old = level.getBlockState(pos);
                level.setBlock(pos, state, 3);
                if (NeoForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(level, pos, state, player)).isCanceled()) level.setBlock(pos, old, 3);
            }
            case "sign" -> {
                BlockPos pos = pos(words, 2);
                if (!(level.getBlockEntity(pos) instanceof SignBlockEntity sign)) throw new IllegalStateException("no sign there");
                String[] parts = args.split(" +", 4);
                String[] lines = (parts.length > 3 ? parts[3].strip() : "").split("/", -1);
                SignText text = sign.getFrontText();
                for (int i = 0; i < 4; i++) text = text.setMessage(i, Component.literal(i < lines.length ? lines[i] : ""));
                sign.setText(text, true);
            }
            case "rightclick" -> {
                BlockPos pos = pos(words, 2);
                boolean cancelled = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(player, InteractionHand.MAIN_HAND, pos)).isCanceled();
                if (!cancelled && level.getBlockEntity(pos) instanceof ChestBlockEntity chest) {
                    player.openMenu(new SimpleMenuProvider((id, inv, p) -> new ChestMenu(MenuType.GENERIC_9x3, id, inv, chest.getItems(), 3), Component.literal("Chest")));
                }
            }
            case "break" -> {
                BlockPos pos = pos(words, 2);
                if (!NeoForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, pos, level.getBlockState(pos), player)).isCanceled()) {
                    level.removeBlock(pos, false);
                }
            }
            case "kill" -> {
                EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.getOptional(ResourceLocation.parse(words[2])).orElse(null);
                if (type == null || !(type.create(level) instanceof Mob mob)) throw new IllegalArgumentException("cannot kill " + words[2]);
                mob.setPos(player.getX() + 2, player.getY(), player.getZ());
                boolean spawner = words.length > 3 && words[3].equals("spawner");
                NeoForge.EVENT_BUS.post(new FinalizeSpawnEvent(mob, spawner ? MobSpawnType.SPAWNER : MobSpawnType.NATURAL));
                level.addFreshEntity(mob);
                die(mob, player);
            }
            case "fish" -> {
                List<ItemStack> caught = new ArrayList<>();
                for (String id : Arrays.copyOfRange(words, 2, words.length)) caught.add(new ItemStack(item(id)));
                if (!NeoForge.EVENT_BUS.post(new ItemFishedEvent(caught, player)).isCanceled()) {
                    for (ItemStack stack : caught) if (!player.getInventory().add(stack)) player.drop(stack, false);
                }
            }
            case "interact" -> {
                Entity target = entity(args.strip());
                if (!NeoForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(player, InteractionHand.MAIN_HAND, target)).isCanceled()
                        && target instanceof Mob mob) {
                    mob.mobInteract(player, InteractionHand.MAIN_HAND);
                }
            }
            case "attack" -> {
                Entity target = entity(args.strip());
                if (!NeoForge.EVENT_BUS.post(new AttackEntityEvent(player, target)).isCanceled()
                        && target instanceof LivingEntity living && !living.isInvulnerable()) {
                    // A target that is not invulnerable dies outright; the game would deal the
                    // player's attack damage instead.
                    die(living, player);
                }
            }
            default -> {
                if (!rest.startsWith("/") && !action.startsWith("/")) throw new IllegalArgumentException("unknown line");
                server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), rest.strip());
            }
        }
    }

    /** The entity dies unless its death event is cancelled. */
    private static void die(LivingEntity entity, ServerPlayer killer) {
        // The entity is discarded rather than killed, so unlike the game no loot, experience or
        // death animation follows a death that is not cancelled.
        if (!NeoForge.EVENT_BUS.post(new LivingDeathEvent(entity, new DamageSource(killer))).isCanceled()) entity.discard();
    }

    public ServerPlayer join(String name, boolean op) {
        GameProfile profile = new GameProfile(offlineUuid(name), name);
        // The op flag gives permission level 2, while a server op in the game gets the configured
        // op level, 4 by default.
        ServerPlayer player = new ServerPlayer(server, server.overworld(), profile, op ? 2 : 0);
        player.setPos(0.5, 64, 0.5);
        server.getProfileCache().add(profile);
        server.getPlayerList().getPlayers().add(player);
        server.print("[server] " + name + " joined the game");
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        return player;
    }

    private void leave(ServerPlayer player) {
        player.closeContainer();
        server.getPlayerList().getPlayers().remove(player);
        // No PlayerLoggedOutEvent is posted, unlike NeoForge on a real disconnect.
        server.print("[server] " + player.getScoreboardName() + " left the game");
    }

    /** Runs ticks: entities tick, then ServerTickEvent.Post, then queued tasks. */
    public void tick(int count) {
        for (int i = 0; i < count; i++) {
            server.overworld().tick();
            // ServerTickEvent.Pre, which NeoForge posts before each server tick, is never posted
            // here.
            NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(server));
            server.runQueuedTasks();
        }
    }

    public void stop() {
        if (!running) return;
        running = false;
        // No ServerStoppedEvent follows, unlike NeoForge's shutdown.
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent(server));
        NeoForge.EVENT_BUS.post(new LevelEvent.Unload(server.overworld()));
        server.runQueuedTasks();
        try {
            server.overworld().getDataStorage().save();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.getPlayerList().getPlayers().clear();
        ServerLifecycleHooks.setCurrentServer(null);
        server.print("[server] stopped");
    }

    private void listEntities() {
        for (Entity e : server.overworld().getAllEntities()) {
            server.print(String.format("[entities] %s %s %s %.2f %.2f %.2f", e.getUUID(), EntityType.getKey(e.getType()),
                    e.hasCustomName() ? e.getCustomName().getString() : "-", e.getX(), e.getY(), e.getZ()));
        }
    }

    /** An entity by UUID, or by custom name with colour codes left out, ignoring case. */
    private Entity entity(String nameOrUuid) {
        for (Entity e : server.overworld().getAllEntities()) {
            if (e.getUUID().toString().equalsIgnoreCase(nameOrUuid)) return e;
            if (e.hasCustomName() && e.getCustomName().getString().replaceAll("\u00a7.", "").equalsIgnoreCase(nameOrUuid)) return e;
        }
        throw new IllegalArgumentException("no entity " + nameOrUuid);
    }

    private ServerPlayer player(String name) {
        ServerPlayer player = server.getPlayerList().getPlayerByName(name);
        if (player == null) throw new IllegalArgumentException("no player " + name);
        return player;
    }

    public static UUID offlineUuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    private static BlockPos pos(String[] words, int from) {
        return new BlockPos(Integer.parseInt(words[from]), Integer.parseInt(words[from + 1]), Integer.parseInt(words[from + 2]));
    }

    private static Item item(String id) {
        Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(id));
        if (item == Items.AIR) throw new IllegalArgumentException("unknown item " + id);
        return item;
    }

    private static Block block(String id) {
        ResourceLocation key = ResourceLocation.parse(id);
        if (!BuiltInRegistries.BLOCK.keySet().contains(key)) throw new IllegalArgumentException("unknown block " + id);
        return BuiltInRegistries.BLOCK.get(key);
    }

    /** "Name xCount (id)" followed by the lore lines. */
    private static String describe(ItemStack stack) {
        StringBuilder text = new StringBuilder(stack.getHoverName().getString()).append(" x").append(stack.getCount())
                .append(" (").append(BuiltInRegistries.ITEM.getKey(stack.getItem())).append(')');
        ItemLore lore = stack.get(DataComponents.LORE);
        if (lore != null) for (Component line : lore.lines()) text.append(" | ").append(line.getString());
        return text.toString();
    }
}
