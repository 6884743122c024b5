/*
 * Lists routes for invitation, one record per row, showing start, end and date text plus a status
 * marker in a recycled route_invite_item row. Status 0 shows a select image whose checked state
 * follows the select key, while statuses 1 and 2 show a text label and a tinted background. The
 * adapter can also open a bottom popup from the refuse_msg layout and send a route request through
 * DealRouteRequestTask. Both of these cast the context to NormalActivity.
 */
package com.telderex.android.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TableRow;
import android.widget.TextView;

import cn.calrilia.android.R;

import com.telderex.android.api.route.deal.DealRouteRequestListener;
import com.telderex.android.api.route.deal.DealRouteRequestResult;
import com.telderex.android.api.route.deal.DealRouteRequestTask;
import com.telderex.android.normal.NormalActivity;
import com.telderex.android.view.RouteInviteView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

//邀请行程列表数据适配器
public class InviteRouteListViewAdapter extends BaseAdapter {
	
	private Context mContext = null;
	
	/**
	 * Each record needs start_name, end_name, date and status, plus select when status is 0; these
	 * are read with toString and no null check.
	 */
	private List< HashMap<String,Object> > data;
	
	 //底部弹出框
	private PopupWindow bottomWindow;
	//底部弹出布局
	private View bottomView;
	//行程界面布局
	private RouteInviteView routeInviteView;
	
	/**
	 * context must be a NormalActivity, because showBottom and dealRoute cast it.
	 */
	public InviteRouteListViewAdapter( Context context,List< HashMap<String,Object> > data,RouteInviteView routeInviteView ){

		this.routeInviteView = routeInviteView;
		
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
        // A row is inflated only when none is recycled, and its child views are kept in a
        // ViewHolder tag for reuse.
        if( convertView == null ){
        	convertView = LayoutInflater.from( this.mContext ).inflate( R.layout.route_invite_item,null );
            viewHolder = new ViewHolder();
            
            viewHolder.hasInviteTextView = (TextView)convertView.findViewById( R.id.route_invite_item_has_invite_textview );//是否已经邀请
            viewHolder.startNameTextView = (TextView)convertView.findViewById( R.id.notice_item_route_notice_start_addr_textview );//起始点名称
            viewHolder.endNameTextView = (TextView)convertView.findViewById( R.id.notice_item_route_notice_end_addr_textview );//结束点名称
            viewHolder.dateTextView = (TextView)convertView.findViewById( R.id.notice_item_route_notice_date_textview );//日期
            viewHolder.selectImageView = (ImageView)convertView.findViewById( R.id.route_invite_item_select_imageview );//选择
            viewHolder.mainLayout = (LinearLayout)convertView.findViewById( R.id.route_invite_item_main_layout );//整体布局
            
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();    
        }
        
        HashMap< String,Object > obj = data.get( position );
        
        //tablerow的布局
		TableRow.LayoutParams p = new TableRow.LayoutParams(
				TableRow.LayoutParams.FILL_PARENT,
				TableRow.LayoutParams.WRAP_CONTENT);
		
		// A leading space is put before each text. All three text views then get new fill-width,
		// wrap-height TableRow params on every bind.
		viewHolder.startNameTextView.setText( " "+obj.get( "start_name" ).toString() );
		viewHolder.endNameTextView.setText( " "+obj.get( "end_name" ).toString() );
		viewHolder.dateTextView.setText( " "+obj.get( "date" ).toString() );
		
		viewHolder.startNameTextView.setLayoutParams(p);
		viewHolder.endNameTextView.setLayoutParams(p);
		viewHolder.dateTextView.setLayoutParams(p);
		
		// Values other than 0, 1 and 2 match no branch, so a recycled row keeps the visibility,
		// label and background of the record it showed before. For status 0, a select value of 1
		// shows the checked image and any other number shows the blank one.
		if( Integer.parseInt( obj.get( "status" ).toString() )==0 ){
			//未邀请
			viewHolder.selectImageView.setVisibility( View.VISIBLE );
			viewHolder.hasInviteTextView.setVisibility( View.GONE );
			
			//判断是否被选中
			if( Integer.parseInt( obj.get( "select" ).toString() )==1 ){
				viewHolder.selectImageView.setImageResource( R.drawable.btn_checked );
			}else{
				viewHolder.selectImageView.setImageResource( R.drawable.btn_blank );
			}
			//设置背景色为白色
			viewHolder.mainLayout.setBackgroundColor( Color.WHITE );
		}else if( Integer.parseInt( obj.get( "status" ).toString() )==1 ){
			//已邀请
			viewHolder.selectImageView.setVisibility( View.GONE );
			viewHolder.hasInviteTextView.setVisibility( View.VISIBLE );
			viewHolder.hasInviteTextView.setText( "已邀请" );
			// Invited and joined rows share the route_invite_item_select_color background and hide
			// the select image.
			viewHolder.mainLayout.setBackgroundColor( mContext.getResources().getColor( R.color.route_invite_item_select_color ) );
		}else if( Integer.parseInt( obj.get( "status" ).toString() )==2 ){
			//已加入
			viewHolder.selectImageView.setVisibility( View.GONE );
			viewHolder.hasInviteTextView.setVisibility( View.VISIBLE );
			viewHolder.hasInviteTextView.setText( "已加入" );
			viewHolder.mainLayout.setBackgroundColor( mContext.getResources().getColor( R.color.route_invite_item_select_color ) );
		}
        
        return convertView;
	}
	
