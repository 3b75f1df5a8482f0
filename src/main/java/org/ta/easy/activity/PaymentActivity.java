/*
 * Shows the fare, times and route of a finished ride, lets the customer pay for it through the
 * payment system selected in the taxi service settings, and manages the list of saved cards. The
 * presenter fills the ride fields through the view callbacks. A token request prepares the
 * Braintree or Paystack path, depending on the payment system id. The action button dispatches on
 * that id, and a successful payment stops the presenter's checker before moving on to driver
 * evaluation or the pickup map. The card list is reloaded on start, on pull-to-refresh, after the
 * card-add screen reports success, and after a default or delete action.
 */
package org.ta.easy.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spanned;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import es.dmoral.toasty.Toasty;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.ta.easy.R;
import org.ta.easy.activity.menu.ViewPayCard;
import org.ta.easy.instances.AddressPush;
import org.ta.easy.instances.Cards;
import org.ta.easy.instances.Customer;
import org.ta.easy.instances.Order;
import org.ta.easy.instances.TaxiService;
import org.ta.easy.instances.TaxiServiceSettings;
import org.ta.easy.queries.api.utils.Options;
import org.ta.easy.queries.api.utils.ServerFails;
import org.ta.easy.queries.payment.PayOrder;
import org.ta.easy.queries.payment.PaymentsToken;
import org.ta.easy.queries.payment.paystack.PaystackHelper;
import org.ta.easy.queries.payment.rivhit.RivhitCardAvailable;
import org.ta.easy.queries.payment.rivhit.RivhitCustomParameter;
import org.ta.easy.queries.payment.wayforpay.QueryCardMenage;
import org.ta.easy.queries.payment.wayforpay.QueryCards;
import org.ta.easy.queries.payment.wayforpay.WfpSdkWrapper;
import org.ta.easy.service.StatusObserver;
import org.ta.easy.utils.net.OkAsyncPost;
import org.ta.easy.view.recycler.DividerItemDecoration;
import org.ta.easy.view.recycler.OnRecyclerViewMenuListener;
import org.ta.easy.view.recycler.RecyclerCardsListAdapter;
import org.ta.easy.view.widget.StatefulRecyclerView;
import org.ta.easy.visa.PresenterPaymentActivity;
import org.ta.easy.visa.iPayment;

public class PaymentActivity extends BaseActivity implements iPayment.ActivityView, OnRecyclerViewMenuListener, View.OnClickListener {

  public static final String BUNDLE_KEY_SETUP = "TAXI_SERVICE_SETUP";
  /**
   * Extras key for the unpaid order passed as a Parcelable; when the key is absent, mOrder stays
   * null.
   */
  public static final String BUNDLE_KEY_ORDER = "ORDER_UNPAID";
  private ProgressDialog mProgressDialog;
  private TextView mTimeRide, mTimeWait, mLenght;
  // History
  private TextView historyDate, historyTime, historyAddressStart, historyAddressFinish;
  private iPayment.Presenter presenter;
  private RecyclerCardsListAdapter mAdapter;
  SwipeRefreshLayout swipeRefreshLayout;
  RecyclerView list;
  private PaystackHelper mPaystackHelper;
  private String mToken;
  private StatusObserver.ManageTimerHandler mHandler;
  private StatusObserver.ManageTimerWrapper mManageTimer;
  private final int BRAINTREE_REQUEST_CODE_OK = 222;
  /**
   * Copied from the service setting in onCreate; decides whether a successful payment opens the
   * driver evaluation screen or the pickup map.
   */
  private boolean mShowEvaluate = true;
  private Order mOrder;

