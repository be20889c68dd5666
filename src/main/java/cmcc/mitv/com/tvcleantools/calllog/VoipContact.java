package cmcc.mitv.com.tvcleantools.calllog;

/**
 * A contact, or a call-log entry: calltype 0 missed, 1 answered, 2 outgoing; time is when the call was
 * made, callTime how long it lasted.
 */
public class VoipContact {
    public String name;
    public String number;
    public String contactid;
    public int calltype;
    public String time;
    public String callTime;

    public VoipContact(String name, String number, String contactId) {
        this.name = name;
        this.number = number;
        this.contactid = contactId;
    }

    public VoipContact(String name, String number, String contactId, int callType, String time) {
        this(name, number, contactId);
        this.calltype = callType;
        this.time = time;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return "VoipContact{name=" + name + ", number=" + number + ", contactid=" + contactid
                + ", calltype=" + calltype + ", time=" + time + ", callTime=" + callTime + "}";
    }
}
