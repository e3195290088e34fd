// Stand-in for NeoForge's config system, written for this project's stand-in server.
package net.neoforged.fml.config;

/** What a mod registers as a config. */
public interface IConfigSpec {}
