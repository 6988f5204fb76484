/*
 * Base for sensor services that publish observations as broadcasts. On creation the service loads
 * its own nested Discover class by reflection and indexes that receiver's observation types by
 * MIME type. addObservation sends each observation as a serializable extra under the action the
 * subclass returns from getDriverAction. The nested Discover receiver answers a discovery
 * broadcast by itself, with a DISCOVERED broadcast carrying the driver and the observation types.
 */
package fi.pelnotia.soberit.sensors;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

import fi.pelnotia.soberit.sensors.generic.GenericObservation;
import fi.pelnotia.soberit.sensors.generic.ObservationType;

public abstract class BroadcastingService extends Service {

    public static final String ACTION_DISCOVER = "fi.pelnotia.soberit.sensors.DISCOVER";
    public static final String ACTION_DISCOVERED = "fi.pelnotia.soberit.sensors.DISCOVERED";
    public static final String INTENT_OBSERVATION = "observation";
    public static final String INTENT_DRIVER = "driver";
    public static final String INTENT_OBSERVATION_TYPES = "observation types";

    protected final String TAG = getClass().getSimpleName();

    /**
     * Keyed by MIME type, so a later type with the same MIME type replaces an earlier one.
     */
    protected Map<String, ObservationType> typesMap = new HashMap<>();

    public abstract String getDriverAction();

    @Override
    public void onCreate() {
        super.onCreate();
        onRegisterDataTypes();
    }

    protected void onRegisterDataTypes() {
        try {
            // The concrete service must declare a static nested class named exactly Discover with
            // an accessible no-argument constructor; otherwise onCreate fails with a
            // RuntimeException.
            Discover discover = (Discover) Class.forName(getClass().getName() + "$Discover")
                    .getDeclaredConstructor().newInstance();
            for (ObservationType type : discover.getObservationTypes(this)) {
                typesMap.put(type.getMimeType(), type);
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks Android to recreate the service if it is killed.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    protected void addObservation(GenericObservation observation) {
        sendBroadcast(new Intent(getDriverAction()).putExtra(INTENT_OBSERVATION, observation));
    }

    public abstract static class Discover extends BroadcastReceiver {

        public abstract ObservationType[] getObservationTypes(Context context);

        public abstract Driver getDriver();

        @Override
        public void onReceive(Context context, Intent intent) {
            context.sendBroadcast(new Intent(ACTION_DISCOVERED)
                    .putExtra(INTENT_DRIVER, getDriver())
                    .putExtra(INTENT_OBSERVATION_TYPES, getObservationTypes(context)));
        }
    }
}
