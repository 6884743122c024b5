/*
 * Shows one conversation, either one-to-one or a group when the intent extra route is 1, as a
 * scrolling column of message rows built from the local message database, and sends new text
 * messages to the server. The list data is kept newest first and drawn from its end to its start,
 * so the oldest row sits at the top. loadMessage appends older pages when the user drags at the
 * top, while loadNewMessageFromDB, polled by a timer while the activity is resumed, rebuilds
 * everything once sessionId has unread messages. Sending adds a row at once, then a request task
 * reports success or failure, and both outcomes store the message and move it to the front of
 * data. Timers only post message codes to myHandler, which does all scrolling on the main thread.
 */
package com.telderex.android.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.calrilia.android.R;

import com.telderex.android.api.RootApi;
import com.telderex.android.api.chat.group.AddGroupChatRequestListener;
import com.telderex.android.api.chat.group.AddGroupChatRequestResult;
import com.telderex.android.api.chat.group.AddGroupChatRequestTask;
import com.telderex.android.api.chat.person.AddPersonChatRequestListener;
import com.telderex.android.api.chat.person.AddPersonChatRequestResult;
import com.telderex.android.api.chat.person.AddPersonChatRequestTask;
import com.telderex.android.api.image.request.LoadImageRequestListener;
import com.telderex.android.api.image.request.LoadImageRequestResult;
import com.telderex.android.api.image.request.LoadImageRequestTask;
import com.telderex.android.api.model.PersonChat;
import com.telderex.android.api.model.PersonChatDetail;
import com.telderex.android.api.model.User;
import com.telderex.android.db.MessageDBHelper;
import com.telderex.android.normal.ConfigManager;
import com.telderex.android.normal.GlobalVariables;
import com.telderex.android.normal.NormalActivity;
import com.telderex.android.normal.NormalApplication;
import com.telderex.android.normal.NormalService;
import com.telderex.android.normal.SoftInputManager;
import com.telderex.android.normal.StringUtil;
import com.telderex.android.push.PushData;
import com.telderex.android.view.MyScrollView;

import java.io.File;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Expects intent extras to be present: onCreate and the send callbacks call getExtras() without a
 * null check, and user ids from the extras and from ConfigManager are parsed with
 * Integer.parseInt, which throws on non-numeric text.
 */
public class PersonChatActivity extends NormalActivity
{
	/**
	 * Message details, newest at index 0. Older pages are appended at the end, sent messages are
	 * put at index 0 by addChatToTop, and loadNewMessageFromDB replaces the whole list.
	 */
	private ArrayList<PersonChatDetail> data = new ArrayList<PersonChatDetail>();
	private MyScrollView scrollView;
	private LinearLayout mainLyout;
	/**
	 * Database key for this conversation, taken from the extras or built in onCreate. Every read,
	 * write and unread-count reset uses it.
	 */
	private String sessionId;
	/**
	 * Single-shot timer created after a page of older messages is laid out; it posts
	 * ON_LAYOUT_CHANGE so the scroll is restored on the main thread.
	 */
	private Timer timer;
	/**
	 * Height of mainLyout just before older messages were inserted, used to keep the previously
	 * visible rows in place.
	 */
	private int oldScrollY;
	/**
	 * Offset of the oldest page loaded so far. Each drag at the top moves it to data.size().
	 */
	private int beginIndex = 0;
	/**
	 * Page size for database reads: loadMessage fetches this many rows per page, and
	 * loadNewMessageFromDB adds it to the row count it reloads.
	 */
	private int offset = 20;
	/**
	 * Message codes handled by myHandler. Timer tasks and delayed runnables send these instead of
	 * touching views from other threads.
	 */
	private static final int ON_LAYOUT_CHANGE = 100;
	private static final int LOAD_MESSAGE_FROM_DB = 101;
	private static final int MOVE_TO_BOTTOM = 102;
	private static final int SET_SCROLLVIEW_TO_BOTTOM = 103;

	/**
	 * Becomes true once the user has scrolled more than 50 px down, and is cleared after each page
	 * load, so a fresh drag from lower down is needed before another page loads.
	 */
	private boolean canMove;
	/**
	 * Guards against starting a second page load while one is in progress; cleared in the
	 * ON_LAYOUT_CHANGE branch of myHandler.
	 */
	private boolean isLoadingMsg;
	/**
	 * The other user's id in a one-to-one chat, or the route id in a group chat; sent as fr_uid or
	 * route_id and used to match pushes for this screen.
	 */
	private String fr_uid;
	private TextView nameTextView;
	private Handler myHandler;
	private EditText contentEditText;
	private String name;
	/**
	 * Debounce flag for the send button: cleared on each press and set back one second later, so
	 * presses within that second are ignored.
	 */
	private boolean isSendButtonAvailable = true;
	/**
	 * Repeating timer that polls for new messages; it lives from onResume to onPause.
	 */
	private Timer checkNewTimer;
	/**
	 * Time in milliseconds of the newest shown message, or 0 when none is known; sendMessage uses
	 * it to decide whether a time divider goes before a new row.
	 */
	private long lastMessageTime = 0;
	/**
	 * Extra that is 1 when the group chat was opened from a route detail screen; the group send
	 * callbacks then store the chat under the name extra.
	 */
	private int from_route_detail = 0;
	/**
	 * Repeating timer that keeps posting MOVE_TO_BOTTOM every 50 ms until the layout has a height
	 * and the scroll has happened.
	 */
	private Timer moveToBottomTimer;

