/*
 * Connects player balances in this mod to an external SDMEconomy or SDMShop economy, which is
 * found at runtime by reflection so that neither has to be installed. initialize first probes for
 * the SDMEconomy API. If that fails, it walks a list of classic shop classes and method
 * signatures. It stores the matched Method objects, and a flag saying which system matched, in
 * static fields. isAvailable runs that probe lazily and also requires the useSDMShop server config
 * to be on. getBalance and setBalance branch on the stored system and on the matched method's
 * parameter types to choose a Player, UUID or name argument, and addBalance and subtractBalance
 * build on them as read-then-write pairs.
 */
package com.ralrenix.jakeseconomyplus;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

/**
 * Integration wrapper for SDMShop (SDMShopR) and SDMEconomy APIs.
 * Uses reflection to avoid hard dependencies on either mod.
 */
public class SDMShopIntegration {

    /**
     * Classic shop match: the class on which both a public getter and a public setter were found,
     * plus those two methods. Both methods are later invoked with a null receiver, as static
     * methods. All three stay null when the SDMEconomy path matched.
     */
    private static Class<?> sdmShopClass = null;
    private static Method getMoneyMethod = null;
    private static Method setMoneyMethod = null;
    
    // SDMEconomy specific references
    private static boolean isSdmEconomySystem = false;
    /**
     * SDMEconomy match: the API class, the nested per-player server data class, the no-argument
     * accessor on the API class, and the balance getter and setter resolved on the data class.
     */
    private static Class<?> economyApiClass = null;
    private static Class<?> serverDataClass = null;
    private static Method getPlayerCurrencyServerDataMethod = null;
    private static Method getBalanceMethod = null;
    private static Method setCurrencyValueMethod = null;
    /**
     * Currency name passed to every SDMEconomy balance call. It stays "money" unless a currency
     * list query succeeds, and checkAndResolveCurrency keys its retry on this exact default.
     */
    private static String activeCurrencyName = "money";

    /**
     * initialized records that a probe ran to completion, even one that found nothing, so later
     * calls skip probing until initialize(true) is called.
     */
    private static boolean initialized = false;
    /**
     * available records that a system was matched. It is independent of the config switch, which
     * isAvailable checks separately.
     */
    private static boolean available = false;

    /**
     * Unforced form, used by isAvailable for lazy setup. After a completed probe it returns at
     * once.
     */
    public static void initialize() {
        initialize(false);
    }

