/*
 * Drives the personal-details fragment in Robolectric through three tests. The first loads the
 * signed-in user's fields, edits and saves them, and follows a passport picture from the content
 * picker through CropImageActivity to stored and shown bitmaps, then removes and replaces it. The
 * second checks the save validation messages and which field gets focus. The third traces the
 * fragment's inSampleSize rule. The private helpers open the screen, enter edit mode, read fields
 * and bitmaps, and pick items in the picture dialog, so the tests only state inputs and expected
 * results.
 */
package in.cynezo.sharvani;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ImageView;

import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import in.cynezo.sharvani.Activities.ProfilePhotoActivity;
import in.cynezo.sharvani.Fragments.PersonalDetailFragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics give Bitmap real pixels, compression and decoding, which the crop sizes and the
 * stored file's bounds checks depend on.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PersonalDetailsTest extends AppTestBase {

    private PersonalDetailFragment openDetails() {
        // Signs in only when no activity is running yet, so a second call reuses the current
        // session. The cast below fails if another screen is visible.
        if (activity == null) signIn("RAVI01", "secret1");
        drawer(R.id.personal_details_option_id);
        return (PersonalDetailFragment) visible();
    }

    private void edit() {
        // Edit mode is entered through the options-menu item, not a button on the form.
        shadowOf(activity).clickMenuItem(R.id.edit_action_id);
        idle();
    }

    private String text(int id) {
        return ((EditText) view(id)).getText().toString();
    }

    private Bitmap shown(int id) {
        // Works only while the ImageView holds a BitmapDrawable; any other drawable throws
        // ClassCastException.
        return ((BitmapDrawable) ((ImageView) view(id)).getDrawable()).getBitmap();
    }

    /** Taps the picture's button and picks the dialog's item: 0 change, 1 remove. */
    private void pictureAction(int which) {
        click(R.id.button_upload_passpic_id);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, which, which);
        idle();
    }

    private void save() {
        click(R.id.button_save_id);
        // Saving asks for confirmation, and the database is written only after that dialog is
        // answered YES.
        answerDialog(YES);
    }

    @Test
    public void detailsLoadEditSaveAndPassportPictureIsCroppedStoredShownAndRemoved() throws Exception {
        openDetails();
        assertEquals("Ravi Kumar", text(R.id.name_edit_id));
        assertEquals("RAVI01", text(R.id.id_num_edit_id));
        // Age loads blank; the validation test shows a blank age is saved as 0 and still displayed
        // blank.
        assertEquals("", text(R.id.age_edit_id));
        edit();
        type(R.id.name_edit_id, "Ravi K");
        type(R.id.qualification_edit_id, "B.Sc");

        // Item 0 starts an ACTION_GET_CONTENT picker for a result. The test plays the picker's
        // part by writing a PNG and returning its file Uri.
        pictureAction(0);
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        File picked = new File(activity.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(700, 700, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        idle();
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        // The crop request is run through the real CropImageActivity, and its result code and
        // intent are handed back to the fragment as the cropper's answer.
        Activity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        shadowOf(activity).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        idle();
        Bitmap cropped = BitmapFactory.decodeFile(((Uri) shadowOf(cropper).getResultIntent().getParcelableExtra("CROP_IMAGE_EXTRA_RESULT")).getPath());
        // The square 700x700 input keeps its full height of 700 and is narrowed to a width of 544,
        // a ratio of about 0.777.
        assertEquals(544, cropped.getWidth());
        assertEquals(700, cropped.getHeight());

        save();
        assertEquals("Ravi K", db("users/uidRavi/Name"));
        assertEquals("B.Sc", db("users/uidRavi/Qualification"));
        File stored = new File(activity.getFilesDir(), "firebase-storage/sharvani-pg.appspot.com/Passport pictures/ravi@pg.example_pass_pic");
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, only outWidth and outHeight are filled. Because the stored
        // copy may be scaled, only its ratio is compared, in thousandths: 544*1000/700 = 777.
        BitmapFactory.decodeFile(stored.getPath(), size);
        assertEquals(544 * 1000 / 700, size.outWidth * 1000 / size.outHeight);

        assertTrue(visible() instanceof PersonalDetailFragment);
        assertEquals("Ravi K", text(R.id.name_edit_id));
        // 136 is 544/4. For 544x700 against 105x135, the rule in the third test stops at 4 (halves
        // 272x350, then 136x175 still fit, 68 does not).
        assertEquals(136, shown(R.id.image_view_profile_id).getWidth());
        click(R.id.image_view_profile_id);
        Intent full = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProfilePhotoActivity.class.getName(), full.getComponent().getClassName());
        // The full-size viewer gets the same 136-wide bitmap as a parcelable extra, not the stored
        // file.
        assertEquals(136, ((Bitmap) full.getParcelableExtra("BitmapImage")).getWidth());

        edit();
        // Item 1 drops the picture at once with a toast, but the stored file is deleted only when
        // the edit is saved.
        pictureAction(1);
        assertEquals("Removed", toast());
        save();
        assertFalse(stored.exists());

        // Removed, then a new file picked in the same edit: the new one is stored.
        edit();
        pictureAction(1);
        pictureAction(0);
        File pdf = new File(activity.getCacheDir(), "passport.pdf");
        // A non-image file goes through no crop step: after save, its bytes are stored unchanged
        // under the same name.
        Files.write(pdf.toPath(), "%PDF-1.4".getBytes());
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pdf)));
        idle();
        save();
        assertEquals("%PDF-1.4", new String(Files.readAllBytes(stored.toPath())));
    }

    @Test
    public void saveChecksMandatoryFieldsThenEachRuleInOrderGivingFocus() {
        openDetails();
        edit();
        type(R.id.name_edit_id, "");
        click(R.id.button_save_id);
        assertEquals("Please fill all the mandatory fields *", toast());
        // An empty mandatory field gives one toast and moves focus there before any per-field rule
        // runs.
        assertTrue(view(R.id.name_edit_id).isFocused());

        type(R.id.name_edit_id, "R");
        type(R.id.phone_edit_id, "12345");
        click(R.id.button_save_id);
        assertEquals("Atleast 2 characters required", ((EditText) view(R.id.name_edit_id)).getError());
        // Rules run in order and stop at the first failure. The one-letter name is flagged, and
        // the bad phone gets no error yet.
        assertNull(((EditText) view(R.id.phone_edit_id)).getError());

        type(R.id.name_edit_id, "Ravi");
        click(R.id.button_save_id);
        assertEquals("10 digits required", ((EditText) view(R.id.phone_edit_id)).getError());
        assertTrue(view(R.id.phone_edit_id).isFocused());

        type(R.id.phone_edit_id, "9876543210");
        type(R.id.age_edit_id, "1");
        click(R.id.button_save_id);
        // A one-digit age is rejected.
        assertEquals("This doesn't seem to be age in years", ((EditText) view(R.id.age_edit_id)).getError());

        type(R.id.age_edit_id, "");
        type(R.id.room_number_edit_id, "1a1");
        click(R.id.button_save_id);
        assertEquals("Invalid Room No", ((EditText) view(R.id.room_number_edit_id)).getError());

        type(R.id.room_number_edit_id, "102");
        save();
        // Age is optional: blank passes and is stored as the number 0 (a Long), while Room No is
        // stored as text.
        assertEquals(0L, db("users/uidRavi/Age"));
        assertEquals("102", db("users/uidRavi/Room No"));
        assertEquals("", text(R.id.age_edit_id));
    }

    @Test
    public void inSampleSizeIsLargestPowerOfTwoKeepingBothSidesAtLeastAsked() {
        // The fragment is never attached; only the method's arithmetic on the given sizes is
        // exercised.
        PersonalDetailFragment fragment = new PersonalDetailFragment();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.outWidth = 400;
        options.outHeight = 600;
        // 400x600 against width 105, height 135: halves 200x300 fit at 1; at 2 the width is 100,
        // below 105, so the result is 2.
        assertEquals(2, fragment.calculateInSampleSize(options, 105, 135));
        options.outWidth = 1000;
        options.outHeight = 1400;
        // 1000x1400: halves 500x700 still reach 125x175 at 4, and at 8 the width would be 62, so
        // the result is 8.
        assertEquals(8, fragment.calculateInSampleSize(options, 105, 135));
        options.outWidth = 100;
        options.outHeight = 100;
        // An image smaller than asked is never downsampled: the result is 1.
        assertEquals(1, fragment.calculateInSampleSize(options, 105, 135));
    }
}
