/*
 * Client-side model of a player as the multiplayer web service sends it. It is built either field
 * by field or from a JSON object. It carries identity, rating, country code, avatar and a win/loss
 * Stats pair. It maps the current and the highest rating onto RankType tiers by checking them
 * against each tier's points value. getRankMaxMin turns the current tier into the rating band that
 * holds it, and getAvatarIsInLocal tells a parseable image URL apart from a plain avatar name.
 */
package com.mivano.multiplayer.webservices.objects;

import com.mivano.multiplayer.usermanagement.Country;
import com.mivano.multiplayer.usermanagement.CountryCodeHelper;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class Usuario extends WebServiceObject{
	
	
	/**
	 * Non-static inner class, so code outside Usuario must create it through an instance, as in
	 * usuario.new Stats(3, 1).
	 */
	public class Stats
	{
		private int wins;
		private int losses;
		
		public Stats(int pwins,int plosses)
		{
			this.wins = pwins;
			this.losses = plosses;
		}
		
		public int getGeneralStatsWinned()
		{
			return this.wins;
		}
		
		public int getGeneralStatsLosed()
		{
			return this.losses;
		}
		
		@Override
		public String toString()
		{
			return "{winned:"+this.wins+",losed:"+this.losses+"}";
		}
	}
	
	/**
	 * Each tier's points is the lowest rating that reaches it, except POOR, whose 400 is used only
	 * as the lower end of its band in getRankMaxMin; every rating below 1001, even 200, is POOR.
	 */
	public  enum RankType
	{
		POOR("POOR",400,"#2669ff"),COMMON("COMMON",1001,"#46a10a"),
		UNCOMMON("UNCOMMON",1301,"#b0ae19"),RARE("RARE",1601,"#d51cd3"),
		EPIC("EPIC",1901,"#d58d1c"),LEGENDARY("LEGENDARY",2301,"#d58d1c");
		
	    public String value;
	    public int points;
	    public String color;
	    private RankType(String value,int pvalue,String pcolor)
	    {
	      this.value = value;
	      this.points = pvalue;
	      this.color = pcolor;
	    }
	}
	
	
	 /**
	  * Set only by the constructors or setAvatarSaved; setAvatar leaves it unchanged.
	  */
	 protected boolean hasAvatarSaved = false;
	 String old_password = null;
	 protected Stats stats; // wins / losses
	 protected String userid;
	 protected String password;
	 protected String token;
	 protected Date creation_date;
	 protected String user_name;
	 protected Date last_login;
	 protected String email;
	 protected boolean facebook_registered;
	 protected String facebook_id;
	 protected String app_version;
	 protected int rating;
	 protected int max_rating;
	 protected String countryISOCODE;
	 protected String profile_image;
	
	/**
	 * Leaves password, creation_date, last_login and facebook_id unset; the superclass constructor
	 * fills game_name first.
	 */
	public Usuario(String userid, String user_name, String pversion, int currentRating,int maxRating, String token2, String email,boolean pfacebook_registered,String pcountryISOCODE,String pprofile_image,boolean phas_avatar_saved,int pwin,int plose){
		super();
		this.userid = userid;
		this.user_name = user_name;
		this.app_version = pversion;
		this.rating = currentRating;
		this.max_rating = maxRating;
		this.token = token2;
		this.email = email;
		this.facebook_registered = pfacebook_registered;
		this.countryISOCODE = pcountryISOCODE;
		this.profile_image = pprofile_image;
		this.hasAvatarSaved = phas_avatar_saved;
		this.stats = new Stats(pwin,plose);
	}
	
	/**
	 * Reads only userid, user_name, rating, countryISOCODE, profile_image and stats. max_rating
	 * therefore stays 0, so getMaxRankAchieved gives POOR, and email, token and app_version stay
	 * null.
	 */
	public Usuario(JSONObject usuario)
	{
		JSONObject oJson = usuario;
	 	// A missing or mistyped key throws JSONException, which is printed and ends parsing there,
	 	// leaving that field and every later one, stats included, at its default.
	 	try {
	 		this.userid = oJson.getString("userid");
	 		this.user_name = oJson.getString("user_name");
	 		this.rating = oJson.getInt("rating");
	 		this.countryISOCODE = oJson.getString("countryISOCODE");
	 		this.profile_image = oJson.getString("profile_image");
	 		 
	 		// hasAvatarSaved becomes true whenever this key holds a non-null value.
	 		if(!oJson.isNull("profile_image"))
	 			this.hasAvatarSaved = true;
	 		// stats is read as text and parsed again, so it must be a JSON object, or its string
	 		// form, with integer wins and losses.
	 		JSONObject njson_stats = new JSONObject((oJson.getString("stats")));
	 		this.stats = new Stats(njson_stats.getInt("wins"),njson_stats.getInt("losses"));
	 		 
	 	} catch (JSONException e) {
	 		e.printStackTrace();
	 	}
	}
	
	 public String toString(){
    	 return "Usuario: [user_name=" + user_name + ", userid=" + userid
                 + ", password=" + password + ", token=" + token
                 + ", creation_date=" + creation_date + ", last_login="
                 + last_login + ", email=" + email + ", facebook_registered="
                 + facebook_registered + ", facebook_id=" + facebook_id
                 + ", app_version=" + app_version + ", rating=" + rating + ", countryISOCODE:" + countryISOCODE + ", profile_image=" + profile_image + ", stats" + stats
                 + "]";
     }
	 
	 public String getToken()
	 {
		 return this.token;
	 }
	 
	 public Date getCreationDate()
	 {
		 return this.creation_date;
	 }
	 
	 public String getUserName()
	 {
		 return this.user_name;
	 }
	 
	 public String getUserId()
	 {
		 return this.userid;
	 }
	 
	 public String getAppVersion()
	 {
		 return this.app_version;
	 }
	 
	 public int getRating()
	 {
		 return this.rating;
	 }
	 
	 public int getMaxRating()
	 {
		 return this.max_rating;
	 }
	 
	 public String getEmail()
	 {
		 return this.email;
	 }
	 
	 public boolean getFacebookRegistered()
	 {
		 return this.facebook_registered;
	 }
	 
	 public String getProfileImage()
	 {
		 return this.profile_image;
	 }
	 
	 /**
	  * A lookup miss for the stored ISO code is replaced by the helper's unknown-country value.
	  */
	 public Country getCountry() {
		 Country devolver = CountryCodeHelper.getCountry(this.countryISOCODE);
		 if (devolver == null)
    		 devolver = CountryCodeHelper.getUnkownCountry(); 
		 return devolver; 
	 }
	 
	 
	 
	 public boolean getHasAvatarSaved()
	 {
		 return this.hasAvatarSaved;
	 }
	 
	 public void setAvatarSaved(boolean hasAvatarSaved)
	 {
		 this.hasAvatarSaved = hasAvatarSaved;
	 }
	 
	 public Stats getStats()
	 {
		 return this.stats;
	 }
	 
	 public void setStats(Stats penemy_stats)
	  {
			 this.stats = penemy_stats;
	  }
	 
	 /**
	  * Static form of the tier lookup for any rating. Checks run from the lowest tier up, so 1450
	  * fails the POOR and COMMON tests and stops at UNCOMMON (1301 to 1600).
	  */
	 public static RankType getRankType(int temp_rating)
	 {
    	RankType ranktype =  temp_rating < RankType.COMMON.points ? RankType.POOR : 
    						 temp_rating >= RankType.COMMON.points && temp_rating < RankType.UNCOMMON.points ? RankType.COMMON : 
    						 temp_rating >= RankType.UNCOMMON.points && temp_rating < RankType.RARE.points ? RankType.UNCOMMON : 
    						 temp_rating >= RankType.RARE.points && temp_rating < RankType.EPIC.points ? RankType.RARE :
    						 temp_rating >= RankType.EPIC.points && temp_rating < RankType.LEGENDARY.points ? RankType.EPIC : 
    						 temp_rating >= RankType.LEGENDARY.points ? RankType.LEGENDARY : null ;
    	
    	return ranktype;
	 }
	 
	 /**
	  * Returns {lower, upper} for the current tier, where upper is the next tier's threshold:
	  * rating 1450 (UNCOMMON) gives {1301, 1601}, POOR gives {400, 1001} and LEGENDARY gives
	  * {2301, 10000}.
	  */
	 public int[] getRankMaxMin()
	 {
		 int[] devolver = new int[2];
		 if(this.getRankType() == RankType.POOR){
			 devolver[0] = 400;
			 devolver[1] = RankType.COMMON.points;
		 }else if(this.getRankType() == RankType.COMMON){
			 devolver[0] = RankType.COMMON.points;
			 devolver[1] = RankType.UNCOMMON.points;
		 }else if(this.getRankType() == RankType.UNCOMMON){
			 devolver[0] = RankType.UNCOMMON.points;
			 devolver[1] = RankType.RARE.points;
		 }else if(this.getRankType() == RankType.RARE){
			 devolver[0] = RankType.RARE.points;
			 devolver[1] = RankType.EPIC.points;
		 }else if(this.getRankType() == RankType.EPIC){
			 devolver[0] = RankType.EPIC.points;
			 devolver[1] = RankType.LEGENDARY.points;
		 }else if(this.getRankType() == RankType.LEGENDARY){
			 devolver[0] = RankType.LEGENDARY.points;
			 devolver[1] = 10000;
		 }
		 return devolver;
	 }
	 
	 /**
	  * Same thresholds as the static getRankType, applied to rating; anything at or above 2301
	  * reaches the final LEGENDARY branch.
	  */
	 public RankType getRankType()
	 {
		 RankType ranktype =  this.rating < RankType.COMMON.points ? RankType.POOR : 
	    						 this.rating >= RankType.COMMON.points && this.rating < RankType.UNCOMMON.points ? RankType.COMMON : 
	    						 this.rating >= RankType.UNCOMMON.points && this.rating < RankType.RARE.points ? RankType.UNCOMMON : 
	    						 this.rating >= RankType.RARE.points && this.rating < RankType.EPIC.points ? RankType.RARE :
	    						 this.rating >= RankType.EPIC.points && this.rating < RankType.LEGENDARY.points ? RankType.EPIC : RankType.LEGENDARY ;
	    	
	    	return ranktype;
	 }
	 
	 /**
	  * Uses max_rating rather than rating, so max_rating 1950 gives EPIC even while the current
	  * rating of 1200 is COMMON.
	  */
	 public RankType getMaxRankAchieved()
	 {
		 RankType ranktype =  this.max_rating < RankType.COMMON.points ? RankType.POOR : 
				 				 this.max_rating >= RankType.COMMON.points && this.max_rating < RankType.UNCOMMON.points ? RankType.COMMON : 
				 				 this.max_rating >= RankType.UNCOMMON.points && this.max_rating < RankType.RARE.points ? RankType.UNCOMMON : 
				 				 this.max_rating >= RankType.RARE.points && this.max_rating < RankType.EPIC.points ? RankType.RARE :
				 				 this.max_rating >= RankType.EPIC.points && this.max_rating < RankType.LEGENDARY.points ? RankType.EPIC : RankType.LEGENDARY ;
	    
		 return ranktype;
	 }
	 
	 
	 public void setAvatar(String avatar_name)
	 {
		 this.profile_image = avatar_name;
	 }
	 
	 /**
	  * True when profile_image cannot be parsed as a URL, such as a bare name with no protocol; an
	  * http address parses and gives false.
	  */
	 public boolean getAvatarIsInLocal()
	 {
		 boolean devolver;
		 try { new URL(getProfileImage()); devolver = false;}  catch (MalformedURLException e) {devolver = true;} 
		 return devolver;
	 }

	 public void setEmail(String pemail)
	 {
		 this.email = pemail;
	 }
	 
	 public void setUserName(String pusername)
	 {
		 this.user_name = pusername;
	 }
	 
    /**
     * Stores both the previous and the new password.
     */
    public void setPasssword(String pold_password,String ppassword)
    {
		 this.password = ppassword;
		 this.old_password = pold_password;
    }
	 
	 public int getRankPoints()
	 {
		 return this.rating;
	 }
	
}
