package br.com.prineno.mobcheck.serviceOrder.upload;

import java.io.Serializable;

/**
 * {@code ServiceOrderEquipmentUpload} represents an upload of a service order equipment.
 */
public class ServiceOrderEquipmentUpload implements Serializable {

    /**
     * Atribute that represents the identification of the service order in which the equipment is
     * inserted
     */
    private final Long serviceOrderId;

    /**
     * Atribute that represents the identification of the equipment in the service order
     */
    private final Long equipmentSerialNumber;

    /**
     * Atributte that represents the name of the service order equipment
     *
     * @see String
     */
    private final String name;

    /**
     * Attribute that represents the priority that the equipment has in the SO.
     */
    private final String priority;

    /**
     * Atributte that represents the type of the service order equipment
     *
     * @see String
     */
    private final String type;

    /**
     * Id of the user responsible. The DAO fills it from the parent service order, not from the
     * equipment row.
     */
    private final Long responsibleUserId;

    /**
     * Atributte that represents the completion date of the service order equipment
     */
    private final Long completionDate;

    /**
     * Constructor that receive all the attributes of the service order equipment and create a {@code
     * ServiceOrderEquipmentUpload} instance.
     *
     * @param serviceOrderId Id of the service order in which the equipment is inserted.
     *
     * @param equipmentSerialNumber Serial number of the equipment inserted in the service order.
     *
     * @param name Name of inspection phase.
     *
     * @param priority {@code String} that represents the priority that the equipment has in the SO.
     *
     * @param type Type of the service order equipment.
     *
     * @param completionDate {@code Long} that represents the completionDate of the equipment.
     */
    private ServiceOrderEquipmentUpload(
            Long serviceOrderId,
            Long equipmentSerialNumber,
            String name,
            String priority,
            String type,
            Long responsibleUserId,
            Long completionDate
    ) {
        // No argument is checked, so any field may be null.
        this.serviceOrderId = serviceOrderId;
        this.equipmentSerialNumber = equipmentSerialNumber;
        this.name = name;
        this.priority = priority;
        this.type = type;
        this.responsibleUserId = responsibleUserId;
        this.completionDate = completionDate;
    }

    /**
     * Static builder that receive all the attributes of the service order equipment and create a
     * {@code ServiceOrderEquipmentUpload} instance.
     *
     * @param serviceOrderId Id of the service order in which the equipment is inserted.
     *
     * @param equipmentSerialNumber Serial number of the equipment inserted in the service order.
     *
     * @param name Name of inspection phase.
     *
     * @param priority {@code String} that represents the priority that the equipment has in the SO.
     *
     * @param type Type of the service order equipment.
     *
     * @param completionDate {@code Long} that represents the completionDate of the equipment.
     */
    public static ServiceOrderEquipmentUpload of(
            Long serviceOrderId,
            Long equipmentSerialNumber,
            String name,
            String priority,
            String type,
            Long responsibleUserId,
            Long completionDate
    ) {
        // serviceOrderId, equipmentSerialNumber, responsibleUserId and completionDate are all
        // Long, so passing them in the wrong order still compiles. Keep the order of the parameter
        // list.
        return new ServiceOrderEquipmentUpload(
                serviceOrderId,
                equipmentSerialNumber,
                name,
                priority,
                type,
                responsibleUserId,
                completionDate
        );
    }

    public Long getServiceOrderId() {
        return serviceOrderId;
    }

    public Long getEquipmentSerialNumber() {
        return equipmentSerialNumber;
    }

    public String getName() {
        return name;
    }

    public String getPriority() {
        return priority;
    }

    public String getType() {
        return type;
    }

    /**
     * Not written by ServiceOrderUploadDAO.insertUpload; it only appears on instances read back
     * through the DAO.
     */
    public Long getResponsibleUserId() {
        return responsibleUserId;
    }

    public Long getCompletionDate() {
        return completionDate;
    }
}
