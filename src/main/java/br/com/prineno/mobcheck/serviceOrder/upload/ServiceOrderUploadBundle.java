package br.com.prineno.mobcheck.serviceOrder.upload;

import java.io.Serializable;

/**
 * {@code ServiceOrderUploadBundle} represents an upload of a service order.
 */
public class ServiceOrderUploadBundle implements Serializable {

    /**
     * Attribute that represents the identification of the service order.
     */
    private final Long id;

    /**
     * Attribute that represents the identification of the local service order.
     */
    private final Long _id;

    /**
     * Attribute that represents the startDate of the service order service order.
     */
    private final Long startDate;

    /**
     * Attribute that represents the endDate of the service order service order.
     */
    private final Long endDate;

    /**
     * Attribute that represents the id of the user responsible for the service order
     */
    private final Long responsibleUserId;

    /**
     * Attribute that represents the status of the service order.
     */
    private final String status;

    /**
     * Attribute that represents the observation of the service order.
     */
    private final String observation;

    /**
     * The equipment of the service order.
     *
     * @see ServiceOrderEquipmentUpload
     */
    private final ServiceOrderEquipmentUpload equipment;

    /**
     * Hidden constructor that receive all the parameters of the {@code ServiceOrderUploadBundle} and
     * creates a new instance.
     *
     * @param id Attribute that represents the identification of the service order.
     *
     * @param _id Attribute that represents the identification of the local service order.
     *
     * @param startDate Attribute that represents the startDate of the service order service order.
     *
     * @param endDate Attribute that represents the endDate of the service order service order.
     *
     * @param responsibleUserId {@code Long} that represents the id of the user responsible for the
     * service order.
     *
     * @param status Attribute that represents the status of the service order.
     *
     * @param observation Attribute that represents the observation of the service order.
     *
     * @param equipment The equipment of the service order.
     *
     * @see ServiceOrderEquipmentUpload
     */
    private ServiceOrderUploadBundle(
            Long id,
            Long _id,
            Long startDate,
            Long endDate,
            Long responsibleUserId,
            String status,
            String observation,
            ServiceOrderEquipmentUpload equipment
    ) {
        // No argument is checked. When the DAO finds no equipment row for the order, equipment is
        // null.
        this.id = id;
        this._id = _id;
        this.startDate = startDate;
        this.endDate = endDate;
        this.responsibleUserId = responsibleUserId;
        this.status = status;
        this.observation = observation;
        this.equipment = equipment;
    }

    /**
     * Static builder with all the parameters of the {@code ServiceOrderUploadBundle} and creates a
     * new instance.
     *
     * @param id Attribute that represents the identification of the service order.
     *
     * @param _id Attribute that represents the identification of the local service order.
     *
     * @param startDate Attribute that represents the startDate of the service order.
     *
     * @param endDate Attribute that represents the endDate of the service order.
     *
     * @param responsibleUserId {@code Long} that represents the id of the user responsible for the
     * service order.
     *
     * @param status Attribute that represents the status of the service order.
     *
     * @param observation Attribute that represents the observation of the service order.
     *
     * @param equipment The equipment of the service order.
     *
     * @see ServiceOrderEquipmentUpload
     */
    public static ServiceOrderUploadBundle of(
            Long id,
            Long _id,
            Long startDate,
            Long endDate,
            Long responsibleUserId,
            String status,
            String observation,
            ServiceOrderEquipmentUpload equipment
    ) {
        // The first five parameters are all Long, so swapping id, _id, startDate, endDate or
        // responsibleUserId still compiles. Keep the declared order.
        return new ServiceOrderUploadBundle(
                id,
                _id,
                startDate,
                endDate,
                responsibleUserId,
                status,
                observation,
                equipment
        );
    }

    /**
     * insertUpload never writes this column. updateWithResults sets it from the ids returned by
     * the upload.
     */
    public Long getId() {
        return this.id;
    }

    /**
     * Local row key. updateWithResults selects the row to mark as uploaded by this value.
     */
    public Long get_id() {
        return this._id;
    }

    public Long getStartDate() {
        return this.startDate;
    }

    public Long getEndDate() {
        return this.endDate;
    }

    public Long getResponsibleUserId() {
        return this.responsibleUserId;
    }

    public String getStatus() {
        return this.status;
    }

    public String getObservation() {
        return this.observation;
    }

    /**
     * May be null when no equipment row was found for the order.
     */
    public ServiceOrderEquipmentUpload getEquipment() {
        return this.equipment;
    }

}
