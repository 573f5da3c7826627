/*
 * The three pages of the tag detail view, mapped to and from their positions 0 to 2. byIndex and
 * itemIndex are inverses of each other.
 */
package br.com.prineno.mobcheck.tag;

import br.com.prineno.mobcheck.CaseException;

public enum TagDetailPage {
    EQUIPMENT, INSPECTION, MAINTENANCE;

    public static TagDetailPage byIndex(int index) {
        TagDetailPage page;
        switch (index) {
            case 0:
                page = EQUIPMENT;
                break;
            case 1:
                page = INSPECTION;
                break;
            case 2:
                page = MAINTENANCE;
                break;
            default:
                // Any index outside 0 to 2 throws instead of returning a default page.
                throw CaseException.unimplemented(String.valueOf(index));
        }
        return page;
    }

    public int itemIndex() {
        switch (this) {
            case EQUIPMENT:
                return 0;
            case INSPECTION:
                return 1;
            case MAINTENANCE:
                return 2;
            default:
                // Reached only if a constant is added without a case here.
                throw CaseException.unimplemented(name());
        }
    }
}
