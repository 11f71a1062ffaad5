package com.mivano.quizengine.billing;

/**
 * Store item data; the coin count and coin word are taken from the title's first two words.
 */
public class InfoStoreItem {
	/**
	 * Info of a store item: SKU, price, title and a default number of coins.
	 */
	String mPrice;
	String mTitle;
	String mSku;
	int mDefault_coin_number;
	
	
	public InfoStoreItem(String Sku,String Price, String Description,int default_coin_number){
		mSku=Sku;
		mPrice=Price;
		mTitle=Description;
		mDefault_coin_number=default_coin_number;//Se usa si no se puede leer el numero del titulo
	}
	
	public String getSku(){
		return mSku;
	}
	
	public String getPrice(){
		return mPrice;
	}
	
	public String getTitle(){
		return mTitle;
	}
	
	//Primera palabra del titulo: "600 coins" ==> 600
	public String getNumberCoins()
	{
		// A null title returns the fallback count. An empty or space-led title returns "", because
		// split then gives an empty first element.
		String Result="";
		try
		{
		String[] strings = mTitle.split(" ");
		if(strings.length>0)
			Result=strings[0];
		else
			Result=String.valueOf(mDefault_coin_number);
		}
		catch(Exception e)
		{
			Result=String.valueOf(mDefault_coin_number);
		}
		return Result;

	}
	
	//Segunda palabra del titulo: "1000 coins" ==> coins
	public String getWordCoins()
	{
		// "coins" is kept when the title is null or has no second word.
		String Result="coins";
		try{
		String[] strings = mTitle.split(" ");
		if(strings.length>1)
			Result=strings[1];
		}
		catch(Exception e)
		{
			
		}
		return Result;
	}

}