  /**
   * Replaces the adapter's data with the server's card list. Both the success and error paths stop
   * the refresh spinner, so a pull-to-refresh never stays spinning after the request ends.
   */
  private void getRequestCards(RecyclerCardsListAdapter adapter) {
   new QueryCards( new Options(TaxiService.getInstance(), Customer.getInstance()), new QueryCards.OnWfpCardsListener() {
    @Override
    public void onSuccess(List<Cards> cards) {
     adapter.setDataChanged(cards);
     swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onError(Exception t) {
     // Reports the failure using the exception's message; the list keeps whatever data it already
     // had.
     Toasty.error(getApplicationContext(), t.getMessage()).show();
     swipeRefreshLayout.setRefreshing(false);
    }
   });
  }


  @Override
  public int setResourceLayout() {
   return R.layout.activity_payment;
  }

  @Override
  public boolean setDisplayHomeAsUpEnabled() {
   return false;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
   super.onCreate(savedInstanceState);
   TaxiServiceSettings setup = getCurrentSettings();


   Bundle bundle = getIntent().getExtras();
   if (bundle != null && bundle.containsKey(BUNDLE_KEY_ORDER)) {
    // When the order is absent, every payment path that reads its id depends on this value being
    // set.
    mOrder = bundle.getParcelable(BUNDLE_KEY_ORDER);
   }

   // The adapter reports card menu choices back to onMenuItemClick through this activity as
   // listener.
   mAdapter = new RecyclerCardsListAdapter(this, false);
   mAdapter.setOnRecyclerViewMenuListener(this);

   StatefulRecyclerView recycler = findViewById(R.id.list);
   // StatefulRecyclerView shows the empty view when the adapter has no cards.
   recycler.setEmptyView(findViewById(R.id.empty_view));
   recycler.addItemDecoration(new DividerItemDecoration(this, android.R.drawable.divider_horizontal_bright));
   recycler.setLayoutManager(mAdapter.getLayoutManager());
   recycler.setAdapter(mAdapter);

   swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
   swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
    @Override
    public void onRefresh() {
     getRequestCards(mAdapter);
    }
   });

   mShowEvaluate = setup.isUseDriverRate();
   // initView must run before the presenter is created and before showProgressDialog, because it
   // creates mProgressDialog and finds the text views that the presenter's callbacks write to.
   initView();
   presenter = new PresenterPaymentActivity(this);
   // Hands the order to the presenter so it can fill date, addresses, times, length and total
   // through the view callbacks.
   presenter.doUpdateParams(mOrder);
   this.showProgressDialog();
   // The action button starts disabled and grey, so it cannot be pressed while the token and ride
   // data are loading.
   findViewById(R.id.btnAction).setEnabled(false);
   findViewById(R.id.btnAction).setBackgroundColor(Color.GRAY );

   // After 4000 ms, that is four seconds, the button is enabled and recoloured in the brand
   // colour. hideProgressDialog also enables it, so whichever happens first unlocks it.
   new Handler().postDelayed(new Runnable() {
    @Override
    public void run() {
     findViewById(R.id.btnAction).setEnabled(true);
     set_buttons(findViewById(R.id.btnAction), TaxiService.getInstance().getBrandColor());
    }
   }, 4000);

   final int idPaymentSys = setup.getIdPaymentSys();
   // Requests a payment token; only ids 1 and 4 use it.
   initPaymentToken(savedInstanceState,idPaymentSys);

   findViewById(R.id.btn_Cardadd).setOnClickListener(new View.OnClickListener() {
    @Override
    public void onClick(final View view) {
     if (view.getId() == R.id.btn_Cardadd) {
      // Opens the card-add flow; its result arrives in onActivityResult under
      // WfpSdkWrapper.REQUEST_CODE.
      new WfpSdkWrapper(getActivity(), new Options(TaxiService.getInstance(), Customer.getInstance()));
     }
    }
   });

