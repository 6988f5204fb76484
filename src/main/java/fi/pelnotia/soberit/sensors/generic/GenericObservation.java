/*
 * Serializable record of one reading, sent as a broadcast extra: type id, time and raw value
 * bytes. The array is stored and returned as given, not copied.
 */
package fi.pelnotia.soberit.sensors.generic;

import java.io.Serializable;

public class GenericObservation implements Serializable {

    private final long observationTypeId;
    private final long time;
    private final byte[] values;

    public GenericObservation(long observationTypeId, long time, byte[] values) {
        this.observationTypeId = observationTypeId;
        this.time = time;
        this.values = values;
    }

    public long getObservationTypeId() {
        return observationTypeId;
    }

    public long getTime() {
        return time;
    }

    public byte[] getValues() {
        return values;
    }
}
