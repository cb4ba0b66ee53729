/*
 * An ArrayAdapter for the gallery grid that draws each item from two parallel lists, one of image
 * URLs and one of captions, read at the same position. Each row loads its image with Glide and
 * opens a PhotoFullPopupWindow for that URL when the image is tapped.
 */
package in.cynezo.sharvani.Activities;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import in.cynezo.sharvani.R;

import java.util.ArrayList;

public class GalleryAdapter extends ArrayAdapter<String> {

    ArrayList<String> pictures;
    ArrayList<String> pictureText;

    public GalleryAdapter(@NonNull Context context, ArrayList<String> pictures, ArrayList<String> pictureText) {
        // The superclass gets pictures, so the item count is the size of the URL list, and
        // pictureText must hold at least that many entries.
        super(context, R.layout.gallery_row,pictures);
        this.pictures = pictures;
        this.pictureText = pictureText;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // A new row is inflated on every call; convertView is not reused.
        View root =  inflater.inflate(R.layout.gallery_row,parent,false);

        final String picture = pictures.get(position);
        String text = pictureText.get(position);

        final ImageView image = (ImageView) root.findViewById(R.id.appImage);
        TextView textView = (TextView) root.findViewById(R.id.appText);

        Glide.with(getContext()).load(picture).into(image);

        textView.setText(text);

        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new PhotoFullPopupWindow(getContext(), R.layout.popup_photo_full, image, picture, null);
            }
        });

        return root;
    }
}