   findViewById(R.id.btnAction).setOnClickListener(new View.OnClickListener() {
    @Override
    public void onClick(View view) {
     // Dispatches on the payment system id read once in onCreate: 1 calls payBrainTree, 2 runs the
     // Rivhit card check, 4 uses Paystack, and 3 and 5 post pay_order straight to the taxi server.
     // Any other id does nothing.
     switch (idPaymentSys) {
      case 1:
       payBrainTree();
       break;
      case 2:
       initPayHebrew();
       break;
      case 4:
       // mPaystackHelper exists only after the token request succeeds, so a press before that is
       // ignored.
       if (mPaystackHelper != null) {
        mPaystackHelper.initPay(mOrder.getIdOrder(), new PaystackHelper.OnPaystackListener() {
         @Override
         public void onComplete() {
          findViewById(R.id.btnAction).setEnabled(false);
         }

         @Override
         public void onPaymentFailed() {
          Toasty.error(getBaseContext(), R.string.payment_false, Toast.LENGTH_SHORT).show();
          hideProgressDialog();
         }

         @Override
         public void onProgress() {
          findViewById(R.id.btnAction).setEnabled(false);
         }


        });
       }
       break;
      case 3:
      case 5:
       // The host comes from the taxi service's IP setting.
       String url = String.format("https://%s/taxi/client_app/get_taxi_light.php",
        TaxiService.getInstance().getIp());
       // Body identifies the service, the customer by phone and code, and the order; ids are sent
       // as strings.
       JSONObject object = new JSONObject();
       try {
        object.put("command", "pay_order");
        object.put("id_taxi", String.valueOf(TaxiService.getInstance().getId()));
        object.put("phone", Customer.getInstance().getPhone());
        object.put("code", Customer.getInstance().getCode());
        object.put("id_order", String.valueOf(mOrder.getIdOrder()));
       } catch (JSONException e) {
        e.printStackTrace();
       }

       url = String.format(url);

       OkAsyncPost okAsyncPost = new OkAsyncPost(url);
       okAsyncPost.addHeader("Content-Type", "application/json");
       okAsyncPost.addBodyString(object.toString());
       // The response is handled by its pay_order object. Status 2 opens a web page, status -1 or
       // a missing status shows error_data, and status 1 finishes the payment. A body that is not
       // JSON, or has no pay_order object, is dropped silently.
       okAsyncPost.doRequest(new OkAsyncPost.CustomCallback() {
        @Override
        public void onSucess(String jsonString) {
         JSONObject resp = null;
         try {
          resp = new JSONObject(jsonString);
         } catch (JSONException e) {
          e.printStackTrace();
         }
         if (resp == null) {
          return;
         }
         final JSONObject payOrderResponse = resp.optJSONObject("pay_order");
         if (payOrderResponse == null) {
          return;
         }
         // Status 2 carries url, method and body for a web payment page. Each of them defaults to
         // a single space when missing.
         if (payOrderResponse.optInt("status", -1) != -1 && payOrderResponse.optInt("status", -1) == 2) {
          final JSONObject data = payOrderResponse.optJSONObject("data");

          runOnUiThread(new Runnable() {
           @Override
           public void run() {
            Intent i = new Intent(getActivity(), Cr_WebActivity.class);
            i.putExtra("url", data.optString("url", " "));
            i.putExtra("method", data.optString("method", " "));
            i.putExtra("body", data.optString("body", " "));
            i.putExtra("idOrder", String.valueOf(mOrder.getIdOrder()));
            // The web page is started for a result with Cr_WebActivity.REQUEST_CODE_OK; its
            // outcome goes through onActivityResult.
            getActivity().startActivityForResult(i, Cr_WebActivity.REQUEST_CODE_OK);
           }
          });
         }

         // optInt returns the -1 default when status is absent or not a number, so a response
         // without a status is shown as an error. The toast falls back to "ERROR" when error_data
         // is missing.
         if (payOrderResponse.optInt("status", -1) == -1) {
          runOnUiThread(new Runnable() {
           @Override
           public void run() {
            Toasty.error(getActivity(), payOrderResponse.optString("error_data", "ERROR"), Toast.LENGTH_LONG).show();
           }
          });
         }

         // With status 1, the payment is complete: the checker is stopped and the evaluation
         // screen opens, or, when evaluation is off, the pickup map opens.
         if (payOrderResponse.optInt("status", -1) == 1) {
          if (mShowEvaluate) {
           paySuccessNotice();
           showEvaluateDriver(mOrder.getIdOrder());
          } else {
           Intent intent = new Intent((PaymentActivity.this), MapAddressPickUp.class);
           PaymentActivity.this.startActivity(intent);
          }
         }
        }

        @Override
        public void onFailure(String value) {
         // A failed request closes the payment screen.
         finish();
        }
       });
       break;

     }
    }
   });
  }


  @Override
  protected void onStart() {
   super.onStart();
   // The card list and the presenter's start are repeated on every onStart, so they also run when
   // the user returns from the card or payment screens.
   getRequestCards(mAdapter);
   presenter.doStart(mOrder);

  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
   super.onSaveInstanceState(outState);
  }

  @Override
  protected void onDestroy() {
   // Clears the shared Order instance and stops the presenter's checker before the activity is
   // torn down.
   Order.getInstance().cleanAll();
   presenter.doStopChecker();
   super.onDestroy();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
   super.onActivityResult(requestCode, resultCode, data);

   // A successful card-add screen reports "WebPaySuccess" in its extras, which triggers a card
   // list reload. Other result strings are ignored.
   if (resultCode == Activity.RESULT_OK && data != null) {
    Bundle bundle = data.getExtras();
    if (requestCode == WfpSdkWrapper.REQUEST_CODE && bundle != null) {
     if (bundle.containsKey("WFPayCardActivityResult")) {
      String result = bundle.getString("WFPayCardActivityResult", "");
      switch (result) {
       case "WebPaySuccess":
        getRequestCards(mAdapter);
        break;
      }
     }

    }
   }

   // Any result other than RESULT_OK, for any request code, shows the payment-failed toast and
   // hides the progress dialog.
   if (resultCode == Activity.RESULT_OK) {
    switch (requestCode) {
     case PaystackHelper.REQUEST_CODE:
      if (mPaystackHelper != null) {
       mPaystackHelper.onActivityResult(requestCode, data);
      }
      break;
     // 777 is the request code used for the Rivhit card entry screen started in initPayHebrew; a
     // successful return shows the progress dialog again.
     case 777:
      showProgressDialog();
      break;
    }
   } else {
    Toasty.error(getBaseContext(), R.string.payment_false, Toast.LENGTH_SHORT).show();
    hideProgressDialog();
   }


  }

  @Override
  public void onClick(View v) {

  }

  private void initProgressBar() {
   // The dialog cannot be cancelled by touch or back. It closes only through hideProgressDialog or
   // the token error path.
   mProgressDialog = new ProgressDialog(this, R.style.DialogStyle);
   mProgressDialog.setCanceledOnTouchOutside(false);
   mProgressDialog.setCancelable(false);
   mProgressDialog.setMessage(getString(R.string.updating_data));
   this.showProgressDialog();
  }

  private void initView() {
   historyDate = findViewById(R.id.history_date);
   historyTime = findViewById(R.id.history_time);
   historyAddressStart = findViewById(R.id.history_address_start);
   historyAddressFinish = findViewById(R.id.history_address_finish);
   mTimeRide = findViewById(R.id.ride_value);
   mLenght = findViewById(R.id.order_lenght);
   mTimeWait = findViewById(R.id.waiting_value);
   initProgressBar();
  }


  public void payBrainTree() {
   showProgressDialog();
  }

  // View
  @Override
  public void fillDateTime(String date, String time) {
   historyDate.setText(date);
   historyTime.setText(time);
  }

  @Override
  public void addressList(List<AddressPush> addressPushes) {
   // The first address is shown as the start and the last as the finish. With a single address,
   // both fields show the same text; a null list or an empty list leaves both unchanged.
   if (addressPushes != null && addressPushes.size() > 0) {
    if (addressPushes.get(0) != null) {
     historyAddressStart.setText(addressPushes.get(0).getOneStr());
    }
    if (addressPushes.get(addressPushes.size() - 1) != null) {
     historyAddressFinish.setText(addressPushes.get(addressPushes.size() - 1).getOneStr());
    }

   }

  }

  @Override
  public void time(Spanned... spanned) {
   mTimeRide.setText(spanned[0], TextView.BufferType.SPANNABLE);
   mTimeWait.setText(spanned[1], TextView.BufferType.SPANNABLE);
  }

  @Override
  public void lengthArrival(Spanned spanned) {
   mLenght.setText(spanned, TextView.BufferType.SPANNABLE);
  }

  @Override
  public void showProgressDialog() {
   // Checking isShowing keeps repeated calls from onCreate, initProgressBar and the payment paths
   // from stacking dialogs.
   if (!mProgressDialog.isShowing()) {
    mProgressDialog.show();
   }
  }

  @Override
  public void hideProgressDialog() {
   if (mProgressDialog.isShowing()) {
    mProgressDialog.dismiss();
   }
   // Enables the action button every time, even when no dialog was showing.
   findViewById(R.id.btnAction).setEnabled(true);
  }

  @Override
  public void totalPrice(Spanned sTotal) {
   ((TextView) findViewById(R.id.pay_taxi)).setText(sTotal, TextView.BufferType.SPANNABLE);
  }


  @Override
  public void paySuccessNotice() {
   // Stops the presenter's checker, so it no longer polls once the payment is done.
   presenter.doStopChecker();
  }

  @Override
  public void showEvaluateDriver(int idOrder) {
   // Defaults to the pickup map, and replaces it with EvaluateActivity carrying the order id when
   // evaluation is on. The clear-task flags remove this screen from the back stack.
   Intent evaluateIntent = new Intent(this.getBaseContext(), MapAddressPickUp.class);
   if (mShowEvaluate) {
    evaluateIntent = new Intent(this.getBaseContext(), EvaluateActivity.class);
    evaluateIntent.putExtra("evaluate_order_id", idOrder);
   }
   evaluateIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
   startActivity(evaluateIntent);
  }

  private void initPaymentToken(final Bundle savedInstanceState, final   int idPaymentSys) {

    new PaymentsToken(new PaymentsToken.OnPaymentTokenListener() {
      @Override
      public void onSuccess(String token) {

        // Id 1 keeps the token and builds the Braintree fragment through the presenter, while id 4
        // builds the Paystack helper. Other ids ignore the token.
        switch (idPaymentSys) {

          case 1:
            mToken = token;
            presenter.doInitBraintreeFragment(PaymentActivity.this, mToken);
            hideProgressDialog();
            break;
          case 4:
            mPaystackHelper = new PaystackHelper(PaymentActivity.this, token);
            hideProgressDialog();
            break;
        }


      }
      @Override
      public void onError(ServerFails serverFails) {
        // The dialog is dismissed for every id, but the server error is reported only for ids 1
        // and 4, the systems that need the token.
        if (mProgressDialog.isShowing()) mProgressDialog.dismiss();
        if (idPaymentSys == 1 || idPaymentSys == 4) serverFails.getWhichOne(PaymentActivity.this.getBaseContext());
      }
    });
  }

  private void initPayHebrew() {
   // Rivhit flow: onCheck locks the UI, and a stored card leads to PayOrder. With no card,
   // ViewPayCard opens under request code 777, and after it returns the user presses the button
   // again.
   new RivhitCardAvailable(new RivhitCardAvailable.OnCardAvailableListener() {
    @Override
    public void onCheck() {
     showProgressDialog();
     findViewById(R.id.btnAction).setEnabled(false);
    }

    @Override
    public void onSuccess() {
     // Pays the order with a null second argument.
     new PayOrder(mOrder.getIdOrder(), null, new PayOrder.OnPayListener() {
      @Override
      public void onSuccess(boolean paySuccess) {
       PaymentActivity.this.hideProgressDialog();
       paySuccessNotice();
       showEvaluateDriver(mOrder.getIdOrder());
      }

      @Override
      public void onWeb(String url) {

      }

      @Override
      public void onError(ServerFails fails) {
       fails.getWhichOne(PaymentActivity.this.getBaseContext());
       PaymentActivity.this.hideProgressDialog();
      }
     });
    }

    @Override
    public void onCardEmpty(RivhitCustomParameter reqres) {
     PaymentActivity.this.hideProgressDialog();
     Intent paycard_intent = new Intent(PaymentActivity.this, ViewPayCard.class);
     paycard_intent.putExtra("THIS_IS_OUR_RIVHIT_REQ", reqres);
     // The Rivhit request parameters go to the card entry screen under the extra key it reads.
     PaymentActivity.this.startActivityForResult(paycard_intent, 777);

    }

    @Override
    public void onError(ServerFails fails) {
     PaymentActivity.this.hideProgressDialog();
     findViewById(R.id.btnAction).setEnabled(true);
     fails.getWhichOne(PaymentActivity.this.getBaseContext());
    }
   });

  }

  @Override
  public void onMenuItemClick(View v, final int position, final MenuItem menuItem) {
   AlertDialog.Builder builder;
   // Making a card the default runs at once. Deleting asks for confirmation first and looks up the
   // card by position only when OK is pressed.
   switch (menuItem.getItemId()) {
    case R.id.menu_default:
     setCardManage(mAdapter.getItem(position), QueryCardMenage.Action.DEFAULT, mAdapter);
     break;
    case R.id.menu_delete:
     builder = new AlertDialog.Builder(this)
      .setMessage(R.string.payment_card_will_be_deleted)
      .setTitle(R.string.remove_card)
      .setCancelable(true)
      .setNegativeButton(android.R.string.cancel, null)
      .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
       @Override
       public void onClick(DialogInterface dialog, int which) {
        setCardManage(mAdapter.getItem(position), QueryCardMenage.Action.DELETE, mAdapter);
       }
      });
     builder.create().show();
     break;
   }
  }

  /**
   * On success of making a card the default, it is made the local default too; a deleted one is not.
   */
  private void setCardManage(final Cards card, final QueryCardMenage.Action action, final RecyclerCardsListAdapter adapter) {
   // Sends the card id and the chosen action, then reloads the list on success so the adapter
   // reflects the server state.
   new QueryCardMenage( new Options(TaxiService.getInstance(), Customer.getInstance()),
    card.getId(), action, new QueryCardMenage.OnWfpSetDefaultListener() {
    @Override
    public void onSuccess() {
     if (action == QueryCardMenage.Action.DEFAULT) TaxiService.getInstance().setCard_default(card.getCardNumber());
     getRequestCards(adapter);
     if (action == QueryCardMenage.Action.DEFAULT) TaxiService.getInstance().setCard_default(card.getCardNumber());
    }

    @Override
    public void onError(Exception t) {
     // Errors only show a toast, and the list stays unchanged.
     Toasty.error(getApplicationContext(), t.getMessage()).show();
    }
   });
  }

  @Override
  public Activity getActivity() {
   // Lets the inner listeners and the presenter reach this activity as their context.
   return this;
  }
 }
