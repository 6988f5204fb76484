/*
 * Serializable driver descriptor sent in discovery replies: a class name and a settable id.
 */
package fi.pelnotia.soberit.sensors;

import java.io.Serializable;

public class Driver implements Serializable {

    private final String className;
    private long id;

    public Driver(String className) {
        this.className = className;
    }

    public void setId(long id) {
        this.id = id;
    }
}