	/**
	 * Reads the conversation from the intent extras, sets up the group or one-to-one controls,
	 * draws the first page of up to offset messages and marks the session read. myHandler is
	 * created after the first loadMessage, which is acceptable because loadMessage never posts to
	 * it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.person_chat);
		scrollView = (MyScrollView) findViewById(R.id.person_chat_scrollView);
		mainLyout = (LinearLayout) findViewById(R.id.person_chat_main_layout);
		// An empty or missing sessionId extra is replaced further down, so the value read here may
		// still change.
		sessionId = getIntent().getExtras().getString("sessionId");
		nameTextView = (TextView) findViewById(R.id.person_chat_name_textview);
		contentEditText = (EditText) findViewById(R.id.person_chat_send_content_edittext);

		name = getIntent().getExtras().getString("user_name");
		fr_uid = getIntent().getExtras().getString("creater_uid");
		from_route_detail = getIntent().getExtras().getInt("from_route_detail");
		nameTextView.setText(name);

		// Route 1 means a group chat: the member-list button and the group alert show, and the
		// help text hides.
		if (getIntent().getExtras().getInt("route") == 1)
		{
			showGroupLayout();
			findViewById(R.id.person_chat_set_button).setVisibility(View.VISIBLE);
			findViewById(R.id.person_chat_help_textview).setVisibility(View.GONE);
		}
		else
		{
			findViewById(R.id.person_chat_set_button).setVisibility(View.GONE);
			findViewById(R.id.person_chat_help_textview).setVisibility(View.VISIBLE);
		}

		// Fallback key built from fr_uid. For example, with fr_uid "42" a group becomes "ROUTE42"
		// and a one-to-one chat becomes "PERSION_42", so both kinds can share the message table
		// without clashing.
		if (sessionId == null || "".equals(sessionId))
		{
			if (getIntent().getExtras().getInt("route") == 1)
			{
				sessionId = "ROUTE" + fr_uid;
			}
			else
			{
				sessionId = "PERSION_" + fr_uid;
			}
		}
		// The touch listener drives paging of older messages; see ScrollViewTouchListener.
		scrollView.setOnTouchListener(new ScrollViewTouchListener());
		
		// Tapping empty space in the message column closes the soft keyboard.
		mainLyout.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				SoftInputManager.hideSoftInput(PersonChatActivity.this);
			}
		});

		// Loads the first page from row 0; data is still empty here, so the layout holds only this
		// page.
		loadMessage(beginIndex);

		myHandler = new Handler()
		{
			@Override
			public void handleMessage(android.os.Message msg)
			{
				if (msg.what == ON_LAYOUT_CHANGE)
				{
					// Keeps the reader's place after older rows are inserted above. If the height
					// went from 2000 px to 3500 px, it scrolls to 1500, where the old top row now
					// sits. Only when the height grew is isLoadingMsg cleared, which allows the
					// next page load.
					if (mainLyout.getHeight() - oldScrollY > 0)
					{
						scrollView.scrollTo(0, mainLyout.getHeight() - oldScrollY);
						isLoadingMsg = false;
						if (timer != null)
						{
							// The timer was scheduled once with no period; cancelling it releases
							// its thread.
							timer.cancel();
						}
					}
				}
				else if (msg.what == LOAD_MESSAGE_FROM_DB)
				{
					loadNewMessageFromDB();
				}
				else if (msg.what == MOVE_TO_BOTTOM)
				{
					// Waits until the rebuilt layout has been measured; until then the repeating
					// timer keeps sending this code every 50 ms.
					if (mainLyout.getHeight() > 0)
					{
						scrollView.scrollTo(0, mainLyout.getHeight());
						if (moveToBottomTimer != null)
						{
							moveToBottomTimer.cancel();
						}
					}
				}
				else if (msg.what == SET_SCROLLVIEW_TO_BOTTOM)
				{
					// Unconditional jump to the bottom, posted 500 ms after a send so the new row
					// is laid out first.
					scrollView.scrollTo(0, mainLyout.getHeight());
				}
			}
		};
		// Opening the conversation counts as reading it, so the stored unread count for the
		// session is reset.
		MessageDBHelper db = new MessageDBHelper(this);
		db.updateUnReadCount(sessionId, 0);
	}

	/**
	 * Runs on the main thread for each LOAD_MESSAGE_FROM_DB tick. It does nothing until the unread
	 * count for sessionId is positive. Then it reloads the newest rows, rebuilds every view,
	 * resets the count and starts the scroll-to-bottom timer, so new messages appear together with
	 * all pages already loaded.
	 */
	public void loadNewMessageFromDB()
	{
		MessageDBHelper db = new MessageDBHelper(this);
		// A count of 0 ends the call here, which keeps the frequent timer ticks cheap when nothing
		// arrived.
		int count = db.getUnReadCountBySessionId(sessionId);
		if (count > 0)
		{
			// Fetches only the unread rows to check that they exist in the table before
			// rebuilding.
			ArrayList<PersonChatDetail> details = db.getAllMessageBySessionId(sessionId, 0, count);
			if (details != null && details.size() > 0)
			{
				// Reloads enough rows for the pages already shown plus the new ones. With
				// beginIndex 20, 3 unread and offset 20, rows 0 to 42 are read, 43 in all.
				data = db.getAllMessageBySessionId(sessionId, 0, beginIndex + count + offset);
				if (data != null && data.size() > 0)
				{
					// Stored times are in seconds and are scaled to milliseconds for the divider
					// check in sendMessage.
					lastMessageTime = data.get(0).getTime() * 1000l;
					// The whole column is rebuilt from the reloaded list rather than patched.
					mainLyout.removeAllViews();
					String uid = ConfigManager.getInstance(PersonChatActivity.this).getProperty("user_id");
					User user = new User();
					user.setUid(uid);
					user.setNickName(ConfigManager.getInstance(PersonChatActivity.this).getProperty("user_name"));
					user.setHeaderPath(ConfigManager.getInstance(PersonChatActivity.this).getProperty("user_header"));
					uid = user.getUid();
					// Walks from the oldest row at the end of data to the newest at index 0, so
					// views are added top to bottom in time order.
					for (int i = data.size() - 1; i >= 0; i--)
					{
						// The oldest row always gets a divider above it.
						if (i == data.size() - 1)
						{
							SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
							SimpleDateFormat dateSdf = new SimpleDateFormat("yyyy-MM-dd");
							SimpleDateFormat timeSdf = new SimpleDateFormat("HH:mm");
							View timeView = getLayoutInflater().inflate(R.layout.message_div, null);
							TextView button = (TextView) timeView.findViewById(R.id.message_div_button);
							// Messages from today show only HH:mm; older ones show yyyy-MM-dd
							// HH:mm.
							if (dateSdf.format(data.get(i).getTime() * 1000l).equals(dateSdf.format(System.currentTimeMillis())))
							{
								button.setText(timeSdf.format(data.get(i).getTime() * 1000l));
							}
							else
							{
								button.setText(sdf.format(data.get(i).getTime() * 1000l));
							}
							mainLyout.addView(timeView);
						}
						final PersonChatDetail pd = data.get(i);

						// Rows whose speaker id equals the stored user_id are the user's own and
						// use the right-hand layout with the local nickname and avatar; all others
						// use the left-hand layout with the speaker data from the row.
						if (uid != null && pd.getSpeakerId() == Integer.parseInt(uid))
						{
							final View view = getLayoutInflater().inflate(R.layout.chat_right, null);
							TextView nameTextView = (TextView) view.findViewById(R.id.chat_right_name_textview);
							TextView contentTextView = (TextView) view.findViewById(R.id.chat_right_content_textview);
							nameTextView.setText(user.getNickName());
							// The detail is kept as the view tag so a resend can read its content
							// and status later.
							view.setTag(pd);
							if (user.getHeaderPath() != null && !user.getHeaderPath().equals(""))
							{
								loadImage(user.getHeaderPath(), (ImageView) view.findViewById(R.id.chat_right_header_imageview), "" + pd.getSpeakerId());
							}
							else
							{
								((ImageView) view.findViewById(R.id.chat_right_header_imageview)).setImageResource(R.drawable.img_profile_defult);
							}

							// Tapping an avatar opens that speaker's home screen, passing the
							// speaker id as uid.
							view.findViewById(R.id.chat_right_header_imageview).setOnClickListener(new OnClickListener()
							{
								@Override
								public void onClick(View v)
								{
									Intent userHomeIntent = new Intent(PersonChatActivity.this, UserHomeActivity.class);
									Bundle bd2 = new Bundle();
									bd2.putString("uid", "" + pd.getSpeakerId());
									userHomeIntent.putExtras(bd2);
									startActivity(userHomeIntent);
								}
							});
							// A stored status of "-1" marks a message whose send failed, so the
							// row shows a resend button instead of the progress bar.
							if (pd.getSendStatus() != null && pd.getSendStatus().equals("-1"))
							{
								view.findViewById(R.id.chat_right_resend_button).setVisibility(View.VISIBLE);
								view.findViewById(R.id.chat_right_is_sending_progressbar).setVisibility(View.GONE);
								view.findViewById(R.id.chat_right_resend_button).setOnClickListener(new OnClickListener()
								{
									@Override
									public void onClick(View v)
									{
										AlertDialog.Builder builder = new AlertDialog.Builder(PersonChatActivity.this);
										builder.setMessage("消息发送失败，是否重新发送？");
										builder.setTitle("提示");
										builder.setNegativeButton("重发", new DialogInterface.OnClickListener()
										{
											public void onClick(DialogInterface dialog, int which)
											{
												dialog.dismiss();
												// Resends through the group or one-to-one request
												// depending on the route extra the activity was
												// started with.
												if (PersonChatActivity.this.getIntent().getExtras().getInt("route") == 1)
												{
													executeSendGroupMessageTask(view);
												}
												else
												{
													executeSendMessageTask(view);
												}
											}
										});
										builder.setPositiveButton("取消", new DialogInterface.OnClickListener()
										{
											public void onClick(DialogInterface dialog, int which)
											{
												dialog.dismiss();
											}
										});
										Dialog d = builder.create();
										d.show();

									}
								});
							}
							// Adds a divider when this message is at least 300 seconds newer than
							// the one above it (index i + 1). Times of 1000 and 1300 get a
							// divider; 1000 and 1299 do not.
							if (i != data.size() - 1 && ((data.get(i).getTime() - data.get(i + 1).getTime()) >= 5 * 60l))
							{
								SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
								SimpleDateFormat dateSdf = new SimpleDateFormat("yyyy-MM-dd");
								SimpleDateFormat timeSdf = new SimpleDateFormat("HH:mm");
								View timeView = getLayoutInflater().inflate(R.layout.message_div, null);
								TextView button = (TextView) timeView.findViewById(R.id.message_div_button);
								if (dateSdf.format(data.get(i).getTime() * 1000l).equals(dateSdf.format(System.currentTimeMillis())))
								{
									button.setText(timeSdf.format(data.get(i).getTime() * 1000l));
								}
								else
								{
									button.setText(sdf.format(data.get(i).getTime() * 1000l));
								}
								mainLyout.addView(timeView);
							}
							contentTextView.setText(pd.getContent());

							mainLyout.addView(view);
						}
						else
						{
							final View view = getLayoutInflater().inflate(R.layout.chat_left, null);
							TextView nameTextView = (TextView) view.findViewById(R.id.chat_left_name_textview);
							TextView contentTextView = (TextView) view.findViewById(R.id.chat_left_content_textview);
							nameTextView.setText(pd.getSpeakerName());
							if (pd.getSpeakerHeader() != null && !pd.getSpeakerHeader().equals(""))
							{
								loadImage(pd.getSpeakerHeader(), (ImageView) view.findViewById(R.id.chat_left_header_imageview), "" + pd.getSpeakerId());

							}
							else
							{
								((ImageView) view.findViewById(R.id.chat_left_header_imageview)).setImageResource(R.drawable.img_profile_defult);
							}
							view.findViewById(R.id.chat_left_header_imageview).setOnClickListener(new OnClickListener()
							{
								@Override
								public void onClick(View v)
								{
									Intent userHomeIntent = new Intent(PersonChatActivity.this, UserHomeActivity.class);
									Bundle bd2 = new Bundle();
									bd2.putString("uid", "" + pd.getSpeakerId());
									userHomeIntent.putExtras(bd2);
									startActivity(userHomeIntent);
								}
							});
							if (i != data.size() - 1 && ((data.get(i).getTime() - data.get(i + 1).getTime()) >= 5 * 60l))
							{
								SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
								SimpleDateFormat dateSdf = new SimpleDateFormat("yyyy-MM-dd");
								SimpleDateFormat timeSdf = new SimpleDateFormat("HH:mm");
								View timeView = getLayoutInflater().inflate(R.layout.message_div, null);
								TextView button = (TextView) timeView.findViewById(R.id.message_div_button);
								if (dateSdf.format(data.get(i).getTime() * 1000l).equals(dateSdf.format(System.currentTimeMillis())))
								{
									button.setText(timeSdf.format(data.get(i).getTime() * 1000l));
								}
								else
								{
									button.setText(sdf.format(data.get(i).getTime() * 1000l));
								}
								mainLyout.addView(timeView);
							}
							contentTextView.setText(pd.getContent());
							mainLyout.addView(view);
						}
					}
					// Resets the unread count so the next timer tick finds 0 and skips the
					// rebuild.
					db.updateUnReadCount(sessionId, 0);
					if (moveToBottomTimer != null)
					{
						moveToBottomTimer.cancel();
					}
					// A timer still running from an earlier rebuild was cancelled just above, so
					// only one is active; this one retries every 50 ms until the new layout can be
					// scrolled to its end.
					moveToBottomTimer = new Timer();
					moveToBottomTimer.schedule(new MOVE_TO_BOTTOM_Task(), 50l, 50l);
				}
			}
		}
	}

