/*
 * Serializable description of a kind of observation that a driver produces; BroadcastingService
 * indexes these by MIME type. Name, MIME type, device and key names are fixed at construction. The
 * id and the owning driver are set afterwards, and the id stays 0 until setId is called.
 */
package fi.pelnotia.soberit.sensors.generic;

import java.io.Serializable;

import fi.pelnotia.soberit.sensors.Driver;

public class ObservationType implements Serializable {

    private long id;
    private final String name;
    private final String mimeType;
    private final String device;
    private final ObservationKeyname[] keynames;
    private Driver driver;

    public ObservationType(String name, String mimeType, String device, ObservationKeyname[] keynames) {
        this.name = name;
        this.mimeType = mimeType;
        this.device = device;
        this.keynames = keynames;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setDriver(Driver driver) {
        this.driver = driver;
    }
}
