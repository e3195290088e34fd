// Stand-in for NeoForge's game bus holder, written for this project's stand-in server. The bus is
// made anew at each start of the stand-in server, which may start several times in one JVM.
package net.neoforged.neoforge.common;

import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;

public class NeoForge {
    public static IEventBus EVENT_BUS = BusBuilder.builder().build();
}