	/**
	 * Shows the group member-list button and the group alert bar.
	 */
	public void showGroupLayout()
	{
		findViewById(R.id.person_chat_set_button).setVisibility(View.VISIBLE);
		findViewById(R.id.person_chat_group_alert_layout).setVisibility(View.VISIBLE);
	}

	/**
	 * Appends up to offset rows starting at the given row to data, then adds views for the whole
	 * of data to mainLyout. It does not clear mainLyout, so a caller that already has rows shown
	 * must remove all views first, as the touch listener does.
	 */
	public void loadMessage(int beginIndex)
	{
		MessageDBHelper db = new MessageDBHelper(this);
		// Rows come newest first, so a higher beginIndex means older messages. The database is
		// closed right after this single read.
		ArrayList<PersonChatDetail> details = db.getAllMessageBySessionId(sessionId, beginIndex, offset);
		db.closeDB();
		if (details != null && details.size() > 0)
		{
			for (PersonChatDetail pd : details)
			{
				// Older pages go at the end of data, which matches its newest-first order.
				data.add(pd);
				Log.i("YOUCHE_CHAT", pd.getContent());
			}
			// Refreshes lastMessageTime from the newest row (index 0), which an older page leaves
			// unchanged.
			lastMessageTime = data.get(0).getTime() * 1000l;
		}

		// When data is empty no views are added, and the column stays empty.
		if (data != null && data.size() > 0)
		{
			String uid = ConfigManager.getInstance(PersonChatActivity.this).getProperty("user_id");
			User user = new User();
			user.setUid(uid);
			user.setNickName(ConfigManager.getInstance(PersonChatActivity.this).getProperty("user_name"));
			user.setHeaderPath(ConfigManager.getInstance(PersonChatActivity.this).getProperty("user_header"));

			// Same drawing order as loadNewMessageFromDB: oldest at the top and newest at the
			// bottom.
			for (int i = data.size() - 1; i >= 0; i--)
			{
				// The oldest row always gets a divider above it.
				if (i == data.size() - 1)
				{
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
					SimpleDateFormat dateSdf = new SimpleDateFormat("yyyy-MM-dd");
					SimpleDateFormat timeSdf = new SimpleDateFormat("HH:mm");
					View timeView = getLayoutInflater().inflate(R.layout.message_div, null);
					TextView button = (TextView) timeView.findViewById(R.id.message_div_button);
					if (dateSdf.format(data.get(i).getTime() * 1000l).equals(dateSdf.format(System.currentTimeMillis())))
					{
						button.setText(timeSdf.format(data.get(i).getTime() * 1000l));
					}
					else
					{
						button.setText(sdf.format(data.get(i).getTime() * 1000l));
					}
					mainLyout.addView(timeView);
				}
				final PersonChatDetail pd = data.get(i);
				// Logs each message with its formatted time under the tag YOUCHE_CHAT.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				Log.i("YOUCHE_CHAT", pd.getContent() + ":" + sdf.format(pd.getTime() * 1000l));

				// Own messages (speaker id equal to user_id) use the right-hand layout with the
				// local profile; the rest use the left-hand layout with the speaker's own name and
				// avatar.
				if (uid != null && pd.getSpeakerId() == Integer.parseInt(uid))
				{
					final View view = getLayoutInflater().inflate(R.layout.chat_right, null);
					TextView nameTextView = (TextView) view.findViewById(R.id.chat_right_name_textview);
					TextView contentTextView = (TextView) view.findViewById(R.id.chat_right_content_textview);
					nameTextView.setText(user.getNickName());
					// The tag holds the detail that a resend from this row reads.
					view.setTag(pd);
					if (user.getHeaderPath() != null && !user.getHeaderPath().equals(""))
					{
						loadImage(user.getHeaderPath(), (ImageView) view.findViewById(R.id.chat_right_header_imageview), "" + pd.getSpeakerId());
					}
					else
					{
						((ImageView) view.findViewById(R.id.chat_right_header_imageview)).setImageResource(R.drawable.img_profile_defult);
					}

					view.findViewById(R.id.chat_right_header_imageview).setOnClickListener(new OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							Intent userHomeIntent = new Intent(PersonChatActivity.this, UserHomeActivity.class);
							Bundle bd2 = new Bundle();
							bd2.putString("uid", "" + pd.getSpeakerId());
							userHomeIntent.putExtras(bd2);
							startActivity(userHomeIntent);
						}
					});
					// A failed send, stored as status "-1", gets a resend button in place of the
					// progress bar.
					if (pd.getSendStatus() != null && pd.getSendStatus().equals("-1"))
					{
						view.findViewById(R.id.chat_right_resend_button).setVisibility(View.VISIBLE);
						view.findViewById(R.id.chat_right_is_sending_progressbar).setVisibility(View.GONE);
						view.findViewById(R.id.chat_right_resend_button).setOnClickListener(new OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								AlertDialog.Builder builder = new AlertDialog.Builder(PersonChatActivity.this);
								builder.setMessage("消息发送失败，是否重新发送？");
								builder.setTitle("提示");
								builder.setNegativeButton("重发", new DialogInterface.OnClickListener()
								{
									public void onClick(DialogInterface dialog, int which)
									{
										dialog.dismiss();
										if (PersonChatActivity.this.getIntent().getExtras().getInt("route") == 1)
										{
											executeSendGroupMessageTask(view);
										}
										else
										{
											executeSendMessageTask(view);
										}
									}
								});
								builder.setPositiveButton("取消", new DialogInterface.OnClickListener()
								{
									public void onClick(DialogInterface dialog, int which)
									{
										dialog.dismiss();
									}
								});
								Dialog d = builder.create();
								d.show();

							}
						});
					}
					// Divider when this message is at least 300 seconds newer than the message
					// drawn just above it.
					if (i != data.size() - 1 && ((data.get(i).getTime() - data.get(i + 1).getTime()) >= 5 * 60l))
					{
						SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
						SimpleDateFormat dateSdf = new SimpleDateFormat("yyyy-MM-dd");
						SimpleDateFormat timeSdf = new SimpleDateFormat("HH:mm");
						View timeView = getLayoutInflater().inflate(R.layout.message_div, null);
						TextView button = (TextView) timeView.findViewById(R.id.message_div_button);
						if (dateSdf.format(data.get(i).getTime() * 1000l).equals(dateSdf.format(System.currentTimeMillis())))
						{
							button.setText(timeSdf.format(data.get(i).getTime() * 1000l));
						}
						else
						{
							button.setText(sdf2.format(data.get(i).getTime() * 1000l));
						}
						mainLyout.addView(timeView);
					}
					contentTextView.setText(pd.getContent());