    public static void initialize(boolean force) {
        if (initialized && !force) return;
        // Every field is cleared first, so a forced re-probe cannot mix references from an earlier
        // match with the new one. initialized stays false until the end, so an early return leaves
        // the class unprobed and it is probed again later.
        initialized = false; // reset
        available = false;
        isSdmEconomySystem = false;
        sdmShopClass = null;
        getMoneyMethod = null;
        setMoneyMethod = null;
        economyApiClass = null;
        serverDataClass = null;
        getPlayerCurrencyServerDataMethod = null;
        getBalanceMethod = null;
        setCurrencyValueMethod = null;
        activeCurrencyName = "money";

        boolean isSdmConfigured = false;
        try {
            // If the config cannot be read yet, the method returns before initialized is set, so
            // the next isAvailable call runs the whole probe again.
            isSdmConfigured = EconomyConfig.SERVER.useSDMShop.get();
        } catch (Exception e) {
            // Config not available yet, skip
            return;
        }

        // Try matching the API references for SDMEconomy or SDMShop
        
        try {
            // Discovery runs whether or not the config switch is on. The switch only raises
            // logging from debug to info and warn.
            if (isSdmConfigured) {
                JakesEconomyPlus.LOGGER.info("Attempting to initialize SDMShop/SDMEconomy integration...");
            } else {
                JakesEconomyPlus.LOGGER.debug("Attempting to initialize SDMShop/SDMEconomy integration (in background)...");
            }
            
            // 1. First priority: SDMEconomy API matching
            try {
                if (isSdmConfigured) JakesEconomyPlus.LOGGER.info("Trying SDMEconomy API System...");
                // From here through the setter lookup, a missing class or method throws
                // ClassNotFoundException or NoSuchMethodException. That skips the rest of this
                // block and leaves isSdmEconomySystem false, so the classic search runs.
                economyApiClass = Class.forName("net.sixik.sdmeconomy.api.EconomyAPI");
                
                // Resolve CurrencyPlayerData$Server class
                try {
                    // Two package layouts for the nested Server class are tried in turn. If the
                    // second also fails, the exception goes to the catch below.
                    serverDataClass = Class.forName("net.sixik.sdmeconomy.economyData.CurrencyPlayerData$Server");
                } catch (ClassNotFoundException e) {
                    // Try alternative naming
                    serverDataClass = Class.forName("net.sixik.sdmeconomy.currencies.data.CurrencyPlayerData$Server");
                }
                
                // Invoked later with a null receiver, so it is used as a static method that
                // returns the server-side data object.
                getPlayerCurrencyServerDataMethod = economyApiClass.getMethod("getPlayerCurrencyServerData");
                
                // Get getBalance method with either Player or UUID parameters
                try {
                    // The Player overload is preferred, and the UUID overload is looked up only
                    // when it is absent. getBalance and setBalance later read the chosen first
                    // parameter type to decide what argument to pass.
                    getBalanceMethod = serverDataClass.getMethod("getBalance", Player.class, String.class);
                } catch (NoSuchMethodException e) {
                    getBalanceMethod = serverDataClass.getMethod("getBalance", UUID.class, String.class);
                }
                
                // Get setCurrencyValue method with either Player or UUID parameters
                try {
                    setCurrencyValueMethod = serverDataClass.getMethod("setCurrencyValue", Player.class, String.class, double.class);
                } catch (NoSuchMethodException e) {
                    setCurrencyValueMethod = serverDataClass.getMethod("setCurrencyValue", UUID.class, String.class, double.class);
                }
                
                // The system counts as matched once the accessor, getter and setter are resolved.
                // The currency query below is optional, and its failure does not undo the match.
                isSdmEconomySystem = true;
                available = true;
                if (isSdmConfigured) {
                    JakesEconomyPlus.LOGGER.info("✓ SDMEconomy API System successfully matched!");
                }
                
                // Try dynamically fetching all currencies to see what is configured
                try {
                    Method getAllCurrencyMethod = economyApiClass.getMethod("getAllCurrency");
                    // Expected result shape: a public field value holding an object with a public
                    // currencies list, whose first entry's getName gives the currency. Any failure
                    // here, including a null result that leads to a NullPointerException, keeps
                    // the default name.
                    Object errorCodeStruct = getAllCurrencyMethod.invoke(null);
                    Object currencyData = errorCodeStruct.getClass().getField("value").get(errorCodeStruct);
                    if (currencyData != null) {
                        List<?> currenciesList = (List<?>) currencyData.getClass().getField("currencies").get(currencyData);
                        if (currenciesList != null && !currenciesList.isEmpty()) {
                            Object firstCurrency = currenciesList.get(0);
                            activeCurrencyName = (String) firstCurrency.getClass().getMethod("getName").invoke(firstCurrency);
                            if (isSdmConfigured) {
                                JakesEconomyPlus.LOGGER.info("✓ SDMEconomy active currency detected: {}", activeCurrencyName);
                            }
                        }
                    }
                } catch (Exception e) {
                    if (isSdmConfigured) {
                        JakesEconomyPlus.LOGGER.warn("Could not dynamically query active currencies, defaulting to '{}'. Error: {}", activeCurrencyName, e.getMessage());
                    }
                }
            } catch (ClassNotFoundException | NoSuchMethodException e) {
                if (isSdmConfigured) {
                    JakesEconomyPlus.LOGGER.info("SDMEconomy API System not found. Trying classic SDMShop system...");
                }
                // Proceed to classic SDMShop check
            }

            // 2. Classic SDMShop matching fallback
            if (!isSdmEconomySystem) {
                // Candidate classes, getter names and parameter signatures are tried in array
                // order, so earlier entries win. The search goes class by class, and inside a
                // class by method name first and parameter type second.
                String[] possibleClasses = {
                    "net.sixik.sdmshoprework.SDMShopR",
                    "net.sixik.sdmshop.SDMShop",
                    "net.sixik.sdmshop.api.ShopAPI",
                    "net.sixik.sdmshoprework.api.ShopAPI",
                    "net.sixik.sdmshop.SDMShopRework"
                };

                String[] getMoneyMethods = {
                    "getMoney",
                    "getBalance",
                    "getPlayerMoney",
                    "getPlayerBalance"
                };

                String[] setMoneyMethods = {
                    "setMoney",
                    "setBalance",
                    "setPlayerMoney",
                    "setPlayerBalance"
                };

                Class<?>[] getMoneyParamTypes = {
                    Player.class,
                    ServerPlayer.class,
                    UUID.class,
                    String.class
                };

                // Each setter signature pairs a player key with a long, double or int amount. The
                // amount type decides how setBalance converts the value.
                Class<?>[][] setMoneyParamTypes = {
                    {Player.class, long.class},
                    {Player.class, double.class},
                    {Player.class, int.class},
                    {ServerPlayer.class, long.class},
                    {ServerPlayer.class, double.class},
                    {ServerPlayer.class, int.class},
                    {UUID.class, long.class},
                    {UUID.class, double.class},
                    {String.class, long.class},
                    {String.class, double.class}
                };

                for (String className : possibleClasses) {
                    try {
                        if (isSdmConfigured) {
                            JakesEconomyPlus.LOGGER.info("Trying SDMShop class: {}", className);
                        }
                        // Class.forName throws ClassNotFoundException for an absent class. The
                        // inner catch logs it and moves on to the next name.
                        Class<?> candidateClass = Class.forName(className);
                        if (isSdmConfigured) {
                            JakesEconomyPlus.LOGGER.info("✓ Found SDMShop class: {}", className);
                        }

                        Method candidateGet = null;
                        Method candidateSet = null;

                        // Find get method
                        getLoop:
                        for (String methodName : getMoneyMethods) {
                            // getMethod finds only public methods, including inherited ones.
                            // Example: if a class has only getBalance(UUID), the four getMoney
                            // lookups fail, then getBalance(Player) and getBalance(ServerPlayer)
                            // fail, and the seventh lookup matches.
                            for (Class<?> paramType : getMoneyParamTypes) {
                                try {
                                    candidateGet = candidateClass.getMethod(methodName, paramType);
                                    if (isSdmConfigured) {
                                        JakesEconomyPlus.LOGGER.info("✓ Found candidate getMoney method: {} with parameter type: {}",
                                            methodName, paramType.getSimpleName());
                                    }
                                    // The labeled break leaves both loops at the first match, so
                                    // later names and types are never tried for this class.
                                    break getLoop;
                                } catch (NoSuchMethodException ex) {
                                    JakesEconomyPlus.LOGGER.debug("✗ Method not found: {}({})", methodName, paramType.getSimpleName());
                                }
                            }
                        }

                        // Find set method
                        setLoop:
                        for (String methodName : setMoneyMethods) {
                            for (Class<?>[] paramTypes : setMoneyParamTypes) {
                                try {
                                    candidateSet = candidateClass.getMethod(methodName, paramTypes);
                                    if (isSdmConfigured) {
                                        JakesEconomyPlus.LOGGER.info("✓ Found candidate setMoney method: {} with parameter types: {}",
                                            methodName, Arrays.toString(paramTypes));
                                    }
                                    break setLoop;
                                } catch (NoSuchMethodException ex) {
                                    JakesEconomyPlus.LOGGER.debug("✗ Method not found: {}({})", methodName, Arrays.toString(paramTypes));
                                }
                            }
                        }

                        // A class is taken only when both a getter and a setter were found on it.
                        // A class with just one of them is passed over and the next name is tried,
                        // with fresh candidate locals for each class.
                        if (candidateGet != null && candidateSet != null) {
                            sdmShopClass = candidateClass;
                            getMoneyMethod = candidateGet;
                            setMoneyMethod = candidateSet;
                            if (isSdmConfigured) {
                                JakesEconomyPlus.LOGGER.info("✓ Committed to SDMShop class: {} with valid get and set methods.", className);
                            }
                            // Stops at the first committed class, so later entries in
                            // possibleClasses are never examined once one matches.
                            break;
                        }
                    } catch (ClassNotFoundException ex) {
                        JakesEconomyPlus.LOGGER.debug("✗ SDMShop class not found: {}", className);
                    }
                }

                if (sdmShopClass != null) {
                    available = true;
                    if (isSdmConfigured) {
                        JakesEconomyPlus.LOGGER.info("SDMShop integration successfully initialized");
                    }
                } else {
                    if (isSdmConfigured) {
                        JakesEconomyPlus.LOGGER.warn("No SDMShop/SDMEconomy classes with valid API methods found.");
                    }
                    // Thrown so that the outer ClassNotFoundException handler writes the
                    // disabled-integration log. initialized is still set to true afterwards, so
                    // there is no retry without a forced initialize.
                    throw new ClassNotFoundException("No SDMShop/SDMEconomy classes with valid API methods found");
                }
            }
        } catch (ClassNotFoundException e) {
            boolean useSdmShop = false;
            try {
                // A failure to read the config here leaves useSdmShop false, so only a debug line
                // is written.
                useSdmShop = EconomyConfig.SERVER.useSDMShop.get();
            } catch (Exception ex) {}
            if (useSdmShop) {
                JakesEconomyPlus.LOGGER.warn("SDMShop/SDMEconomy API not found - integration disabled. Ensure SDMEconomy or SDMShop is installed.");
            } else {
                JakesEconomyPlus.LOGGER.debug("SDMShop/SDMEconomy not found - integration disabled");
            }
        } catch (Exception e) {
            boolean useSdmShop = false;
            try {
                useSdmShop = EconomyConfig.SERVER.useSDMShop.get();
            } catch (Exception ex) {}
            if (useSdmShop) {
                JakesEconomyPlus.LOGGER.error("Failed to initialize SDMShop/SDMEconomy integration: {}", e.getMessage(), e);
            } else {
                JakesEconomyPlus.LOGGER.debug("Failed to initialize SDMShop/SDMEconomy integration: {}", e.getMessage());
            }
        }

        // Reached after a match or after any caught failure, so the early config return at the top
        // is the only path that leaves initialized false.
        initialized = true;
    }

