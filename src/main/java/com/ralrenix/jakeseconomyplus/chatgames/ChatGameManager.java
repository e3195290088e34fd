/*
 * Runs timed chat quizzes on a Minecraft server. On server start it loads a config and every game
 * JSON from the world's Chat-Games folder, writing defaults when none exist, then starts a single
 * daemon scheduler thread. Each scheduled trigger picks an active game by rarity weight and a
 * random variant, broadcasts the question and arms a timeout. The first chat message matching the
 * answer pays the reward into the winner's balance and schedules the next round. activeSession is
 * the state shared by the scheduler thread and the chat handler, and endSession decides which of
 * them finishes a round.
 */
package com.ralrenix.jakeseconomyplus.chatgames;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.mojang.logging.LogUtils;
import com.ralrenix.jakeseconomyplus.PlayerData;
import com.ralrenix.jakeseconomyplus.PlayerDataManager;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.ServerChatEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;

import org.slf4j.Logger;

@EventBusSubscriber(modid = "jakeseconomyplus", bus = EventBusSubscriber.Bus.GAME)
public class ChatGameManager {

    private static final Logger LOGGER = LogUtils.getLogger();
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * Games keyed by lower-cased id. Insertion order is the order that weightedRandom walks them.
     */
    private static final Map<String, ChatGame> GAMES = new LinkedHashMap<>();
    /**
     * loadAll replaces this object as a whole. getConfig hands out the live instance, so edits to
     * it affect the next scheduleNextGame call and reach disk only through saveConfig.
     */
    private static ChatGamesConfig CONFIG = new ChatGamesConfig();

    /**
     * Volatile so the scheduler thread and the chat handler see the same round. Null means no
     * round is running, and only endSession or loadAll clear it.
     */
    private static volatile ActiveSession activeSession = null;

    /**
     * Created in startScheduler and nulled in stopScheduler. scheduleNextGame does nothing while
     * it is null or shut down.
     */
    private static ScheduledExecutorService scheduler = null;
    private static ScheduledFuture<?> nextGameFuture = null;
    /**
     * Non-null only between server start and stop. Every trigger method returns false while it is
     * null.
     */
    private static MinecraftServer serverRef = null;

    public static Map<String, ChatGame> getGames() { return GAMES; }
    public static ChatGamesConfig getConfig() { return CONFIG; }

    // ── Lifecycle hooks ────────────────────────────────────────────────────────

