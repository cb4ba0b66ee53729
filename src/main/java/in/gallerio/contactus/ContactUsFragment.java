/*
 * Shows the contact details stored under the "contact_us" node of a Firebase Realtime Database and
 * turns them into tappable actions: map, dial, email and social links. onCreateView inflates the
 * layout, finds the views and attaches a value listener. Each data event builds a ContactUs, sets
 * the texts and rebinds the click handlers. The coordinates are kept in fields that the map
 * handlers read at click time. onDestroyView detaches the listener, and onResume installs a key
 * listener for back presses.
 */
package in.gallerio.contactus;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.Map;

public class ContactUsFragment extends Fragment {

    TextView emailView;
    TextView visitView;
    TextView callView;
    ImageView facebookIcon;
    ImageView pinterestIcon;
    ImageView googlePlusIcon;
    ImageView mapIcon;
    ImageView youtubeIcon;
    ImageView twitterIcon;
    ImageView instagramIcon;
    LinearLayout callLayout;
    /**
     * Holds the listener that addValueEventListener returns, so that onDestroyView can remove this
     * same instance from the same path.
     */
    ValueEventListener contact_listener;

    public ContactUsFragment() {
        // Required empty public constructor
    }

    /**
     * Takes no arguments and sets no Bundle, because all shown data comes from the database.
     */
    public static ContactUsFragment newInstance() {
        ContactUsFragment fragment = new ContactUsFragment();

        return fragment;
    }
    /**
     * Written on each data event and read only when a map view is clicked, so a click uses the
     * coordinates of the latest event.
     */
    public Double lat;
    public Double lng;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view= inflater.inflate(R.layout.fragment_contact_us, container, false);
        emailView=(TextView) view.findViewById(R.id.emailus);
        visitView=(TextView) view.findViewById(R.id.visitus);
        callView=(TextView) view.findViewById(R.id.callusus);
        facebookIcon=(ImageView) view.findViewById(R.id.fb);
        pinterestIcon=(ImageView) view.findViewById(R.id.pinintrst);
        googlePlusIcon=(ImageView) view.findViewById(R.id.googlep);
        mapIcon=(ImageView) view.findViewById(R.id.map);
        youtubeIcon=(ImageView) view.findViewById(R.id.yt);
        twitterIcon=(ImageView) view.findViewById(R.id.tw);
        instagramIcon=(ImageView) view.findViewById(R.id.ig);
        callLayout=(LinearLayout) view.findViewById(R.id.caller);

