/*
 * Parsed push notification holding message text, Gson-mapped extras and a type that defaults to
 * STANDAR. The constructor supplies an empty ExtraFields, which getTitle and getSubTitle read
 * directly.
 */
package com.mivano.push;

public class PushItem
{
	
	public String message;
	public ExtraFields extra;
	public PushItemType tipo;
	
	public PushItem()
	{
		extra = new ExtraFields();
		tipo = PushItemType.STANDAR;	
	}
	
	public enum PushItemType
	{
		COINS,STANDAR,DOWNLOAD_GAME,COMBO,FRIEND_CHALLENGE,TESTING;
	}
	
	@Override
    public String toString() {
       return "";
	}
	
	 public boolean hasMessage()
	 {
		 return this.message != null && !this.message.equals("");
	 }
	 
	 
	 public String getMessage()
	 {
		 return this.message;
	 }
	 
	 public String getTitle()
	 {
		 return this.extra.t;
	 }
	 
	 public String getSubTitle()
	 {
		 return this.extra.s;
	 }
	 
	public PushItemType getTipo()
	{
		return this.tipo;
	}
	
}
