/*
 * Builds the in-app product list from the app's package name and turns store inventory into
 * display items. The Context constructor derives nine SKUs, eight coin packs and one remove-ads
 * item, and wraps each one in a light CatalogEntry that holds only a sku and a managed flag.
 * getCatalog gives those SKUs to the store query, and parseInventory or parseAmazonInventory then
 * fills the static info_store map, keyed by SKU. Because info_store is static, each parse replaces
 * the map that every instance sees.
 */
package com.mivano.quizengine.billing;

import android.content.Context;
import android.util.Log;

import com.mivano.quizengine.util.Inventory;
import com.mivano.quizengine.util.SkuDetails;

import java.util.HashMap;

public class CatalogEntry {
    public String sku;
    public Managed managed;

    /**
     * The catalog items built below use this constructor, so they carry only sku and managed;
     * their product fields stay empty strings and their CATALOG stays null.
     */
    public CatalogEntry(String sku, Managed managed) {
        this.sku = sku;
        this.managed = managed;
    }
    /**
     * The map is keyed by the full SKU string, is null until a parse runs, and is rebuilt from
     * scratch by each parse.
     */
    public static HashMap<String,InfoStoreItem> info_store;

    /**
     * In CATALOG, only the remove-ads entry is MANAGED; every coin pack is UNMANAGED.
     */
    public enum Managed {MANAGED, UNMANAGED};

   public static  CatalogEntry singleton=null;
   public String COINS_300_PRODUCT="" ;
   public String COINS_600_PRODUCT="" ;
   public String COINS_1000_PRODUCT="" ;
   public String COINS_1800_PRODUCT="" ;
   public String COINS_3600_PRODUCT="" ;
   public String COINS_9000_PRODUCT="" ;
   public String COINS_18000_PRODUCT="" ;
   public String COINS_36000_PRODUCT="" ;
   public String REMOVE_ADDS_PRODUCT="" ;
   
   public CatalogEntry[] CATALOG;
   Context mContext;
   
   /**
    * Returns singleton when it is set; otherwise it constructs a new CatalogEntry from the
    * context.
    */
   public static CatalogEntry getInstance(Context context)
   {
	   if(singleton==null)
		   return new CatalogEntry(context);
	   else
		   return singleton;
	   
   }
   public CatalogEntry(Context context)
   {
	   this.mContext=context;
       // Each SKU is the package name plus a fixed suffix: a package named a.b gives a.b.300coins,
       // a.b.600coins and so on, up to a.b.remove_ads_item.
       this.COINS_300_PRODUCT=context.getPackageName()+".300coins";
       this.COINS_600_PRODUCT=context.getPackageName()+".600coins" ;
       this.COINS_1000_PRODUCT=context.getPackageName()+".1000coins" ;
       // contains is a substring test, so any package name with logosquiz anywhere in it gets the
       // extra s.
       if(context.getPackageName().contains("logosquiz"))
       {
        this.COINS_1000_PRODUCT+="s" ;//En logosquiz el producto se llama 1000coinss
       }
       this.COINS_1800_PRODUCT=context.getPackageName()+".1800coins" ;
       this.COINS_3600_PRODUCT=context.getPackageName()+".3600coins" ;
       this.COINS_9000_PRODUCT=context.getPackageName()+".9000coins" ;
       this.COINS_18000_PRODUCT=context.getPackageName()+".18000coins" ;
       this.COINS_36000_PRODUCT=context.getPackageName()+".36000coins" ;
       this.REMOVE_ADDS_PRODUCT=context.getPackageName()+".remove_ads_item" ;
       
       // The order here sets the order of getCatalog's result: coin packs in ascending size, with
       // remove-ads last.
       this.CATALOG = new CatalogEntry[]{
    		   new CatalogEntry(this.COINS_300_PRODUCT, Managed.UNMANAGED),
    		   new CatalogEntry(this.COINS_600_PRODUCT, Managed.UNMANAGED),
    		   new CatalogEntry(this.COINS_1000_PRODUCT, Managed.UNMANAGED),
    		   new CatalogEntry(this.COINS_1800_PRODUCT, Managed.UNMANAGED),
    		   new CatalogEntry(this.COINS_3600_PRODUCT, Managed.UNMANAGED),
    		   new CatalogEntry(this.COINS_9000_PRODUCT, Managed.UNMANAGED),
    		   new CatalogEntry(this.COINS_18000_PRODUCT, Managed.UNMANAGED),
    		   new CatalogEntry(this.COINS_36000_PRODUCT, Managed.UNMANAGED),
               new CatalogEntry(this.REMOVE_ADDS_PRODUCT, Managed.MANAGED)
       };
       
   }
   
   
   /**
    * Copies only the sku of each CATALOG entry into a new array of the same length, which is nine
    * here.
    */
   public final String[] getCatalog() {
       // retrieve the SKU from the catalog
       String[] skus = new String[CATALOG.length];
       for(int i=0; i<CATALOG.length; i++) {
           skus[i] = CATALOG[i].sku;
       }
       return skus;
   }
   
