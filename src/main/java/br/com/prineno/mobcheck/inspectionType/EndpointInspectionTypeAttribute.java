/*
 * Immutable value for one attribute of an inspection type as the endpoint delivers it, tied to its
 * type through inspectionTypeId; Lombok generates its getters, equals, hashCode and toString.
 */
package br.com.prineno.mobcheck.inspectionType;

import java.io.Serializable;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@ToString
@EqualsAndHashCode
@Getter
public final class EndpointInspectionTypeAttribute implements Serializable{
    private static final long serialVersionUID = 7301380005066720163L;
    private final Long id;
    private final Long inspectionTypeId;
    private final String attribute;
    /**
     * A boxed Boolean, so it can be null as well as true or false.
     */
    private final Boolean enabled;

    private EndpointInspectionTypeAttribute(final Long id,
                        final Long inspectionTypeId,
                        final String attribute,
                        final Boolean enabled) {
        this.id = id;
        this.inspectionTypeId = inspectionTypeId;
        this.attribute = attribute;
        this.enabled = enabled;
    }

    /**
     * Static factory behind the private constructor; it does no validation, so any argument, null
     * included, is stored as given.
     */
    public static EndpointInspectionTypeAttribute of(final Long id,
                                 final Long inspectionTypeId,
                                 final String attribute,
                                 final Boolean enabled) {
        return new EndpointInspectionTypeAttribute(id, inspectionTypeId, attribute, enabled);
    }
}
