/*
 * A plain holder of device identity strings, exposed as public fields.
 */
package cmcc.mitv.com.tvcleantools;

public class MicoDeviceInfo {
    public String miot_did;
    public String sn;
    public String mac;
    public String hardware;
    public String rom_version;
    public String rom_channel;

}
