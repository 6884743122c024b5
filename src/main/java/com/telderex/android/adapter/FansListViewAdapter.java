/*
 * Binds a list of map rows to fans_item views: name, score, a star row, an identity badge,
 * alternating row styling, an age badge with a gender background, and call, chat and profile
 * actions. Star, badge, background and listener state is set on every bind because convertView is
 * recycled across rows. The profile image comes from a file under external storage named by the
 * MD5 of the image reference. If that file is missing, a LoadImageRequestTask fetches the image.
 * Its result is applied only while the view's tag still holds the same URL.
 */
package com.telderex.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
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
import com.telderex.android.normal.StringUtil;
import com.telderex.android.normal.SyncImageLoader;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FansListViewAdapter extends BaseAdapter
{
    /**
     * Held by reference and shared with the caller; addItem appends to it directly.
     */
    private List<HashMap<String, Object>> data;
    private Context mContext = null;
    /**
     * Created per adapter but not read anywhere in this class; image loading here goes through
     * LoadImageRequestTask instead.
     */
    private SyncImageLoader syncImageLoader = new SyncImageLoader();

    public FansListViewAdapter(Context context, List<HashMap<String, Object>> data)
    {
        this.mContext = context;
        this.data = data;
    }

    @Override
    public int getCount()
    {
        // Gives 0 for an empty list and the size otherwise; a null list throws.
        return !data.isEmpty() ? data.size() : 0;
    }

    @Override
    public Object getItem(int position)
    {
        return !data.isEmpty() ? data.get(position) : null;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        if (convertView == null)
        {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.fans_item, null);
            holder = new ViewHolder();
            holder.headerImageView = (ImageView) convertView.findViewById(R.id.fans_item_header_imageview);
            holder.headerMaskImageView = (ImageView) convertView.findViewById(R.id.fans_item_header_mask_imageview);
            holder.firstStarImageView = (ImageView) convertView.findViewById(R.id.route_detail_star1_imageview);
            holder.secondStarImageView = (ImageView) convertView.findViewById(R.id.route_detail_star2_imageview);
            holder.thirdStarImageView = (ImageView) convertView.findViewById(R.id.route_detail_star3_imageview);
            holder.forthStarImageView = (ImageView) convertView.findViewById(R.id.route_detail_star4_imageview);
            holder.fifthStarImageView = (ImageView) convertView.findViewById(R.id.route_detail_star5_imageview);
            holder.headerVImageView = (ImageView) convertView.findViewById(R.id.fans_item_header_v_imageview);
            holder.nameTextView = (TextView) convertView.findViewById(R.id.fans_item_call_name_textview);
            holder.scoreTextView = (TextView) convertView.findViewById(R.id.fans_item__score_textview);
            holder.ageButton = (Button) convertView.findViewById(R.id.fans_item__year_button);
            holder.callButton = (Button) convertView.findViewById(R.id.fans_item_call_button);
            holder.messageButton = (Button) convertView.findViewById(R.id.fans_item_chat_button);
            holder.startLayout = (LinearLayout) convertView.findViewById(R.id.route_detail_evaluate_layout);
            holder.mainLayout = (LinearLayout) convertView.findViewById(R.id.fans_item_main_layout);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }
        // Final so the click listeners below capture this row's map; they are re-attached on every
        // bind, so a recycled view always acts on the row it currently shows.
        final HashMap<String, Object> obj = data.get(position);
        holder.nameTextView.setText(obj.get("name").toString());
        // "real_score" is only displayed, while "score" drives the star layout; both keys must be
        // present or toString throws.
        holder.scoreTextView.setText(obj.get("real_score").toString());
        // A non-numeric "score" throws NumberFormatException and aborts the bind.
        int score = Integer.parseInt(obj.get("score").toString());
        // With a score of zero or less the star layout is squeezed to 1 pixel wide instead of
        // being hidden, so it still occupies its place in the parent LinearLayout.
        if (score <= 0)
        {
            LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) holder.startLayout.getLayoutParams();
            p.width = 1;
            holder.startLayout.setLayoutParams(p);

        }
        else
        {
            LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) holder.startLayout.getLayoutParams();
            // Restoring the full width is needed because a recycled view may have been collapsed
            // by an earlier row with no score.
            p.width = LinearLayout.LayoutParams.FILL_PARENT;
            holder.startLayout.setLayoutParams(p);
        }
        // The badge shows only when "identity" parses to 2; a missing key hides it, and a
        // non-numeric value throws.
        if (obj.get("identity") != null && Integer.parseInt(obj.get("identity").toString()) == 2)
        {
            holder.headerVImageView.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.headerVImageView.setVisibility(View.GONE);
        }
        // Each score point is half a star, spread over the second to fifth images. For example, 7
        // sets the second and third to full and the fourth to half. Scores 1, 2 and above 10
        // leave them blank, and the first star is never set here.
        holder.secondStarImageView.setImageResource(R.drawable.img_star_blank);
        // All four stars are reset to blank before the branches below, so a recycled view never
        // keeps stars from a higher-scored row.
        holder.thirdStarImageView.setImageResource(R.drawable.img_star_blank);
        holder.forthStarImageView.setImageResource(R.drawable.img_star_blank);
        holder.fifthStarImageView.setImageResource(R.drawable.img_star_blank);
        if (score == 3)
        {
            holder.secondStarImageView.setImageResource(R.drawable.img_star_half);
        }
        else if (score == 4)
        {
            holder.secondStarImageView.setImageResource(R.drawable.img_star);
        }
        else if (score == 5)
        {
            holder.secondStarImageView.setImageResource(R.drawable.img_star);
            holder.thirdStarImageView.setImageResource(R.drawable.img_star_half);
        }
        else if (score == 6)
        {
            holder.secondStarImageView.setImageResource(R.drawable.img_star);
            holder.thirdStarImageView.setImageResource(R.drawable.img_star);
        }
        else if (score == 7)
        {
            holder.secondStarImageView.setImageResource(R.drawable.img_star);
            holder.thirdStarImageView.setImageResource(R.drawable.img_star);
            holder.forthStarImageView.setImageResource(R.drawable.img_star_half);
        }
        else if (score == 8)
        {
            holder.secondStarImageView.setImageResource(R.drawable.img_star);
            holder.thirdStarImageView.setImageResource(R.drawable.img_star);
            holder.forthStarImageView.setImageResource(R.drawable.img_star);
        }
        else if (score == 9)
        {
            holder.secondStarImageView.setImageResource(R.drawable.img_star);
            holder.thirdStarImageView.setImageResource(R.drawable.img_star);
            holder.forthStarImageView.setImageResource(R.drawable.img_star);
            holder.fifthStarImageView.setImageResource(R.drawable.img_star_half);
        }
        else if (score == 10)
        {
            holder.secondStarImageView.setImageResource(R.drawable.img_star);
            holder.thirdStarImageView.setImageResource(R.drawable.img_star);
            holder.forthStarImageView.setImageResource(R.drawable.img_star);
            holder.fifthStarImageView.setImageResource(R.drawable.img_star);
        }
        // Rows alternate by position: even rows get the kong background and the 80x80 mask, odd
        // rows a white background and the 60x60 mask. Position 0 is therefore styled as an even
        // row.
        if (position % 2 == 0)
        {
            holder.mainLayout.setBackgroundResource(R.drawable.kong);
            holder.headerMaskImageView.setImageResource(R.drawable.img_profile_mask_80x80);
        }
        else
        {
            holder.mainLayout.setBackgroundColor(Color.WHITE);
            holder.headerMaskImageView.setImageResource(R.drawable.img_profile_mask_60x60);
        }
        // Any gender other than "female", including "male" and every unknown value, gets the male
        // background.
        if (obj.get("gender").toString().equals("female"))
        {
            holder.ageButton.setBackgroundResource(R.drawable.homepage_img_female);
        }
        else if (obj.get("gender").toString().equals("male"))
        {
            holder.ageButton.setBackgroundResource(R.drawable.homepage_img_male);
        }
        else
        {
            holder.ageButton.setBackgroundResource(R.drawable.homepage_img_male);
        }
        // Boolean.parseBoolean is true only for "true" in any letter case, so any other value
        // disables the call button.
        if (Boolean.parseBoolean(obj.get("show_phone").toString()))
        {
            holder.callButton.setBackgroundResource(R.drawable.apply_btn_contact_call);
            holder.callButton.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    // ACTION_DIAL opens the dialer with the number filled in and does not place
                    // the call, so no call permission is used.
                    Intent phoneIntent = new Intent("android.intent.action.DIAL", Uri.parse("tel:" + obj.get("phone").toString()));
                    mContext.startActivity(phoneIntent);
                }
            });
        }
        else
        {
            holder.callButton.setBackgroundResource(R.drawable.profile_btn_call_null);
            // setClickable(false) stops clicks even if a listener from an earlier row remains on a
            // recycled view; the next setOnClickListener in the other branch makes the button
            // clickable again.
            holder.callButton.setClickable(false);
        }
        // "age" holds a timestamp in seconds, multiplied by 1000 below into milliseconds for Date.
        // An empty string hides the badge, and any other non-numeric text throws
        // NumberFormatException.
        String age = obj.get("age").toString();
        if (!"".equals(age))
        {
            holder.ageButton.setVisibility(View.VISIBLE);
            // Only year numbers are subtracted, so the shown age ignores month and day. For
            // example, a birth year 30 below the current one shows 30 even if the birthday has not
            // yet come this year.
            holder.ageButton.setText(new Date().getYear() - new Date(Long.parseLong(age) * 1000).getYear() + "岁");
        }
        else
        {
            holder.ageButton.setVisibility(View.GONE);
        }
        holder.headerImageView.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // Opens the user's home page with route 0, name and uid; "user_icon" is added only
                // when "userHeader" is present and not empty.
                Intent userHomeIntent = new Intent(mContext, UserHomeActivity.class);
                Bundle bd2 = new Bundle();
                bd2.putInt("route", 0);
                bd2.putString("user_name", obj.get("name").toString());
                bd2.putString("uid", obj.get("uid").toString());
                if (obj.get("userHeader") != null && !obj.get("userHeader").toString().equals(""))
                {
                    bd2.putString("user_icon", obj.get("userHeader").toString());
                }
                userHomeIntent.putExtras(bd2);
                mContext.startActivity(userHomeIntent);
            }
        });
        holder.messageButton.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(mContext, PersonChatActivity.class);
                Bundle bd = new Bundle();
                bd.putInt("route", 0);
                bd.putString("user_name", obj.get("name").toString());
                // The chat screen receives the uid under "creater_uid", not "uid" as on the home
                // page.
                bd.putString("creater_uid", obj.get("uid").toString());
                if (obj.get("userHeader") != null && !obj.get("userHeader").toString().equals(""))
                {
                    bd.putString("user_icon", obj.get("userHeader").toString());
                }
                intent.putExtras(bd);
                mContext.startActivity(intent);
            }
        });
        boolean hasCache = false;
        if (obj.get("userHeader") != null && !obj.get("userHeader").toString().equals(""))
        {

            String headerUrl;
            // A reference not starting with "http" (which also covers "https") is taken as
            // relative and joined to the image API base with a "/".
            if (!obj.get("userHeader").toString().startsWith("http"))
            {
                headerUrl = RootApi.getInstance(mContext).getModuleApi(RootApi.IMAGE_API)
                        + "/" + obj.get("userHeader").toString();
            }
            else
            {
                headerUrl = obj.get("userHeader").toString();
            }
            // The task reads its work from this map: "url" and "imageView" always, "cache" always,
            // and "path" only when the cache directory step finishes without an exception.
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("url", headerUrl);
            map.put("imageView", holder.headerImageView);
            // The tag marks which URL this view now expects; onSuccess compares against it so a
            // download finishing after the view was recycled for another row is dropped.
            holder.headerImageView.setTag(headerUrl);
            // The default image is set first so a recycled view never shows the previous row's
            // face while loading.
            holder.headerImageView.setImageResource(R.drawable.img_profile_defult);
            // 取SDCard存储路径
            String status = Environment.getExternalStorageState();
            if (status.equals(Environment.MEDIA_MOUNTED))
            {
                map.put("cache", true);
                try
                {
                    String path = Environment.getExternalStorageDirectory() + "/youche";
                    File dir = new File(path);
                    // mkdir creates one level, so the parent directory is made before "/header"
                    // beneath it; failures are not checked here.
                    if (!dir.exists())
                    {
                        dir.mkdir();
                    }
                    path = path + "/header";
                    dir = new File(path);
                    if (!dir.exists())
                    {
                        dir.mkdir();
                    }
                    // The file name uses the MD5 of the raw "userHeader" value, not of the full
                    // URL, so relative and absolute forms of the same reference map to different
                    // files.
                    path = path + "/header_" + StringUtil.MD5(obj.get("userHeader").toString());
                    File imageFile = new File(path);
                    if (imageFile.exists())
                    {
                        // A cached file is decoded and shown at once, and hasCache stops the
                        // network task from running for this bind.
                        hasCache = true;
                        holder.headerImageView.setImageBitmap(BitmapFactory.decodeFile(path));
                    }
                    map.put("path", path);
                }
                catch (Exception ex)
                {
                    // Any exception leaves hasCache false and omits "path", so the task still runs
                    // with "cache" set to true but no path.
                    ex.printStackTrace();
                }
            }
            else
            {
                // Without mounted external storage, nothing is read from or written to disk and
                // the task is told not to cache.
                map.put("cache", false);
            }
            LoadImageRequestTask task = new LoadImageRequestTask(mContext, new LoadImageRequestListener()
            {

                @Override
                public void updateProgress(int progress)
                {

                }

                @Override
                public void onSuccess(LoadImageRequestResult result)
                {
                    // The tag check drops results whose view has since been bound to a different
                    // URL or had its tag cleared.
                    if (result.getUrl().equals(result.getImageView().getTag()))
                    {
                        // When caching, the image is decoded from the stored file path; otherwise
                        // it is decoded straight from the response stream.
                        if (result.isCache())
                        {
                            result.getImageView().setImageBitmap(BitmapFactory.decodeFile(result.getFilePath()));
                        }
                        else
                        {
                            result.getImageView().setImageBitmap(
                                    BitmapFactory.decodeStream(result.getInStream()));
                        }
                    }
                }

                @Override
                public void onFailed(LoadImageRequestResult result)
                {
                }
            });
            if (!hasCache)
            {
                // The task is created on every bind but executed only when no cached file was
                // found.
                task.execute(new Map[] { map });
            }
        }
        else
        {
            // Clearing the tag makes any download still pending for this recycled view fail the
            // URL check in onSuccess.
            holder.headerImageView.setTag(null);
            holder.headerImageView.setImageResource(R.drawable.img_profile_defult);
        }
        return convertView;
    }

    static class ViewHolder
    {
        ImageView headerImageView;
        ImageView headerMaskImageView;
        ImageView firstStarImageView;
        ImageView secondStarImageView;
        ImageView thirdStarImageView;
        ImageView forthStarImageView;
        ImageView fifthStarImageView;
        ImageView headerVImageView;
        TextView nameTextView;
        TextView scoreTextView;
        Button ageButton;
        Button callButton;
        Button messageButton;
        LinearLayout startLayout;

        LinearLayout mainLayout;
    }

    private class OnButtonClick implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
        }

    }

    /**
     * The list on screen does not change until notifyDataSetChanged is called on this adapter.
     */
    public void addItem(HashMap<String, Object> item)
    {
        data.add(item);
    }
}