    public static boolean isAvailable() {
        // Probes lazily on first use. The result also needs the config switch, which is read on
        // every call, so turning the switch off disables the integration without re-probing.
        if (!initialized) {
            initialize();
        }
        try {
            return available && EconomyConfig.SERVER.useSDMShop.get();
        } catch (Exception e) {
            // A config read failure counts as unavailable.
            return false;
        }
    }

    /**
     * Returns null when no server is running, when the player is not online, or on any exception.
     * Callers treat null as offline.
     */
    private static Player getOnlinePlayer(UUID uuid) {
        try {
            MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
            if (server == null) return null;
            return server.getPlayerList().getPlayer(uuid);
        } catch (Exception e) {
            return null;
        }
    }

    private static void checkAndResolveCurrency() {
        // Runs only while the name is still the default and the SDMEconomy API class was loaded,
        // so a query that failed or found no currencies during initialize is attempted again here.
        // If the first currency is itself named money, the condition stays true and the query
        // repeats on every call.
        if ("money".equals(activeCurrencyName) && economyApiClass != null) {
            try {
                Method getAllCurrencyMethod = economyApiClass.getMethod("getAllCurrency");
                Object errorCodeStruct = getAllCurrencyMethod.invoke(null);
                if (errorCodeStruct != null) {
                    Object currencyData = errorCodeStruct.getClass().getField("value").get(errorCodeStruct);
                    if (currencyData != null) {
                        List<?> currenciesList = (List<?>) currencyData.getClass().getField("currencies").get(currencyData);
                        if (currenciesList != null && !currenciesList.isEmpty()) {
                            Object firstCurrency = currenciesList.get(0);
                            activeCurrencyName = (String) firstCurrency.getClass().getMethod("getName").invoke(firstCurrency);
                            JakesEconomyPlus.LOGGER.info("✓ SDMEconomy active currency resolved dynamically: {}", activeCurrencyName);
                        }
                    }
                }
            } catch (Exception e) {
                // Ignore query failures; the default name is kept and resolution is retried on the next call
            }
        }
    }