        // This listener stays attached until onDestroyView and fires once with the current data,
        // then again on every change. Each call rebuilds the model and rebinds every click
        // listener.
        contact_listener = FirebaseDatabase.getInstance().getReference().child("contact_us")
                .addValueEventListener(new ValueEventListener() {
                    // Firebase delivers this on the main thread, so the views can be updated
                    // directly here.
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        Log.d("dkk", "all value"+dataSnapshot.getValue());
                        // An absent node gives null here, and the views are left as they are.
                        Map data = (Map<String, Object>) dataSnapshot.getValue();
                        if (data == null)
                            return;
                      // It is final so that the click handlers below can capture it. Each event
                      // makes a new object, and setOnClickListener replaces the older handlers, so
                      // clicks always read the latest record.
                      final ContactUs contactUs=new ContactUs(data);
                        Log.d("dk", "ph"+contactUs.getAddress());
                        lat = contactUs.getLatitude();
                        lng = contactUs.getLongitude();
                        visitView.setText(contactUs.getAddress());
                        // The leading space is joined to the Long, so a phone of 5551234 shows as
                        // " 5551234".
                        callView.setText(" "+contactUs.getPhone());
                        emailView.setText(contactUs.getMail());

                        visitView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // With lat 12.97 and lng 77.59 the query becomes loc:12.97,77.59
                                // followed by the fixed label text.
                                String format = "http://maps.google.com/maps?q=loc:" + lat + ","
                                        + lng + " (Label which you want)";

                                Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                                        Uri.parse(format));
                                // An explicit class sends the intent only to that Maps activity;
                                // if it is not installed, startActivity throws
                                // ActivityNotFoundException.
                                intent.setClassName("com.google.android.apps.maps",
                                        "com.google.android.maps.MapsActivity");
                                startActivity(intent);

                            }
                        });

                        // Builds the same intent as the address text, so tapping either view opens
                        // the same location.
                        mapIcon.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                String format = "http://maps.google.com/maps?q=loc:" + lat + ","
                                        + lng + " (Label which you want)";

                                Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                                        Uri.parse(format));
                                intent.setClassName("com.google.android.apps.maps",
                                        "com.google.android.maps.MapsActivity");
                                startActivity(intent);
                            }
                        });
                        callLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // ACTION_DIAL opens the dialer with the number filled in and does
                                // not place the call itself. A phone of 5551234 gives tel:5551234.
                                Intent callIntent = new Intent(Intent.ACTION_DIAL);
                                callIntent.setData(Uri.parse("tel:"+contactUs.getPhone()));
                                startActivity(callIntent);
                            }
                        });
                        emailView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                                // setData below clears this type, so the sent intent carries only
                                // the mailto URI, whose recipient is the stored Mail value.
                                emailIntent.setType("text/plain");
                                emailIntent.setData(Uri.parse("mailto:"+contactUs.getMail()));
                                // EXTRA_EMAIL adds a fixed address list as an extra, apart from
                                // the recipient in the mailto URI.
                                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"contact@@campus.example"});
                                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "No subject!");

                                startActivity(emailIntent);
                            }
                        });

                        // Each social icon opens its stored link with ACTION_VIEW, so the system
                        // picks whichever browser or app handles that URL.
                        facebookIcon.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                String url=contactUs.getFb();
                                Intent i = new Intent(Intent.ACTION_VIEW);
                                i.setData(Uri.parse(url));
                                startActivity(i);
                            }
                        });
                        googlePlusIcon.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                String url=contactUs.getGp();
                                Intent i = new Intent(Intent.ACTION_VIEW);
                                i.setData(Uri.parse(url));
                                startActivity(i);
                            }
                        });
                        pinterestIcon.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                String url=contactUs.getPintersert();
                                Intent i = new Intent(Intent.ACTION_VIEW);
                                i.setData(Uri.parse(url));
                                startActivity(i);
                            }
                        });
                        twitterIcon.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                String url=contactUs.getTwitter();
                                Intent i = new Intent(Intent.ACTION_VIEW);
                                i.setData(Uri.parse(url));
                                startActivity(i);
                            }
                        });
                        instagramIcon.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                String url=contactUs.getInstragram();
                                Intent i = new Intent(Intent.ACTION_VIEW);
                                i.setData(Uri.parse(url));
                                startActivity(i);
                            }
                        });
                        // This is the last handler bound, and the same link pattern as the other
                        // icons applies to the Youtube value.
                        youtubeIcon.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                String url=contactUs.getYoutube();
                                Intent i = new Intent(Intent.ACTION_VIEW);
                                i.setData(Uri.parse(url));
                                startActivity(i);
                            }
                        });

                    }

                    // On an error the views keep whatever text and listeners they already had.
                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        // getActivity() is null once the fragment is detached, so this Toast
                        // expects the fragment to still be attached.
                        Toast.makeText(getActivity(), "Could not fetch data", Toast.LENGTH_SHORT).show();
                    }
                });
       return view;

    }

    @Override
    public void onDestroyView() {
        // Removing the listener by the same path and instance stops further events after the views
        // are gone. Without this, onDataChange would keep setting text on views of a destroyed
        // layout.
        FirebaseDatabase.getInstance().getReference().child("contact_us").removeEventListener(contact_listener);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();

        //This is used to handle the back press
        getView().setFocusableInTouchMode(true);
        // The root view must be focusable and hold focus, or its key listener receives no key
        // events.
        getView().requestFocus();
        getView().setOnKeyListener( new View.OnKeyListener() {

            @Override
            public boolean onKey( View v, int keyCode, KeyEvent event ) {
                // While the back stack has entries, every key is consumed by returning true, but
                // only the release of the back key pops. Consuming the press as well keeps the
                // activity from also acting on it. With an empty stack the key passes on, and the
                // activity handles back as usual.
                if (getFragmentManager().getBackStackEntryCount() > 0) {
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                        getActivity().getSupportFragmentManager().popBackStack();
                        Log.e("HelloDev", "Pop back stack working");
                    }
                    return true;
                } else {
                    return false;
                }
            }
        } );
    }

}
