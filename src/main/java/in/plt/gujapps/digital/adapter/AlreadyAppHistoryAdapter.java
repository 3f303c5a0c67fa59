package in.plt.gujapps.digital.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import in.plt.gujapps.digital.R;
import in.plt.gujapps.digital.utils.Utils;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * Shows the report rows of one installed app. Each row shows every field the server sent, one
 * "name: value" line per field in the order received; "/Date(ms)/" values are shown as
 * dates.
 */
public class AlreadyAppHistoryAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private ArrayList<JSONObject> JsonObjList = new ArrayList<>();

    public AlreadyAppHistoryAdapter(Context context, ArrayList<JSONObject> myList) {
        JsonObjList = myList;
        this.context = context;
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        return JsonObjList.size();
    }

    @Override
    public Object getItem(int position) {
        return JsonObjList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.row_already_app_history, parent, false);
        }
        TextView tvFields = (TextView) convertView.findViewById(R.id.tvFields);

        JSONObject jRowData = JsonObjList.get(position);
        StringBuilder fields = new StringBuilder();
        Iterator<String> keys = jRowData.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            String value = jRowData.optString(key);
            if (value.startsWith("/Date(")) {
                try {
                    value = Utils.getMilliSecondsToDate(value.replace("/Date(", "").replace(")/", ""), "dd MMM yyyy");
                } catch (NumberFormatException e) {
                    // not plain milliseconds: shown as sent
                }
            }
            if (fields.length() > 0) {
                fields.append("\n");
            }
            fields.append(key).append(": ").append(value);
        }
        tvFields.setText(fields);
        return convertView;
    }
}