   /**
    * Reads each of the nine SKUs from inv and stores an InfoStoreItem with the store's SKU, price
    * and description, plus the pack's coin count as a fallback. It returns true only if every
    * lookup and accessor succeeds; any exception is logged and yields false.
    */
   public boolean parseInventory(Inventory inv)
   {
	   boolean result=false;
	   try
	   {
		
	   // The map is replaced before any lookup, so after a failure the previous contents are gone
	   // and the map holds only the items stored before the failing SKU.
	   info_store=new HashMap<String,InfoStoreItem>();

               // The last InfoStoreItem argument is the fallback coin count, which getNumberCoins
               // returns when splitting the description throws or yields nothing. For example, it
               // is 300 here.
               SkuDetails sku300 = inv.getSkuDetails(COINS_300_PRODUCT);
               InfoStoreItem infostore300 = new InfoStoreItem(sku300.getSku(), sku300.getPrice(),
            		   sku300.getDescription(),300);
               info_store.put(COINS_300_PRODUCT, infostore300);
               SkuDetails sku600 = inv.getSkuDetails(COINS_600_PRODUCT);
               InfoStoreItem infostore600 = new InfoStoreItem(sku600.getSku(), sku600.getPrice(),
            		   sku600.getDescription(),600);
               info_store.put(COINS_600_PRODUCT, infostore600);
               SkuDetails sku1000 = inv.getSkuDetails(COINS_1000_PRODUCT);
               InfoStoreItem infostore1000 = new InfoStoreItem(sku1000.getSku(), sku1000.getPrice(),
            		   sku1000.getDescription(),1000);
               info_store.put(COINS_1000_PRODUCT, infostore1000);
               SkuDetails sku1800 = inv.getSkuDetails(COINS_1800_PRODUCT);
               InfoStoreItem infostore1800 = new InfoStoreItem(sku1800.getSku(), sku1800.getPrice(),
            		   sku1800.getDescription(),1800);
               info_store.put(COINS_1800_PRODUCT, infostore1800);
               SkuDetails sku3600 = inv.getSkuDetails(COINS_3600_PRODUCT);
               InfoStoreItem infostore3600 = new InfoStoreItem(sku3600.getSku(), sku3600.getPrice(),
            		   sku3600.getDescription(),3600);
               info_store.put(COINS_3600_PRODUCT, infostore3600);
               SkuDetails sku9000 = inv.getSkuDetails(COINS_9000_PRODUCT);
               InfoStoreItem infostore9000 = new InfoStoreItem(sku9000.getSku(), sku9000.getPrice(),
            		   sku9000.getDescription(),9000);
               info_store.put(COINS_9000_PRODUCT, infostore9000);
               SkuDetails sku18000 = inv.getSkuDetails(COINS_18000_PRODUCT);
               InfoStoreItem infostore18000 = new InfoStoreItem(sku18000.getSku(), sku18000.getPrice(),
            		   sku18000.getDescription(),18000);
               info_store.put(COINS_18000_PRODUCT, infostore18000);
               SkuDetails sku36000 = inv.getSkuDetails(COINS_36000_PRODUCT);
               InfoStoreItem infostore36000 = new InfoStoreItem(sku36000.getSku(), sku36000.getPrice(),
            		   sku36000.getDescription(),36000);
               info_store.put(COINS_36000_PRODUCT, infostore36000);
               // Remove-ads has no coin amount, so its fallback is 0.
               SkuDetails skuremoveads = inv.getSkuDetails(REMOVE_ADDS_PRODUCT);
               InfoStoreItem infostoreremoveads = new InfoStoreItem(skuremoveads.getSku(), skuremoveads.getPrice(),
            		   skuremoveads.getDescription(),0);
               info_store.put(REMOVE_ADDS_PRODUCT, infostoreremoveads);
               
               result=true;
	   }
	   catch(Exception e)
	   {
		   Log.e("parseInventory", "Error parsing inventory");
		   e.printStackTrace();
	   }
	   return result;
   }
   
