// Stand-in for WorldGuard's ApplicableRegionSet: the regions at a position.
package com.sk89q.worldguard.protection;

import java.util.Iterator;
import java.util.List;

import com.sk89q.worldguard.protection.regions.ProtectedRegion;

public record ApplicableRegionSet(List<ProtectedRegion> regions) implements Iterable<ProtectedRegion> {

    @Override
    public Iterator<ProtectedRegion> iterator() {
        return regions.iterator();
    }
}
