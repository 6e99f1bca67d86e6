/*
 * Abstract activity base that connects a native game engine to Google Play Billing, Play Games
 * sign-in, leaderboards, achievements, optional cloud saves and Firebase Analytics. InitGooglePlay
 * stores the configuration, sets up the sign-in client, cloud helper and analytics, then builds
 * the BillingClient and sends message 1 to mConnectHandler. That handler connects and calls
 * RequestSKU for both product lists, which fills listOfProductDetails and sets googleiap_is_ok.
 * BuyItem looks up those details and launches the purchase UI; results come back through
 * purchasesUpdatedListener into OnPurchase, which checks state and RSA signature before granting
 * or acknowledging and reporting to native code through CallJni. The Play Games methods post their
 * work to m_Handler and act only while onConnected has set mPlayersClient.
 */
package com.engine;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.GamesSignInClient;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.PlayersClient;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class GooglePayActive extends EngineActive {
	/**
	 * Stays null until InitGooglePlay gets a non-empty key, and onDestroy sets it back to null;
	 * every billing path dereferences it.
	 */
	BillingClient mBillingClient = null;

	//支付服务连接结果上报次数
	private int billingSetupReportCount = 0;
	//商品信息查询失败上报次数
	private int productDetailsReportCount = 0;
	/**
	 * RequestConfiguredProductsIfNeeded proceeds only when claimQuery returns true, and
	 * onBillingServiceDisconnected calls reset so the next connection can query again.
	 */
	private final BillingProductQueryGate mBillingProductQueryGate = new BillingProductQueryGate();

	final String TAG = "gamestudio_googleplayiap";//作为log的tag
	
	/**
	 * Base64 X.509-encoded RSA public key. If it is null or empty, InitGooglePlay builds no
	 * BillingClient and verifyPurchaseSignature rejects every purchase.
	 */
	public String mIabPublicKey;
	
	
	public boolean bNeedGameServer;
	public int mmaxSnapshot;
	public boolean bNeedfirebase;
	
	/**
	 * Set true when either product query (in-app or subscription) returns OK with a list, and
	 * false on disconnect; BuyItem refuses to start a purchase while it is false.
	 */
	boolean googleiap_is_ok= false;

	

	/**
	 * OnPurchase checks this list before subscribe_sku_list, so an id present in both is handled
	 * as a one-time product and consumed.
	 */
	protected ArrayList<String> sku_list =    new ArrayList<String>(); 
	protected ArrayList<String> subscribe_sku_list =    new ArrayList<>();

	/**
	 * Cleared before each query round and on disconnect, and filled by both query callbacks;
	 * BuyItem and GetLocalPrice search it by product id.
	 */
	private List<ProductDetails> listOfProductDetails = new ArrayList<ProductDetails>();

	/**
	 * These three fields are filled from the current player after onConnected, stay empty until
	 * then, and onDisconnected does not clear them.
	 */
	private String mPlayerId = "";
	private String mDisplayName = "";
	private String mImageURL = "";
	
	public boolean bShowLog = false;

	private AchievementsClient mAchievementsClient;
	private LeaderboardsClient mLeaderboardsClient;
	private GamesSignInClient mGamesSignInClient;
	private PlayersClient mPlayersClient;

	public GameEventTrace mGameEvent = null;

	/**
	 * Request code for the leaderboard and achievement UIs; onActivityResult only forwards results
	 * to mCloud.
	 */
	private static final int RC_UNUSED = 5001;

	/**
	 * Drops the event silently while mGameEvent is null, so the billing traces below need it
	 * assigned before use.
	 */
	public void  SendGameEventTrace(String category,String action,String label,String value)
	{
		if(mGameEvent != null)
		{
			mGameEvent.SendGameEvent(category,action,label,value);
		}
	}

	// Connects the billing client (message 1) and retries on failure
	private Handler mConnectHandler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			Log.d(TAG, "mConnectHandler handleMessage: " + msg.what);
			// Other message codes are ignored but reported as handled.
			if(msg.what!=1) return true;

			// No retry is scheduled on this path, so connecting stops until message 1 is sent
			// again.
			if (mBillingClient == null) {
				Log.e(TAG,"mBillingClient is null");
				return false;
			}
			// A client that is already connected skips startConnection; the query gate keeps a
			// repeated message from starting a second query round.
			if(mBillingClient.isReady())
			{
				Log.d(TAG,"mBillingClient is ready; load product details");
				RequestConfiguredProductsIfNeeded();
			}
			else {
				Log.d(TAG,"mBillingClient.startConnection ");

				mBillingClient.startConnection(new BillingClientStateListener() {
					@Override
					public void onBillingSetupFinished(BillingResult billingResult) {
						// Only the first three setup results in a row are traced. A success resets
						// the count, so a later failure streak is traced again; for example,
						// failures 1 to 3 are sent, the 4th is not, then an OK result resets the
						// count to 0.
						if(billingSetupReportCount<3) {
							//只上报前三次
							billingSetupReportCount++;
							SendGameEventTrace("googlepay","onBillingSetupFinished",
									"billingResult.getResponseCode:"+billingResult.getResponseCode(),
									billingResult.toString()+" try:"+billingSetupReportCount);
						}
						if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
							RequestConfiguredProductsIfNeeded();
							billingSetupReportCount = 0;
						}
                        else {

                            Log.d(TAG,"onBillingSetupFinished :"+billingResult.toString());

							// Retries every 5 seconds by sending message 1 again, which checks
							// isReady once more before reconnecting.
							mConnectHandler.sendEmptyMessageDelayed(1, 5000);
						}

					}

					@Override
					public void onBillingServiceDisconnected() {
						Log.d(TAG,"onBillingServiceDisconnected: retry sendEmptyMessage");

						// Clearing these makes BuyItem refuse and GetLocalPrice fall back to its
						// default until a new connection reloads the details.
						googleiap_is_ok = false;
						listOfProductDetails = new ArrayList<ProductDetails>();
						mBillingProductQueryGate.reset();

						mConnectHandler.sendEmptyMessageDelayed(1, 5000);
						SendGameEventTrace("googlepay","onBillingServiceDisconnected",
								"mConnectHandler.sendEmptyMessage ","");

					}
				});
			}
			return true;
		}
	});


	private void RequestConfiguredProductsIfNeeded() {
		// A false result means this connection already started its queries, so the list is not
		// cleared and refilled twice.
		if (!mBillingProductQueryGate.claimQuery()) {
			Log.d(TAG, "Product details query already started for this connection");
			return;
		}
		//重新加载SKU,避免重复请求
		listOfProductDetails = new ArrayList<ProductDetails>();

		//请求内购列表
		if (bShowLog)
			Log.d(TAG,"check sku_list size:"+sku_list.size());
		// The two queries run asynchronously and independently, and both append to the same
		// listOfProductDetails.
		RequestSKU(sku_list, BillingClient.ProductType.INAPP);

		//请求订阅列表
		Log.d(TAG,"check subscribe_sku_list size:"+subscribe_sku_list.size());
		RequestSKU(subscribe_sku_list, BillingClient.ProductType.SUBS);

	}

	private void RequestSKU(ArrayList<String> skuList,String type){
		// An empty id list sends no query, so that product type adds nothing and cannot set
		// googleiap_is_ok.
		if(skuList.size()>0) {
			List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
			//添加所有需要查询的商品id和类型（Google Play后台定义的）
			for (String pid : skuList) {
				if (bShowLog)
					Log.d(TAG,"RequestSKU:"+pid);
				productList.add(QueryProductDetailsParams.Product.newBuilder()
						.setProductId(pid)
						.setProductType(type)
						.build());
			}
			if (bShowLog)
				Log.d(TAG,"productList:"+productList.size());

			//定义异步查询方法
			final QueryProductDetailsParams queryProductDetailsParams =
					QueryProductDetailsParams.newBuilder()
							.setProductList(productList)
							.build();
			ProductDetailsResponseListener productDetailsResponseListener = new ProductDetailsResponseListener() {
				@Override
				public void onProductDetailsResponse(BillingResult billingResult,
													 QueryProductDetailsResult queryProductDetailsResult) {
					List<ProductDetails> productDetailsList = queryProductDetailsResult.getProductDetailsList();

					// An OK result with an empty list still sets googleiap_is_ok to true.
					if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && null!=productDetailsList){
						//允许支付
						googleiap_is_ok = true;
						productDetailsReportCount = 0;

						SendGameEventTrace("googlepay","onProductDetailsResponse:","getResponseCode:" + billingResult.getResponseCode(),"set googleiap_is_ok to true");

						for(ProductDetails pd:productDetailsList)
						{
							if (bShowLog)
								Log.d(TAG,"查询商品信息:" + pd.toString());

							//作为游戏中发起IAP请求的参数
							listOfProductDetails.add(pd);

						}

						// Unfetched ids are only logged; they never reach listOfProductDetails, so
						// BuyItem reports them as not found.
						if(!queryProductDetailsResult.getUnfetchedProductList().isEmpty())
						{
							//一般用不到这个，就是返回一些查询失败的商品ID
							Log.e(TAG,"部分商品信息查询失败:" + queryProductDetailsResult.getUnfetchedProductList().toString());

						}

					}else{
						Log.e(TAG,"查询商品信息失败:" + billingResult.getResponseCode());

						//不限制请求次数，间隔1秒后重试
						if(productDetailsReportCount<3)
						{
							SendGameEventTrace("googlepay","onProductDetailsResponse:",
									"getResponseCode:" + billingResult.getResponseCode(),
									"try:"+productDetailsReportCount);
							// The counter is shared by both product types and is reset only by a
							// successful response, so at most three failures in a row are traced.
							productDetailsReportCount++;
						}

						// Retries the same product type every second with no limit, reading
						// mBillingClient again each time. Results append to listOfProductDetails
						// without clearing it first.
						mConnectHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								RequestSKU(skuList,type);
							}
						}, 1000);
					}
				}
			};
			//发起异步查询
			Log.d(TAG,"queryProductDetailsParams:" + queryProductDetailsParams.toString());
			mBillingClient.queryProductDetailsAsync(queryProductDetailsParams, productDetailsResponseListener);
		}
	}
	/**
	 * Registered on the BillingClient in InitGooglePlay; receives the outcome of every purchase
	 * flow that BuyItem launches.
	 */
	private PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
		@Override
		public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
			Log.d(TAG, "onPurchasesUpdated "+billingResult.toString());
			SendGameEventTrace("googlepay","onPurchasesUpdated:",billingResult.toString(),"");

			// Any non-OK code, including a user cancel, and an OK result with a null list all
			// report one failure with an empty product id.
			if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
					&& purchases != null) {
				for (Purchase purchase : purchases) {
					OnPurchase(purchase);
				}
			} else {
				Log.d(TAG, "purchase canceled or failed:" + billingResult.getResponseCode());
				OnBuyResult("", "", "", false);
			}
		}
	};

	/**
	 * Validates one purchase, then sends it down the consume path when it is a one-time product or
	 * the acknowledge path when it is a subscription. Purchases whose first product id is in
	 * neither list are dropped without a callback.
	 */
	private void OnPurchase(Purchase purchase)
	{
		// Pending purchases (allowed by enablePendingPurchases) fail the PURCHASED check and are
		// rejected here without any OnBuyResult call.
		if (purchase == null ||
				purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED ||
				purchase.getProducts() == null || purchase.getProducts().isEmpty() ||
				purchase.getPurchaseToken() == null || purchase.getPurchaseToken().isEmpty()) {
			Log.w(TAG, "Ignoring incomplete or non-purchased billing result");
			SendGameEventTrace("googlepay", "OnPurchaseRejected",
					"invalid_purchase_state", "");
			return;
		}

		// The signature is checked before anything is granted, so an unverifiable purchase never
		// reaches native code or the consume step.
		if (!verifyPurchaseSignature(purchase)) {
			Log.w(TAG, "Ignoring billing result with invalid signature");
			SendGameEventTrace("googlepay", "OnPurchaseRejected",
					"invalid_signature", "");
			return;
		}

		// Only the first product id is used, both for tracing and for choosing between the two
		// lists.
		Log.d(TAG, "Purchase received for product: " + purchase.getProducts().get(0));
		SendGameEventTrace("googlepay","OnPurchase",
				"product:"+purchase.getProducts().get(0),"");

		//退款等情况的处理，有需求再定义

		//判断是哪一种类型，内购还是订阅，查出参数来
		for(int i=0;i<sku_list.size();i++)
		{
			if (purchase.getProducts().get(0).equals(sku_list.get(i)))
			{
				final String productId = sku_list.get(i);
				try {
					// process receives the product id, the purchase token, a bridge to the native
					// grant and consume-confirm calls, and a consume step. A false result is
					// logged as a grant that was not persisted, and the game gets no failure
					// callback.
					if (!OneTimePurchaseProcessor.process(productId,
							purchase.getPurchaseToken(),
							new OneTimePurchaseProcessor.NativeBridge() {
								@Override
								public boolean grant(String grantedProductId,
										String purchaseToken) {
									return nativeGrantPurchase(
											grantedProductId, purchaseToken);
								}

								@Override
								public boolean confirmConsumed(String purchaseToken) {
									// A failed native confirmation is traced under the product id
									// and then returned to the processor unchanged.
									boolean confirmed =
											nativeConfirmPurchaseConsumed(purchaseToken);
									if (!confirmed) {
										Log.e(TAG,
												"Purchase consume confirmation was not persisted for product: "
														+ productId);
										SendGameEventTrace("googlepay",
												"OnPurchaseConfirmFailed",
												"product:" + productId, "");
									}
									return confirmed;
								}
							},
							(purchaseToken, completion) -> {
								ConsumeParams consumeParams =
										ConsumeParams.newBuilder()
												.setPurchaseToken(purchaseToken)
												.build();
								mBillingClient.consumeAsync(consumeParams, (result, token) -> {
									boolean consumed = result.getResponseCode()
											== BillingClient.BillingResponseCode.OK;
									Log.d(TAG, "onConsumeResponse code:"
											+ result.getResponseCode()
											+ " product:" + productId);
									SendGameEventTrace("googlepay","onConsumeResponse:",
											"getResponseCode:"
											+ result.getResponseCode(),"");
									completion.onComplete(consumed);
									// A failed consume also tells the game that the purchase
									// failed for this product.
									if (!consumed) {
										OnBuyResult(productId, "", "", false);
									}
								});
							})) {
						Log.e(TAG, "Purchase grant was not persisted for product: "
										+ productId);
						SendGameEventTrace("googlepay", "OnPurchaseGrantFailed",
								"product:" + productId, "");
						return;
					}
				} catch (Exception grantException) {
					Log.e(TAG, "Unable to process purchase for product: "
									+ productId,
							grantException);
				}
				return;
			}
		}

		for(int i=0;i<subscribe_sku_list.size();i++)
		{
			if (purchase.getProducts().get(0).equals(subscribe_sku_list.get(i)))
			{
				//订阅不需要消耗，收到后要通过AcknowledgePurchaseParams进行确认
				final String productId= subscribe_sku_list.get(i);
				// On OK, native code gets OnBuyItem as productId;orderId;token. This order differs
				// from OnBuyResult, which puts the token before the transaction id.
				AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener() {
					@Override
					public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
						Log.d(TAG,"onAcknowledgePurchaseResponse code:"+billingResult.getResponseCode()+" product:"+productId);
						if(billingResult.getResponseCode()==BillingClient.BillingResponseCode.OK) {
							// 以上回调表示开发者已承认Transfer的有效性
							Log.d(TAG, "OnBuyItem product:" + productId);

							CallJni("OnBuyItem",String.format("%s;%s;%s",
									productId, purchase.getOrderId(), purchase.getPurchaseToken()), null);
						}
						else
						{
							OnBuyResult(productId, "", "", false);
						}

					}
				};
				//判断状态是否为已购
				if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
					// Acknowledge the purchase if it hasn't already been acknowledged.
					if (!purchase.isAcknowledged()) {
						// Subscriptions that are already acknowledged skip this call, so they send
						// no OnBuyItem, for example when RestorePurchase reports them again.
						AcknowledgePurchaseParams acknowledgePurchaseParams =
								AcknowledgePurchaseParams.newBuilder()
										.setPurchaseToken(purchase.getPurchaseToken())
										.build();
						mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
					}
				}

				return;
			}
		}
	}
	/**
	 * Decodes the base64 key into an RSA public key and verifies a SHA1withRSA signature over the
	 * UTF-8 bytes of the purchase JSON against the base64-decoded signature. A missing key or
	 * signature, bad base64, a bad key or a failed check all return false.
	 */
	private boolean verifyPurchaseSignature(Purchase purchase)
	{
		String signature = purchase.getSignature();
		String originalJson = purchase.getOriginalJson();
		if (mIabPublicKey == null || mIabPublicKey.isEmpty()
				|| signature == null || signature.isEmpty()
				|| originalJson == null) {
			return false;
		}
		try {
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.decode(mIabPublicKey, Base64.DEFAULT)));
			Signature verifier = Signature.getInstance("SHA1withRSA");
			verifier.initVerify(key);
			verifier.update(originalJson.getBytes(StandardCharsets.UTF_8));
			return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (Exception e) {
			Log.e(TAG, "Purchase signature check failed: " + e.toString());
			return false;
		}
	}

	/**
	 * Queries the owned in-app and subscription purchases and runs each through OnPurchase, so
	 * unconsumed one-time purchases go through the grant and consume steps again and
	 * unacknowledged subscriptions are acknowledged. Non-OK responses are only logged.
	 */
	public void RestorePurchase()
	{
		Log.e(TAG,"RestorePurchase");
		final BillingClient billingClient = this.mBillingClient;

		billingClient.queryPurchasesAsync(
				QueryPurchasesParams.newBuilder()
						.setProductType(BillingClient.ProductType.INAPP).build(),
				new PurchasesResponseListener() {
					@Override
					public void onQueryPurchasesResponse(BillingResult billingResult,
														 List<Purchase> list) {
						Log.d(TAG,"onQueryPurchasesResponse ProductType.INAPP : " + billingResult.toString());

						if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK){
							for (Purchase purchase : list) {
								OnPurchase(purchase);
							}
						}
					}
				}
		);
		billingClient.queryPurchasesAsync(
				QueryPurchasesParams.newBuilder()
						.setProductType(BillingClient.ProductType.SUBS).build(),
				new PurchasesResponseListener() {
					@Override
					public void onQueryPurchasesResponse(BillingResult billingResult,
														 List<Purchase> list) {
						Log.d(TAG,"onQueryPurchasesResponse ProductType.SUBS : " + billingResult.toString());

						if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK){
							for (Purchase purchase : list) {
								OnPurchase(purchase);
							}
						}
					}
				}
		);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);

		// Forwards activity results to the cloud helper, which exists only when InitGooglePlay
		// created it.
		if (mCloud != null)
			mCloud.onActivityResult(requestCode, resultCode, data);

	}

	/**
	 * Ends the billing connection and clears the field so that later billing calls see null
	 * instead of a closed client.
	 */
	public void onDestroy() {
		Log.d(TAG, "Destroying helper.");
		try
		{
			if (mBillingClient != null)
				mBillingClient.endConnection();
			mBillingClient = null;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		super.onDestroy();
	}
	
	
	void complain(String message) {
		Log.e(TAG, "**** TrivialDrive Error: " + message);
	}
	
    
	GoogleCloud mCloud = null;
	public FirebaseAnalytics mFirebaseAnalytics = null;


    /**
     * Looks up the cached ProductDetails for the id and launches the Play purchase UI; the final
     * result arrives later through purchasesUpdatedListener.
     */
    public void BuyItem(final String productid) {

		if(googleiap_is_ok)
		{
			// The work runs on m_Handler. A Looper is prepared when that thread has none, and it
			// is looped only in that case after the work finishes.
			m_Handler.post(() -> {
				int preparedLooper = 0;
				if (null == Looper.myLooper()) {
					Looper.prepare();
					preparedLooper = 1;
				}
				try {
					Log.d(TAG, "Buy:" + productid);
					Log.d(TAG, "listOfProductDetails size:" + listOfProductDetails.size());
					boolean found = false;
					for (int i = 0; i < listOfProductDetails.size(); i++) {
						if (listOfProductDetails.get(i).getProductId().equals(productid)) {
							found = true;
							//设置商品和需要展示的对象（目前版本1个商品只展示一个优惠，所以这里类型可以先写死，默认获取第一个）

							//构建ProductDetailParams 集合，指定需要支付的商品
							ArrayList<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
							//支持查询多个商品，但只能为同一商品类型（都是消耗品，或都是订阅）
							//订阅需要附带offerToken ，并且可能有多种
							if (BillingClient.ProductType.SUBS.equals(listOfProductDetails.get(i).getProductType())
									&& null != listOfProductDetails.get(i).getSubscriptionOfferDetails()) {
								// Subscriptions use the offer token of their first offer; one-time
								// products need no token.
								productDetailsParamsList.add(
										BillingFlowParams.ProductDetailsParams.newBuilder()
												.setProductDetails(listOfProductDetails.get(i))
												.setOfferToken(listOfProductDetails.get(i).getSubscriptionOfferDetails().get(0).getOfferToken())
												.build());
							} else {
								productDetailsParamsList.add(
										BillingFlowParams.ProductDetailsParams.newBuilder()
												.setProductDetails(listOfProductDetails.get(i))
												.build());
							}
							//创建BillingFlowParams
							final BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
									.setProductDetailsParamsList(productDetailsParamsList)
									.build();
							Log.d(TAG, "Buy2:" + productid);
							//使用BillingFlowParams 启动Google Play计费框架界面
							BillingResult launchResult = mBillingClient.launchBillingFlow(GooglePayActive.this, billingFlowParams);
							SendGameEventTrace("googlepay", "BuyItem:", productid, "getResponseCode:" + launchResult.getResponseCode());
							// A launch that does not return OK reports failure at once; an OK
							// launch waits for the purchase listener.
							if (launchResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
								Log.e(TAG, "支付调用失败:" + launchResult.getResponseCode());
								OnBuyResult(productid, "", "", false);
							}
							// Returns after the first matching id, so the not-found check below
							// runs only when no details matched.
							return;
						}
					}
					if (!found) {
						Log.e(TAG, "支付商品未找到:" + productid);

						OnBuyResult(productid, "", "", false);
					}

				} catch (Exception e) {
					Log.e(TAG, e.toString());
					SendGameEventTrace("googlepay", "BuyItem:", productid, "Exception:" + e.toString());
					OnBuyResult(productid, "", "", false);
				}
				// Looper.loop blocks this thread processing messages, and runs only when this task
				// prepared the Looper itself.
				if (preparedLooper != 0)
					Looper.loop();
			});
		}else{
			//商品信息未就绪，不能进行支付
			Log.d(TAG,"googleiap_is_ok is false");
			SendGameEventTrace("googlepay","BuyItem:",productid,
					"googleiap_is_ok is false will CheckGooglePay ");

			// When product details are not ready, failure is reported at once on the caller's
			// thread.
			OnBuyResult(productid, "", "", false);

		}
    }

    public boolean IsLoginGoogle()
    {
    	// True only between onConnected and onDisconnected, which set and clear mPlayersClient.
    	if(mPlayersClient != null)
    		return true;
    	else
    		return false;
    }
    public void ShowCloudSaveUI(String strSaveName)
    {
    	
    	//需要封装一下，否则做成异步的后回调JNI
    	Log.e("gamestudio","ShowCloudSaveUI");
    	// mCloud exists only when InitGooglePlay ran with bNeedGameServer and maxSnapshot above
    	// zero; otherwise the user sees a toast.
    	if(mCloud!=null)
    	{
    		mCloud.strSaveName = strSaveName;
        	mCloud.ShowSaveUI();
    	}
    	else
    	{
    		Toast.makeText(this, "Google Cloud Init Fail,Try again later ", Toast.LENGTH_SHORT).show();
    	}
    	
    	
    }
    
   
  
    
    /**
     * Stores the players client, creates the achievement and leaderboard clients, and asks for the
     * current player twice: the first request fills id, name and image, the second refreshes name
     * and image. mCloud is told about the connection.
     */
    private void onConnected(PlayersClient playersClient) {
		SendGameEventTrace("googleclient","onConnected","","");

		Log.d(TAG, "onConnected(): connected to Google APIs");
    	try{
    		// Runs asynchronously, so the player fields stay at their old values until the task
    		// succeeds; a failed task leaves them untouched.
    		playersClient.getCurrentPlayer().addOnCompleteListener(task -> {
				if (task.isSuccessful()) {
					mPlayerId = task.getResult().getPlayerId();
					mDisplayName = task.getResult().getDisplayName();
					mImageURL = task.getResult().getIconImageUrl();
				}
			});
        	mPlayersClient = playersClient;
        	
    		mAchievementsClient = PlayGames.getAchievementsClient(this);
        	mLeaderboardsClient = PlayGames.getLeaderboardsClient(this);
        	mPlayersClient.getCurrentPlayer()
            .addOnCompleteListener(new OnCompleteListener<Player>() {
                @Override
                public void onComplete(Task<Player> task) {
                    String displayName;
                    String image_url ="";
                    if (task.isSuccessful()) {
                    	displayName = task.getResult().getDisplayName();
						image_url = task.getResult().getIconImageUrl();
                        Log.d(TAG, "getCurrentPlayer: " + task.getResult());
                    } else {
                        Log.d(TAG,task.getException().toString());
                    	displayName = "???";
                    }
                    // The "???" fallback is never stored, because fields change only on success.
                    if (task.isSuccessful()) {
                        mDisplayName = displayName;
						mImageURL = image_url;

					}
                }
            });
        	
        	if(mCloud!=null)
        	mCloud.onConnected(playersClient);

    	}
    	catch (Exception e)
    	{
    		Log.e(TAG, "onConnected exception:"+e.toString());
    	}
    	
    }
    
    /**
     * Clearing the clients makes IsLoginGoogle false, so the Play Games methods skip their work or
     * prompt for login.
     */
    private void onDisconnected() {
		SendGameEventTrace("googleclient","onDisconnected","","");

		//空可能发生竞争问题，后续需要进行NULL检测
        Log.d(TAG, "onDisconnected()");
        mAchievementsClient = null;
        mLeaderboardsClient = null;
        mPlayersClient = null;

        if(mCloud!=null)
    	mCloud.onDisconnected();
    }
    
    public void LoginGoogle()
    {
    	// Does nothing when already signed in, or when mGamesSignInClient is null because
    	// bNeedGameServer was false. The tip is shown before the sign-in result is known.
    	if(!IsLoginGoogle())
    	{
    		Log.d(TAG, "LoginGoogle()");
    		ShowTips("Signing in to Google...", 1);
			if (mGamesSignInClient != null) {
				// A completed sign-in connects the clients, as InitGooglePlay's check does.
				mGamesSignInClient.signIn().addOnCompleteListener(task -> {
					if (task.isSuccessful() && task.getResult().isAuthenticated())
						onConnected(PlayGames.getPlayersClient(this));
				});
			}
    	}
    	
    }

	/**
	 * Stores the configuration, then sets up sign-in and cloud, then analytics, then billing. Each
	 * client is created only while its field is null, so repeated calls update the stored settings
	 * but do not rebuild clients.
	 */
	protected void InitGooglePlay(String iabPublicKey, boolean bNeedGameServer, int maxSnapshot, boolean bNeedfirebase) {
		mIabPublicKey = iabPublicKey;
		this.bNeedGameServer = bNeedGameServer;
		this.mmaxSnapshot = maxSnapshot;
		this.bNeedfirebase = bNeedfirebase;

		if (bNeedGameServer && mGamesSignInClient == null) {
			mGamesSignInClient = PlayGames.getGamesSignInClient(this);

			// The initial sign-in check: an authenticated player connects the clients, anything
			// else clears them, and a task failure is only logged and traced.
			mGamesSignInClient.isAuthenticated().addOnCompleteListener(task -> {
				if (task.isSuccessful() && task.getResult().isAuthenticated()) {
					// Continue with Play Games Services
					Log.d(TAG, "InitGooglePlay onConnected:");
					onConnected(PlayGames.getPlayersClient(this));

				} else {
					// Not signed in: clear the Play Games clients
					onDisconnected();
				}
			})
			.addOnFailureListener(new OnFailureListener() {
				@Override
				public void onFailure(Exception e) {
					Log.e(TAG, e.toString());
					SendGameEventTrace("googleclient","onFailure","","");
				}
			});
			// The cloud helper is created only together with the first sign-in client and only for
			// a positive snapshot count.
			if (maxSnapshot > 0) {
				Log.d(TAG, "init GoogleCloud");
				mCloud = new GoogleCloud(this, maxSnapshot);
			}
		}
		try {
			if (bNeedfirebase && mFirebaseAnalytics == null) {
				Log.d(TAG, "init mFirebaseAnalytics");
				mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
			}
			else{
				// This log also runs when bNeedfirebase is false, not only when an instance
				// already exists.
				Log.d(TAG, "InitGooglePlay: mFirebaseAnalytics had Instance not do it again.");
			}
		}catch (Exception e) {
			e.printStackTrace();

		}

		// Without a key no billing client is built, so googleiap_is_ok never becomes true and
		// BuyItem always reports failure.
		if (mIabPublicKey != null && !mIabPublicKey.isEmpty()) {//检查支付秘钥
	        Log.d(TAG, "Creating IAB helper.");
	        try
	        {
	           if(mBillingClient == null)
	           {
	           		// Pending one-time purchases are enabled, so purchases can arrive in a pending
	           		// state, which OnPurchase rejects.
	           		PendingPurchasesParams pendingPurchasesParams = PendingPurchasesParams.newBuilder()
															.enableOneTimeProducts()
															.build();
					//构建BillinngClient; 接收 一次性购买和订阅 的购买事件
					mBillingClient = BillingClient.newBuilder(this)
								.setListener(purchasesUpdatedListener)
								.enablePendingPurchases(pendingPurchasesParams)
	                           .enableAutoServiceReconnection()
								.build();

	               Log.d(TAG, "初始化支付: sendEmptyMessage");
				   // Message 1 starts the connect, query and retry cycle in mConnectHandler.
				   mConnectHandler.sendEmptyMessage(1);//开始初始化逻辑
				}
	        }
	        catch(Exception e)
	        {
	            Log.d(TAG, "mHelper.startSetup Error: " + e.getMessage());
				SendGameEventTrace("googlepay","BillingClient init fail",
						e.getMessage(),"");

			}
		}
        Log.d(TAG, "Starting setup.");
    }
        
    /**
     * When not signed in, it starts LoginGoogle and returns without showing the leaderboard, so
     * the caller must ask again after login.
     */
    public void ShowLeaderboard(String leaderboard) 
    {
    	Log.d(TAG, "ShowLeaderboard "+leaderboard);
    	m_Handler.post(() -> {
			int preparedLooper=0;
			//确保该代码运行在带有消息循环的线程时
			if(null == Looper.myLooper() )
			{
				Looper.prepare();//添加调用prepare函数确保该线程有消息循环
				preparedLooper=1;
			}
			try
			{
				if(!IsLoginGoogle())
				{
				   LoginGoogle();
				   return;
				}

				mLeaderboardsClient.getLeaderboardIntent(leaderboard)
						.addOnSuccessListener(new OnSuccessListener<Intent>() {
							@Override
							public void onSuccess(Intent intent) {
								startActivityForResult(intent, RC_UNUSED);
							}
						})
						.addOnFailureListener(new OnFailureListener() {
							@Override
							public void onFailure(Exception e) {
								Log.e(TAG, e.toString());
							}
						});


			}
			catch (Exception e)
			{
				Log.e(TAG, e.toString());
			}
			if( preparedLooper!=0 )
				Looper.loop();
		});
    }
    
    /**
     * Loads the current player's all-time public rank into mLeaderboardRank for GetLeaderboard to
     * read. The load is asynchronous and does nothing when not signed in.
     */
    public void LoadLeaderboard(String leaderboard)
    {
    	Log.d(TAG, "LoadLeaderboard "+leaderboard);
		m_Handler.post(() -> {
			if(IsLoginGoogle())
			{
				int preparedLooper=0;
				//确保该代码运行在带有消息循环的线程时
				if(null == Looper.myLooper() )
				{
					Looper.prepare();//添加调用prepare函数确保该线程有消息循环
					preparedLooper=1;
				}
				try
				{
					mLeaderboardsClient.loadCurrentPlayerLeaderboardScore(leaderboard,
									LeaderboardVariant.TIME_SPAN_ALL_TIME,
									LeaderboardVariant.COLLECTION_PUBLIC)
							.addOnSuccessListener(new OnSuccessListener<AnnotatedData<LeaderboardScore>>() {
								@Override
								public void onSuccess(AnnotatedData<LeaderboardScore> leaderboardScoreAnnotatedData) {
									if(leaderboardScoreAnnotatedData!=null&&leaderboardScoreAnnotatedData.get()!=null)
									{
										// Locked because the success callback and GetLeaderboard
										// callers may run on different threads.
										synchronized (mLeaderboardRank) {
											if (mLeaderboardRank.containsKey(leaderboard))
												mLeaderboardRank.remove(leaderboard);
											mLeaderboardRank.put(leaderboard, leaderboardScoreAnnotatedData.get().getRank());
											Log.d(TAG, "LoadLeaderboard Value:" + leaderboardScoreAnnotatedData.get().getRank());
										}
									}
									else
									{
										Log.e(TAG, "LoadLeaderboard null:"+leaderboard);
									}
								}
							})
							.addOnFailureListener(new OnFailureListener() {
								@Override
								public void onFailure(Exception e) {
									Log.e(TAG, "LoadLeaderboard err:"+leaderboard);
									Log.e(TAG, e.toString());
								}
							});

				}
				catch (Exception e)
				{
					Log.e(TAG, e.toString());
				}
				if( preparedLooper!=0 )
					Looper.loop();
			}
		});
    	
    }
	/**
	 * Holds one cached rank per leaderboard id, replaced on each successful load; entries are
	 * never removed.
	 */
	HashMap<String, Long> mLeaderboardRank=new HashMap<String, Long>();
	/**
	 * Returns the last loaded rank, or 0 when none has been loaded yet or a lookup throws; for
	 * example, calling it right after LoadLeaderboard usually gives 0.
	 */
	public long GetLeaderboard(String leaderboard)
	{
		try {
			synchronized (mLeaderboardRank) {
				if (mLeaderboardRank.containsKey(leaderboard))
					return mLeaderboardRank.get(leaderboard);
			}
		}
		catch(Exception e)
		{
			Log.e(TAG, e.toString());
		}
		return 0;
	}
    
    public void ShowAchievement() 
    {

    	m_Handler.post(() -> {
			int preparedLooper=0;
			//确保该代码运行在带有消息循环的线程时
			if(null == Looper.myLooper() )
			{
				Looper.prepare();//添加调用prepare函数确保该线程有消息循环
				preparedLooper=1;
			}
			try
			{
				// Unlike ShowLeaderboard, this does not start a login when the user is not signed
				// in.
				if(IsLoginGoogle())
				{
					mAchievementsClient.getAchievementsIntent()
							.addOnSuccessListener(new OnSuccessListener<Intent>() {
								@Override
								public void onSuccess(Intent intent) {
									startActivityForResult(intent, RC_UNUSED);
								}
							})
							.addOnFailureListener(new OnFailureListener() {
								@Override
								public void onFailure(Exception e) {
									Log.e(TAG, e.toString());
								}
							});
				}


			}
			catch (Exception e)
			{
				Log.e(TAG, e.toString());
			}
			if( preparedLooper!=0 )
				Looper.loop();//finish调用后，运行loop退出循环
		});

    }
    
    public void ReportScore(String leaderboard,int score) 
    {

    	m_Handler.post(() -> {
			int preparedLooper=0;
			//确保该代码运行在带有消息循环的线程时
			if(IsLoginGoogle())
			{
				if(null == Looper.myLooper() )
				{
					Looper.prepare();//添加调用prepare函数确保该线程有消息循环
					preparedLooper=1;
				}
				try
				{
					// The submission is not waited on; when the user is not signed in, the score
					// is dropped without any notice.
					mLeaderboardsClient.submitScore(leaderboard, score);
				}
				catch (Exception e)
				{
					Log.e(TAG, e.toString());
				}
				if( preparedLooper!=0 )
					Looper.loop();//finish调用后，运行loop退出循环
			}
		});
    
    }
    
    public void UnLockAchievement(String achievementID) 
    {
       
    	m_Handler.post(() -> {
			//确保该代码运行在带有消息循环的线程时
			if(IsLoginGoogle())
			{
				int preparedLooper=0;
				if(null == Looper.myLooper() )
				{
					Looper.prepare();//添加调用prepare函数确保该线程有消息循环
					preparedLooper=1;
				}
				try
				{
					// Like IncrementAchievement, this is skipped silently when the user is not
					// signed in.
					mAchievementsClient.unlock(achievementID);
				}
				catch (Exception e)
				{
					Log.e(TAG, e.toString());
				}
				if( preparedLooper!=0 )
					Looper.loop();//finish调用后，运行loop退出循环
			}
		});
    }

    public void IncrementAchievement(String achievementID, int step) 
    {
    	
    	m_Handler.post(() -> {
    		//确保该代码运行在带有消息循环的线程时
			if(IsLoginGoogle())
			{
				int preparedLooper=0;
				if(null == Looper.myLooper() )
				{
					Looper.prepare();//添加调用prepare函数确保该线程有消息循环
					preparedLooper=1;
				}
				try
				{
					mAchievementsClient.increment(achievementID, step);
				}
				catch (Exception e)
				{
					Log.e(TAG, e.toString());
				}
				if( preparedLooper!=0 )
					Looper.loop();//finish调用后，运行loop退出循环
			}
		});
    	
    }
    
    public String GetCurrentUserName()
    {
    	
    	// The cached display name, empty until a player lookup succeeds.
    	return mDisplayName;
    }

	public String GetCurrentUserImageURL(){
	
    	return mImageURL;
    }
    
    public String GetCurrentUserID()
    {
    	return mPlayerId;
    }
    /**
     * Returns the store's formatted price when details for the id are loaded, otherwise the
     * caller's localPrice. For example, before the billing connection finishes,
     * GetLocalPrice("coin", "$0.99") returns "$0.99".
     */
    public String GetLocalPrice(String productID, String localPrice)
    {
    		Log.i(TAG," GetLacalPrice:"+productID);
    		for(ProductDetails pd:listOfProductDetails)
    		{
        		if(pd.getProductId().equals(productID))
            	{
					// Subscriptions report the first pricing phase of their first offer; every
					// other type uses the one-time offer price.
					if (BillingClient.ProductType.SUBS.equals(pd.getProductType())
							&& null!= pd.getSubscriptionOfferDetails())
					{
						Log.i(TAG,productID+"sub GetLacalPrice:"+pd.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice());
						return pd.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice();
					}
					Log.i(TAG,productID+" GetLacalPrice:"+pd.getOneTimePurchaseOfferDetails().getFormattedPrice());
					return pd.getOneTimePurchaseOfferDetails().getFormattedPrice();
            	}
    		}
    	return localPrice;
    	
    }
    @Override
    protected void onResume() {
        super.onResume();
    } 

	/**
	 * Only success sends OnBuyItem to native code, as product;token;transId; a failure is only
	 * logged, and native code gets no call.
	 */
	protected void OnBuyResult(String product, String transId, String token, boolean success) {
		Log.d(TAG, "OnBuyResult");
		//format productId;token;transactionId
		//生成编码后的字符串，以便传递回C++
		if (success) {
            Log.d(TAG, "OnBuyResult true");

			CallJni("OnBuyItem",product+";"
					+token+";"
					+transId,null);
		}
		else
		{
            Log.d(TAG, "OnBuyResult false");
		}
	}
}
