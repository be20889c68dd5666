/*
 * ArrayAdapter that reuses the row TextView the superclass builds and sets its text to each call's
 * name or number, its time and its duration.
 */
package cmcc.mitv.com.tvcleantools.calllog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/** The call log: one line per call, who (name, else number), when, and how long. */
public class CalllogListAdapter extends ArrayAdapter<VoipContact> {
    public CalllogListAdapter(Context context, int resource, List<VoipContact> objects) {
        super(context, resource, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The constructor's resource must be a layout whose root is a TextView, because the
        // superclass view is cast to one. The superclass also handles reuse of convertView.
        TextView view = (TextView) super.getView(position, convertView, parent);
        VoipContact call = getItem(position);
        String who = TextUtils.isEmpty(call.name) ? call.number : call.name;
        // The duration part is dropped when callTime is null or empty. For example, an empty name,
        // number "123", time "10:02" and callTime "35s" give "123  10:02  35s".
        view.setText(who + "  " + call.time + (TextUtils.isEmpty(call.callTime) ? "" : "  " + call.callTime));
        return view;
    }
}