    @SubscribeEvent
    public static void onServerStarting(ServerStartingEvent event) {
        // Games and config are loaded before the scheduler starts, so the first trigger sees them.
        serverRef = event.getServer();
        loadAll(serverRef);
        startScheduler();
    }

    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        // shutdownNow also discards a pending round timeout, so a round still running at stop gets
        // no timeout broadcast.
        stopScheduler();
        serverRef = null;
    }

    // ── Loading ────────────────────────────────────────────────────────────────

    public static void loadAll(MinecraftServer server) {
        // Reloading drops any running round. Its pending timeout then finds a different
        // activeSession in endSession, so nothing is announced for it.
        GAMES.clear();
        activeSession = null;
        Path root     = getChatGamesRoot(server);
        Path gamesDir = root.resolve("Games");
        try {
            Files.createDirectories(gamesDir);
            Path cfgFile = root.resolve("chat_games_config.json");
            // An existing config replaces CONFIG only when Gson returns an object; an empty file
            // yields null and leaves the previous CONFIG in place.
            if (Files.exists(cfgFile)) {
                try (Reader r = Files.newBufferedReader(cfgFile)) {
                    ChatGamesConfig loaded = GSON.fromJson(r, ChatGamesConfig.class);
                    if (loaded != null) CONFIG = loaded;
                }
            } else {
                CONFIG = new ChatGamesConfig();
                try (Writer w = Files.newBufferedWriter(cfgFile)) { GSON.toJson(CONFIG, w); }
                LOGGER.info("[Economy] Created default chat_games_config.json");
            }
            // Defaults are written only when the Games folder has no entries at all, so any
            // leftover file, even a non-JSON one, stops them from being recreated.
            if (isDirEmpty(gamesDir)) createDefaultGames(gamesDir);
            try (Stream<Path> files = Files.list(gamesDir)) {
                // Non-.json files are ignored. A file without an ID is skipped silently, and a
                // file that fails to parse is logged without stopping the others. When two files
                // share an id in any letter case, the one listed last wins.
                files.filter(p -> p.toString().endsWith(".json")).forEach(p -> {
                    try (Reader reader = Files.newBufferedReader(p)) {
                        ChatGame game = GSON.fromJson(reader, ChatGame.class);
                        if (game != null && game.id != null) {
                            GAMES.put(game.id.toLowerCase(), game);
                            LOGGER.info("[Economy] Loaded chat game: {}", game.id);
                        }
                    } catch (Exception ex) {
                        LOGGER.error("[Economy] Failed to load chat game {}: {}", p.getFileName(), ex.getMessage());
                    }
                });
            }
        } catch (IOException e) { LOGGER.error("[Economy] Failed to set up Chat-Games directory: {}", e.getMessage()); }
        LOGGER.info("[Economy] Chat Games loaded: {} game(s), enabled={}, interval={}s",
                GAMES.size(), CONFIG.enabled, CONFIG.intervalSeconds);
    }

    public static void saveConfig(MinecraftServer server) {
        // Writes whatever the live CONFIG object holds at call time over the existing file.
        Path cfgFile = getChatGamesRoot(server).resolve("chat_games_config.json");
        try (Writer w = Files.newBufferedWriter(cfgFile)) { GSON.toJson(CONFIG, w); }
        catch (IOException e) { LOGGER.error("[Economy] Failed to save chat_games_config.json: {}", e.getMessage()); }
    }

    public static void saveGame(MinecraftServer server, ChatGame game) {
        Path gamesDir = getChatGamesRoot(server).resolve("Games");
        try {
            Files.createDirectories(gamesDir);
            // The file name is the lower-cased id, the same as the map key, so saving ID "Trivia"
            // overwrites trivia.json. The map entry is replaced only after the write succeeds.
            Path file = gamesDir.resolve(game.id.toLowerCase() + ".json");
            try (Writer w = Files.newBufferedWriter(file)) { GSON.toJson(game, w); }
            GAMES.put(game.id.toLowerCase(), game);
            LOGGER.info("[Economy] Saved chat game: {}", game.id);
        } catch (IOException e) { LOGGER.error("[Economy] Failed to save chat game {}: {}", game.id, e.getMessage()); }
    }

    // ── Scheduling ─────────────────────────────────────────────────────────────

    private static void startScheduler() {
        // Shutting down any earlier executor first means a repeated start never leaves two
        // schedulers firing.
        stopScheduler();
        scheduler = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "ChatGames-Scheduler");
            // A daemon thread, so a lingering scheduler does not keep the JVM alive.
            t.setDaemon(true);
            return t;
        });
        scheduleNextGame();
    }

    private static void stopScheduler() {
        if (nextGameFuture != null) { nextGameFuture.cancel(false); nextGameFuture = null; }
        if (scheduler != null) { scheduler.shutdownNow(); scheduler = null; }
    }

    /** Schedule the next game using the configured interval with ±50% jitter. */
    public static synchronized void scheduleNextGame() {
        if (scheduler == null || scheduler.isShutdown()) return;
        // When disabled, no trigger is queued. The cycle stays stopped until this method runs
        // again with enabled set.
        if (!CONFIG.enabled) return;
        // Wins, timeouts and failed triggers all call this method, so cancelling the previous
        // future keeps at most one trigger pending.
        if (nextGameFuture != null && !nextGameFuture.isDone()) nextGameFuture.cancel(false);
        // Example: intervalSeconds 300 gives delays from 150 to 449 seconds. Values under 10 are
        // raised to 10, which gives 5 to 14 seconds.
        int base    = Math.max(10, CONFIG.intervalSeconds);
        long minDelay = (long)(base * 0.5);
        long maxDelay = (long)(base * 1.5);
        long delay    = minDelay + (long)(Math.random() * (maxDelay - minDelay));
        nextGameFuture = scheduler.schedule(ChatGameManager::triggerGame, delay, TimeUnit.SECONDS);
        LOGGER.debug("[Economy] Next chat game in {}s", delay);
    }

    /** Trigger a random game (used by scheduler). Returns false if a game is already active. */
    public static boolean triggerGame() {
        // Read once into a local so a stop that nulls serverRef mid-call cannot affect this call.
        MinecraftServer server = serverRef;
        if (server == null) return false;
        // Rescheduling on each early return below keeps the timer cycle alive. On success the win
        // or timeout schedules the next round instead.
        if (activeSession != null) { scheduleNextGame(); return false; } // already in a session
        List<ChatGame> eligible = new ArrayList<>();
        for (ChatGame g : GAMES.values()) {
            // Games without variants are left out because startGame indexes into the variant list.
            if (g.active && !g.variants.isEmpty()) eligible.add(g);
        }
        if (eligible.isEmpty()) { scheduleNextGame(); return false; }
        ChatGame chosen = weightedRandom(eligible);
        if (chosen == null) { scheduleNextGame(); return false; }
        return startGame(server, chosen);
    }

    /** Trigger a specific game by ID. Returns false if a game is already active. */
    public static boolean triggerSpecificGame(String id) {
        MinecraftServer server = serverRef;
        if (server == null) return false;
        // Unlike triggerGame, a refusal here does not reschedule, and the active flag is not
        // checked.
        if (activeSession != null) return false;
        ChatGame game = GAMES.get(id.toLowerCase());
        if (game == null || game.variants.isEmpty()) return false;
        return startGame(server, game);
    }

    private static boolean startGame(MinecraftServer server, ChatGame game) {
        // Picks a variant uniformly. Every caller has checked that the list is non-empty, so the
        // index falls in 0 to size-1.
        ChatGameVariant variant = game.variants.get((int)(Math.random() * game.variants.size()));
        return startGame(server, game, variant);
    }

    private static boolean startGame(MinecraftServer server, ChatGame game, ChatGameVariant variant) {
        String msg = buildMessage(game.gameMessage, variant);
        ActiveSession session = new ActiveSession(game, variant);
        // The session is published before the broadcast reaches players, so correct answers count
        // from this point.
        activeSession = session;
        // The broadcast is handed to the server thread because this code may run on the scheduler
        // thread.
        server.execute(() -> broadcastGameStart(server, msg, game.timeToAnswer));
        // The timeout holds this exact session object. If a win or a reload has already ended it,
        // endSession returns false and nothing is announced or rescheduled.
        scheduler.schedule(() -> {
            if (endSession(session)) {
                String answer = variant.answer;
                server.execute(() -> broadcastTimeout(server, answer));
                scheduleNextGame();
            }
        }, game.timeToAnswer, TimeUnit.SECONDS);
        // The regular trigger queued earlier stays pending. If it fires during this round,
        // triggerGame finds the session and only reschedules.
        return true;
    }

    /** Trigger a specific game + variant by names. Returns false if a game is already active. */
    public static boolean triggerSpecificGameVariant(String gameId, String variantName) {
        MinecraftServer server = serverRef;
        if (server == null || activeSession != null) return false;
        ChatGame game = GAMES.get(gameId.toLowerCase());
        if (game == null || game.variants.isEmpty()) return false;
        // Variant names match without regard to case and the first match wins. A variant without a
        // name cannot be picked here.
        ChatGameVariant variant = game.variants.stream()
                .filter(v -> v.name != null && v.name.equalsIgnoreCase(variantName))
                .findFirst().orElse(null);
        if (variant == null) return false;
        return startGame(server, game, variant);
    }

    // ── Chat answer detection ──────────────────────────────────────────────────

    @SubscribeEvent
    public static void onChat(ServerChatEvent event) {
        ActiveSession session = activeSession;
        if (session == null) return;
        // The whole trimmed message must equal the answer, ignoring case, so "paris " matches
        // Paris but "it's paris" does not. A variant whose answer is null never matches.
        String message = event.getMessage().getString().trim();
        if (!message.equalsIgnoreCase(session.variant.answer)) return;
        // Every matching message in a running round is hidden from chat, including one that then
        // loses the race in endSession.
        event.setCanceled(true);
        // Cleared before paying out, so a second matching message, or a timeout at the same
        // moment, finds no session and pays or announces nothing.
        if (!endSession(session)) return;
        ServerPlayer winner = event.getPlayer();
        MinecraftServer server = winner.getServer();
        if (server == null) return;
        // A reward of zero or less leaves the balance untouched but still announces the win.
        if (session.game.reward > 0) {
            PlayerData data = PlayerDataManager.loadOrCreate(server, winner.getUUID(), winner.getName().getString());
            data.addBalance(session.game.reward);
            PlayerDataManager.save(server, data);
        }
        String winnerName = winner.getName().getString();
        String prize = "$" + PlayerData.round(session.game.reward);
        broadcastWin(server, winnerName, prize);
        // This runs from the chat event, and scheduleNextGame is synchronized, so this call and
        // the scheduler's own call replace the pending trigger instead of adding a second one.
        scheduleNextGame();
    }

    /** Clears the session if it is still the active one; only one caller gets true for it. */
    private static synchronized boolean endSession(ActiveSession session) {
        if (activeSession != session) return false;
        activeSession = null;
        return true;
    }

    // ── Message building ───────────────────────────────────────────────────────

    public static String buildMessage(String template, ChatGameVariant variant) {
        // A null template gives empty text. Each var fills both {id} and the form with its first
        // letter upper-cased, so var1 fills {var1} and {Var1}. Placeholders with no matching var
        // stay as written.
        if (template == null) return "";
        String result = template;
        if (variant.vars != null) {
            for (ChatGameVarEntry v : variant.vars) {
                result = result.replace("{" + v.id + "}", v.value);
                result = result.replace("{" + v.id.substring(0,1).toUpperCase() + v.id.substring(1) + "}", v.value);
            }
        }
        return result;
    }

    // ── Broadcast helpers ──────────────────────────────────────────────────────

    private static void broadcastAll(MinecraftServer server, String msg) {
        server.getPlayerList().getPlayers().forEach(p -> p.sendSystemMessage(Component.literal(msg)));
    }

    private static void broadcastWin(MinecraftServer server, String winnerName, String prize) {
        String bar    = "§6§m~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~";
        String title  = "§r§6               Chat Game";
        String win    = "§r§e         Winner: §f" + winnerName;
        String prz    = "§r§a          Prize: §f" + prize;
        server.getPlayerList().getPlayers().forEach(p -> {
            p.sendSystemMessage(Component.literal(bar));
            p.sendSystemMessage(Component.literal(title));
            p.sendSystemMessage(Component.literal(win));
            p.sendSystemMessage(Component.literal(prz));
            p.sendSystemMessage(Component.literal(bar));
        });
    }

    private static void broadcastGameStart(MinecraftServer server, String question, int timeSeconds) {
        String bar      = "§6§m~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~";
        String title    = "§r§6               Chat Game";
        String hint     = "§r§7    ⏱ Type in chat! §e" + timeSeconds + " §7seconds...";
        // Support multi-line messages using \\n escape in JSON
        String[] lines = question.split("\\\\n", -1);
        server.getPlayerList().getPlayers().forEach(p -> {
            p.sendSystemMessage(Component.literal(bar));
            p.sendSystemMessage(Component.literal(title));
            for (String line : lines) p.sendSystemMessage(Component.literal("§r§e    " + line));
            p.sendSystemMessage(Component.literal(hint));
            p.sendSystemMessage(Component.literal(bar));
        });
    }

    private static void broadcastTimeout(MinecraftServer server, String answer) {
        String bar    = "§6§m~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~";
        String title  = "§r§6               Chat Game";
        String noOne  = "§r§c    No one answered in time!";
        String ans    = "§r§7         Answer: §f" + answer;
        server.getPlayerList().getPlayers().forEach(p -> {
            p.sendSystemMessage(Component.literal(bar));
            p.sendSystemMessage(Component.literal(title));
            p.sendSystemMessage(Component.literal(noOne));
            p.sendSystemMessage(Component.literal(ans));
            p.sendSystemMessage(Component.literal(bar));
        });
    }

    // ── Weighted random game selection ─────────────────────────────────────────

    private static ChatGame weightedRandom(List<ChatGame> games) {
        // Example: rarities 1 and 2 give a total of 3. Roll 0 picks the first game and rolls 1 and
        // 2 pick the second, so the second game wins about twice as often.
        int totalWeight = games.stream().mapToInt(g -> Math.max(1, g.rarity)).sum();
        int roll = (int)(Math.random() * totalWeight);
        int cumulative = 0;
        for (ChatGame g : games) {
            cumulative += Math.max(1, g.rarity);
            if (roll < cumulative) return g;
        }
        return games.get(games.size() - 1);
    }

    // ── Path helpers ───────────────────────────────────────────────────────────

    private static Path getChatGamesRoot(MinecraftServer server) {
        // Resolves to serverconfig/JakesEconomyPlus/Chat-Games under the world save root; Games/
        // and chat_games_config.json sit inside it.
        return server.getWorldPath(LevelResource.ROOT)
                .resolve("serverconfig")
                .resolve("JakesEconomyPlus")
                .resolve("Chat-Games");
    }

    private static boolean isDirEmpty(Path dir) throws IOException {
        // Counts any entry, including subfolders or non-JSON files, as making the folder
        // non-empty.
        try (Stream<Path> entries = Files.list(dir)) { return entries.findFirst().isEmpty(); }
    }

    // ── Default games ──────────────────────────────────────────────────────────

    private static void createDefaultGames(Path gamesDir) throws IOException {
        // ── math_quiz ──────────────────────────────────────────────────────────
        ChatGame mathQuiz = new ChatGame();
        mathQuiz.id          = "math_quiz";
        mathQuiz.name        = "Math Quiz";
        mathQuiz.active      = true;
        mathQuiz.rarity      = 1;
        mathQuiz.timeToAnswer = 30;
        mathQuiz.reward      = 10.0;
        // buildMessage fills the three placeholders from each variant, so the 6x7 variant shows "6
        // x 7" and expects the answer 42.
        mathQuiz.gameMessage = "§eWhat is: §f{var1} {var2} {var3}§e?";

        addVariant(mathQuiz, "1+1",   vars("var1","1","var2","+","var3","1"),   "2");
        addVariant(mathQuiz, "2+3",   vars("var1","2","var2","+","var3","3"),   "5");
        addVariant(mathQuiz, "5+7",   vars("var1","5","var2","+","var3","7"),   "12");
        addVariant(mathQuiz, "10-4",  vars("var1","10","var2","-","var3","4"),  "6");
        addVariant(mathQuiz, "3x4",   vars("var1","3","var2","x","var3","4"),   "12");
        addVariant(mathQuiz, "6x7",   vars("var1","6","var2","x","var3","7"),   "42");
        addVariant(mathQuiz, "20/4",  vars("var1","20","var2","÷","var3","4"),  "5");

        // Each default game goes to a file named after its lower-cased id, the same name saveGame
        // would use.
        try (Writer w = Files.newBufferedWriter(gamesDir.resolve("math_quiz.json"))) {
            GSON.toJson(mathQuiz, w);
        }

        // ── trivia ─────────────────────────────────────────────────────────────
        ChatGame trivia = new ChatGame();
        trivia.id          = "trivia";
        trivia.name        = "Trivia";
        trivia.active      = true;
        // Weight 2 makes trivia twice as likely as math_quiz when both are eligible.
        trivia.rarity      = 2;
        trivia.timeToAnswer = 45;
        trivia.reward      = 25.0;
        trivia.gameMessage = "§d[Trivia] §e{var1}";

        addVariant(trivia, "capital_france",
                vars("var1","What is the capital of France?"),       "Paris");
        addVariant(trivia, "planet_largest",
                vars("var1","What is the largest planet in our solar system?"), "Jupiter");
        addVariant(trivia, "diamond_hardest",
                vars("var1","What is the hardest natural substance on Earth?"), "Diamond");
        addVariant(trivia, "minecraft_blocks",
                vars("var1","How many blocks tall is the default Minecraft player?"), "2");

        try (Writer w = Files.newBufferedWriter(gamesDir.resolve("trivia.json"))) {
            GSON.toJson(trivia, w);
        }

        LOGGER.info("[Economy] Created default chat games: math_quiz.json, trivia.json");
    }

    private static List<ChatGameVarEntry> vars(String... pairs) {
        List<ChatGameVarEntry> list = new ArrayList<>();
        // Reads the arguments as id and value pairs, and an odd trailing argument is ignored:
        // vars("a","1","b") yields only a=1.
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            ChatGameVarEntry e = new ChatGameVarEntry();
            e.id    = pairs[i];
            e.value = pairs[i + 1];
            list.add(e);
        }
        return list;
    }

    /** Single-var shorthand */
    private static List<ChatGameVarEntry> vars(String key, String value) {
        // Passing four arguments routes the call to the varargs version, while a call with only
        // key and value would resolve to this method again. addVariant strips the padding pair.
        return vars(key, value, "", "");
    }

    private static void addVariant(ChatGame game, String name, List<ChatGameVarEntry> varEntries, String answer) {
        ChatGameVariant v = new ChatGameVariant();
        v.name   = name;
        // Copied so that removing the padding pair leaves the caller's list unchanged.
        v.vars   = new ArrayList<>(varEntries);
        // Strip entries without an id (e.g. the padding pair added by the single-var shorthand)
        v.vars.removeIf(e -> e.id == null || e.id.isEmpty());
        v.answer = answer;
        game.variants.add(v);
    }

    // ── ActiveSession ──────────────────────────────────────────────────────────

    static class ActiveSession {
        /**
         * Rounds are told apart by object identity, so endSession compares references, not field
         * contents.
         */
        final ChatGame        game;
        final ChatGameVariant variant;
        ActiveSession(ChatGame game, ChatGameVariant variant) {
            this.game    = game;
            this.variant = variant;
        }
    }
}
