/*
 * Settings a ConfigSystem row can hold; rows are stored and looked up by constant name. byIndex
 * and itemIndex translate to and from 0 and 1, and other indexes throw.
 */
package br.com.prineno.mobcheck.configSystem;

import br.com.prineno.mobcheck.CaseException;

public enum ConfigSystemParam {
    INSPEC_SIGNATURE,
    MAINT_SIGNATURE;

    public static ConfigSystemParam byIndex(int index) {
        switch (index) {
            case 0: return INSPEC_SIGNATURE;
            case 1: return MAINT_SIGNATURE;
            default: throw CaseException.unimplemented(String.valueOf(index));
        }
    }

    public int itemIndex() {
        switch (this) {
            case INSPEC_SIGNATURE: return 0;
            case MAINT_SIGNATURE: return 1;
            default: throw CaseException.unimplemented(name());
        }
    }
}