	//显示弹出框
	public void showBottom(){
		// Each call inflates a new refuse_msg view and PopupWindow, replacing both fields. The
		// popup spans the full width, wraps its height and does not take focus.
		bottomView = ( (NormalActivity) this.mContext ).getLayoutInflater().inflate( R.layout.refuse_msg,null );  
        //创建底部弹出框
        bottomWindow = new PopupWindow( bottomView,LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, false );  
        //设置popupwindow不获取焦点
        bottomWindow.setFocusable( false );
		
        bottomWindow.showAtLocation( bottomView, Gravity.BOTTOM, 0, 0 );
	}
	
	public void dealRoute( HashMap<String, String> param ){
		// Runs the request with param. A failure, a success with a false flag and a true success
		// all show the result message as a toast through the NormalActivity context.
		DealRouteRequestTask dealRouteRequestTask = new DealRouteRequestTask(
				this.mContext, new DealRouteRequestListener() {

					@Override
					public void onFailed( DealRouteRequestResult result ) {
						//弹出失败消息提醒
						((NormalActivity) mContext).showToast( result.getResultMsg() );
					}

					@Override
					public void onSuccess( DealRouteRequestResult result ) {
						if( result.isIfSucess() ){
							//弹出处理结果消息
							((NormalActivity) mContext).showToast( result.getResultMsg() );
						}else{
							// 弹出失败消息提醒
							((NormalActivity) mContext).showToast( result.getResultMsg() );
						}
					}

					@Override
					public void updateProgress(int progress) {

					}

				});
		dealRouteRequestTask.execute( param );
	}
	
	//添加数据
	public void addItem( HashMap<String,Object> item ){
		// Appends to the caller's list without refreshing the list view.
		data.add( item );
	}
	
	private class OnButtonClick implements View.OnClickListener{

		@Override
		public void onClick(View v) {

		}
		
	}
	
	//布局缓存
	static class ViewHolder {
        //是否已邀请
        TextView hasInviteTextView;
        //起始点地址
        TextView startNameTextView;
        //结束点地址
        TextView endNameTextView;
        //开始时间
        TextView dateTextView;
        //是否选择
        ImageView selectImageView;
        //整体布局（方便改变整体颜色）
        LinearLayout mainLayout;
    }

}
