/*
 * Shows the Bitmap passed as the "BitmapImage" extra; if the extra is missing, the image view is
 * given null and stays empty.
 */
package in.cynezo.sharvani.Activities;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import in.cynezo.sharvani.R;

/**
 * Shows the Bitmap extra "BitmapImage" full screen.
 */
public class ProfilePhotoActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popup_photo_full);
        Bitmap bitmap = getIntent().getParcelableExtra("BitmapImage");
        ((ImageView) findViewById(R.id.popup_photo_image)).setImageBitmap(bitmap);
    }
}
