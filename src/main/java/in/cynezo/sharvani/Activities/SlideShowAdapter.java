/*
 * Pager adapter that shows each URL of a list as a center-cropped image loaded by Glide. It stores
 * the caller's list itself, so getCount follows the caller's additions. After changing the list,
 * the caller must call notifyDataSetChanged, as PagerAdapter requires.
 */
package in.cynezo.sharvani.Activities;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

/**
 * Pager adapter of the home slideshow: one page per image URL of the list it is given, which the
 * caller keeps filling.
 */
public class SlideShowAdapter extends PagerAdapter {

    Context context;
    public ArrayList<String> picturesArray;

    public SlideShowAdapter(Context context, ArrayList<String> picturesArray) {
        this.context = context;
        this.picturesArray = picturesArray;
    }

    @Override
    public int getCount() {
        return picturesArray.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // Each page's key object is its ImageView itself, so an identity comparison is enough.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        Glide.with(context).load(picturesArray.get(position)).into(imageView);
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Removes the same ImageView that instantiateItem added and returned as the key.
        container.removeView((View) object);
    }
}
