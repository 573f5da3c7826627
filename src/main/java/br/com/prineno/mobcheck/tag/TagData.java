/*
 * Immutable, serializable snapshot of an equipment tag: serial number, product, the company id
 * stored as userName, extras, inspection data and due date. Instances are built from a TagPayload,
 * from JSON, or as partly empty values. They are changed only by copying, with updateWith for the
 * equipment form and withInspectionAnswers for an inspection. The due date drives the expiry check
 * in whole days.
 */
package br.com.prineno.mobcheck.tag;

import android.text.format.DateUtils;

import br.com.prineno.mobcheck.utils.DateFormatter;
import br.com.prineno.mobcheck.utils.JsonUtil;

import com.google.common.base.Strings;

import java.io.Serializable;

import lombok.Value;

@Value(staticConstructor = "of")
public class TagData implements Serializable {

    /**
     * Fixed, so serialized instances stay readable as long as the fields stay compatible.
     */
    private static final long serialVersionUID = 5659505025359035554L;

    Long serialNumber;
    Long productId;
    String userName;
    String extraLabel;
    Integer extraCode;
    Integer inspectionNumber;
    Long equipmentDueDateInMillis;
    Long inspectionDateInMillis;
    Boolean allInspectionAnswersYes;

    /**
     * Only the serial number is set; all other fields are null, so daysToDueDate returns
     * Integer.MAX_VALUE.
     */
    public static TagData empty(Long serialNumber) {
        return TagData.of(serialNumber, null, null, null, null, null, null, null, null);
    }

    /**
     * Equipment fields are filled, while user, inspection number, inspection date and answers stay
     * null.
     */
    public static TagData empty(Long serialNumber,
                                Long productId,
                                String extraLabel,
                                Integer extraCode,
                                Long equipmentDueDateInMillis) {
        return TagData.of(serialNumber,
                          productId,
                          null,
                          extraLabel,
                          extraCode,
                          null,
                          equipmentDueDateInMillis,
                          null,
                          null);
    }

    public static TagData ofTagPayload(Long tagSerialNumber, TagPayload tagPayload) {
        // The payload's company id goes into the userName slot, matching withInspectionAnswers.
        return TagData.of(tagSerialNumber,
                          tagPayload.readProductId(),
                          tagPayload.readCompanyId(),
                          tagPayload.readExtraLabel(),
                          tagPayload.readExtraCode(),
                          tagPayload.readInspectionNumber(),
                          tagPayload.readEquipmentDueDateInMillis(),
                          tagPayload.readInspectionDateInMillis(),
                          tagPayload.readAllInspectionAnswersYes());
    }

    public boolean isExpired() {
        // The due day itself still counts as 0 days left, so equipment expires only from the next
        // UTC day.
        return daysToDueDate() < 0;
    }

    public long daysToDueDate() {
        // A missing due date yields Integer.MAX_VALUE, so that tag is never treated as expired.
        if(equipmentDueDateInMillis == null) return Integer.MAX_VALUE;
        // Compares whole UTC days since the epoch; for example, a due date of 172800000 (day 2)
        // checked at 100000000 (day 1) gives 1.
        return (equipmentDueDateInMillis / DateUtils.DAY_IN_MILLIS) - (System.currentTimeMillis() / DateUtils.DAY_IN_MILLIS);
    }

    /**
     * The form strings are normalised: a blank label becomes null, a non-numeric code becomes
     * null, and the due date is parsed into millis.
     */
    public TagData updateWith(Long productId, String extraLabel, String extraCode, String dueDate) {
        return TagData.of(
                this.serialNumber,
                productId,
                this.userName,
                Strings.emptyToNull(extraLabel),
                calculateInteger(extraCode),
                this.inspectionNumber,
                DateFormatter.parse(dueDate).getMillis(),
                this.inspectionDateInMillis,
                this.allInspectionAnswersYes
        );
    }

    /**
     * Sets userName to the given company id, stamps the inspection time as now, and keeps the other
     * fields.
     */
    public static TagData withInspectionAnswers(TagData previous, String companyId, Boolean allInspectionAnswersYes) {
        return TagData.of(
                previous.getSerialNumber(),
                previous.getProductId(),
                companyId,
                previous.getExtraLabel(),
                previous.getExtraCode(),
                previous.getInspectionNumber(),
                previous.getEquipmentDueDateInMillis(),
                System.currentTimeMillis(),
                allInspectionAnswersYes
        );
    }

    /**
     * Both a malformed string and null make parseInt throw NumberFormatException, so either case
     * yields null instead of failing.
     */
    private Integer calculateInteger(String intString) {
        try {
            return Integer.parseInt(intString);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public static TagData fromJsonString(String json) {
        return JsonUtil.fromJson(json, TagData.class);
    }
}
