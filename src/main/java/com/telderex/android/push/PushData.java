/*
 * Serializable holder for one push message parsed by PushService; mType stays null for unknown
 * types.
 */
package com.telderex.android.push;

import java.io.Serializable;

public class PushData implements Serializable
{
	private static final long serialVersionUID = 1L;
	public static enum PushType
    {
	      /**
	       * Each value is the lowercase msg_type text. PushService matches it by upper-casing it
	       * to the constant name.
	       */
	      NOTICE("notice"), CHAT("chat"), GROUP("group"),WEB("web"),ROUTE("route");
	      private String mValue;
	      
	      private PushType(String value)
	      {
	          mValue = value;
	      }
	      
	      @Override
	      public String toString()
	      {
	          return mValue.toString();
	      }
	  }
	
    public String mTitle = "";

    public PushType mType;

    public String mParam = "";

    public String mIconUrl = "";

    public String mUname = "";

    public String mSendId = "";

    public String mMsg = "";

    public int mCreateAt;

}
