/*
 * Enumerates three restart levels, NONE, WORLD and GAME, carried by schema options and lists.
 */
package net.valnoren.thighfigured.config.schema;

public enum RestartType {
    NONE,
    WORLD,
    GAME
}