    /**
     * Gets a player's balance from the SDMShop/SDMEconomy system.
     */
    public static double getBalance(UUID uuid, String playerName) {
        // An unavailable integration returns 0. A failure below returns NaN, so a caller can tell
        // it apart from a real zero balance.
        if (!isAvailable()) return 0;
        
        // Ensure properly resolved currency if using economy api
        checkAndResolveCurrency();

        // Looked up before the branch. Null means offline and decides whether a Player-typed
        // method can be called.
        Player player = getOnlinePlayer(uuid);

        if (isSdmEconomySystem) {
            try {
                // Fetched on every call rather than cached. A null data object is reported as a
                // failure with NaN.
                Object serverDataInstance = getPlayerCurrencyServerDataMethod.invoke(null);
                if (serverDataInstance == null) return Double.NaN;

                Object param;
                // The overload chosen in initialize decides the argument: the online Player for a
                // Player parameter, otherwise the UUID.
                Class<?> firstParamType = getBalanceMethod.getParameterTypes()[0];
                if (firstParamType == Player.class || firstParamType == ServerPlayer.class) {
                    if (player == null) {
                        // Try fetching by UUID directly if Player parameter is missing but we are querying offline
                        try {
                            // For an offline player, the UUID overload is looked up by name on the
                            // data object's runtime class. A null result here gives NaN, unlike
                            // the main path below, where a null result gives 0.0.
                            Method uuidGetBalance = serverDataInstance.getClass().getMethod("getBalance", UUID.class, String.class);
                            Object errorCodeStruct = uuidGetBalance.invoke(serverDataInstance, uuid, activeCurrencyName);
                            if (errorCodeStruct != null) {
                                // The cast expects value to hold a Double. Any other type throws,
                                // which is caught, logs a warning and returns NaN.
                                Double val = (Double) errorCodeStruct.getClass().getField("value").get(errorCodeStruct);
                                return val != null ? val : 0.0;
                            }
                        } catch (Exception e) {
                            JakesEconomyPlus.LOGGER.warn("SDMEconomy getBalance expects Player but target is offline: {}", playerName);
                        }
                        return Double.NaN;
                    }
                    param = player;
                } else {
                    param = uuid;
                }

                Object errorCodeStruct = getBalanceMethod.invoke(serverDataInstance, param, activeCurrencyName);
                if (errorCodeStruct != null) {
                    // A null value field reads as 0.0, and a null result object also gives 0.0.
                    // Only exceptions and a missing data object give NaN.
                    Double val = (Double) errorCodeStruct.getClass().getField("value").get(errorCodeStruct);
                    return val != null ? val : 0.0;
                }
                return 0.0;
            } catch (Exception e) {
                JakesEconomyPlus.LOGGER.error("Failed to get SDMEconomy balance for player {}: {}", playerName, e.getMessage(), e);
                return Double.NaN;
            }
        } else {
            try {
                // The classic getter's single parameter type picks the argument: the online
                // player, the UUID or the player name.
                Class<?> paramType = getMoneyMethod.getParameterTypes()[0];
                Object result;

                if (paramType == Player.class || paramType == ServerPlayer.class) {
                    if (player == null) {
                        JakesEconomyPlus.LOGGER.warn("SDMShop getMoney expects Player/ServerPlayer but target player is offline: {}", playerName);
                        return Double.NaN;
                    }
                    result = getMoneyMethod.invoke(null, player);
                } else if (paramType == UUID.class) {
                    result = getMoneyMethod.invoke(null, uuid);
                } else if (paramType == String.class) {
                    result = getMoneyMethod.invoke(null, playerName);
                } else {
                    JakesEconomyPlus.LOGGER.error("Unknown parameter type for getMoney: {}", paramType);
                    return Double.NaN;
                }

                // Long and Integer results are widened to double. A null result reaches
                // result.getClass(), and the exception this throws is caught below, giving NaN.
                if (result instanceof Long) {
                    return ((Long) result).doubleValue();
                } else if (result instanceof Double) {
                    return (Double) result;
                } else if (result instanceof Integer) {
                    return ((Integer) result).doubleValue();
                } else {
                    JakesEconomyPlus.LOGGER.error("Unknown return type from getMoney: {}", result.getClass());
                    return Double.NaN;
                }
            } catch (Exception e) {
                JakesEconomyPlus.LOGGER.error("Failed to get money for player {}: {}", playerName, e.getMessage());
                return Double.NaN;
            }
        }
    }

