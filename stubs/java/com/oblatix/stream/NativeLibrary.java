// Stand-in for the EZ stream and statistics SDK (native, not loaded).
package com.oblatix.stream;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the loading of the EZ SDK's native libraries (libstlport_shared, libmarsxlog...):
 * the stand-ins need none, so load only records the name.
 */
public class NativeLibrary {
    public static final List<String> loaded = new ArrayList<>();

    public static void load(String name) {
        loaded.add(name);
    }
}
