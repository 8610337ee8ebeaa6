/*
 * Lists entries from five parallel string lists, one row per index. Each row has a switch that the
 * user turns off to cancel the entry after a yes/no dialog. All lists must be indexed alike, and
 * the row count comes from the type list alone. A confirmed cancel disables the row's switch and
 * replaces its date with a cancel text and the current date. That text is kept only in this
 * adapter's map keyed by position, so the row shows it again after recycling, but nothing outside
 * the adapter hears of it.
 */
package com.norvalio.parentapp.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ListAdapter;
import android.widget.Switch;
import android.widget.TextView;

import com.norvalio.parentapp.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class AbsListAdapter extends BaseAdapter implements ListAdapter {

	private ArrayList<String> type = new ArrayList<String>();
	private ArrayList<String> from = new ArrayList<String>();
	private ArrayList<String> to = new ArrayList<String>();
	private ArrayList<String> onOff = new ArrayList<String>();
	private ArrayList<String> date = new ArrayList<String>();
	/** The cancel line of each row cancelled in this view, by position. */
	private HashMap<Integer, String> cancelled = new HashMap<Integer, String>();

	private Context context;

	/**
	 * The lists are kept as given, not copied. Each must have at least as many items as type, or
	 * getView throws for the extra positions.
	 */
	public AbsListAdapter(ArrayList<String> type,
			ArrayList<String> from, ArrayList<String> to,
			ArrayList<String> date, ArrayList<String> onOff,
			Context context) {
		this.date = date;
		this.type = type;
		this.from = from;
		this.to = to;
		this.onOff = onOff;
		this.context = context;
	}

	@Override
	public int getCount() {
		// The type list alone sets the row count.
		return type.size();
	}

	@Override
	public String getItem(int pos) {
		return type.get(pos);
	}

	public String gettype(int pos) {
		return type.get(pos);
	}

	public String getDate(int pos) {
		return date.get(pos);
	}

	public String getFrom(int pos) {
		return from.get(pos);
	}

	public String getto(int pos) {
		return to.get(pos);
	}

	public String getOnOff(int pos) {
		return onOff.get(pos);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		View view = convertView;
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.adapter_abslist, null);
		}
		TextView tvtype = (TextView) view.findViewById(R.id.tvtype);
		TextView tvfrom = (TextView) view.findViewById(R.id.tvfrom);
		TextView tvto = (TextView) view.findViewById(R.id.tvto);
		// The handlers below work on this row's own views. A recycled row drops the listener of
		// the row it showed before and takes the cancelled state of its own entry.
		final TextView tvdate = (TextView) view.findViewById(R.id.tvdate);
		final Switch swch_onOff = (Switch) view.findViewById(R.id.switch1);
		swch_onOff.setOnCheckedChangeListener(null);
		swch_onOff.setEnabled(!cancelled.containsKey(position));
		swch_onOff.setClickable(!cancelled.containsKey(position));
		// The listener was removed just above, so these resets fire no callback and open no
		// dialog.
		swch_onOff.setChecked(false);

		// Only an enabled row whose value is exactly "On" starts checked. A cancelled row always
		// shows off.
		if ("On".equals(getOnOff(position)) && swch_onOff.isEnabled()) {
			swch_onOff.setChecked(true);
		} else {
			swch_onOff.setChecked(false);
		}

		swch_onOff
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {

						// A disabled, already cancelled switch is forced back to off and asks
						// nothing.
						if (!swch_onOff.isEnabled()) {
							swch_onOff.setChecked(false);
						} else {
							// Only turning the switch off asks for confirmation; turning it on
							// does nothing further.
							if (!isChecked) {
								DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										switch (which) {
										case DialogInterface.BUTTON_POSITIVE:
											// A confirmed cancel locks the switch, so this row
											// can't be toggled again while the adapter lives.
											swch_onOff.setEnabled(false);
											swch_onOff.setClickable(false);

											Calendar c = Calendar
													.getInstance();
											System.out.println("Current time => "
													+ c.getTime());

											SimpleDateFormat df = new SimpleDateFormat(
													"EEEE  dd/MM/yyyy");
											// Gives the full day name, two spaces, then
											// day/month/year, appended directly after the cancel
											// string.
											String formattedDate = df.format(c
													.getTime());
											cancelled.put(position, context.getString(R.string.cancel)
													+ formattedDate);
											tvdate.setText(cancelled.get(position));

											break;

										case DialogInterface.BUTTON_NEGATIVE:
											// Declining turns the switch back on. That re-enters
											// this listener with isChecked true, which asks
											// nothing.
											swch_onOff.setChecked(true);
											dialog.cancel();
											break;
										}
									}
								};
								AlertDialog.Builder builder = new AlertDialog.Builder(
										context);
								builder.setMessage(
										R.string.are_you_sure_you_want_to_cancel_msg)
										.setPositiveButton(R.string.yes,
												dialogClickListener)
										.setNegativeButton(R.string.no,
												dialogClickListener).show();

							}
						}
					}
				});

		tvtype.setText(gettype(position));
		tvfrom.setText(getFrom(position));
		tvto.setText(getto(position));
		// A cancelled row shows its cancel text in place of the date.
		if (swch_onOff.isEnabled())
			tvdate.setText(getDate(position));
		else
			tvdate.setText(cancelled.get(position));

		return view;
	}

}