					mainLyout.addView(view);
				}
				else
				{
					final View view = getLayoutInflater().inflate(R.layout.chat_left, null);
					TextView nameTextView = (TextView) view.findViewById(R.id.chat_left_name_textview);
					TextView contentTextView = (TextView) view.findViewById(R.id.chat_left_content_textview);
					nameTextView.setText(pd.getSpeakerName());
					if (pd.getSpeakerHeader() != null && !pd.getSpeakerHeader().equals(""))
					{
						loadImage(pd.getSpeakerHeader(), (ImageView) view.findViewById(R.id.chat_left_header_imageview), "" + pd.getSpeakerId());

					}
					else
					{
						((ImageView) view.findViewById(R.id.chat_left_header_imageview)).setImageResource(R.drawable.img_profile_defult);
					}
					view.findViewById(R.id.chat_left_header_imageview).setOnClickListener(new OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							Intent userHomeIntent = new Intent(PersonChatActivity.this, UserHomeActivity.class);
							Bundle bd2 = new Bundle();
							bd2.putString("uid", "" + pd.getSpeakerId());
							userHomeIntent.putExtras(bd2);
							startActivity(userHomeIntent);
						}
					});
					if (i != data.size() - 1 && ((data.get(i).getTime() - data.get(i + 1).getTime()) >= 5 * 60l))
					{
						SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
						SimpleDateFormat dateSdf = new SimpleDateFormat("yyyy-MM-dd");
						SimpleDateFormat timeSdf = new SimpleDateFormat("HH:mm");
						View timeView = getLayoutInflater().inflate(R.layout.message_div, null);
						TextView button = (TextView) timeView.findViewById(R.id.message_div_button);
						if (dateSdf.format(data.get(i).getTime() * 1000l).equals(dateSdf.format(System.currentTimeMillis())))
						{
							button.setText(timeSdf.format(data.get(i).getTime() * 1000l));
						}
						else
						{
							button.setText(sdf2.format(data.get(i).getTime() * 1000l));
						}
						mainLyout.addView(timeView);
					}
					contentTextView.setText(pd.getContent());
					mainLyout.addView(view);
				}
			}
		}
	}

	/**
	 * Shows an avatar. A cached file under the header folder on external storage is decoded
	 * directly and no download starts; otherwise a LoadImageRequestTask is started. The map passes
	 * the request data: url, imageView, cache and, when storage is available, path.
	 */
	private void loadImage(String url, final ImageView imageView, final String uid)
	{
		String headerUrl = url;
		// Addresses not starting with http get the base from getModuleApi(RootApi.IMAGE_API) in front; full
		// addresses are used as given.
		if (!headerUrl.startsWith("http"))
		{
			headerUrl = RootApi.getInstance(this).getModuleApi(RootApi.IMAGE_API) + "/" + url;
		}
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("url", headerUrl);
		map.put("imageView", imageView);
		// The view is tagged with the full address so onSuccess can tell whether the view still
		// wants this image.
		imageView.setTag(headerUrl);

		boolean cache = false;
		boolean hasCache = false;
		String path = null;
		// The disk cache is used only while external storage is mounted; otherwise cache stays
		// false and no path is passed to the task.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			cache = true;
			try
			{
				path = Environment.getExternalStorageDirectory() + "/youche";
				File dir = new File(path);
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
				// The cache file name is the MD5 of the url as passed in, before the base address
				// was added.
				path += "/header_" + StringUtil.MD5(url);
				File file = new File(path);
				// When the file exists it is shown at once, and hasCache stops the download below.
				if (file.exists())
				{
					hasCache = true;
					imageView.setImageBitmap(BitmapFactory.decodeFile(path));
				}
				// The path is added even when the file is missing, so it can be used for the
				// download.
				map.put("path", path);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		// Reports whether a cache path was prepared, not whether a cached file was found.
		map.put("cache", cache);

		LoadImageRequestTask task = new LoadImageRequestTask(this, new LoadImageRequestListener()
		{
			@Override
			public void updateProgress(int progress)
			{

			}

			@Override
			public void onSuccess(LoadImageRequestResult result)
			{
				// Ignore results for image views that were reused for another url
				if (result.getUrl().equals(result.getImageView().getTag()))
				{
					// For a cached result the bitmap is decoded from the file path; otherwise it
					// is decoded from the returned stream.
					if (result.isCache())
					{
						result.getImageView().setImageBitmap(BitmapFactory.decodeFile(result.getFilePath()));
					}
					else
					{
						result.getImageView().setImageBitmap(BitmapFactory.decodeStream(result.getInStream()));
					}
				}
			}

			@Override
			public void onFailed(LoadImageRequestResult result)
			{
			}
		});

		// Downloads only when no cached file was shown.
		if (!hasCache)
		{
			task.execute(map);
		}
	}

	/**
	 * Handles the back, member-list and send buttons.
	 */
	public void onViewClick(View view)
	{
		switch (view.getId())
		{
		case R.id.person_chat_back_button:
			onBackPressed();
			break;
		case R.id.person_chat_set_button:
			// Opens the group member list for this route, passing fr_uid as route_id.
			Intent groupMemberIntent = new Intent(PersonChatActivity.this, GroupMemberListActivity.class);
			Bundle bd = new Bundle();
			bd.putString("route_id", fr_uid);
			groupMemberIntent.putExtras(bd);
			startActivity(groupMemberIntent);
			break;
		case R.id.person_chat_send_button:
			// Each press disables the button for one second, whether or not text was sent.
			if (isSendButtonAvailable)
			{
				isSendButtonAvailable = false;
				// Only the empty string is refused; text made of spaces is still sent.
				if (contentEditText.getText() == null || contentEditText.getText().toString().equals(""))
				{
					showToast("聊天内容不能为空");

					new Handler().postDelayed(new Runnable()
					{
						@Override
						public void run()
						{
							isSendButtonAvailable = true;
						}
					}, 1000);
				}
				else
				{
					new Handler().postDelayed(new Runnable()
					{

						@Override
						public void run()
						{
							isSendButtonAvailable = true;
						}

					}, 1000);
					// The route extra picks the group or the one-to-one send path.
					if (getIntent().getExtras().getInt("route") == 1)
					{
						sendGroupMessage();
					}
					else
					{
						sendMessage();
					}
				}
			}
			break;
		}
	}

	/**
	 * Adds the user's new message to the bottom of the column before the server answers, clears
	 * the input and then starts the request. The detail built here holds only the content; the
	 * send callbacks fill in the rest.
	 */
	public void sendMessage()
	{
		// A fresh detail holds only the content; ids, time and status are set later by the
		// callbacks in executeSendMessageTask.
		final View view = getLayoutInflater().inflate(R.layout.chat_right, null);
		PersonChatDetail pd = new PersonChatDetail();
		pd.setContent(contentEditText.getText().toString());
		view.setTag(pd);
		TextView nameTextView = (TextView) view.findViewById(R.id.chat_right_name_textview);
		TextView contentTextView = (TextView) view.findViewById(R.id.chat_right_content_textview);
		String uid = ConfigManager.getInstance(PersonChatActivity.this).getProperty("user_id");
		User user = new User();
		user.setUid(uid);
		user.setNickName(ConfigManager.getInstance(PersonChatActivity.this).getProperty("user_name"));
		user.setHeaderPath(ConfigManager.getInstance(PersonChatActivity.this).getProperty("user_header"));
		String nickName = null;
		if (user != null)
		{
			nickName = user.getNickName();
		}
		// Falls back to the label "我" when no nickname is stored.
		if (nickName == null)
		{
			nickName = "我";
		}
		nameTextView.setText(nickName);
		contentTextView.setText(pd.getContent());

		if (user.getHeaderPath() != null && !user.getHeaderPath().equals(""))
		{
			if (user.getHeaderPath() != null && !user.getHeaderPath().equals(""))
			{
				loadImage(user.getHeaderPath(), (ImageView) view.findViewById(R.id.chat_right_header_imageview), user.getUid());
			}
			else
			{
				((ImageView) view.findViewById(R.id.chat_right_header_imageview)).setImageResource(R.drawable.img_profile_defult);
			}
		}
		else
		{
			((ImageView) view.findViewById(R.id.chat_right_header_imageview)).setImageResource(R.drawable.img_profile_defult);
		}
		// A divider goes in only when an earlier message time is known and at least 5 minutes have
		// passed. Last at 12:00:00, now 12:05:00 gives 300000 ms, so a "12:05" divider is added;
		// at 12:04:59 none is.
		if (lastMessageTime > 0l && System.currentTimeMillis() - lastMessageTime >= 5 * 60l * 1000l)
		{
			SimpleDateFormat timeSdf = new SimpleDateFormat("HH:mm", Locale.CHINA);
			View timeView = getLayoutInflater().inflate(R.layout.message_div, null);
			TextView button = (TextView) timeView.findViewById(R.id.message_div_button);
			button.setText(timeSdf.format(System.currentTimeMillis()));
			mainLyout.addView(timeView);
			// Moves the reference time only when a divider was added, so a divider marks 5 minutes
			// since the last divider or the last loaded message.
			lastMessageTime = System.currentTimeMillis();
		}

		mainLyout.addView(view);
		contentEditText.setText("");
		// The 500 ms delay lets the new row be laid out before the scroll to the bottom.
		new Handler().postDelayed(new Runnable()
		{

			@Override
			public void run()
			{
				myHandler.sendEmptyMessage(SET_SCROLLVIEW_TO_BOTTOM);
			}
		}, 500l);
		// The view is passed on so the callbacks can change its progress bar and resend button and
		// read the detail from its tag.
		executeSendMessageTask(view);
	}

	/**
	 * Sends the tagged detail's content as a text message to fr_uid. On success or failure it
	 * fills the detail, stores it under sessionId with status "1" or "-1", and moves it to the
	 * front of data. A retry from the resend dialog reuses the same view and detail object.
	 */
	public void executeSendMessageTask(final View view)
	{

		HashMap<String, String> map = new HashMap<String, String>();
		try
		{
			// The content is URL-encoded as UTF-8; if encoding throws, the raw text is sent and
			// the error is logged.
			map.put("content", URLEncoder.encode(((PersonChatDetail) view.getTag()).getContent(), "UTF-8"));
		}
		catch (Exception e)
		{
			map.put("content", ((PersonChatDetail) view.getTag()).getContent());
			com.telderex.android.log.Log.logE(e, this);
		}
		map.put("type", "text");
		map.put("fr_uid", fr_uid);

		AddPersonChatRequestTask task = new AddPersonChatRequestTask(this, new AddPersonChatRequestListener()
		{
			@Override
			public void updateProgress(int progress)
			{

			}

			@Override
			public void onSuccess(AddPersonChatRequestResult result)
			{
				// Hiding the progress bar ends the sending state; the resend button stays hidden.
				view.findViewById(R.id.chat_right_is_sending_progressbar).setVisibility(View.GONE);
				PersonChat chat = new PersonChat();
				chat.setUnread(0);
				// The chat record is keyed by the other user's id from the creater_uid extra,
				// which must be numeric.
				chat.setSpeakerId(Integer.parseInt(getIntent().getExtras().getString("creater_uid")));
				chat.setSessionId(sessionId);
				// Times are stored in seconds, the unit the loaders multiply by 1000.
				chat.setLastTime((new Date().getTime()) / 1000 + "");
				chat.setMessageType(1);// 1单人聊天，2群聊天
				chat.setExpire("");

				ArrayList<PersonChatDetail> details = new ArrayList<PersonChatDetail>();
				String uid = ConfigManager.getInstance(PersonChatActivity.this).getProperty("user_id");
				User user = new User();
				user.setUid(uid);
				user.setNickName(ConfigManager.getInstance(PersonChatActivity.this).getProperty("user_name"));
				user.setHeaderPath(ConfigManager.getInstance(PersonChatActivity.this).getProperty("user_header"));
				// The detail is the view's tag, so the values set here also change the object that
				// addChatToTop inserts.
				PersonChatDetail detail = (PersonChatDetail) view.getTag();
				detail.setListenerId(Integer.parseInt(fr_uid));// 发给谁的
				detail.setSpeakerHeader(user.getHeaderPath());
				detail.setSpeakerId(Integer.parseInt(user.getUid()));// 谁发的
				detail.setSpeakerName(user.getNickName());
				detail.setTime((new Date().getTime()) / 1000);
				detail.setType("1");
				MessageDBHelper db = new MessageDBHelper(PersonChatActivity.this);
				// If an earlier attempt of this message was stored as failed, that row is deleted
				// by id first, so each message keeps one stored row.
				if (detail.getSendStatus() != null && detail.getSendStatus().equals("-1"))
				{
					db.deleteChatDetail(detail.getId());
				}
				// Status "1" marks a delivered message; loaders show no resend button for it.
				detail.setSendStatus("1");
				details.add(detail);
				chat.setDetails(details);
				ArrayList<User> users = new ArrayList<User>();
				User u1 = new User();
				u1.setUid(getIntent().getExtras().getString("creater_uid"));
				u1.setNickName(getIntent().getExtras().getString("user_name"));
				u1.setHeaderPath(getIntent().getExtras().getString("user_icon"));
				users.add(u1);
				chat.setUsers(users);
				// Stores the message together with the partner's id, name and icon from the
				// extras.
				db.addMessage(chat);
				// Puts the sent message at the front of data, matching its newest-first order.
				addChatToTop(detail);
			}

			@Override
			public void onFailed(AddPersonChatRequestResult result)
			{
				showToast("发送失败，请检查您的网络状态");
				// On failure the resend button shows in place of the progress bar.
				view.findViewById(R.id.chat_right_resend_button).setVisibility(View.VISIBLE);
				view.findViewById(R.id.chat_right_is_sending_progressbar).setVisibility(View.GONE);
				PersonChat chat = new PersonChat();
				chat.setUnread(0);
				chat.setSpeakerId(Integer.parseInt(getIntent().getExtras().getString("creater_uid")));
				chat.setSessionId(sessionId);
				chat.setLastTime((new Date().getTime()) / 1000 + "");
				chat.setMessageType(1);// 1单人聊天，2群聊天
				chat.setExpire("");

				ArrayList<PersonChatDetail> details = new ArrayList<PersonChatDetail>();
				String uid = ConfigManager.getInstance(PersonChatActivity.this).getProperty("user_id");
				User user = new User();
				user.setUid(uid);
				user.setNickName(ConfigManager.getInstance(PersonChatActivity.this).getProperty("user_name"));
				user.setHeaderPath(ConfigManager.getInstance(PersonChatActivity.this).getProperty("user_header"));
				PersonChatDetail detail = (PersonChatDetail) view.getTag();
				detail.setListenerId(Integer.parseInt(fr_uid));// 发给谁的
				detail.setSpeakerHeader(user.getHeaderPath());
				detail.setSpeakerId(Integer.parseInt(user.getUid()));// 谁发的
				detail.setSpeakerName(user.getNickName());
				detail.setTime((new Date().getTime()) / 1000);
				detail.setType("1");
				MessageDBHelper db = new MessageDBHelper(PersonChatActivity.this);
				if (detail.getSendStatus() != null && detail.getSendStatus().equals("-1"))
				{
					db.deleteChatDetail(detail.getId());
				}
				// Status "-1" lets a later reload show this row with a resend button.
				detail.setSendStatus("-1");
				details.add(detail);
				chat.setDetails(details);
				ArrayList<User> users = new ArrayList<User>();
				User u1 = new User();
				u1.setUid(getIntent().getExtras().getString("creater_uid"));
				u1.setNickName(getIntent().getExtras().getString("user_name"));
				u1.setHeaderPath(getIntent().getExtras().getString("user_icon"));
				users.add(u1);
				detail.setSendStatus("-1");
				chat.setUsers(users);
				db.addMessage(chat);
				addChatToTop(detail);
			}
		});

		// The request is started before the progress bar is shown, which happens in the lines
		// below.
		task.execute(map);

		// While a send is pending the row shows the progress bar and hides the resend button.
		view.findViewById(R.id.chat_right_is_sending_progressbar).setVisibility(View.VISIBLE);
		view.findViewById(R.id.chat_right_resend_button).setVisibility(View.GONE);

		// The resend handler is attached here, so it is in place whenever a failure shows the
		// button.
		view.findViewById(R.id.chat_right_resend_button).setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(PersonChatActivity.this);
				builder.setMessage("消息发送失败，是否重新发送？");
				builder.setTitle("提示");
				builder.setNegativeButton("重发", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
						executeSendMessageTask(view);
					}
				});
				builder.setPositiveButton("取消", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
					}
				});
				Dialog d = builder.create();
				d.show();
			}
		});
	}

	/**
	 * Builds a new list with the detail first and every other element after it. Elements are
	 * compared by reference, so a resent detail already in data is moved rather than duplicated.
	 * Since data grows by one, the next page load starts one row later.
	 */
	public void addChatToTop(PersonChatDetail detail)
	{
		if (data != null)
		{
			ArrayList<PersonChatDetail> temp = new ArrayList<PersonChatDetail>();
			temp.add(detail);
			for (PersonChatDetail pc : data)
			{
				// Reference check: an equal but separate detail object would be kept as a second
				// entry.
				if (pc != detail)
				{
					temp.add(pc);
				}
			}
			data = temp;
		}
	}

	/**
	 * Group counterpart of sendMessage, with the same immediate row, 5-minute divider rule and
	 * delayed scroll; it then calls executeSendGroupMessageTask.
	 */
	public void sendGroupMessage()
	{
		final View view = getLayoutInflater().inflate(R.layout.chat_right, null);
		PersonChatDetail pd = new PersonChatDetail();
		pd.setContent(contentEditText.getText().toString());
		view.setTag(pd);
		TextView nameTextView = (TextView) view.findViewById(R.id.chat_right_name_textview);
		TextView contentTextView = (TextView) view.findViewById(R.id.chat_right_content_textview);
		String uid = ConfigManager.getInstance(PersonChatActivity.this).getProperty("user_id");
		User user = new User();
		user.setUid(uid);
		user.setNickName(ConfigManager.getInstance(PersonChatActivity.this).getProperty("user_name"));
		user.setHeaderPath(ConfigManager.getInstance(PersonChatActivity.this).getProperty("user_header"));
		String nickName = null;
		if (user != null)
		{
			nickName = user.getNickName();
		}
		if (nickName == null)
		{
			nickName = "我";
		}
		nameTextView.setText(nickName);
		contentTextView.setText(pd.getContent());
		if (user.getHeaderPath() != null && !user.getHeaderPath().equals(""))
		{
			loadImage(user.getHeaderPath(), (ImageView) view.findViewById(R.id.chat_right_header_imageview), user.getUid());
		}
		else
		{
			((ImageView) view.findViewById(R.id.chat_right_header_imageview)).setImageResource(R.drawable.img_profile_defult);
		}
		if (lastMessageTime > 0l && System.currentTimeMillis() - lastMessageTime >= 5 * 60l * 1000l)
		{
			SimpleDateFormat timeSdf = new SimpleDateFormat("HH:mm", Locale.CHINA);
			View timeView = getLayoutInflater().inflate(R.layout.message_div, null);
			TextView button = (TextView) timeView.findViewById(R.id.message_div_button);
			button.setText(timeSdf.format(System.currentTimeMillis()));
			mainLyout.addView(timeView);
			lastMessageTime = System.currentTimeMillis();
		}
		mainLyout.addView(view);

		contentEditText.setText("");

		new Handler().postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				myHandler.sendEmptyMessage(SET_SCROLLVIEW_TO_BOTTOM);
			}
		}, 500l);
		executeSendGroupMessageTask(view);
	}

	/**
	 * Group counterpart of executeSendMessageTask: it posts the text to route fr_uid and stores
	 * the result as message type 2 under sessionId, with status "1" or "-1".
	 */
	public void executeSendGroupMessageTask(final View view)
	{
		HashMap<String, String> map = new HashMap<String, String>();
		try
		{
			map.put("content", URLEncoder.encode(((PersonChatDetail) view.getTag()).getContent(), "UTF-8"));
		}
		catch (Exception e)
		{
			map.put("content", ((PersonChatDetail) view.getTag()).getContent());
			com.telderex.android.log.Log.logE(e, this);
		}
		map.put("type", "text");
		// For group chats fr_uid holds the route id, sent under the key route_id.
		map.put("route_id", fr_uid);

		AddGroupChatRequestTask task = new AddGroupChatRequestTask(this, new AddGroupChatRequestListener()
		{
			@Override
			public void updateProgress(int progress)
			{

			}

			@Override
			public void onSuccess(AddGroupChatRequestResult result)
			{
				view.findViewById(R.id.chat_right_is_sending_progressbar).setVisibility(View.GONE);

				String uid = ConfigManager.getInstance(PersonChatActivity.this).getProperty("user_id");
				User user = new User();
				user.setUid(uid);
				user.setNickName(ConfigManager.getInstance(PersonChatActivity.this).getProperty("user_name"));
				user.setHeaderPath(ConfigManager.getInstance(PersonChatActivity.this).getProperty("user_header"));

				PersonChat chat = new PersonChat();
				chat.setUnread(0);
				// Unlike the one-to-one path, the chat record is keyed by the current user's id.
				chat.setSpeakerId(Integer.parseInt(user.getUid()));
				chat.setSessionId(sessionId);
				chat.setLastTime((new Date().getTime()) / 1000 + "");
				chat.setMessageType(2);// 1单人聊天，2群聊天
				// When opened from a route detail screen the chat is stored under the name extra.
				if (from_route_detail == 1)
				{
					chat.setSpeakerName(name);
				}
				

				// Uses the expire extra when present and stores an empty string otherwise.
				if (getIntent().getExtras().getString("expire") != null)
				{
					chat.setExpire(getIntent().getExtras().getString("expire"));
				}
				else
				{
					chat.setExpire("");
				}
				ArrayList<PersonChatDetail> details = new ArrayList<PersonChatDetail>();
				PersonChatDetail detail = (PersonChatDetail) view.getTag();
				detail.setListenerId(Integer.parseInt(fr_uid));// 发给谁的
				detail.setSpeakerHeader(user.getHeaderPath());
				detail.setSpeakerId(Integer.parseInt(user.getUid()));// 谁发的
				detail.setSpeakerName(user.getNickName());
				detail.setTime((new Date().getTime()) / 1000);
				// Type "2" marks a group detail, against "1" in the one-to-one path.
				detail.setType("2");
				MessageDBHelper db = new MessageDBHelper(PersonChatActivity.this);
				if (detail.getSendStatus() != null && detail.getSendStatus().equals("-1"))
				{
					db.deleteChatDetail(detail.getId());
				}
				detail.setSendStatus("1");
				details.add(detail);
				chat.setDetails(details);
				ArrayList<User> users = new ArrayList<User>();
				User u1 = new User();
				u1.setUid(user.getUid());
				u1.setNickName(user.getNickName());
				u1.setHeaderPath(user.getHeaderPath());
				// The stored users list holds the current user.
				users.add(user);
				chat.setUsers(users);
				db.addMessage(chat);
				addChatToTop(detail);
			}

			@Override
			public void onFailed(AddGroupChatRequestResult result)
			{
				showToast("发送失败，请检查您的网络状态");
				view.findViewById(R.id.chat_right_resend_button).setVisibility(View.VISIBLE);
				view.findViewById(R.id.chat_right_is_sending_progressbar).setVisibility(View.GONE);

				String uid = ConfigManager.getInstance(PersonChatActivity.this).getProperty("user_id");
				User user = new User();
				user.setUid(uid);
				user.setNickName(ConfigManager.getInstance(PersonChatActivity.this).getProperty("user_name"));
				user.setHeaderPath(ConfigManager.getInstance(PersonChatActivity.this).getProperty("user_header"));

				PersonChat chat = new PersonChat();
				chat.setUnread(0);
				chat.setSpeakerId(Integer.parseInt(user.getUid()));
				chat.setSessionId(sessionId);
				chat.setLastTime((new Date().getTime()) / 1000 + "");
				chat.setMessageType(2);// 1单人聊天，2群聊天
				if (from_route_detail == 1)
				{
					chat.setSpeakerName(name);
				}
				

				if (getIntent().getExtras().getString("expire") != null)
				{
					chat.setExpire(getIntent().getExtras().getString("expire"));
				}
				else
				{
					chat.setExpire("");
				}
				ArrayList<PersonChatDetail> details = new ArrayList<PersonChatDetail>();
				PersonChatDetail detail = (PersonChatDetail) view.getTag();
				detail.setListenerId(Integer.parseInt(fr_uid));// 发给谁的
				detail.setSpeakerHeader(user.getHeaderPath());
				detail.setSpeakerId(Integer.parseInt(user.getUid()));// 谁发的
				detail.setSpeakerName(user.getNickName());
				detail.setTime((new Date().getTime()) / 1000);
				detail.setType("2");
				MessageDBHelper db = new MessageDBHelper(PersonChatActivity.this);
				if (detail.getSendStatus() != null && detail.getSendStatus().equals("-1"))
				{
					db.deleteChatDetail(detail.getId());
				}
				// Failed group sends are stored with status "-1" so reloads show a resend button.
				detail.setSendStatus("-1");
				details.add(detail);
				chat.setDetails(details);
				ArrayList<User> users = new ArrayList<User>();
				User u1 = new User();
				u1.setUid(user.getUid());
				u1.setNickName(user.getNickName());
				u1.setHeaderPath(user.getHeaderPath());
				users.add(user);
				detail.setSendStatus("-1");
				chat.setUsers(users);
				db.addMessage(chat);
				addChatToTop(detail);
			}
		});

		task.execute(map);

		view.findViewById(R.id.chat_right_is_sending_progressbar).setVisibility(View.VISIBLE);
		view.findViewById(R.id.chat_right_resend_button).setVisibility(View.GONE);

		view.findViewById(R.id.chat_right_resend_button).setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(PersonChatActivity.this);
				builder.setMessage("消息发送失败，是否重新发送？");
				builder.setTitle("提示");
				builder.setNegativeButton("重发", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
						executeSendGroupMessageTask(view);
					}
				});
				builder.setPositiveButton("取消", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
					}
				});
				Dialog d = builder.create();
				d.show();
			}
		});
	}

	/**
	 * Timer tasks run on the timer's own thread, so each of these only posts a code to myHandler
	 * and leaves view changes to the main thread.
	 */
	private class LayoutChangeTask extends TimerTask
	{
		@Override
		public void run()
		{
			myHandler.sendEmptyMessage(ON_LAYOUT_CHANGE);
		}
	}

	private class LoadMessageFromDBTask extends TimerTask
	{
		@Override
		public void run()
		{
			myHandler.sendEmptyMessage(LOAD_MESSAGE_FROM_DB);
		}
	}

	/**
	 * Gives myHandler to the service while the activity is visible; onStop takes it back.
	 */
	@Override
	protected void onStart()
	{
		super.onStart();
		NormalService service = GlobalVariables.getInstance().getService(this);
		if (service != null)
		{
			service.bindHandler(myHandler);
		}
	}

	/**
	 * Switches the application's request time to the pull_chat setting and starts polling the
	 * database: the first check after 100 ms, then every 20 ms. pull_chat must hold an integer or
	 * parseInt throws.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		NormalApplication app = (NormalApplication) getApplication();
		app.setRequest_time(Integer.parseInt(ConfigManager.getInstance(this).getProperty("pull_chat")));
		checkNewTimer = new Timer();
		checkNewTimer.schedule(new LoadMessageFromDBTask(), 100l, 20l);
	}

	/**
	 * Restores the pull_chat_slow request time and stops polling until the next onResume.
	 */
	@Override
	protected void onPause()
	{
		super.onPause();
		NormalApplication app = (NormalApplication) getApplication();
		app.setRequest_time(Integer.parseInt(ConfigManager.getInstance(this).getProperty("pull_chat_slow")));
		if (checkNewTimer != null)
		{
			checkNewTimer.cancel();
		}
	}

	/**
	 * Unbinds the same handler that onStart bound.
	 */
	@Override
	protected void onStop()
	{
		super.onStop();
		NormalService service = GlobalVariables.getInstance().getService(this);
		if (service != null)
		{
			service.unBindHandler(myHandler);
		}
	}

	/**
	 * Pages in older messages when a drag reaches the top. After a load, canMove stays false until
	 * the user scrolls more than 50 px down, so one long drag at the top loads one page.
	 */
	private class ScrollViewTouchListener implements OnTouchListener
	{
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			if (event.getAction() == MotionEvent.ACTION_DOWN)
			{

			}
			// Dragging at the top of the list loads the next page of older messages
			if (event.getAction() == MotionEvent.ACTION_MOVE)
			{
				int scrollY = scrollView.getScrollY();
				// Needs the list at its very top, a drag since the last load, and no load in
				// progress.
				if (scrollY == 0 && canMove)
				{
					if (!isLoadingMsg)
					{
						isLoadingMsg = true;
						// The next page starts after the rows already held in data, sent and
						// received ones included.
						beginIndex = data.size();
						oldScrollY = mainLyout.getHeight();
						mainLyout.removeAllViews();
						loadMessage(beginIndex);
						mainLyout.invalidate();
						scrollView.invalidate();
						// Runs once, with no period, on the timer thread, started after the next
						// layout pass. The handler does the scroll on the main thread.
						mainLyout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
						{
							@Override
							public void onGlobalLayout()
							{
								mainLyout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
								timer = new Timer();
								timer.schedule(new LayoutChangeTask(), 0l);
							}
						});
						canMove = false;
					}
				}
				else if (scrollY > 50)
				{
					// Scrolling past 50 px re-arms paging.
					canMove = true;
				}
			}
			// Returning false leaves normal scrolling to the scroll view.
			return false;
		}
	}

	/**
	 * Each time the window gains focus the column jumps to the newest message at the bottom.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus)
		{
			scrollView.scrollTo(0, mainLyout.getHeight());
		}

	}

	/**
	 * Hides the push banner for chat or group pushes whose parameter is this conversation's
	 * fr_uid; other pushes go to the superclass.
	 */
	@Override
	public void showPushLayer(PushData pd)
	{
		if ((pd.mType == PushData.PushType.CHAT || pd.mType == PushData.PushType.GROUP) && pd.mParam.equals(fr_uid))
		{
		}
		else
		{
			super.showPushLayer(pd);
		}
	}

	/**
	 * Handles pushes for this conversation without further action; others go to the superclass.
	 */
	@Override
	public void dealPush(PushData pushData)
	{
		if ((pushData.mType == PushData.PushType.CHAT || pushData.mType == PushData.PushType.GROUP) && pushData.mParam.equals(fr_uid))
		{
			// Clears the global pending push only when it is this same object.
			if (pushData == GlobalVariables.pushData)
			{
				GlobalVariables.pushData = null;
			}
		}
		else
		{
			super.dealPush(pushData);
		}
	}

	/**
	 * Posted every 50 ms by moveToBottomTimer until myHandler scrolls to the bottom and cancels
	 * the timer.
	 */
	private class MOVE_TO_BOTTOM_Task extends TimerTask
	{
		@Override
		public void run()
		{
			myHandler.sendEmptyMessage(MOVE_TO_BOTTOM);
		}
	}
}
