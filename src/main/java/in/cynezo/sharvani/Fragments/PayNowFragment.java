/*
 * Runs a payment screen. The user enters an amount, a Retrofit call fetches a checksum hash for
 * the order, and the order plus that hash go to Paytm's production service, which reports back
 * through this fragment's callback methods. The flow is: pay click, then generateCheckSum, then
 * the checksum response, then initializePaytmPayment, then the SDK callbacks. The same screen has
 * expandable "about" and "products" sections and a contact button. It also has terms, returns and
 * privacy buttons that open their links in a paytmweb fragment. The texts and links come from a
 * persistent listener on the "PaytmDetails" database node. paytmOrder, set when a payment starts,
 * is what verifytransaction reads.
 */
package in.cynezo.sharvani.Fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.JsonObject;
import com.paytm.pgsdk.PaytmOrder;
import com.paytm.pgsdk.PaytmPGService;
import com.paytm.pgsdk.PaytmPaymentTransactionCallback;

import in.gallerio.contactus.ContactUsFragment;
import in.cynezo.sharvani.Activities.DrawerLocker;
import in.cynezo.sharvani.PaytmFiles.Api;
import in.cynezo.sharvani.PaytmFiles.Checksum;
import in.cynezo.sharvani.PaytmFiles.Paytm;
import in.cynezo.sharvani.PaytmFiles.StatusApi;
import in.cynezo.sharvani.PaytmFiles.paytmweb;
import in.cynezo.sharvani.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class PayNowFragment extends Fragment implements PaytmPaymentTransactionCallback {
    private EditText txn;
    /**
     * Holds the last amount that parsed; the pay click handler sets it and generateCheckSum reads
     * it.
     */
    private int txnamount;
    private ValueEventListener details_listener;
    /**
     * Null until initializePaytmPayment runs. verifytransaction reads its mId and orderId, so it
     * needs a payment to have been started first.
     */
    Paytm paytmOrder;
    private TextView about,contact,products,terms,privacy,returns,aftercontact,afterabout,afterproducts;
    /**
     * These static values go into one Paytm object, which feeds both the checksum request and the
     * SDK's parameter map. The values sent to the checksum server therefore match the ones sent to
     * Paytm.
     */
    public static String CALLBACK_URL = "https://securegw.paytm.in/theia/paytmCallback?ORDER_ID=";
    public static String M_ID =  "YOUR_PAYTM_MERCHANT_ID";
    public static String WEBSITE = "APPPROD";
    public static String INDUSTRY_TYPE_ID = "Retail109";
    public static String CHANNEL_ID = "WAP";
    /**
     * Filled by the PaytmDetails listener and passed to paytmweb under the key "link".
     */
    private String terms_link;
    private String returns_link;
    private String privacy_link;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_pay_now, container, false);
        ((DrawerLocker) getActivity()).setDrawerEnabled(true);
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        Button pay = (Button) rootView.findViewById(R.id.pay);
        about = (TextView) rootView.findViewById(R.id.aboutuspay);
        contact = (TextView) rootView.findViewById(R.id.contact_us);
        products = (TextView) rootView.findViewById(R.id.products_and_services);
        terms = (TextView) rootView.findViewById(R.id.terms);
        returns = (TextView) rootView.findViewById(R.id.returnpolicy);
        privacy = (TextView) rootView.findViewById(R.id.privacy);
        afterabout = (TextView) rootView.findViewById(R.id.afteraboutuspay);
        aftercontact = (TextView) rootView.findViewById(R.id.aftercontact_us);
        afterproducts = (TextView) rootView.findViewById(R.id.afterproducts_and_services);
        txn = (EditText) rootView.findViewById(R.id.pay_amount);
        pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Text that is not a whole number or is out of int range, for example "12.5" or
                // "99999999999", is refused with a toast. Zero or a negative amount starts no
                // payment.
                if((txn.getText()!=null)&&!txn.getText().toString().equals("")) {
                    try {
                        txnamount = Integer.parseInt(txn.getText().toString());
                    } catch (NumberFormatException e) {
                        Toast.makeText(getActivity(), "Enter a whole amount", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if(txnamount>0){
                        generateCheckSum();
                    }
                }
            }
        });
        about.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The view's activated flag stores whether the section is open, so each tap flips
                // between shown and gone. The products handler uses the same pattern.
                boolean expanded = about.isActivated();
                if(!expanded){
                    afterabout.setVisibility(View.VISIBLE);
                    about.setActivated(true);
                }
                else {
                    afterabout.setVisibility(View.GONE);
                    about.setActivated(false);
                }
            }
        });
        contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContactUsFragment fragment = new ContactUsFragment();
                // Added to the back stack, so Back returns to this payment screen.
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.frame_container_id, fragment).addToBackStack("contact").commit();
            }
        });
        products.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean expanded = products.isActivated();
                if(!expanded){
                    afterproducts.setVisibility(View.VISIBLE);
                    products.setActivated(true);
                }
                else {
                    afterproducts.setVisibility(View.GONE);
                    products.setActivated(false);
                }
            }
        });
        // One paytmweb instance serves all three buttons. Each tap puts its own link into a new
        // arguments bundle before the transaction.
        final Fragment terms_and_conditions = new paytmweb();
        terms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // terms_link, returns_link and privacy_link stay null until onDataChange has run,
                // so an early tap passes a null "link".
                bundle.putString("link",terms_link);
                terms_and_conditions.setArguments(bundle);
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.frame_container_id,terms_and_conditions).addToBackStack("contact").commit();
            }
        });
        returns.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("link",returns_link);
                terms_and_conditions.setArguments(bundle);
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.frame_container_id,terms_and_conditions).addToBackStack("contact").commit();
            }
        });
        privacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("link",privacy_link);
                terms_and_conditions.setArguments(bundle);
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.frame_container_id,terms_and_conditions).addToBackStack("contact").commit();
            }
        });
        DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference();
        // This is a persistent listener, removed in onDestroyView; each change rewrites the links
        // and texts. getValue() is null for a missing child, so toString() then throws.
        details_listener = databaseReference.child("PaytmDetails").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
               // These locals shadow the TextView fields with the same names. The strings end up
               // in the after* views, not in the clickable headings.
               String about = dataSnapshot.child("ABOUT_US").getValue().toString();
               String contact = dataSnapshot.child("CONTACT_US").getValue().toString();
               String products = dataSnapshot.child("PRODUCTS").getValue().toString();
               terms_link = dataSnapshot.child("TERMS").getValue().toString();
               returns_link = dataSnapshot.child("RETURNS").getValue().toString();
               privacy_link = dataSnapshot.child("PRIVACY").getValue().toString();
               afterabout.setText(about);
               aftercontact.setText(contact);
               afterproducts.setText(products);
            }

            // A cancelled read is ignored. The sections stay blank and the three links stay null.
            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // A fresh reference to the same "PaytmDetails" path is enough here, because removal
        // matches on path and listener instance.
        FirebaseDatabase.getInstance().getReference().child("PaytmDetails").removeEventListener(details_listener);
        super.onDestroyView();
    }

    @Override
    public void onTransactionResponse(Bundle inResponse) {
        // Paytm's STATUS is TXN_SUCCESS only for a completed payment; a failed or pending one
        // shows Paytm's message.
        if ("TXN_SUCCESS".equals(inResponse.getString("STATUS")))
            Toast.makeText(getActivity().getApplicationContext(),"Transaction completed",Toast.LENGTH_LONG).show();
        else
            Toast.makeText(getActivity().getApplicationContext(),"Transaction not completed: "+inResponse.getString("RESPMSG"),Toast.LENGTH_LONG).show();

    }

    /**
     * This and the other SDK callbacks below only show a toast; none of them retries or changes
     * any state. The error callbacks show Paytm's message string as given.
     */
    @Override
    public void networkNotAvailable() {
        Toast.makeText(getActivity().getApplicationContext(),"Network error",Toast.LENGTH_LONG).show();

    }

    @Override
    public void clientAuthenticationFailed(String s) {
        Toast.makeText(getActivity().getApplicationContext(),s,Toast.LENGTH_LONG).show();

    }

    @Override
    public void someUIErrorOccurred(String s) {
        Toast.makeText(getActivity().getApplicationContext(),s,Toast.LENGTH_LONG).show();

    }

    @Override
    public void onErrorLoadingWebPage(int i, String s, String s1) {
        Toast.makeText(getActivity().getApplicationContext(),s,Toast.LENGTH_LONG).show();

    }

    @Override
    public void onBackPressedCancelTransaction() {
        Toast.makeText(getActivity().getApplicationContext(),"Back Pressed",Toast.LENGTH_LONG).show();
    }

    @Override
    public void onTransactionCancel(String s, Bundle bundle) {
        // The toast appends the bundle's string form to the message, so the response fields appear
        // in the text.
        Toast.makeText(getActivity().getApplicationContext(),s + bundle.toString(),Toast.LENGTH_LONG).show();
    }

    /**
     * Turns the parsed amount into a string (for example 250 becomes "250") and builds the order.
     * It then asks Api for a checksum asynchronously, and on success passes the hash together with
     * the same Paytm object to initializePaytmPayment.
     */
    private void generateCheckSum(){
        //getting the transaction amount first.
        final String txnAmount = String.valueOf(txnamount);

        //creating a retrofit object.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Api.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        //creating the retrofit api service
        final Api api = retrofit.create(Api.class);
        // The order ID and customer ID are not set here; they come from Paytm's getters.
        final Paytm paytm = new Paytm(
                M_ID,
                CHANNEL_ID,
                txnAmount,
                WEBSITE,
                CALLBACK_URL,
                INDUSTRY_TYPE_ID
        );
        // The request sends eight values. The same object's getters later fill the SDK map, so the
        // hash is requested for exactly the values that are then submitted.
        Call<Checksum> call = api.getChecksum(
                paytm.getmId(),
                paytm.getOrderId(),
                paytm.getCustId(),
                paytm.getChannelId(),
                paytm.getTxnAmount(),
                paytm.getWebsite(),
                paytm.getCallBackUrl(),
                paytm.getIndustryTypeId()
        );
        // response.body() is null on a non-2xx reply, which is told to the user. A failure is only
        // logged, so the user sees no message.
        call.enqueue(new Callback<Checksum>() {
                         @Override
                         public void onResponse(Call<Checksum> call, Response<Checksum> response) {
                             if (response.body() == null) {
                                 Toast.makeText(getActivity(), "Could not start payment", Toast.LENGTH_LONG).show();
                                 return;
                             }
                             Log.e("PaytmLog", "response is got" + response.body().getChecksumHash());
                             //initializing the paytm payment.
                             initializePaytmPayment(response.body().getChecksumHash(), paytm);
                         }

                         @Override
                         public void onFailure(Call<Checksum> call, Throwable t) {
                             t.printStackTrace();
                             Log.e("PaytmLog", "something got meshed up--->" + t.toString() + "---->" + call.toString());
                         }
                     }
        );
    }

    /**
     * Saves the order in paytmOrder and builds the nine-entry map: the eight order values plus
     * CHECKSUMHASH. It then starts the transaction on Paytm's production service with this
     * fragment as the callback, so the result arrives in onTransactionResponse or one of the error
     * methods above.
     */
    private void initializePaytmPayment(String checksumHash, Paytm paytm) {

        //getting paytm service
        PaytmPGService Service = PaytmPGService.getProductionService();

        //creating a hashmap and adding all the values required
        paytmOrder=paytm;
        Log.e("paytmLog",paytm.getOrderId());
        // The keys are Paytm's parameter names and must be spelled exactly as shown.
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("MID", paytm.getmId());
        paramMap.put("ORDER_ID", paytm.getOrderId());
        paramMap.put("CUST_ID", paytm.getCustId());
        paramMap.put("CHANNEL_ID", paytm.getChannelId());
        paramMap.put("TXN_AMOUNT", paytm.getTxnAmount());
        paramMap.put("WEBSITE", paytm.getWebsite());
        paramMap.put("CALLBACK_URL", paytm.getCallBackUrl());
        paramMap.put("CHECKSUMHASH", checksumHash);
        paramMap.put("INDUSTRY_TYPE_ID", paytm.getIndustryTypeId());


        //creating a paytm order object using the hashmap
        PaytmOrder order = new PaytmOrder(paramMap);

        //intializing the paytm service
        Service.initialize(order, null);

        //finally starting the payment transaction
        Service.startPaymentTransaction(getActivity(), true, true, this);

    }

    /**
     * Requests a status payload for the stored order from StatusApi. It appends that JSON's text
     * as the JsonData query value of a status URL and fetches the URL with DownloadTask. It then
     * parses the reply and reads its TXNID field.
     */
    private void verifytransaction(){
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(StatusApi.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        final StatusApi statusApi = retrofit.create(StatusApi.class);
        Call<JsonObject> call = statusApi.getStatusChecksum(
                paytmOrder.getmId(),
                paytmOrder.getOrderId()
        );
        call.enqueue(new Callback<JsonObject>() {
                         @Override
                         public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                             Log.e("PaytmLogresponse", "response is got" + response.body());
                             String url = "https://securegw-stage.paytm.in/merchant-status/getTxnStatus?"+ "JsonData=" + response.body().toString();
                             String result = null;
                             DownloadTask task = new DownloadTask();
                             try {
                                 // get() waits for doInBackground to finish and returns the body
                                 // it read, which is why the result can be cast to String.
                                 result = (String) task.execute(new String[]{url}).get();
                                 Log.e("PaytmLogrespon",result);
                             } catch (InterruptedException e) {
                                 System.out.print(e.getMessage());
                             } catch (ExecutionException e) {
                                 System.out.println(e.getMessage());
                             }
                             try {
                                 // If the download failed, result is the text "Failed". That is
                                 // not JSON, so this line throws JSONException, which the catch
                                 // below prints.
                                 JSONObject obj = new JSONObject(result);
                                 obj.get("TXNID");

                             } catch (JSONException e) {
                                 e.printStackTrace();
                             }

                         }

                         @Override
                         public void onFailure(Call<JsonObject> call, Throwable t) {
                             t.printStackTrace();
                             Log.e("PaytmLog", "something got meshed up--->" + t.toString() + "--->" + call.toString());
                         }
                     }
        );
    }
    /**
     * Reads one URL's response body as a string. readUrl collects the stream one character at a
     * time into content and returns it, or returns "Failed" on an IOException. The finally block
     * disconnects in both cases. content is a field, so each read needs a new task; an AsyncTask
     * instance can execute only once anyway.
     */
    public class DownloadTask extends AsyncTask{

        String content="";
        URL url;
        HttpURLConnection connection;
        protected String readUrl(String... urls){
            try{
                url = new URL(urls[0]);
                connection = (HttpURLConnection) url.openConnection();
                InputStream input=connection.getInputStream();
                InputStreamReader reader = new InputStreamReader(input);
                int data = reader.read();
                while(data!=-1){
                    char current= (char) data;
                    content+=current;
                    data=reader.read();
                }
                return content;
            }catch(IOException e){
                Log.i("Exception",e.toString());
                return "Failed";
            }finally{
                if(connection!=null) connection.disconnect();
            }
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            // execute was given a String[] as its varargs array, so that array arrives here and
            // the cast succeeds. Arguments of any other type would throw ClassCastException.
            return readUrl((String[]) objects);
        }
    }
}