    /**
     * Sets a player's balance in the SDMShop/SDMEconomy system.
     */
    public static boolean setBalance(UUID uuid, String playerName, double amount) {
        // Unlike getBalance, there is no separate NaN signal: false covers both an unavailable
        // integration and a failed write.
        if (!isAvailable()) return false;

        // Ensure properly resolved currency if using economy api
        checkAndResolveCurrency();

        Player player = getOnlinePlayer(uuid);

        if (isSdmEconomySystem) {
            try {
                // Fetched fresh on each call. A null data object returns false without writing.
                Object serverDataInstance = getPlayerCurrencyServerDataMethod.invoke(null);
                if (serverDataInstance == null) return false;

                Object param;
                Class<?> firstParamType = setCurrencyValueMethod.getParameterTypes()[0];
                if (firstParamType == Player.class || firstParamType == ServerPlayer.class) {
                    if (player == null) {
                        // Try setting by UUID even if player is offline
                        try {
                            // For an offline player, the UUID overload is tried by name. Success
                            // is assumed once the call returns without throwing, because its
                            // return value is not examined.
                            Method uuidSet = serverDataInstance.getClass().getMethod("setCurrencyValue", UUID.class, String.class, double.class);
                            uuidSet.invoke(serverDataInstance, uuid, activeCurrencyName, amount);
                            return true;
                        } catch (Exception e) {
                            JakesEconomyPlus.LOGGER.warn("SDMEconomy setCurrencyValue expects Player but target is offline: {}", playerName);
                        }
                        return false;
                    }
                    param = player;
                } else {
                    param = uuid;
                }

                // The setter's return value is ignored. true only means the reflective call did
                // not throw.
                setCurrencyValueMethod.invoke(serverDataInstance, param, activeCurrencyName, amount);
                return true;
            } catch (Exception e) {
                JakesEconomyPlus.LOGGER.error("Failed to set SDMEconomy balance for player {}: {}", playerName, e.getMessage());
                return false;
            }
        } else {
            try {
                // Every entry in setMoneyParamTypes has exactly two parameters, so indexes 0 and 1
                // exist for any setter matched there.
                Class<?>[] paramTypes = setMoneyMethod.getParameterTypes();
                Class<?> firstParamType = paramTypes[0];
                Class<?> secondParamType = paramTypes[1];

                Object firstParam;
                Object secondParam;

                if (firstParamType == Player.class || firstParamType == ServerPlayer.class) {
                    if (player == null) {
                        JakesEconomyPlus.LOGGER.warn("SDMShop setMoney expects Player/ServerPlayer but target player is offline: {}", playerName);
                        return false;
                    }
                    firstParam = player;
                } else if (firstParamType == UUID.class) {
                    firstParam = uuid;
                } else if (firstParamType == String.class) {
                    firstParam = playerName;
                } else {
                    JakesEconomyPlus.LOGGER.error("Unknown first parameter type for setMoney: {}", firstParamType);
                    return false;
                }

                if (secondParamType == long.class || secondParamType == Long.class) {
                    // Math.round rounds half up to a long, so 10.5 becomes 11 and 10.4 becomes 10.
                    // Fractions are dropped for long-typed setters.
                    secondParam = Math.round(amount);
                } else if (secondParamType == double.class || secondParamType == Double.class) {
                    // Passed unchanged to double setters, so fractions are kept.
                    secondParam = amount;
                } else if (secondParamType == int.class || secondParamType == Integer.class) {
                    // A rounded value outside the int range throws, so the set fails instead of
                    // wrapping. For example, 3000000000.0 is not written.
                    secondParam = Math.toIntExact(Math.round(amount));
                } else {
                    JakesEconomyPlus.LOGGER.error("Unknown second parameter type for setMoney: {}", secondParamType);
                    return false;
                }

                // Static call with a null receiver. Reflection unboxes the boxed Long, Double or
                // Integer to the setter's primitive parameter type.
                setMoneyMethod.invoke(null, firstParam, secondParam);
                return true;
            } catch (Exception e) {
                JakesEconomyPlus.LOGGER.error("Failed to set money for player {} to {}: {}", playerName, amount, e.getMessage());
                return false;
            }
        }
    }

    /**
     * Adds to a player's balance.
     */
    public static boolean addBalance(UUID uuid, String playerName, double amount) {
        // This is a read followed by a separate write. A failed read gives NaN and writes nothing.
        // When the integration is unavailable, setBalance returns false and nothing is written.
        double current = getBalance(uuid, playerName);
        if (Double.isNaN(current)) return false;
        // The sum is not bounded, so a negative amount lowers the balance and can take it below
        // zero.
        return setBalance(uuid, playerName, current + amount);
    }

    /**
     * Subtracts from a player's balance, never going below zero.
     */
    public static boolean subtractBalance(UUID uuid, String playerName, double amount) {
        // Same read-then-write pattern as addBalance. A NaN read returns false, and an unavailable
        // integration reads 0 and then fails in setBalance.
        double current = getBalance(uuid, playerName);
        if (Double.isNaN(current)) return false;
        // The new value is clamped at zero: with a balance of 30 and an amount of 50, the balance
        // becomes 0, not -20. A negative amount raises the balance.
        return setBalance(uuid, playerName, Math.max(0, current - amount));
    }
}
