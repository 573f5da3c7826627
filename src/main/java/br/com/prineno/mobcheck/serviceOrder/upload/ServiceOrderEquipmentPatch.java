package br.com.prineno.mobcheck.serviceOrder.upload;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * {@code ServiceOrderEquipmentPatch} represents an update of a service order equipment.
 */
public class ServiceOrderEquipmentPatch implements Serializable {

    /**
     * Atributte that represents the current status of the service order equipment
     *
     * @see String
     */
    private final String status;

    /**
     * List of maps filled with the key {@code NAME} and its respective propertie and the key {@code
     * VALUE} and its respective value. Is the information inside a phase of a given service order.
     *
     * @see List
     * @see Map
     * @see String
     */
    private final List<Map<String, String>> equipments;

    /**
     * Constructor that receive the {@code status} of the service order equipment and a {@code List}
     * filled with the {@code Map}'s of the phases of its service order equipment and create a {@code
     * ServiceOrderEquipmentPatch} instance.
     *
     * @param status Current status of the service order equipment.
     *
     * @param equipments {@code List} of {@code Map}'s of properties of the phases of the service
     * order equipment.
     */
    private ServiceOrderEquipmentPatch(
            String status,
            List<Map<String, String>> equipments
    ) {
        this.status = status;
        // The list is stored as given, not copied, so later changes made by the caller show
        // through getEquipments.
        this.equipments = equipments;
    }

    /**
     * Static builder that receive the {@code status} of the service order and a {@code List} filled
     * with the {@code Map}'s of the phases of its service order equipment and create a {@code
     * ServiceOrderEquipmentPatch} instance.
     *
     * @param status Current status of the service order.
     *
     * @param equipments {@code List} of {@code Map}'s of properties of the phases of the service
     * order equipment.
     */
    public static ServiceOrderEquipmentPatch of(
            String status,
            List<Map<String, String>> equipments
    ) {
        // The only way to build an instance; no checks or defaults are applied, so a null status
        // or list passes through unchanged.
        return new ServiceOrderEquipmentPatch(status, equipments);
    }

    public String getStatus() {
        return status;
    }

    public List<Map<String, String>> getEquipments() {
        return equipments;
    }

}
