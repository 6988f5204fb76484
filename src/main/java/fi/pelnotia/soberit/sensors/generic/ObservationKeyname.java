/*
 * Serializable description of one field of an observation: its key name, unit and data type, all
 * fixed at construction.
 */
package fi.pelnotia.soberit.sensors.generic;

import java.io.Serializable;

public class ObservationKeyname implements Serializable {

    private final String keyname;
    private final String unit;
    private final String datatype;

    public ObservationKeyname(String keyname, String unit, String datatype) {
        this.keyname = keyname;
        this.unit = unit;
        this.datatype = datatype;
    }
}
