/*
 * An ArrayAdapter that lists nearby places from four parallel lists, descriptions, titles,
 * locations and image URLs, all read at the same position for each row. Each row shows the title,
 * the description and an image loaded with Glide, and its button starts navigation in the maps app
 * to that row's location.
 */
package in.cynezo.sharvani.Activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdView;

import in.cynezo.sharvani.R;

import java.util.ArrayList;

public class NearbyAdapter extends ArrayAdapter<String> {

    ArrayList<String> descriptions;
    ArrayList<String> titles;
    ArrayList<String> locations;
    ArrayList<String> images;
    private AdView mAdView;

    public NearbyAdapter(@NonNull Context context, ArrayList<String> descriptions, ArrayList<String> titles, ArrayList<String> locations, ArrayList<String> images) {
        // The count comes from descriptions, so the other three lists need at least as many
        // entries. The layout id given here is used only by ArrayAdapter's own getView, which this
        // class overrides with its own inflation.
        super(context, R.layout.other_app_custom_row,descriptions);
        this.descriptions = descriptions;
        this.titles = titles;
        this.locations = locations;
        this.images = images;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        LayoutInflater inflater = LayoutInflater.from(getContext());
        View root =  inflater.inflate(R.layout.nearby_custom_row,parent,false);

        String description = descriptions.get(position);
        String title = titles.get(position);
        // Declared final so that the click listener below can capture it.
        final String location = locations.get(position);
        String imageUrl = images.get(position);

        TextView titleView = (TextView) root.findViewById(R.id.title_text);
        TextView descView = (TextView) root.findViewById(R.id.description_text);
        ImageView imageView = (ImageView) root.findViewById(R.id.appImage);
        Button call_button = (Button) root.findViewById(R.id.getitnow_Button);

        titleView.setText(title);
        descView.setText(description);

        Glide.with(getContext()).load(imageUrl).into(imageView);

        call_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Asks Google Maps to start navigation to the location text, encoded for the URI.
                Uri gmmIntentUri = Uri.parse("google.navigation:q=" + Uri.encode(location, ","));
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                mapIntent.setPackage("com.google.android.apps.maps");
                // The intent starts only when the maps app can handle it; otherwise the tap does
                // nothing.
                if (mapIntent.resolveActivity(getContext().getPackageManager()) != null) {
                    getContext().startActivity(mapIntent);
                }

            }
        });

        return root;
    }
}
