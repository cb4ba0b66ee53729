/*
 * Builds one row per entry of four parallel lists: a name, a description, an icon loaded by Glide,
 * and a button that opens the entry's URL. The base adapter is given descriptions, so its size
 * sets the row count. Each other list must hold at least that many entries, or getView fails with
 * an index error.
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

import in.cynezo.sharvani.R;

import java.util.ArrayList;

/**
 * Adapter of the other apps grid over four parallel lists; the row count comes from descriptions.
 */
public class OtherAppAdapter extends ArrayAdapter<String> {

    /**
     * Read at the same position as the other three lists.
     */
    ArrayList<String> descriptions;
    ArrayList<String> names;
    ArrayList<String> urls;
    ArrayList<String> imageUrls;

    public OtherAppAdapter(@NonNull Context context, ArrayList<String> descriptions, ArrayList<String> names, ArrayList<String> urls, ArrayList<String> imageUrls) {
        super(context, R.layout.other_app_custom_row, descriptions);
        this.descriptions = descriptions;
        this.names = names;
        this.urls = urls;
        this.imageUrls = imageUrls;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // A new row is inflated on every call; convertView is not reused.
        View root = LayoutInflater.from(getContext()).inflate(R.layout.other_app_custom_row, parent, false);

        // Final so the click listener below can capture this row's URL.
        final String url = urls.get(position);

        ((TextView) root.findViewById(R.id.title_text)).setText(names.get(position));
        ((TextView) root.findViewById(R.id.description_text)).setText(descriptions.get(position));
        // Glide loads the image in the background and sets it on the view when it is ready.
        Glide.with(getContext()).load(imageUrls.get(position)).into((ImageView) root.findViewById(R.id.appImage));

        ((Button) root.findViewById(R.id.getitnow_Button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_VIEW lets the system choose an app for the URL, such as a browser.
                getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
        });

        return root;
    }
}
