/*
 * Shows past search entries, one per record, by putting each record's name into a recycled
 * history_search_item row whose child views are looked up once and kept in a ViewHolder tag.
 */
package com.telderex.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.calrilia.android.R;

import java.util.HashMap;
import java.util.List;

public class HistorySearchListViewAdapter extends BaseAdapter {
	
	private Context mContext = null;
	
	private List< HashMap<String,Object> > data;
	
	public HistorySearchListViewAdapter( Context context,List< HashMap<String,Object> > data ){
		this.mContext = context;
		this.data = data;
	}
	
	@Override
	public int getCount() {
		return ( !data.isEmpty() )?data.size():0;
	}

	@Override
	public Object getItem(int position) {
		return ( !data.isEmpty() )?data.get( position ):null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
        // A row is inflated only when no view is recycled; otherwise the ViewHolder stored as its
        // tag is reused.
        if( convertView == null ){
        	convertView = LayoutInflater.from( this.mContext ).inflate( R.layout.history_search_item,null );
            viewHolder = new ViewHolder();
            
            viewHolder.nameTextView = (TextView)convertView.findViewById( R.id.history_search_item_name_textview );//名称
            viewHolder.lineTextView = (TextView)convertView.findViewById( R.id.history_search_item_line_textview );//分隔线
            
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();    
        }
        
        HashMap< String,Object > obj = data.get( position );
        
        // Every record needs a name key, since toString is called on it without a null check.
        viewHolder.nameTextView.setText( obj.get( "name" ).toString() );
        
        return convertView;
	}
	
	//添加数据
	public void addItem( HashMap<String,Object> item ){
		// Appends to the caller's list without notifying the list view, so the caller must refresh
		// it.
		data.add( item );
	}
	
	private class OnButtonClick implements View.OnClickListener{

		@Override
		public void onClick(View v) {

		}
		
	}
	
	//布局缓存
	static class ViewHolder {
        //分隔线
        TextView lineTextView;
        //名称
        TextView nameTextView;
    }

}
