package com.huawei.scheduler.superior.engine.compositeresource;

import com.huawei.scheduler.superior.common.SuperiorConfiguration;

/**
 *  Node label: a name and its type. The empty-named SHARE label stands for an unlabelled host.
 */
public final class SSNodeLabels {
    public enum Type {
        SHARE, EXCLUSIVE
    }

    private final String label;
    private final Type type;

    public SSNodeLabels(String label, Type type) {
        this.label = label;
        this.type = type;
    }

    public String getLabel() {
        return label;
    }

    public Type getTypes() {
        return type;
    }

    /**
     * A valid label is non-empty and matches SS_CONFIG_LABEL_PATTERN as a whole.
     */
    public static boolean isValidLabel(String label) {
        return label != null && !label.isEmpty()
                && label.matches(SuperiorConfiguration.SS_CONFIG_LABEL_PATTERN);
    }
}
