/*
 * Binds each group member record, a map of string keys to values, into a recycled
 * group_member_item row. getView fills in the name, score, verified icon, star images, gender icon
 * and age, alternates row styling by position, and wires the call, message and avatar controls to
 * a dialer or to new activities. An avatar is shown at once from a file under external storage
 * when one exists for its header value. Otherwise a default image is shown and a
 * LoadImageRequestTask is started; its success callback writes the bitmap only if the image view's
 * tag still holds the same URL. The list is stored as passed in, and addItem appends to it
 * directly.
 */
package com.telderex.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.calrilia.android.R;

import com.telderex.android.activity.PersonChatActivity;
import com.telderex.android.activity.UserHomeActivity;
import com.telderex.android.api.RootApi;
import com.telderex.android.api.image.request.LoadImageRequestListener;
import com.telderex.android.api.image.request.LoadImageRequestResult;
import com.telderex.android.api.image.request.LoadImageRequestTask;
import com.telderex.android.normal.CallbackImplements;
import com.telderex.android.normal.ConfigManager;
import com.telderex.android.normal.StringUtil;
import com.telderex.android.normal.SyncImageLoader;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//群成员listview数据适配器
public class GroupListViewAdapter extends BaseAdapter {
	
	/**
	 * Used to inflate rows, reach the ConfigManager and RootApi singletons, and start every
	 * activity and dial intent from row clicks.
	 */
	private Context mContext = null;
	
	/**
	 * Read only by loadImage.
	 */
	private SyncImageLoader syncImageLoader = new SyncImageLoader();
	
	/**
	 * Each entry is one member. name, real_score, score, uid, gender, show_phone and age are read
	 * with toString and no null check, so every record needs them.
	 */
	private List< HashMap<String,Object> > data;
	
	public GroupListViewAdapter( Context context,List< HashMap<String,Object> > data ){
		this.mContext = context;
		this.data = data;
	}
	
	@Override
	public int getCount() {
		// Equals the list size, so an empty list yields 0.
		return ( !data.isEmpty() )?data.size():0;
	}

	@Override
	public Object getItem(int position) {
		// Returns null only for an empty list; otherwise a position outside the list makes
		// List.get throw.
		return ( !data.isEmpty() )?data.get( position ):null;
	}

