// Stand-in for WorldGuard's FlagRegistry: flags by name.
package com.sk89q.worldguard.protection.flags.registry;

import java.util.HashMap;
import java.util.Map;

import com.sk89q.worldguard.protection.flags.Flag;

public class FlagRegistry {

    private final Map<String, Flag<?>> flags = new HashMap<>();

    public void register(Flag<?> flag) {
        // Duplicates throw IllegalStateException here; WorldGuard throws FlagConflictException.
        if (flags.putIfAbsent(flag.getName().toLowerCase(), flag) != null) {
            throw new IllegalStateException("A flag named " + flag.getName() + " is already registered");
        }
    }

    public Flag<?> get(String name) {
        return flags.get(name.toLowerCase());
    }
}
