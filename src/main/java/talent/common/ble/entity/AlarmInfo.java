/*
 * Holds one alarm as plain fields that Gson serialises by field name and that BLECommManager packs
 * into three bytes per alarm.
 */
package talent.common.ble.entity;

/**
 * One of the band's four alarms. ReadAlarmInfo reports each alarm as this class in Gson JSON, e.g.
 * {"hour":7,"minute":30,"flag":1}, in the BROADCAST_CLICKALARM list; WriteAlarmInfo writes a list
 * of them back. flag is 1 when the alarm is on, 0 when off.
 */
public class AlarmInfo {
    private int hour;
    private int minute;
    private int flag;

    /**
     * The argument order is hour, minute, flag, while the band's bytes run flag, hour, minute;
     * parse passes v[i+1], v[i+2], v[i] to match.
     */
    public AlarmInfo(int hour, int minute, int flag) {
        this.hour = hour;
        this.minute = minute;
        this.flag = flag;
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getMinute() {
        return minute;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }
}