	@Override
	public long getItemId(int position) {
		// Ids follow row position rather than record identity.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
        // A new group_member_item row is inflated only when there is no view to recycle, and its
        // child views are cached in a ViewHolder stored as the tag. A recycled row keeps whatever
        // the previous record set, so the code below sets visibility, images and backgrounds in
        // both branches.
        if( convertView == null ){
        	convertView = LayoutInflater.from( this.mContext ).inflate( R.layout.group_member_item,null );
            viewHolder = new ViewHolder();
            
            viewHolder.headerImageView = (ImageView)convertView.findViewById( R.id.fans_item_header_imageview );//用户头像
            viewHolder.headerMaskImageView = (ImageView)convertView.findViewById( R.id.fans_item_header_mask_imageview );//头像遮罩
            viewHolder.firstStarImageView = (ImageView)convertView.findViewById( R.id.route_detail_star1_imageview );//星级图标1
            viewHolder.secondStarImageView = (ImageView)convertView.findViewById( R.id.route_detail_star2_imageview );//星级图标2
            viewHolder.thirdStarImageView = (ImageView)convertView.findViewById( R.id.route_detail_star3_imageview );//星级图标3
            viewHolder.forthStarImageView = (ImageView)convertView.findViewById( R.id.route_detail_star4_imageview );//星级图标4
            viewHolder.fifthStarImageView = (ImageView)convertView.findViewById( R.id.route_detail_star5_imageview );//星级图标5
            viewHolder.headerVImageView = (ImageView)convertView.findViewById( R.id.fans_item_header_v_imageview );//用户v图标
            viewHolder.nameTextView = (TextView)convertView.findViewById( R.id.fans_item_call_name_textview );//用户名称
            viewHolder.scoreTextView = (TextView)convertView.findViewById( R.id.fans_item__score_textview );//用户分数
            viewHolder.lineTextView = (TextView)convertView.findViewById( R.id.fans_item_line_textview );//分隔线
            viewHolder.ageButton = (Button)convertView.findViewById( R.id.fans_item__year_button );//用户年龄
            viewHolder.callButton = (Button)convertView.findViewById( R.id.fans_item_call_button );//电话按钮
            viewHolder.messageButton = (Button)convertView.findViewById( R.id.fans_item_chat_button );//私信按钮
            viewHolder.startLayout = (LinearLayout)convertView.findViewById( R.id.route_detail_evaluate_layout );//星级布局
            viewHolder.mainLayout = (LinearLayout)convertView.findViewById( R.id.fans_item_main_layout );//总的布局
            
            convertView.setTag(viewHolder);
        }else{   
            viewHolder = (ViewHolder) convertView.getTag();    
        }
        
        // Final so that the click listeners created below capture this row's record.
        final HashMap< String,Object > obj = data.get(position);
        
        //用户是否大v
        if( null!=obj.get( "identity" ) && Integer.parseInt( obj.get( "identity" ).toString() )==2 ){
        	// The verified icon appears only when identity parses to 2; a missing identity hides
        	// it, and non-numeric text makes parseInt throw.
        	viewHolder.headerVImageView.setVisibility( View.VISIBLE );
        }else{
        	viewHolder.headerVImageView.setVisibility( View.GONE );
        }
        
        //用户姓名
        viewHolder.nameTextView.setText( obj.get( "name" ).toString() );
        
       //用户分数
        viewHolder.scoreTextView.setText( obj.get( "real_score" ).toString() );
        
        //显示星星图标
        int score = Integer.parseInt( obj.get( "score" ).toString() );
        // At a score of 0 or below, the star layout's width is set to 1 pixel so it is effectively
        // hidden; otherwise it is set to -1, which is MATCH_PARENT.
        if( score<=0 ){
        	//隐藏星级布局
        	LinearLayout.LayoutParams p = ( LinearLayout.LayoutParams )viewHolder.startLayout.getLayoutParams();
        	p.width = 1;
        	viewHolder.startLayout.setLayoutParams( p );
        }else{
        	//显示星级布局
        	LinearLayout.LayoutParams p = ( LinearLayout.LayoutParams )viewHolder.startLayout.getLayoutParams();
        	p.width = -1;
        	viewHolder.startLayout.setLayoutParams( p );
        }
        
        //判断是否是自己的id进行初始化页面
        ConfigManager.getInstance( this.mContext ).getProperty( "user_id" );
        // Rows whose uid equals the stored user_id hide the call button, the message button and
        // the divider; every other row shows them again, which restores recycled rows.
        if( ConfigManager.getInstance( this.mContext ).getProperty( "user_id" )!=null && ConfigManager.getInstance( this.mContext ).getProperty( "user_id" ).equals( obj.get( "uid" ).toString() ) ){
        	viewHolder.callButton.setVisibility( View.GONE );
        	viewHolder.messageButton.setVisibility( View.GONE );
        	viewHolder.lineTextView.setVisibility( View.GONE );
        }else{
        	viewHolder.callButton.setVisibility( View.VISIBLE );
        	viewHolder.messageButton.setVisibility( View.VISIBLE );
        	viewHolder.lineTextView.setVisibility( View.VISIBLE );
        }

        // The first star image is never set here. Stars two to five are reset to blank, then
        // filled by score: each step of 2 above 2 adds a full star, and an odd score adds a half
        // star. For example, score 7 gives stars two and three full, four half and five blank;
        // scores 1, 2 and anything above 10 leave all four blank.
        viewHolder.secondStarImageView.setImageResource( R.drawable.img_star_blank );
        viewHolder.thirdStarImageView.setImageResource( R.drawable.img_star_blank );
        viewHolder.forthStarImageView.setImageResource( R.drawable.img_star_blank );
        viewHolder.fifthStarImageView.setImageResource( R.drawable.img_star_blank );
        if( score==3 ){
        	viewHolder.secondStarImageView.setImageResource( R.drawable.img_star_half );
        }else if( score==4 ){
        	viewHolder.secondStarImageView.setImageResource( R.drawable.img_star );
        }else if( score==5 ){
        	viewHolder.secondStarImageView.setImageResource( R.drawable.img_star );
        	viewHolder.thirdStarImageView.setImageResource( R.drawable.img_star_half );
        }else if( score==6 ){
        	viewHolder.secondStarImageView.setImageResource( R.drawable.img_star );
        	viewHolder.thirdStarImageView.setImageResource( R.drawable.img_star );
        }else if( score==7 ){
        	viewHolder.secondStarImageView.setImageResource( R.drawable.img_star );
        	viewHolder.thirdStarImageView.setImageResource( R.drawable.img_star );
        	viewHolder.forthStarImageView.setImageResource( R.drawable.img_star_half );
        }else if( score==8 ){
        	viewHolder.secondStarImageView.setImageResource( R.drawable.img_star );
        	viewHolder.thirdStarImageView.setImageResource( R.drawable.img_star );
        	viewHolder.forthStarImageView.setImageResource( R.drawable.img_star );
        }else if( score==9 ){
        	viewHolder.secondStarImageView.setImageResource( R.drawable.img_star );
        	viewHolder.thirdStarImageView.setImageResource( R.drawable.img_star );
        	viewHolder.forthStarImageView.setImageResource( R.drawable.img_star );
        	viewHolder.fifthStarImageView.setImageResource( R.drawable.img_star_half );
        }else if( score==10 ){
        	viewHolder.secondStarImageView.setImageResource( R.drawable.img_star );
        	viewHolder.thirdStarImageView.setImageResource( R.drawable.img_star );
        	viewHolder.forthStarImageView.setImageResource( R.drawable.img_star );
        	viewHolder.fifthStarImageView.setImageResource( R.drawable.img_star );
        }
        
        // Even positions, starting at 0, get the kong background and the 80x80 mask; odd positions
        // get a white background and the 60x60 mask.
        if( ( position )%2==0 ){
        	viewHolder.mainLayout.setBackgroundResource( R.drawable.kong );
        	viewHolder.headerMaskImageView.setImageResource( R.drawable.img_profile_mask_80x80 );
        }else{
        	viewHolder.mainLayout.setBackgroundColor( Color.WHITE );
        	viewHolder.headerMaskImageView.setImageResource( R.drawable.img_profile_mask_60x60 );
        }
        
        // The icon is the age button's background, and any gender other than female, including an
        // empty value, gets the male icon.
        if( obj.get( "gender" ).toString().equals( "female" ) ){
        	//设置用户性别图标
        	viewHolder.ageButton.setBackgroundResource( R.drawable.homepage_img_female );
        }else if( obj.get( "gender" ).toString().equals( "male" ) ){
        	//设置用户性别图标
        	viewHolder.ageButton.setBackgroundResource( R.drawable.homepage_img_male );
        }else{
        	//设置用户性别图标
        	viewHolder.ageButton.setBackgroundResource( R.drawable.homepage_img_male );
        }
        
        //判断是否对电话进行隐藏 true显示 false 隐藏
        if( Boolean.parseBoolean( obj.get( "show_phone" ).toString() ) ){
        	// Only a show_phone value that parses as true, ignoring case, gets the call icon and a
        	// listener. That listener opens the dialer with tel: plus the record's phone; the dial
        	// action only fills in the number and does not place the call.
        	viewHolder.callButton.setBackgroundResource( R.drawable.apply_btn_contact_call );
        	viewHolder.callButton.setOnClickListener( new OnClickListener(){
				@Override
				public void onClick(View v) {
					// 打电话
					Intent phoneIntent = new Intent( "android.intent.action.DIAL",Uri.parse( "tel:"+obj.get( "phone" ).toString() ) );  
					mContext.startActivity( phoneIntent );
				}
			} );
        }else{
        	// A hidden number gets the disabled call icon and the button is made non-clickable.
        	viewHolder.callButton.setBackgroundResource( R.drawable.profile_btn_call_null );
        	viewHolder.callButton.setClickable( false );
        }
        
        //显示用户年龄
        String age = obj.get( "age" ).toString();
        // age holds a timestamp in seconds, multiplied by 1000 for Date. An empty string hides the
        // age button, and other non-numeric text makes parseLong throw.
        if( !"".equals( age ) ){
        	viewHolder.ageButton.setVisibility( View.VISIBLE );
            Date date1 = new Date();
            Date date2 = new Date( Long.parseLong( age )*1000 );
            // The age shown is the difference of calendar years only, with month and day ignored.
            // Someone born late in a year therefore shows one more than their full years until
            // that date passes.
            viewHolder.ageButton.setText( ( date1.getYear() - date2.getYear() )+"岁" );
        }else{
        	viewHolder.ageButton.setVisibility( View.GONE );
        }
        
      //设置监听事件
        viewHolder.headerImageView.setOnClickListener( new OnClickListener(){
			// Tapping the avatar opens UserHomeActivity with route 0, name and uid, adding
			// user_icon only when userHeader is non-empty.
			@Override
			public void onClick(View v) {
				Intent userHomeIntent = new Intent( mContext,UserHomeActivity.class );
				Bundle bd2 = new Bundle();
				bd2.putInt("route",0);
				bd2.putString("user_name", obj.get( "name" ).toString() );
				bd2.putString("uid", obj.get( "uid" ).toString() );
				
				
				if( obj.get( "userHeader" )!=null && !obj.get( "userHeader" ).toString().equals( "" ) ){
					bd2.putString("user_icon",obj.get( "userHeader" ).toString());
				}
				
				userHomeIntent.putExtras( bd2 );
				mContext.startActivity( userHomeIntent );
			}
         });
        
      //设置监听事件
        viewHolder.messageButton.setOnClickListener( new OnClickListener(){
			// Opens PersonChatActivity for this member. The uid goes under the key creater_uid,
			// and user_icon is added only for a non-empty userHeader.
			@Override
			public void onClick(View v) {
				// 消息发送。
				Intent intent = new Intent(mContext,
						PersonChatActivity.class);
				
				Bundle bd = new Bundle();
				bd.putInt("route",0);
				bd.putString("user_name", obj.get( "name" ).toString() );
				bd.putString("creater_uid", obj.get( "uid" ).toString() );
				
				
				if( obj.get( "userHeader" )!=null && !obj.get( "userHeader" ).toString().equals( "" ) ){
					bd.putString("user_icon",obj.get( "userHeader" ).toString());
				}
				
				intent.putExtras( bd );
				
				// 启动该	Activity。
				mContext.startActivity(intent);
				
			}
         });
        
        //设置头像
        boolean hasCache = false;
        // hasCache marks that a cached avatar file was found and shown, which skips the network
        // task. cache turns true as soon as external storage is mounted and is passed to the task
        // in the map.
        boolean cache = false;
        if( obj.get( "userHeader" )!=null && !obj.get( "userHeader" ).toString().equals( "" ) ){
        	String url = "";
        	// Values starting with http are used as they are; anything else is joined with a slash
        	// to the base from getModuleApi(RootApi.IMAGE_API).
        	if( obj.get( "userHeader" ).toString().startsWith( "http" ) ){
        		url = obj.get( "userHeader" ).toString();
        	}else{
        		url = RootApi.getInstance( mContext ).getModuleApi( RootApi.IMAGE_API )+"/"+obj.get( "userHeader" ).toString();
        	}
        	
        	Map< String,Object > map = new HashMap< String,Object >();
        	
        	//加载缓存的图片
        	map.put( "url", url );
        	// The map carries url and imageView, and later path and cache, to the task. The URL is
        	// also set as the view's tag so the callback can tell whether the view still belongs
        	// to this record.
        	map.put( "imageView", viewHolder.headerImageView );
        	viewHolder.headerImageView.setTag( url );
        	
        	String state = Environment.getExternalStorageState();  
        	
    		try{
	        	// Cache files live in youche/header under the external storage directory, and each
	        	// directory is created with mkdir when missing. Without mounted storage no path is
	        	// put in the map.
	        	if( state.equals( Environment.MEDIA_MOUNTED ) ){  
	        		cache = true;
	    			String path = Environment.getExternalStorageDirectory()+ "/youche";  
		    		File file = new File( path ); 
		    		if( !file.exists() ){  
		    			//创建youche目录
		    		    file.mkdir(); //创建文件夹 
		    		} 
		    		
		    		path = path + "/header";
		    		
		    		file = new File( path );
		    		if( !file.exists() ){  
		    			//创建头像目录
		    		    file.mkdir(); //创建文件夹 
		    		} 
		    		
		    		// The file name is header_ plus the MD5 of the raw userHeader value, not of
		    		// the full URL. A relative and an absolute value for the same image therefore
		    		// map to different files.
		    		path = path + "/header_"+StringUtil.MD5( obj.get( "userHeader" ).toString() );
		    		file = new File( path ); 
		    		if( file.exists() ){
		    			cache = true;
		    			hasCache = true;
		    			// An existing file is decoded right here inside getView and shown at once.
		    			viewHolder.headerImageView.setImageBitmap( BitmapFactory.decodeFile( path ) );
		    		}
			        
			        map.put( "path", path );
	        	}
    		}catch( Exception e ){
    			// Any exception from file access or decoding is printed and the row carries on;
    			// the map may then lack path while cache is already true.
    			e.printStackTrace();
    		}
        	
        	map.put( "cache", cache );
        	
        	LoadImageRequestTask loadImageRequestTask = new LoadImageRequestTask(
					this.mContext, new LoadImageRequestListener() {

						@Override
						public void onFailed(LoadImageRequestResult result) {
							
						}

						@Override
						public void onSuccess(LoadImageRequestResult result) {
							// A recycled view may be rebound to another record before the load
							// finishes, in which case its tag holds a different URL and the result
							// is dropped. On a match, the bitmap is decoded from the file path
							// when the result reports a cache hit, otherwise from its input
							// stream.
							if( result.getUrl().equals( result.getImageView().getTag() ) ){
								if( result.isCache() ){
									result.getImageView().setImageBitmap( BitmapFactory.decodeFile( result.getFilePath() ) );
								}else{
									result.getImageView().setImageBitmap( BitmapFactory.decodeStream( result.getInStream() ) );
								}
							}
						}

						@Override
						public void updateProgress(int progress) {
							
						}
					});
        	
        	// Without a cached file, the default avatar stays until the task's success callback
        	// replaces it.
        	if( !hasCache ){
        		viewHolder.headerImageView.setImageResource( R.drawable.img_profile_defult );
        		loadImageRequestTask.execute( map );
        	}
        }else{
        	//设置默认头像
        	viewHolder.headerImageView.setTag( null );
        	viewHolder.headerImageView.setImageResource( R.drawable.img_profile_defult );
        }
        
        return convertView;
	}

