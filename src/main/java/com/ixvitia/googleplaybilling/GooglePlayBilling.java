/*
 * Connects native game code to the Google Play Billing Library. Each public request method starts
 * an asynchronous billing call, and results come back through the static native CPP* callbacks.
 * Failures go through CPPBillingError, tagged with a caller number that identifies the request.
 * Three pieces of state are shared across calls: the connection status, a product details cache,
 * and a list of purchase tokens already handled. The six request methods check the status first;
 * when it is DISCONNECTED they reconnect and report an error instead of running. Purchases flow
 * through handlePurchase, which either consumes or acknowledges each one and records its token so
 * it is never processed twice.
 */
package com.ixvitia.googleplaybilling;

import android.app.Activity;
import android.os.Handler;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.InAppMessageParams;
import com.android.billingclient.api.InAppMessageResponseListener;
import com.android.billingclient.api.InAppMessageResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchaseHistoryParams;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class GooglePlayBilling
{
    private final BillingClient mBillingClient;
    /**
     * Limit on consecutive reconnect attempts after the service disconnects. The attempts are
     * spaced one second apart.
     */
    private final int MAX_RETRIES = 15;
    /**
     * Counts reconnect attempts. It is reset to zero only when the limit is hit and the status
     * drops to DISCONNECTED.
     */
    private int mRetryCount = 0;
    /**
     * Product details keyed by product ID. Entries are only added, never replaced or removed, so
     * the first details seen for an ID stay for the life of this object.
     */
    private final HashMap<String, ProductDetails> mProductDetailsCache = new HashMap<>();
    /**
     * Tokens of purchases already consumed, acknowledged, or found acknowledged. handlePurchase
     * skips any purchase whose token is listed here.
     */
    private final List<String> mPurchaseTokens = new ArrayList<>();
    private final Activity mGameActivity;
    /**
     * Moves to CONNECTING when a connection starts and to CONNECTED on OK setup. It returns to
     * DISCONNECTED only after the retries are exhausted.
     */
    private ConnectionStatus mStatus = ConnectionStatus.DISCONNECTED;

    /**
     * The caller tag names the failing request: 1 product details, 2 billing flow, 3 purchase
     * check, 4 history, 5 in-app messages, 6 purchase query. errorCode is a BillingResponseCode,
     * or -1 when the request was refused because the client was disconnected.
     */
    public native static void CPPBillingError(int caller, int errorCode, String debugMessage);
    /**
     * Receives the matching details in productIDs order. The array can be shorter than the list of
     * requested IDs.
     */
    public native static void CPPQueryProductDetails(ProductDetails[] retrievedProducts);
    public native static void CPPLaunchBillingFlow(Purchase purchase);
	/**
	 * Called once for each purchase that CheckForPurchases newly consumes or acknowledges.
	 */
	public native static void CPPCheckForPurchases(Purchase purchase);
	public native static void CPPQueryPurchaseHistory(PurchaseHistoryRecord[] purchaseHistory);
	public native static void CPPQueryPurchases(Purchase[] purchases);
    public native static void CPPShowInAppMessages();
	/**
	 * Native code decides per purchase whether handlePurchase consumes it or only acknowledges it.
	 */
	public native static boolean CPPShouldConsume(Purchase purchase);

	/**
	 * Connects immediately. Requests made before setup finishes still run, because only the
	 * DISCONNECTED status blocks them.
	 */
	public GooglePlayBilling(Activity gameActivity) {
		this.mGameActivity = gameActivity;

        // Shared by every purchase that arrives through the client listener. Success goes to
        // CPPLaunchBillingFlow, and failures use caller tag 2.
        PurchaseHandler purchaseHandler = new PurchaseHandler() {
            @Override
            public void onPurchaseHandled(Purchase purchase) {
                CPPLaunchBillingFlow(purchase);
            }

            @Override
            public void onPurchaseFailed(BillingResult billingResult) {
                CPPBillingError(2, billingResult.getResponseCode(), billingResult.getDebugMessage());
            }
        };
        PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                // On OK, each purchase passes through handlePurchase, which skips tokens it has
                // already handled.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
                    for (Purchase purchase : purchases) {
                        handlePurchase(purchase, purchaseHandler);
                    }
                } else {
                    // On failure with purchases attached, the same result is reported once per
                    // purchase. With no purchases attached it is still reported once, so the
                    // native side always hears about the error.
                    if(purchases != null && purchases.size() > 0) {
                        for (Purchase purchase : purchases) {
                            purchaseHandler.onPurchaseFailed(billingResult);
                        }
                    } else {
                        purchaseHandler.onPurchaseFailed(billingResult);
                    }
                }
            }
        };
        // enablePendingPurchases allows PENDING purchases to be delivered; acknowledgePurchase
        // reports those as failures until they complete.
        mBillingClient = BillingClient.newBuilder(gameActivity)
                .setListener(purchasesUpdatedListener)
                .enablePendingPurchases()
                .build();

        ConnectBillingClient();
	}

    /**
     * Connects asynchronously. The status stays CONNECTING until setup answers OK.
     */
    private void ConnectBillingClient(){
        mStatus = ConnectionStatus.CONNECTING;
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                    mStatus = ConnectionStatus.CONNECTED;
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Trace with the limit of 15: disconnects 1 to 15 each schedule a retry and raise
                // the count from 0 up to 15. The 16th fails the check, so the status is set to
                // DISCONNECTED and the count returns to 0. A later request can then start a fresh
                // series of retries.
                if(mRetryCount < MAX_RETRIES){
                    // The no-argument Handler binds to the Looper of the thread running this
                    // callback, so the retry runs on that thread one second later.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ConnectBillingClient();
                        }
                    }, 1000);
                    mRetryCount++;
                } else {
                    mStatus = ConnectionStatus.DISCONNECTED;
                    mRetryCount = 0;
                }
            }
        });
    }

	/**
	 * Adds newly fetched details to the cache without overwriting existing entries. It then
	 * returns the cached entries of productType in productIDs order. Example: for IDs {a, b} and
	 * type inapp, where a is cached as inapp and b comes back as subs, the result is [a].
	 */
	private ProductDetails[] CacheProductDetails(String[] productIDs, String productType, List<ProductDetails> productList){
		for(ProductDetails productDetails : productList){
            String productID = productDetails.getProductId();
			if(!mProductDetailsCache.containsKey(productID)){
                mProductDetailsCache.put(productID, productDetails);
			}
		}
		List<ProductDetails> cachedProductDetails = new ArrayList<>();
        for (String productID : productIDs) {
            if (mProductDetailsCache.containsKey(productID) && mProductDetailsCache.get(productID).getProductType().equals(productType)) {
				cachedProductDetails.add(mProductDetailsCache.get(productID));
			}
		}
		return cachedProductDetails.toArray(new ProductDetails[cachedProductDetails.size()]);
	}

	/**
	 * Queries only the IDs missing from the cache. Cached IDs are answered from memory, and the
	 * result is filtered by type afterwards in CacheProductDetails.
	 */
	private void FetchProductDetails(String[] productIDs, String productType, ProductDetailsHandler productDetailsHandler) {
		List<QueryProductDetailsParams.Product> products = new ArrayList<>();
        for (String productID : productIDs) {
            if (!mProductDetailsCache.containsKey(productID)) {
                products.add(QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(productID)
                        .setProductType(productType)
                        .build()
				);
			}
		}

        // Every ID is already cached, so onRetrieved is called synchronously with no network call.
        if (products.isEmpty()){
			productDetailsHandler.onRetrieved(CacheProductDetails(productIDs, productType, new ArrayList<>()));
            return;
        }

        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(products)
                        .build();

        mBillingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult result, List<ProductDetails> productDetails) {
                // If a successful query still matches nothing of the requested type, it is
                // reported as an ITEM_UNAVAILABLE failure rather than as an empty success.
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && productDetails != null) {
                    ProductDetails[] cache = CacheProductDetails(productIDs, productType, productDetails);
                    if (cache.length > 0) {
                        productDetailsHandler.onRetrieved(cache);
                    } else {
                        productDetailsHandler.onFailed(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE).setDebugMessage("No products found.").build());
                    }
                } else {
                    productDetailsHandler.onFailed(result);
                }
            }
        });
	}

    /**
     * Handles four cases. An unacknowledged PURCHASED purchase is acknowledged, then recorded and
     * reported on success. PENDING is reported as BILLING_UNAVAILABLE. An already acknowledged
     * purchase is only recorded. Any other state is reported as ERROR.
     */
    private void acknowledgePurchase(Purchase purchase, PurchaseHandler purchaseHandler) {
        if (purchase.getPurchaseState() ==  Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged()) {
            AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
            mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                @Override
                public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        // The token is recorded before the handler runs, so a repeated delivery of
                        // the same purchase is skipped by handlePurchase.
                        mPurchaseTokens.add(purchase.getPurchaseToken());
                        purchaseHandler.onPurchaseHandled(purchase);
                    } else {
                        purchaseHandler.onPurchaseFailed(billingResult);
                    }
                }
            });
        } else if (purchase.getPurchaseState() ==  Purchase.PurchaseState.PENDING) {
            purchaseHandler.onPurchaseFailed(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.BILLING_UNAVAILABLE).setDebugMessage("Purchase is still being processed.").build());
        } else if (purchase.getPurchaseState() ==  Purchase.PurchaseState.PURCHASED && purchase.isAcknowledged()) {
            // No handler call is made here, so an already acknowledged purchase is recorded
            // silently and produces no success callback.
            mPurchaseTokens.add(purchase.getPurchaseToken());
        } else {
            purchaseHandler.onPurchaseFailed(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.ERROR).setDebugMessage("Purchase is in an unkown state.").build());
        }
    }

    /**
     * Does nothing for tokens already recorded. Otherwise native code chooses between consuming
     * and acknowledging. A successful consume is recorded and reported, and a declined or failed
     * consume falls through to acknowledgePurchase.
     */
    private void handlePurchase(Purchase purchase, PurchaseHandler purchaseHandler) {
		if(!mPurchaseTokens.contains(purchase.getPurchaseToken())) {
			if(CPPShouldConsume(purchase)) {
                ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
                mBillingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
                    @Override
                    public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            mPurchaseTokens.add(purchase.getPurchaseToken());
                            purchaseHandler.onPurchaseHandled(purchase);
                        } else {
                            // After a failed consume, only the acknowledgement's outcome reaches
                            // the handler; the consume error itself is not reported.
                            acknowledgePurchase(purchase, purchaseHandler);
                        }
                    }
                });
			} else {
                acknowledgePurchase(purchase, purchaseHandler);
			}
		}
	}

	public void OnDestroy() {
        // Closes the client connection; mStatus is left unchanged.
        mBillingClient.endConnection();
	}

	public boolean IsBillingReady() {
        // Asks the client directly, so the answer can differ from mStatus, which is what the
        // request methods check.
        return mBillingClient.isReady();
	}

	public boolean IsFeatureSupported(String feature) {
        // Returns true only when the client answers OK for the given feature string.
        return mBillingClient.isFeatureSupported(feature).getResponseCode() == BillingClient.BillingResponseCode.OK;
	}

	public void QueryProductDetails(String[] productIDs, String productType) {
		// Guard shared by the six request methods: it restarts connecting and reports a -1 error
		// with this method's caller tag. The request itself is dropped, not queued, so native code
		// has to repeat it.
		if(mStatus ==  ConnectionStatus.DISCONNECTED){
            ConnectBillingClient();
            CPPBillingError(1, -1, "Billing Service Disconnected, attempting to reconnect.");
            return;
		}
        FetchProductDetails(productIDs, productType, new ProductDetailsHandler() {
            @Override
            public void onRetrieved(ProductDetails[] productDetails) {
                CPPQueryProductDetails(productDetails);
            }

            @Override
            public void onFailed(BillingResult billingResult) {
                CPPBillingError(1, billingResult.getResponseCode(), billingResult.getDebugMessage());
            }
        });
	}

	/**
	 * Resolves the single product through the cache or a query, then opens the purchase screen.
	 * Only the launch result is checked here; the purchase outcome arrives later through the
	 * constructor's listener and handlePurchase.
	 */
	public void LaunchBillingFlow(String productID, String productType, boolean isOfferPersonalized, String offerToken) {
		if(mStatus ==  ConnectionStatus.DISCONNECTED){
            ConnectBillingClient();
            CPPBillingError(2, -1, "Billing Service Disconnected, attempting to reconnect.");
            return;
		}

		FetchProductDetails(new String[]{productID}, productType, new ProductDetailsHandler() {
			@Override
			public void onRetrieved(ProductDetails[] productDetails) {
                ProductDetails productDetail = productDetails[0];
				BillingFlowParams.ProductDetailsParams.Builder productDetailsParamsBuilder = BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(productDetail);
				// A null or empty offer token leaves the offer unset on the product parameters.
				if (offerToken != null && !offerToken.isEmpty()){
                    productDetailsParamsBuilder.setOfferToken(offerToken);
				}

				// Launch the billing flow
				BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
						.setProductDetailsParamsList(new ArrayList<>(Collections.singletonList(productDetailsParamsBuilder.build())))
						.setIsOfferPersonalized(isOfferPersonalized)
						.build();

				BillingResult billingResult = mBillingClient.launchBillingFlow(mGameActivity, billingFlowParams);
				// A non-OK launch result means no purchase screen was shown, so the error is
				// reported with caller tag 2.
				if (billingResult.getResponseCode() !=  BillingClient.BillingResponseCode.OK) {
					CPPBillingError(2, billingResult.getResponseCode(), billingResult.getDebugMessage());
				}
			}

			@Override
			public void onFailed(BillingResult billingResult) {
                CPPBillingError(2, billingResult.getResponseCode(), billingResult.getDebugMessage());
			}
		});
	}

	/**
	 * Fetches the purchases currently owned for productType and runs each one through
	 * handlePurchase. Only purchases newly consumed or acknowledged reach CPPCheckForPurchases;
	 * recorded tokens and already acknowledged purchases produce no callback.
	 */
	public void CheckForPurchases(String productType) {
		if(mStatus ==  ConnectionStatus.DISCONNECTED){
            ConnectBillingClient();
            CPPBillingError(3, -1, "Billing Service Disconnected, attempting to reconnect.");
            return;
		}

		PurchaseHandler purchaseHandler = new PurchaseHandler() {
			@Override
			public void onPurchaseHandled(Purchase purchase) {
				CPPCheckForPurchases(purchase);
			}

			@Override
			public void onPurchaseFailed(BillingResult billingResult) {
				CPPBillingError(3, billingResult.getResponseCode(), billingResult.getDebugMessage());
			}
		};

        mBillingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(productType).build(), new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult result,
                                               List<Purchase> purchases) {
                if(result.getResponseCode() == BillingClient.BillingResponseCode.OK
                        && purchases != null) {
                    for (Purchase purchase : purchases) {
                        handlePurchase(purchase, purchaseHandler);
                    }
                } else {
                    if(purchases != null && purchases.size() > 0) {
                        for (Purchase purchase : purchases) {
                            // On error, pending purchases get the same BILLING_UNAVAILABLE message
                            // that acknowledgePurchase uses. All other purchases get the query's
                            // own result, reported once per purchase.
                            if(purchase.getPurchaseState() ==  Purchase.PurchaseState.PENDING){
                                purchaseHandler.onPurchaseFailed(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.BILLING_UNAVAILABLE).setDebugMessage("Purchase is still being processed.").build());
                            } else {
                                purchaseHandler.onPurchaseFailed(result);
                            }
                        }
                    } else {
                        purchaseHandler.onPurchaseFailed(result);
                    }
                }
            }
        });
	}

	/**
	 * Passes the entire history list to native code unchanged, with no consuming, acknowledging or
	 * token recording.
	 */
	public void QueryPurchaseHistory(String productType) {
		if(mStatus ==  ConnectionStatus.DISCONNECTED){
            ConnectBillingClient();
            CPPBillingError(4, -1, "Billing Service Disconnected, attempting to reconnect.");
            return;
		}

        mBillingClient.queryPurchaseHistoryAsync(QueryPurchaseHistoryParams.newBuilder().setProductType(productType).build(), new PurchaseHistoryResponseListener() {
            @Override
            public void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> purchaseHistoryRecords) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchaseHistoryRecords != null) {
                    CPPQueryPurchaseHistory(purchaseHistoryRecords.toArray(new PurchaseHistoryRecord[purchaseHistoryRecords.size()]));
                } else {
                    CPPBillingError(4, billingResult.getResponseCode(), billingResult.getDebugMessage());
                }
            }
        });
	}

	/**
	 * Unlike CheckForPurchases, this returns all current purchases as they are, without consuming,
	 * acknowledging or recording their tokens.
	 */
	public void QueryPurchases(String productType) {
		if(mStatus ==  ConnectionStatus.DISCONNECTED){
            ConnectBillingClient();
            CPPBillingError(6, -1, "Billing Service Disconnected, attempting to reconnect.");
            return;
		}

        mBillingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(productType).build(), new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
                    CPPQueryPurchases(purchases.toArray(new Purchase[purchases.size()]));
                } else {
                    CPPBillingError(6, billingResult.getResponseCode(), billingResult.getDebugMessage());
                }
            }
        });
	}

	public void ShowInAppMessages() {
		if(mStatus ==  ConnectionStatus.DISCONNECTED){
            ConnectBillingClient();
            CPPBillingError(5, -1, "Billing Service Disconnected, attempting to reconnect.");
            return;
		}

        // Asks only for transactional messages. Of the two response codes handled, only a
        // subscription status update leads to further work.
        InAppMessageParams inAppMessageParams = InAppMessageParams.newBuilder().addInAppMessageCategoryToShow(InAppMessageParams.InAppMessageCategoryId.TRANSACTIONAL).build();
        mBillingClient.showInAppMessages(mGameActivity, inAppMessageParams, new InAppMessageResponseListener() {
            @Override
            public void onInAppMessageResponse(InAppMessageResult inAppMessageResult) {
                if (inAppMessageResult.getResponseCode() == InAppMessageResult.InAppMessageResponseCode.NO_ACTION_NEEDED) {
                    // Nothing to do
                } else if (inAppMessageResult.getResponseCode() == InAppMessageResult.InAppMessageResponseCode.SUBSCRIPTION_STATUS_UPDATED){
					// The message result carries the token of the updated purchase, which is
					// acknowledged before native code is told via CPPShowInAppMessages.
					AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(inAppMessageResult.getPurchaseToken()).build();
                    mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                        @Override
                        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                // The contains check keeps the token list free of duplicates when
                                // handlePurchase has already recorded this purchase.
                                if(!mPurchaseTokens.contains(inAppMessageResult.getPurchaseToken())) {
                                    mPurchaseTokens.add(inAppMessageResult.getPurchaseToken());
                                }
                                CPPShowInAppMessages();
                            } else {
                                CPPBillingError(5, billingResult.getResponseCode(), billingResult.getDebugMessage());
                            }
                        }
                    });
                }
            }
        });
	}
}
