/*
 * Receives asynchronous callbacks from the Amazon in-app purchasing SDK and forwards their results
 * to a QuizEngineActivity. A successful user-id response stores the id and starts a
 * purchase-updates request. An item-data response fills a lazily created Inventory and passes it
 * to the activity's product callback on every status path, failures included. A successful
 * purchase passes the receipt's SKU to the activity's purchase callback, and the SDK-availability
 * callback records whether the SDK is outside sandbox mode.
 */
package amazon;

import android.util.Log;

import com.amazon.inapp.purchasing.BasePurchasingObserver;
import com.amazon.inapp.purchasing.GetUserIdResponse;
import com.amazon.inapp.purchasing.Item;
import com.amazon.inapp.purchasing.ItemDataResponse;
import com.amazon.inapp.purchasing.Offset;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchaseUpdatesResponse;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.amazon.inapp.purchasing.Receipt;
import com.mivano.quizengine.QuizEngineActivity;
import com.mivano.quizengine.util.Inventory;

import java.util.Map;

public class MyPurchasingObserver extends BasePurchasingObserver {

    private static final String TAG = "IAPPurchasingObserver";

	/**
	 * Created on the first item-data response and kept afterwards, so items from later responses
	 * are added to the same instance.
	 */
	private Inventory inventory;
	private QuizEngineActivity iapActivity;

    /**
     * The activity goes to the base class as its context and is also kept typed, so its product
     * and purchase callbacks can be called.
     */
    public MyPurchasingObserver(QuizEngineActivity activity) {
        super(activity);
		iapActivity = activity;
    }


    /**
     * Stays null until a successful user-id response arrives.
     */
    String currentUserID = null;
    /**
     * Set from onSdkAvailable: true when the SDK reports it is not in sandbox mode.
     */
    boolean rvsProductionMode = false;

    @Override
        public void onGetUserIdResponse(GetUserIdResponse getUserIdResponse) {

            if (getUserIdResponse.getUserIdRequestStatus() == GetUserIdResponse.GetUserIdRequestStatus.SUCCESSFUL) {
                currentUserID = getUserIdResponse.getUserId();
                // The purchase-updates request starts from the offset given by getPersistedOffset.
                PurchasingManager.initiatePurchaseUpdatesRequest(getPersistedOffset());
            } else {
                // fail gracefully  
                Log.e(TAG, "onGetUserIdResponse.Fail gracefully");
            }
        }

    /**
     * Nothing is stored between runs, so this always returns Offset.BEGINNING and each updates
     * request covers the full history.
     */
    private Offset getPersistedOffset() {
        return Offset.BEGINNING;
    }

    @Override
        public void onItemDataResponse(ItemDataResponse itemDataResponse) {
			// Created before the status switch so the failure paths also hand the activity a
			// non-null inventory, which is empty on a first call.
			if (inventory==null){
				inventory = new Inventory();
			}
            // Both success statuses break out to the item loop below; FAILED and any other status
            // notify the activity and return before any item is added.
            switch (itemDataResponse.getItemDataRequestStatus()) {

                case SUCCESSFUL:
                    break;

                // Unavailable SKUs are only logged; the available ones are still in the item map
                // and get added below.
                case SUCCESSFUL_WITH_UNAVAILABLE_SKUS:
                    // indicates that one or more of the skus entered are not available
                    // for purchase.

                    for (String s : itemDataResponse.getUnavailableSkus()) {
                        Log.v(TAG, "Unavailable SKU:" + s);
                    }
                    break;

                case FAILED:
                    Log.v(TAG, "ItemDataRequestStatus: FAILED");
					iapActivity.callbackProductosCargadosAmazon(inventory);
                    return;

                default: 
                    //fail gracefully
                    iapActivity.callbackProductosCargadosAmazon(inventory);
                    return;
            }


					
            //This itemDataResponse includes a map of all available SKUs, mapped to Item data.
            Map<String, Item> items = itemDataResponse.getItemData();


            // Each returned item is added to the shared inventory before the single callback that
            // follows the loop.
            for (String key : items.keySet()) {
                Item i = items.get(key);
                inventory.addItemAmazon(i);
                Log.v(TAG, String.format("item: %s\n Type: %s\n SKU: %s\n Price: %s\n Description: %s\n", i.getTitle(), i.getItemType(), i.getSku(), i.getPrice(), i.getDescription()));
            }
			iapActivity.callbackProductosCargadosAmazon(inventory);
        }

    @Override
        public void onPurchaseResponse(PurchaseResponse purchaseResponse) {
            
            PurchaseResponse.PurchaseRequestStatus status = purchaseResponse.getPurchaseRequestStatus();
            
            // Any status other than SUCCESSFUL is dropped without telling the activity.
            if (status == PurchaseResponse.PurchaseRequestStatus.SUCCESSFUL)
            {            
                final Receipt receipt = purchaseResponse.getReceipt();
                String sku = receipt.getSku();
				iapActivity.callbackCompraExitosa(sku);
            }
        }

    @Override
        public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse purchaseUpdatesResponse) {
        }

	@Override
	public void onSdkAvailable(boolean isSandboxMode) {
		rvsProductionMode = !isSandboxMode;
	}
}
