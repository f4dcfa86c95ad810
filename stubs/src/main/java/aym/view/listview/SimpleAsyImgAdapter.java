package aym.view.listview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import aym.util.json.JsonMap;
import aym.view.asyimgview.AsyImgView;

import java.util.List;
import java.util.Map;

/**
 * Stand-in for the aym library's list adapter: like android.widget.SimpleAdapter it inflates
 * resource per row and binds each from-key to the view with the matching to-id; a TextView gets
 * the value as text, an ImageView gets a resource id value set, or else shows the default image
 * while the value is loaded as a picture URL.
 */
public class SimpleAsyImgAdapter extends BaseAdapter {

	private List<? extends Map<String, ?>> data;
	private int resource;
	private String[] from;
	private int[] to;
	private int defaultImgResource;
	private LayoutInflater inflater;

	public SimpleAsyImgAdapter(Context context, List<? extends Map<String, ?>> data, int resource,
			String[] from, int[] to, int defaultImgResource) {
		this.data = data;
		this.resource = resource;
		this.from = from;
		this.to = to;
		this.defaultImgResource = defaultImgResource;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView : inflater.inflate(resource, parent, false);
		Map<String, ?> item = data.get(position);
		for (int i = 0; i < to.length; i++) {
			View v = view.findViewById(to[i]);
			if (v == null) {
				continue;
			}
			Object value = item.get(from[i]);
			if (v instanceof TextView) {
				String text = item instanceof JsonMap ? ((JsonMap<?, ?>) item).getString(from[i]) : (value == null ? null : value.toString());
				((TextView) v).setText(text == null ? "" : text);
			} else if (v instanceof ImageView) {
				ImageView iv = (ImageView) v;
				if (value instanceof Integer) {
					AsyImgView.loadImgUrl(iv, null);
					iv.setImageResource((Integer) value);
				} else {
					iv.setImageResource(defaultImgResource);
					AsyImgView.loadImgUrl(iv, value == null ? null : value.toString());
				}
			}
		}
		return view;
	}
}
