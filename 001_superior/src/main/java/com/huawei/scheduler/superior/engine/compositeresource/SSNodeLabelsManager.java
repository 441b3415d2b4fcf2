/*
 * Keeps a process-wide registry of node labels keyed by label name in one static map, with every
 * access locked on that map. init() empties it and seeds a SHARE-type label with an empty name;
 * the add methods keep the first label stored for a name, and updateLabel replaces an entry by
 * removing it and then adding it again.
 */
package com.huawei.scheduler.superior.engine.compositeresource;

import java.util.HashMap;
import java.util.List;

/**
 *  SuperiorScheduler Labels Manager, management all labels.
 */
public final class SSNodeLabelsManager {
    private static HashMap<String, SSNodeLabels> labelMap = new HashMap<String, SSNodeLabels>();

    private SSNodeLabelsManager() {};

    public static void init() {
        synchronized (labelMap) {
            labelMap.clear();

            // Add default label with empty name
            labelMap.put("", new SSNodeLabels("", SSNodeLabels.Type.SHARE));
        }
    }

    public static SSNodeLabels getLabelByName(String label) {
        synchronized (labelMap) {
            return labelMap.get(label);
        }
    }

    public static void updateLabel(String label, SSNodeLabels.Type type) {
        // Holding the lock across both calls makes the replacement one step, so no reader sees the
        // label missing; Java locks are re-entrant, so the nested synchronized blocks do not
        // deadlock.
        synchronized (labelMap) {
            removeLabel(label);
            addLabel(label, type);
        }
    }

    private static void removeLabel(String label) {
        if (null == label) {
            return;
        }

        synchronized (labelMap) {
            labelMap.remove(label);
        }
    }

    /**
     * A name that is already registered is ignored, so the existing entry keeps its type; use
     * updateLabel to change it.
     */
    public static void addLabel(String label, SSNodeLabels.Type type) {
        synchronized (labelMap) {
            if (labelMap.containsKey(label)) {
                return;
            }

            labelMap.put(label, new SSNodeLabels(label, type));
        }
    }

    public static void addLabel(SSNodeLabels label) {
        synchronized (labelMap) {
            if (labelMap.containsKey(label.getLabel())) {
                return;
            }

            labelMap.put(label.getLabel(), label);
        }
    }

    /**
     * Adds the whole list under one lock, skipping any label whose name is already present.
     */
    public static void addLabels(List<SSNodeLabels> lables) {
        synchronized (labelMap) {
            for (SSNodeLabels label : lables) {
                addLabel(label);
            }
        }
    }
}
