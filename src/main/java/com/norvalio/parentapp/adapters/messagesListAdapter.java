/*
 * Shows current requests as rows with a type label, from and to dates and the creation time,
 * reusing convertView rows when they are given.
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

public class messagesListAdapter extends BaseAdapter implements ListAdapter  {

	private ArrayList<AbsMsg> messages=new ArrayList<AbsMsg>();
	private Context context;
	
	public messagesListAdapter(ArrayList<AbsMsg> msgs,Context context){
		messages=msgs;
		this.context=context;
	}
	
	/**
	 * Replaces only the list reference; callers need notifyDataSetChanged for the view to refresh.
	 */
	public void setMessages(ArrayList<AbsMsg> msgs){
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
		// All rows report id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view=convertView;
		if(view==null){
			LayoutInflater inflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated with no parent, so the root's layout parameters are not resolved against a
			// parent here.
			view=inflater.inflate(R.layout.adapter_messagerow, null);
		}
		
		TextView type=(TextView) view.findViewById(R.id.Type);
		TextView from=(TextView) view.findViewById(R.id.fromdate);
		TextView to=(TextView) view.findViewById(R.id.dateto);
		TextView creation=(TextView) view.findViewById(R.id.textView4);
		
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
		creation.setText(" "+this.getItem(position).getCreationon());
		return view;
		
	}

}
