/*
 * List of pending pushes that PushHelper stores as one Gson JSON string.
 */
package com.mivano.push;

import java.util.ArrayList;
import java.util.List;

public class PushCollection
{
	 List<PushItem> push_messages = new ArrayList<PushItem>();
	 
	 public void addPushItem(PushItem p)
	 {
		 this.push_messages.add(p);
	 }
	 
}
