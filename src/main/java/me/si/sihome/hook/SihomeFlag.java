/*
 * A WorldGuard string region flag named sihome, read by the home-use check.
 */
package me.si.sihome.hook;

import com.sk89q.worldguard.protection.flags.StringFlag;

public class SihomeFlag extends StringFlag {
    public SihomeFlag() {
        super("sihome");
    }
}
