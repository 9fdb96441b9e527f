package com.galtatec.vitacore.utils;

/**
 * Animated display models. VitaCore ticks them every 2 ticks and clears them on shutdown;
 * nothing in this core registers a model yet, so both calls have no model to act on.
 */
public final class DisplayModelManager {

    private DisplayModelManager() {
        throw new UnsupportedOperationException("Utility class");
    }

    /**
     * Advances every active display model by one step.
     */
    public static void tickActiveModels() {
    }

    /**
     * Removes every active display model.
     */
    public static void clearAll() {
    }
}
