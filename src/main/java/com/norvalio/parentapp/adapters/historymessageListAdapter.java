/*
 * Shows a list of past requests, each row giving a type label, from and to dates, the creation
 * time and, when present, the cancellation time. Rows are reused through convertView, so every
 * field's text and visibility is set again on each call.
 */
package com.norvalio.parentapp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.norvalio.parentapp.R;
import com.norvalio.parentapp.customdatatype.AbsMsg;

import java.util.ArrayList;

public class historymessageListAdapter extends BaseAdapter implements ListAdapter{
	
	/**
	 * Replaced, not copied, by the constructor and setMsgs, so the adapter reads the caller's list
	 * directly.
	 */
	private ArrayList<AbsMsg> messages=new ArrayList<AbsMsg>();
	private Context context;
	
	public historymessageListAdapter(ArrayList<AbsMsg> msgs,Context context){
		messages=msgs;
		this.context=context;
	}	
	
	/**
	 * Swaps the backing list; the list view redraws only after notifyDataSetChanged is called.
	 */
	public void setMsgs(ArrayList<AbsMsg> msgs){
		messages=msgs;
	}

	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public AbsMsg getItem(int pos) {
		return messages.get(pos);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view=convertView;
		if(view==null){
			LayoutInflater inflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view=inflater.inflate(R.layout.adapter_messagehistoryrow, null);
		}
		
		TextView type=(TextView) view.findViewById(R.id.Type);
		TextView from=(TextView) view.findViewById(R.id.fromdate);
		TextView to=(TextView) view.findViewById(R.id.dateto);
		TextView cancellation=(TextView) view.findViewById(R.id.textView4);
		TextView cancellationlabel=(TextView) view.findViewById(R.id.cancellabel);
		TextView datetime=(TextView) view.findViewById(R.id.datetime);
		
		int typeno=this.getItem(position).getType();
		
		// Types 1, 2 and 3 label pickup, drop-off and both. Any other value clears the type text.
		if(typeno==1){
			type.setText(R.string.pickup);
		}else if(typeno==2){
			type.setText(R.string.dropoff);
		}else if(typeno==3){
			type.setText(R.string.pick_up_drop_off);
		}else{
			type.setText("");
		}
		
		from.setText(this.getItem(position).getFromDate());
		to.setText(this.getItem(position).getToDate());
		// A null cancellation hides both cancellation views with INVISIBLE, which keeps their
		// space in the layout. The else branch must turn them back on (0 is View.VISIBLE), because
		// a reused row may have had them hidden.
		if(this.getItem(position).getCancellationon()==null){
			cancellation.setVisibility(View.INVISIBLE);
			cancellationlabel.setVisibility(View.INVISIBLE);
			datetime.setText(this.getItem(position).getCreationon());
			datetime.setVisibility(0);
		}else{
		cancellation.setText(" "+this.getItem(position).getCancellationon());
		cancellation.setVisibility(0);
		cancellationlabel.setVisibility(0);
		datetime.setText(this.getItem(position).getCreationon());
		datetime.setVisibility(0);

		}
		
		return view;
	}
	

}