   /**
    * The steps, SKUs and fallback counts are the same as in parseInventory, line for line. A
    * change to either list must be copied to the other so that both stores show the same items.
    */
   public boolean parseAmazonInventory(Inventory inv)
   {
	   boolean result=false;
	   try
	   {
		
	   // As in parseInventory, the shared map is replaced first, so a failure partway through
	   // leaves a partial map.
	   info_store=new HashMap<String,InfoStoreItem>();

               SkuDetails sku300 = inv.getSkuDetails(COINS_300_PRODUCT);
               InfoStoreItem infostore300 = new InfoStoreItem(sku300.getSku(), sku300.getPrice(),
            		   sku300.getDescription(),300);
               info_store.put(COINS_300_PRODUCT, infostore300);
               SkuDetails sku600 = inv.getSkuDetails(COINS_600_PRODUCT);
               InfoStoreItem infostore600 = new InfoStoreItem(sku600.getSku(), sku600.getPrice(),
            		   sku600.getDescription(), 600);
               info_store.put(COINS_600_PRODUCT, infostore600);
               SkuDetails sku1000 = inv.getSkuDetails(COINS_1000_PRODUCT);
               InfoStoreItem infostore1000 = new InfoStoreItem(sku1000.getSku(), sku1000.getPrice(),
            		   sku1000.getDescription(),1000);
               info_store.put(COINS_1000_PRODUCT, infostore1000);
               SkuDetails sku1800 = inv.getSkuDetails(COINS_1800_PRODUCT);
               InfoStoreItem infostore1800 = new InfoStoreItem(sku1800.getSku(), sku1800.getPrice(),
            		   sku1800.getDescription(), 1800);
               info_store.put(COINS_1800_PRODUCT, infostore1800);
               SkuDetails sku3600 = inv.getSkuDetails(COINS_3600_PRODUCT);
               InfoStoreItem infostore3600 = new InfoStoreItem(sku3600.getSku(), sku3600.getPrice(),
            		   sku3600.getDescription(), 3600);
               info_store.put(COINS_3600_PRODUCT, infostore3600);
               SkuDetails sku9000 = inv.getSkuDetails(COINS_9000_PRODUCT);
               InfoStoreItem infostore9000 = new InfoStoreItem(sku9000.getSku(), sku9000.getPrice(),
            		   sku9000.getDescription(), 9000);
               info_store.put(COINS_9000_PRODUCT, infostore9000);
               SkuDetails sku18000 = inv.getSkuDetails(COINS_18000_PRODUCT);
               InfoStoreItem infostore18000 = new InfoStoreItem(sku18000.getSku(), sku18000.getPrice(),
            		   sku18000.getDescription(), 18000);
               info_store.put(COINS_18000_PRODUCT, infostore18000);
               SkuDetails sku36000 = inv.getSkuDetails(COINS_36000_PRODUCT);
               InfoStoreItem infostore36000 = new InfoStoreItem(sku36000.getSku(), sku36000.getPrice(),
            		   sku36000.getDescription(), 36000);
               info_store.put(COINS_36000_PRODUCT, infostore36000);
               SkuDetails skuremoveads = inv.getSkuDetails(REMOVE_ADDS_PRODUCT);
               InfoStoreItem infostoreremoveads = new InfoStoreItem(skuremoveads.getSku(), skuremoveads.getPrice(),
            		   skuremoveads.getDescription(), 0);
               info_store.put(REMOVE_ADDS_PRODUCT, infostoreremoveads);
               
               result=true;
	   }
	   catch(Exception e)
	   {
		   // This uses the same log tag as parseInventory, so the log alone does not show which
		   // parser failed.
		   Log.e("parseInventory", "Error parsing inventory");
		   e.printStackTrace();
	   }
	   return result;
   }

}
