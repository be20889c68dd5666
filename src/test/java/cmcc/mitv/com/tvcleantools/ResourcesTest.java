/*
 * Checks that the manifest, the generated R class and the packaged resources agree. It covers the
 * component counts and SDK target, and that the call and IMS layouts hold views of the types found
 * under their ids. It also checks that the drawables load and the raw sounds open as file
 * descriptors.
 */
package cmcc.mitv.com.tvcleantools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import org.robolectric.RuntimeEnvironment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The manifest, R and the resource package that aapt wrote load together. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private View inflate(int layout) {
        // With a null parent the root view gets no layout params, but each child still gets params
        // from its own parent.
        return LayoutInflater.from(app).inflate(layout, null);
    }

    /**
     * Each id must be found and must be an instance of the given type; the failure messages show
     * the id in hex, so a missing or wrong view names its id.
     */
    private static void has(View root, Class<?> type, int... ids) {
        for (int id : ids) {
            View v = root.findViewById(id);
            assertNotNull("view " + Integer.toHexString(id), v);
            assertTrue(v.getClass().getSimpleName() + " " + Integer.toHexString(id), type.isInstance(v));
        }
    }

    @Test
    public void manifestDeclaresTheAppAndItsComponents() throws Exception {
        // Without these flags the activities, services and receivers arrays would be null.
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_ACTIVITIES | PackageManager.GET_SERVICES | PackageManager.GET_RECEIVERS);
        assertEquals(BuildConfig.VERSION_CODE, info.versionCode);
        assertEquals(BuildConfig.VERSION_NAME, info.versionName);
        // The counts are fixed, so adding or removing a manifest component means updating them.
        assertEquals(7, info.activities.length);
        assertEquals(6, info.services.length);
        assertEquals(1, info.receivers.length);
        assertEquals(30, app.getApplicationInfo().targetSdkVersion);
        // The library's R and the app's R must give app_name the same id, or code using one would
        // find the other's resource.
        assertEquals(com.xiaomi.mico.device.service.iface.R.string.app_name, R.string.app_name);
    }

    @Test
    public void callScreenLayoutsHoldTheViewsTheirCodeFinds() {
        View hd = inflate(R.layout.activity_hd_call);
        has(hd, RelativeLayout.class, R.id.rl_camera_local, R.id.rl_camera_remote, R.id.coming_layout,
                R.id.answer_layout, R.id.outgoing_layout, R.id.rl_audio_bg, R.id.rl_info, R.id.answer_btn_layout,
                R.id.answer_btn_layout_two, R.id.btn_coming_pickup_video_parent, R.id.answer_btn_layout_five);
        has(hd, LinearLayout.class, R.id.calling_keypad, R.id.ll_duration);
        has(hd, TextView.class, R.id.rl_call_number, R.id.btn_switch_text, R.id.tv_coming_type, R.id.tv_name,
                R.id.tv_number, R.id.tv_status, R.id.tv_count_up, R.id.tv_answer_camera);
        has(hd, Button.class, R.id.btn_switch, R.id.btn_answer_close_camera, R.id.btn_coming_pickup_audio,
                R.id.btn_answer_hangup, R.id.btn_mute);
        // These views sit directly in a RelativeLayout, so their params are of that type.
        assertTrue(hd.findViewById(R.id.rl_camera_remote).getLayoutParams() instanceof RelativeLayout.LayoutParams);
        assertTrue(hd.findViewById(R.id.answer_btn_layout).getLayoutParams() instanceof RelativeLayout.LayoutParams);

        View volte = inflate(R.layout.activity_volte_video);
        has(volte, RelativeLayout.class, R.id.rl_camera_local, R.id.rl_camera_remote, R.id.coming_layout,
                R.id.answer_layout, R.id.outgoing_layout, R.id.rl_audio_bg, R.id.rl_info, R.id.answer_btn_layout);
        has(volte, LinearLayout.class, R.id.ll_duration);
        has(volte, TextView.class, R.id.tv_name, R.id.tv_number, R.id.tv_status, R.id.tv_count_up);

        // The incoming, outgoing and telecom screens each need only the views checked here.
        has(inflate(R.layout.activity_callin), TextView.class, R.id.text1);
        View out = inflate(R.layout.activity_callout);
        has(out, TextView.class, R.id.text1);
        has(out, EditText.class, R.id.et_key);
        has(inflate(R.layout.activity_telecom), TextView.class, R.id.network_error);
    }

    @Test
    public void imsLayoutsHoldTheViewsTheirCodeFinds() {
        View ims = inflate(R.layout.layout_ims);
        // View.class accepts any view, so these ids are checked only for presence.
        has(ims, View.class, R.id.left_part, R.id.right_part_dialer, R.id.right_part_call_log,
                R.id.right_part_contacts, R.id.contacts_empty_text, R.id.call_log_empty_text);
        has(ims, ListView.class, R.id.right_part_call_log_list, R.id.right_part_contacts_list);
        has(ims, Button.class, R.id.dialpad, R.id.call_log, R.id.contacts);
        // Both list item layouts have a bare TextView as their root.
        assertTrue(inflate(R.layout.list_item) instanceof TextView);
        assertTrue(inflate(R.layout.call_list_item) instanceof TextView);
        assertNotNull(app.getDrawable(R.drawable.left_button_hl));
        assertNotNull(app.getDrawable(R.drawable.window_bg));
        assertNotNull(app.getDrawable(R.drawable.swich_video));
        assertNotNull(app.getDrawable(R.drawable.swich_voice));
        assertNotNull(app.getDrawable(R.drawable.close_camera));
        assertNotNull(app.getDrawable(R.drawable.icon_mute));
        assertNotNull(app.getDrawable(R.drawable.icon_mute_close));
    }

    @Test
    public void rawSoundsOpenUncompressed() throws Exception {
        for (int id : new int[] {R.raw.call_ring, R.raw.call_failed}) {
            // openRawResourceFd works only for resources stored uncompressed in the package; more
            // than 1000 bytes shows each sound has content.
            try (AssetFileDescriptor fd = app.getResources().openRawResourceFd(id)) {
                assertNotNull(fd);
                assertTrue(fd.getLength() > 1000);
            }
        }
    }
}
