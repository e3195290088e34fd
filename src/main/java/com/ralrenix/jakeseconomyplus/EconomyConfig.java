package com.ralrenix.jakeseconomyplus;

import net.neoforged.fml.ModContainer;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

import org.apache.commons.lang3.tuple.Pair;

/**
 * Server-side config for Jakes Economy Plus.
 *
 * All values are defined with defaults and documentation so that
 * server admins understand what each setting controls.
 *
 * <p><b>Player data storage:</b>
 * Player balances are stored as individual JSON files under
 * {@code <world>/JakesEconomyPlus/playerdata/<uuid>.json}.
 * Each file contains the player's {@code uuid}, cached {@code PlayerName},
 * and their numeric {@code Balance}. The balance is serialised with up to
 * 2 decimal places (e.g. {@code 1234.56}).
 */
public class EconomyConfig {

    // ─────────────────────────────────────────────────────────────────────────
    // Registration (call from main mod class)
    // ─────────────────────────────────────────────────────────────────────────

    /**
     * The server config spec built together with the {@link Server} values.
     */
    public static final ModConfigSpec SERVER_SPEC;
    /**
     * SERVER and SERVER_SPEC come from the same configure call, so these value handles belong to
     * exactly this spec.
     */
    public static final Server SERVER;

    static {
        // configure runs the Server constructor against the builder and then builds the spec. That
        // is why every entry must be defined inside that constructor.
        Pair<Server, ModConfigSpec> specPair = new ModConfigSpec.Builder()
                .configure(Server::new);
        SERVER_SPEC = specPair.getRight();
        SERVER      = specPair.getLeft();
    }

    /**
     * Call this once from {@link JakesEconomyPlus}'s constructor (or the mod's
     * entry point) to wire the config into NeoForge's config system.
     *
     * @param container the {@link ModContainer} supplied by NeoForge
     */
    public static void register(ModContainer container) {
        // A SERVER config belongs to each world, so its values are only available once a world's
        // config has been loaded.
        container.registerConfig(ModConfig.Type.SERVER, SERVER_SPEC);
    }

    // ─────────────────────────────────────────────────────────────────────────
    // Server config values
    // ─────────────────────────────────────────────────────────────────────────

    /**
     * Server-side configuration.
     *
     * <p>Build docs are embedded via {@link ModConfigSpec.Builder#comment(String...)}
     * so they appear inside the generated {@code .toml} file verbatim.
     */
    public static class Server {

        /**
         * The starting balance given to every new player the first time they join.
         * <p>
         * Supports up to 2 decimal places (e.g. {@code 250.00}).
         * Default: {@code 100.00}
         */
        public final ModConfigSpec.DoubleValue startingBalance;

        /**
         * The default maximum number of jobs a player can have at once.
         * Players can have more if they have the {@code jakeseconomyplus.maxjobs.<number>}
         * permission node.
         * <p>
         * Default: {@code 1}
         */
        public final ModConfigSpec.IntValue maxJobs;

        /**
         * Whether to reset a player's job level and XP when they rejoin a job they previously left.
         * <p>
         * Default: {@code false}
         */
        public final ModConfigSpec.BooleanValue resetJobLevelOnRejoin;

        /**
         * Enable or disable the chat auction system.
         * <p>
         * Default: {@code true}
         */
        public final ModConfigSpec.BooleanValue chatAuctionsEnabled;

        /**
         * Maximum time a chat auction can run for in seconds.
         * <p>
         * Default: {@code 180} (3 minutes)
         */
        public final ModConfigSpec.IntValue chatAuctionsMaxTimeSeconds;

        /**
         * If true, bidding within the last second adds 2 seconds to the timer.
         * <p>
         * Default: {@code true}
         */
        public final ModConfigSpec.BooleanValue chatAuctionsAddBidTime;

        /**
         * If true, bids must be at least $1 higher than the current bid.
         * <p>
         * Default: {@code true}
         */
        public final ModConfigSpec.BooleanValue chatAuctionsRequireOneDollarIncrements;

        /**
         * The order of the define calls is the order of keys in the generated .toml file. Each key
         * name is what existing files are matched by, so renaming a key means an admin's old value
         * is not read.
         */
        Server(ModConfigSpec.Builder builder) {

            // ── Header ────────────────────────────────────────────────────────
            builder.comment(
                "=======================================================",
                "  Jakes Economy Plus — Server Configuration",
                "=======================================================",
                "",
                "  Player Data Storage Location:",
                "    <world_folder>/JakesEconomyPlus/playerdata/<uuid>.json",
                "",
                "  Each file contains:",
                "    uuid        - The player's unique identifier",
                "    PlayerName  - A cached copy of the player's username",
                "    Balance     - The player's current balance (2 decimal places)",
                ""
            );

            // Everything below lives under the [Economy] section, e.g. Economy.maxJobs. This push
            // must stay paired with the pop at the end.
            builder.push("Economy");

            // ── Starting Balance ─────────────────────────────────────────────
            startingBalance = builder
                .comment(
                    "The starting balance granted to new players on first join.",
                    "Supports up to 2 decimal places. (default: 100.0)"
                )
                .defineInRange("startingBalance", 100.00D, 0D, 1_000_000D);

            // ── Max Jobs ─────────────────────────────────────────────────────
            maxJobs = builder
                .comment(
                    "The default maximum number of jobs a player can have at one time.",
                    "Default: 1"
                )
                .defineInRange("maxJobs", 1, 0, 100);

            // A plain define with no range; only true or false is accepted.
            resetJobLevelOnRejoin = builder
                    .comment("If true, a player's level and XP for a job will be reset to 0 when they rejoin a job they previously left.", "Default: false")
                    .define("resetJobLevelOnRejoin", false);

            chatAuctionsEnabled = builder
                .comment("Enable or disable the chat auction system.")
                .define("chatAuctionsEnabled", true);

            // The range 90..3600 is part of the spec, so a file value below 90 (for example 30)
            // fails validation rather than being used.
            chatAuctionsMaxTimeSeconds = builder
                .comment("Maximum time a chat auction can run for in seconds. Minimum is 90 (1m 30s).")
                .defineInRange("chatAuctionsMaxTimeSeconds", 180, 90, 3600);

            chatAuctionsAddBidTime = builder
                .comment("If true, bidding within the last second adds 2 seconds to the timer.")
                .define("chatAuctionsAddBidTime", true);

            // The wording of these .toml comments is what admins see. Keep it in step with the
            // Javadoc on the field.
            chatAuctionsRequireOneDollarIncrements = builder
                .comment("If true, bids must be at least $1 higher than the current bid.")
                .define("chatAuctionsRequireOneDollarIncrements", true);

            // Closes the Economy section opened above; an unbalanced push or pop leaves later keys
            // in the wrong section.
            builder.pop();
        }
    }
}