	   /**
	    * Asks syncImageLoader for the drawable, passing a callback bound to imageView. A non-null
	    * result is shown at once; a null result leaves imageView unchanged here.
	    */
	   private void loadImage(final String url, final ImageView imageView) {
	        // 此处使用SyncImageLoader.java来异步加载图片
	        CallbackImplements callbackImplements = new CallbackImplements( imageView );
	        
	        Drawable cacheImage = syncImageLoader.loadDrawable( url, callbackImplements );
	        
	        if (cacheImage != null) {
	           imageView.setImageDrawable(cacheImage);
	        }
	    }
	   
	   //添加数据
		public void addItem( HashMap<String,Object> item ){
			// Appends to the list passed to the constructor without calling notifyDataSetChanged,
			// so the caller has to trigger the refresh.
			data.add( item );
		}
	   
	   private class OnButtonClick implements View.OnClickListener{
			@Override
			public void onClick(View v) {
				
			}
		}   

	   /**
	    * Holds the child views found once per inflated row, so recycled rows skip findViewById;
	    * firstStarImageView is looked up but getView never sets it.
	    */
	   static class ViewHolder {  
	        //用户头像
	        ImageView headerImageView;
	        //头像遮罩
	        ImageView headerMaskImageView;
	        //星级图标
	        ImageView firstStarImageView;
	        ImageView secondStarImageView;
	        ImageView thirdStarImageView;
	        ImageView forthStarImageView;
	        ImageView fifthStarImageView;
	        //用户v图标
	        ImageView headerVImageView;
	        //用户姓名
	        TextView nameTextView;
	        //用户分数
	        TextView scoreTextView;
	        //分隔线
	        TextView lineTextView;
	        //年龄
	        Button ageButton;
	        //电话按钮
	        Button callButton;
	        //私信按钮
	        Button messageButton;
	        //星级布局
	        LinearLayout startLayout;
	        //总的布局
	        LinearLayout mainLayout;
	    }

}
