// Stand-in for ViaVersion's Via.
package com.viaversion.viaversion.api;

public final class Via {

    private Via() {
    }

    public static ViaAPI getAPI() {
        return new ViaAPI();
    }
}
