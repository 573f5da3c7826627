/*
 * Kinds of configuration value. byIndex and itemIndex map 0 to TOGGLE and 1 to TEXT and back, and
 * other indexes throw. Rows store the constant's name, not this index.
 */
package br.com.prineno.mobcheck.configSystem;

import br.com.prineno.mobcheck.CaseException;

public enum ConfigSystemType {
    TOGGLE,
    TEXT;

    public static ConfigSystemType byIndex(int index) {
        switch (index) {
            case 0: return TOGGLE;
            case 1: return TEXT;
            default: throw CaseException.unimplemented(String.valueOf(index));
        }
    }

    public int itemIndex() {
        switch (this) {
            case TOGGLE: return 0;
            case TEXT: return 1;
            default: throw CaseException.unimplemented(name());
        }
    }
}
