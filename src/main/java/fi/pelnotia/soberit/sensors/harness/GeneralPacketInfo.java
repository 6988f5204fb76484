package fi.pelnotia.soberit.sensors.harness;

import zephyr.android.BioHarnessBT.ZephyrPacketListener;

// A general data packet's payload: sequence 0, year 1-2, month 3, day 4, ms of day 5-8, heart rate 9-10.
public class GeneralPacketInfo {

    public GeneralPacketInfo(ZephyrPacketListener listener) {
    }

    public int GetHeartRate(byte[] payload) {
        return (payload[9] & 0xFF) | (payload[10] & 0xFF) << 8;
    }
}
