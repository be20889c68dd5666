/*
 * ArrayAdapter that shows each contact's name in the row TextView the superclass builds.
 */
package cmcc.mitv.com.tvcleantools.calllog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/** The contacts list: one line per contact, its name. */
public class VoipListAdapter extends ArrayAdapter<VoipContact> {
    public VoipListAdapter(Context context, int resource, List<VoipContact> objects) {
        super(context, resource, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The layout resource must have a TextView root for this cast. A null name leaves the row
        // blank.
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setText(getItem(position).name);
        return view;
    }
}
