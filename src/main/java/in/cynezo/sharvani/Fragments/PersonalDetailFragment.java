/*
 * Shows, edits and saves a signed-in user's profile: text fields under the user's node in Firebase
 * Realtime Database, plus a passport picture and an ID proof kept in Firebase Storage under names
 * built from the account email. onCreateView inflates the layout, may add a banner ad, and wires
 * the views in initialize. It then calls loadDetails, which fills the fields in one read and
 * chains into loadFilesFromFirebaseStorage, whose ID-proof callbacks hide the loading dialog.
 * Picking or removing a file goes through editPicture and onActivityResult, which set the
 * picked/removed flags and the open input streams that a later save uploads or deletes.
 * checkAndSaveDetails validates the form, saveData writes it and counts outstanding storage tasks
 * in pending_uploads, and the host activity is told through afterSavingDetails once that count
 * reaches zero.
 */
package in.cynezo.sharvani.Fragments;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.theartofdev.edmodo.cropper.CropImage;

import in.cynezo.sharvani.Activities.DrawerLocker;
import in.cynezo.sharvani.Activities.MainActivity;
import in.cynezo.sharvani.Activities.ProfilePhotoActivity;
import in.cynezo.sharvani.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;

/**
 * Implements OnClickListener itself only for the two date buttons and the cancel button; every
 * other view gets its own anonymous listener in initialize or onCreateView.
 */
public class PersonalDetailFragment extends Fragment implements View.OnClickListener {

    private FloatingActionButton fab_change_dob;
    private FloatingActionButton fab_change_doa;
    private Button save_button;
    private Button cancel_button;
    private boolean is_editable=false;
    private EditText address_edit;
    private EditText age_edit;
    private EditText doa_edit;
    private EditText dob_edit;
    private EditText email_edit;
    private EditText father_name_edit;
    private EditText father_phone_edit;
    private EditText phone_edit;
    private EditText qualification_edit;
    private EditText room_edit;
    private Button button_change_id_proof;
    private EditText name_edit;
    private EditText id_num_edit;
    private DatabaseReference root_ref;
    private String uid;
    private ImageView photo_imageview;
    private ImageView id_proof_imageview;
    /**
     * Set by fileRemoved and cleared when a new file is picked; when set at save time, the stored
     * object is deleted instead of uploaded.
     */
    private boolean pass_pic_removed;
    private boolean id_proof_removed;
    ScrollView scrollView;
    /**
     * Snapshot of the form taken by checkAndSaveDetails; saveData writes these fields, not the
     * EditTexts, so they must be refreshed before each save.
     */
    private Long age;
    private String address;
    private String dob;
    private String doa;
    private String email;
    private String father_name;
    private String father_phone;
    private String id_num;
    private String name;
    private String phone;
    private String qualification;
    private String room_num;
    private Button button_change_pic;
    /**
     * Bitmaps currently shown, also passed as an extra to ProfilePhotoActivity when an image is
     * tapped; after a removal they hold the default account logo.
     */
    private Bitmap passpic_bmp;
    private Bitmap idproof_bmp;
    /**
     * The PICK codes double as the selector for fileRemoved, handlePdf, handlePhoto and
     * saveFileToFirebaseStorage; the CROP codes identify the cropper results that follow a
     * successful pick.
     */
    private static final int PICK_PASS_PIC = 1;
    private static final int PICK_ID_PROOF = 2;
    private static final int CROP_PASS_PIC = 3;
    private static final int CROP_ID_PROOF = 4;
    private Button submit_details_button;
    /**
     * True once the user picked or removed that file in this session; saveData only touches
     * storage for a file whose flag is set, and otherwise counts it as done.
     */
    private boolean id_proof_picked=false;
    private boolean pass_pic_picked=false;
    private MaterialDialog dialog;
    private MaterialDialog saving_dialog;
    private DatePickerDialog doa_dialog;
    private DatePickerDialog dob_dialog;
    private DatePickerDialog active_date_dialog;
    /**
     * Opened on pick and reopened on the cropped result; saveFileToFirebaseStorage uploads from
     * whatever stream is held here at save time.
     */
    private InputStream pass_pic_stream;
    private InputStream id_proof_stream;
    /**
     * Countdown of storage tasks for one save: it starts at 2, and each skipped file or finished
     * delete/upload callback subtracts one. Whichever step brings it to zero dismisses the saving
     * dialog and notifies the listener.
     */
    private int pending_uploads;
    private AdView mAdView;
    RelativeLayout footerLayout;

    /**
     * Host activity callback, fired after a save completes or on cancel; onAttach casts the
     * activity to this type, so the host must implement it.
     */
    public interface PersonalDetailToMainListener{
        void afterSavingDetails();
    }

    private PersonalDetailToMainListener listener;
    private TextView pdf_passpic_text;
    private TextView pdf_idproof_text;

    /**
     * Replaces the chosen image with the default account logo and marks it both removed and
     * picked, so the next save deletes the stored file rather than skipping it. handlePhoto runs
     * first to undo any PDF placeholder layout.
     */
    private void fileRemoved(int which) {
        handlePhoto(which);
        // The logo is used as a bitmap, so the cast requires the drawable resource to be a
        // BitmapDrawable.
        Drawable myDrawable = getResources().getDrawable(R.drawable.default_account_logo);
        if (which==PICK_PASS_PIC) {
            passpic_bmp = ((BitmapDrawable) myDrawable).getBitmap();
            photo_imageview.setImageBitmap(passpic_bmp);
            pass_pic_removed = true;
            pass_pic_picked = true;
        }
        else if (which==PICK_ID_PROOF){
            idproof_bmp = ((BitmapDrawable) myDrawable).getBitmap();
            id_proof_imageview.setImageBitmap(idproof_bmp);
            id_proof_removed = true;
            id_proof_picked = true;
        }
        Toast.makeText(getActivity(),"Removed",Toast.LENGTH_SHORT).show();
    }

    /**
     * Moves focus to a field and asks the input method to show the keyboard; checkAndSaveDetails
     * uses it to point the user at the first field that fails.
     */
    private void giveFocusToEditText(EditText editText){
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText,InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Hides the ImageView, sets its layout size to the given pixels and shows the PDF text label
     * instead. It is used when a chosen or downloaded file doesn't decode as a bitmap: the
     * download path passes 30x1 and the pick path passes 0x0.
     */
    private void handlePdf(int height,int width,int type) {
        if(type==PICK_PASS_PIC) {
            photo_imageview.setVisibility(View.INVISIBLE);
            photo_imageview.getLayoutParams().height = height;
            photo_imageview.getLayoutParams().width = width;
            pdf_passpic_text.setVisibility(View.VISIBLE);
        }
        if(type==PICK_ID_PROOF) {
            id_proof_imageview.setVisibility(View.INVISIBLE);
            id_proof_imageview.getLayoutParams().height = height;
            id_proof_imageview.getLayoutParams().width = width;
            pdf_idproof_text.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Inverse of handlePdf: shows the ImageView at a fixed 105x135 layout size and hides the PDF
     * label.
     */
    private void handlePhoto(int type) {
        if(type==PICK_PASS_PIC){
            photo_imageview.setVisibility(View.VISIBLE);
            photo_imageview.getLayoutParams().height = 135;
            photo_imageview.getLayoutParams().width = 105;
            pdf_passpic_text.setVisibility(View.INVISIBLE);

        }
        if(type==PICK_ID_PROOF){
            id_proof_imageview.setVisibility(View.VISIBLE);
            id_proof_imageview.getLayoutParams().height = 135;
            id_proof_imageview.getLayoutParams().width = 105;
            pdf_idproof_text.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Looks up every view in the inflated layout and attaches the click handlers; it must run
     * before loadDetails, whose callbacks write into these fields.
     */
    private void initialize(View view){

        root_ref = FirebaseDatabase.getInstance().getReference();
        save_button=(Button)view.findViewById(R.id.button_save_id);
        cancel_button=(Button) view.findViewById(R.id.button_cancel_id);
        name_edit=(EditText)view.findViewById(R.id.name_edit_id);
        address_edit=(EditText)view.findViewById(R.id.address_edit_id);
        age_edit=(EditText)view.findViewById(R.id.age_edit_id);
        email_edit=(EditText)view.findViewById(R.id.email_edit_id);
        father_name_edit=(EditText)view.findViewById(R.id.father_name_edit_id);
        father_phone_edit=(EditText)view.findViewById(R.id.father_phone_edit_id);
        phone_edit=(EditText)view.findViewById(R.id.phone_edit_id);
        qualification_edit=(EditText)view.findViewById(R.id.qualification_edit_id);
        room_edit=(EditText)view.findViewById(R.id.room_number_edit_id);
        name_edit=(EditText)view.findViewById(R.id.name_edit_id);
        id_num_edit=(EditText)view.findViewById(R.id.id_num_edit_id);
        dob_edit=(EditText)view.findViewById(R.id.id_dob_edit_id);
        doa_edit=(EditText)view.findViewById(R.id.id_doa_edit_id);
        photo_imageview=(ImageView)view.findViewById(R.id.image_view_profile_id);
        id_proof_imageview=(ImageView)view.findViewById(R.id.id_proof_imageview_id);
        pdf_passpic_text=(TextView)view.findViewById(R.id.pdf_passpic_textview_id);
        pdf_idproof_text=(TextView)view.findViewById(R.id.pdf_idproof_textview_id);
        cancel_button.setOnClickListener(this);
        button_change_pic = (Button)view.findViewById(R.id.button_upload_passpic_id);
        button_change_id_proof = (Button)view.findViewById(R.id.button_upload_idproof_id);
        // Labels read UPLOAD during sign-up and CHANGE otherwise, based on the static
        // MainActivity.sign_up_flag at the time the view is built.
        button_change_pic.setText(MainActivity.sign_up_flag?"UPLOAD":"CHANGE");
        button_change_id_proof.setText(MainActivity.sign_up_flag?"UPLOAD":"CHANGE");
        fab_change_dob = (FloatingActionButton)view.findViewById(R.id.fab_dob_edit_id);
        fab_change_doa = (FloatingActionButton)view.findViewById(R.id.fab_doa_edit_id);
        fab_change_dob.setOnClickListener(this);
        fab_change_doa.setOnClickListener(this);

        save_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkAndSaveDetails();
            }
        });
        button_change_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editPicture(getActivity(),PICK_PASS_PIC);
            }
        });
        button_change_id_proof.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editPicture(getActivity(),PICK_ID_PROOF);
            }
        });
        // Tapping an image opens ProfilePhotoActivity with the current bitmap as a Parcelable
        // extra; the field is null until a download, pick or removal has set it.
        photo_imageview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(getActivity(),ProfilePhotoActivity.class);
                intent.putExtra("BitmapImage",passpic_bmp);
                startActivity(intent);
            }
        });
        id_proof_imageview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(getActivity(),ProfilePhotoActivity.class);
                intent.putExtra("BitmapImage",idproof_bmp);
                startActivity(intent);
            }
        });

    }

    /**
     * True when there is an active network that is connected or connecting; onCreateView uses this
     * to decide whether to load anything at all.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    /**
     * Reads the users/<uid> node once and copies each known child key into its field. Keys not
     * listed are ignored, and missing keys leave their field as it was. The storage downloads
     * start only after the text is filled, so the loading dialog stays up until they finish.
     */
    private void loadDetails(String uid){

        root_ref.child("users").child(uid).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                for(DataSnapshot ds: dataSnapshot.getChildren()){
                    switch (ds.getKey()){
                        case "Address":
                            address_edit.setText(ds.getValue(String.class));
                            break;
                        case "Age":
                            // Age is stored as a number, with 0 standing for not given, so it is
                            // shown as an empty field; checkAndSaveDetails stores 0 for an empty
                            // field, so the two agree.
                            Long age=ds.getValue(Long.class);
                            if(age==0){
                                age_edit.setText("");
                            }
                            else{
                                age_edit.setText(Long.toString(age));
                            }
                            break;
                        case "DateOfAdmission":
                            doa_edit.setText(ds.getValue(String.class));
                            break;
                        case "DateOfBirth":
                            dob_edit.setText(ds.getValue(String.class));
                            break;
                        case "Father Mobile":
                            father_phone_edit.setText(ds.getValue(String.class));
                            break;
                        case "Father Name":
                            father_name_edit.setText(ds.getValue(String.class));
                            break;
                        case "email":
                            email_edit.setText(ds.getValue(String.class));
                            break;
                        case "Mobile No":
                            phone_edit.setText(ds.getValue(String.class));
                            break;
                        case "Name":
                            name_edit.setText(ds.getValue(String.class));
                            break;
                        case "Qualification":
                            qualification_edit.setText(ds.getValue(String.class));
                            break;
                        case "Room No":
                            room_edit.setText(ds.getValue(String.class));
                            break;
                        case "userid":
                            id_num_edit.setText(ds.getValue(String.class));
                            break;
                    }
                }
                loadFilesFromFirebaseStorage();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // On a failed read the downloads never start, so the loading dialog has to be
                // hidden here.
                dialog.hide();
                Toast.makeText(getActivity(), "Could not fetch data", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Downloads both stored files to temp files, decodes them at reduced size and shows them; a
     * file that decodes to null is treated as a PDF and replaced by a text label. The two
     * downloads run without waiting for each other, and only the ID-proof callbacks hide the
     * loading dialog.
     */
    private void loadFilesFromFirebaseStorage() {
        FirebaseStorage storage = FirebaseStorage.getInstance();
        StorageReference ref =
                storage.getReferenceFromUrl(getString(R.string.firebase_storage_url));

        // The storage name comes from the signed-in account's email, not the uid used for the
        // database, and matches the path saveFileToFirebaseStorage writes.
        StorageReference pass_pic_reference=ref.child("Passport pictures").child(FirebaseAuth.getInstance().getCurrentUser().getEmail()+"_pass_pic");
        try {
            final File localFile = File.createTempFile("image", "jpg");
            pass_pic_reference.getFile(localFile)
                    .addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
                        @Override
                        public void onSuccess(FileDownloadTask.TaskSnapshot taskLocalSnapshot) {

                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                            // The first decode only fills in the image dimensions, and the second
                            // uses the computed sample size. Example: a 420x540 image against the
                            // 105x135 target gives inSampleSize 4 and decodes to 105x135.
                            options.inJustDecodeBounds = true;
                            BitmapFactory.decodeFile(localFile.getPath(), options);
                            options.inSampleSize = calculateInSampleSize(options, 105, 135);
                            options.inJustDecodeBounds = false;
                            passpic_bmp = BitmapFactory.decodeFile(localFile.getPath(), options);
                            // The temp file is removed once decoded, whether or not decoding
                            // produced a bitmap.
                            localFile.delete();

                            if (passpic_bmp != null) {
                                handlePhoto(PICK_PASS_PIC);
                                photo_imageview.setImageBitmap(passpic_bmp);
                            }
                            else {
                                // A null bitmap means the downloaded bytes aren't a decodable
                                // image, so the view is shrunk to 30x1 and the label reads Pdf
                                // file.
                                handlePdf(30,1,PICK_PASS_PIC);
                                pdf_passpic_text.setText("Pdf file");
                            }

                        }
                    }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception exception) {
                    localFile.delete();
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }

        StorageReference id_proof_reference=ref.child("ID Proofs").child(FirebaseAuth.getInstance().getCurrentUser().getEmail()+"_id_proof");
        try {
            final File localFile = File.createTempFile("image", "jpg");
            id_proof_reference.getFile(localFile)
                    .addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
                        @Override
                        public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {

                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                            // Same two-pass bounded decode as the passport picture, with the same
                            // 105x135 target.
                            options.inJustDecodeBounds = true;
                            BitmapFactory.decodeFile(localFile.getPath(), options);
                            options.inSampleSize = calculateInSampleSize(options, 105, 135);
                            options.inJustDecodeBounds = false;
                            idproof_bmp = BitmapFactory.decodeFile(localFile.getPath(), options);
                            localFile.delete();

                            if (idproof_bmp != null) {
                                handlePhoto(PICK_ID_PROOF);
                                id_proof_imageview.setImageBitmap(idproof_bmp);
                            }
                            else {
                                handlePdf(30,1,PICK_ID_PROOF);
                                pdf_idproof_text.setText("Pdf file");
                            }
                            // Only this download's callbacks hide the loading dialog, on success
                            // here or on failure below; the passport download never touches it.
                            dialog.hide();
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception exception) {
                    localFile.delete();
                    dialog.hide();
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks for confirmation, then writes every cached field to users/<uid> and starts storage work
     * for each file whose picked flag is set. The prompt text differs during sign-up. The database
     * writes are started without waiting; only the storage tasks are counted before the host is
     * notified.
     */
    private void saveData() {

        String message=MainActivity.sign_up_flag?"Do you want to continue?":"This will over-write previous data.";
        AlertDialog.Builder builder=new AlertDialog.Builder(getActivity());
        builder.setIcon(R.drawable.ic_lock_white_24dp)
            .setMessage(message)
            .setTitle("Save?")
            .setPositiveButton("Yes Please", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {


                    saving_dialog=MainActivity.showDialog("Saving...",getActivity());
                    saving_dialog.show();

                    FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
                    // The uid is taken from the current Firebase user here, not from the fragment
                    // argument, so the write targets the signed-in account's node.
                    uid=user.getUid();
                    DatabaseReference pdcRef=root_ref.child("users").child(uid);

                    pdcRef.child("Address").setValue(address);
                    // Age goes in as a Long, 0 when the field was blank, matching how loadDetails
                    // reads it back.
                    pdcRef.child("Age").setValue(age);
                    pdcRef.child("DateOfAdmission").setValue(doa);
                    pdcRef.child("DateOfBirth").setValue(dob);
                    pdcRef.child("Father Mobile").setValue(father_phone);
                    pdcRef.child("Father Name").setValue(father_name);
                    pdcRef.child("email").setValue(email);
                    pdcRef.child("Mobile No").setValue(phone);
                    pdcRef.child("Name").setValue(name);
                    pdcRef.child("Qualification").setValue(qualification);
                    pdcRef.child("Room No").setValue(room_num);
                    pdcRef.child("userid").setValue(id_num);

                    // Example: if only a new passport picture was picked, 2 minus 1 for the
                    // skipped ID proof leaves 1, and the passport upload callback brings it to
                    // zero. With neither picked, it reaches 0 here and the dialog closes at once.
                    pending_uploads=2;


                    if (pass_pic_picked){
                        saveFileToFirebaseStorage(PICK_PASS_PIC);
                    }
                    else{
                        pending_uploads--;
                    }
                    if (id_proof_picked){
                        saveFileToFirebaseStorage(PICK_ID_PROOF);
                    }
                    else{
                        pending_uploads--;
                    }

                    // Covers the case where no file was touched, since no storage callback will
                    // run to do this then.
                    if (pending_uploads==0) {
                        saving_dialog.dismiss();
                        listener.afterSavingDetails();
                    }

                    // Finishing sign-up clears the flag and starts MainActivity right away,
                    // without waiting for the uploads counted above.
                    if (MainActivity.sign_up_flag){
                        MainActivity.sign_up_flag=false;
                        startActivity(new Intent(getActivity(),MainActivity.class));
                    }

                }
            })
            .setNegativeButton("Oops,please don't", null);

        AlertDialog alertDialog=builder.create();
        alertDialog.show();
    }

    /**
     * Deletes or uploads one file, chosen by its removed flag, at the same email-based path the
     * loader reads. Every completion path, success or failure, decrements pending_uploads once.
     * The path that reaches zero closes the saving dialog and notifies the host.
     */
    private void saveFileToFirebaseStorage(int which){

        FirebaseStorage storage = FirebaseStorage.getInstance();

        StorageReference storageRef = storage.getReferenceFromUrl(getString(R.string.firebase_storage_url));

        switch (which) {
            case PICK_PASS_PIC:
                StorageReference pass_pic_ref = storageRef.child("Passport pictures").child(FirebaseAuth.getInstance().getCurrentUser().getEmail()+"_pass_pic");
                // A removal deletes the stored object; onComplete fires whether or not the delete
                // succeeded, so a failed delete still counts down.
                if(pass_pic_removed){
                    Task<Void> delete_pass_pic = pass_pic_ref.delete();
                    delete_pass_pic.addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            pending_uploads--;
                            if (pending_uploads==0) {
                                saving_dialog.dismiss();
                                listener.afterSavingDetails();
                            }
                        }
                    });
                }
                else {
                    // Uploads from the stream set in onActivityResult; after a crop, that stream
                    // reads the cropped image rather than the original pick.
                    UploadTask uploadTask_pass = pass_pic_ref.putStream(pass_pic_stream);
                    uploadTask_pass.addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            pending_uploads--;
                            if (pending_uploads==0) {
                                saving_dialog.dismiss();
                                listener.afterSavingDetails();
                            }
                        }
                    }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                        @Override
                        public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                            pending_uploads--;
                            if (pending_uploads==0) {
                                saving_dialog.dismiss();
                                listener.afterSavingDetails();
                            }

                        }
                    });
                }
                break;

            case PICK_ID_PROOF:

                StorageReference id_proof_ref = storageRef.child("ID Proofs").child(FirebaseAuth.getInstance().getCurrentUser().getEmail()+"_id_proof");
                if(id_proof_removed){
                    Task<Void> delete_id_proof = id_proof_ref.delete();
                    delete_id_proof.addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            pending_uploads--;
                            if (pending_uploads==0) {
                                saving_dialog.dismiss();
                                listener.afterSavingDetails();
                            }
                        }
                    });
                }
                else{
                    UploadTask uploadTask_id = id_proof_ref.putStream(id_proof_stream);
                    uploadTask_id.addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            pending_uploads--;
                            if (pending_uploads==0) {
                                saving_dialog.dismiss();
                                listener.afterSavingDetails();
                            }
                        }
                    }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                        @Override
                        public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                            pending_uploads--;
                            if (pending_uploads==0) {
                                saving_dialog.dismiss();
                                listener.afterSavingDetails();
                            }

                        }
                    });
                }
                break;

            default:
                break;
        }
    }

    /**
     * Writes passpic_bmp as JPEG at quality 90 into a named folder under the public Pictures
     * directory, creating the folder if needed. It returns true only after the stream is flushed
     * and closed, and false on an IO error or when external storage isn't mounted.
     */
    private boolean saveImageToExternalStorage(String albumName, String imageName) {

        String state;
        state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            File myDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), albumName);
            myDir.mkdirs();
            File file = new File(myDir, imageName);
            FileOutputStream out;

            try {
                out = new FileOutputStream(file);
                passpic_bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
                out.flush();
                out.close();
                return true;

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }else {
            Toast.makeText(getActivity(), "Image not saved,External storage unavailable", Toast.LENGTH_SHORT).show();
        }
        return false;
    }

    /**
     * Returns the largest power of two that keeps both halved dimensions at or above the target,
     * the subsampling factor BitmapFactory applies. Example: width 1000 and height 800 against
     * 105x135 halve to 500 and 400; 1 and 2 pass, and 4 stops because 400/4 is 100, below 135. The
     * result is 4. Images already within both bounds return 1.
     */
    public int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {

        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;


            while ((halfHeight / inSampleSize) >= reqHeight
                    && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * Copies every field into the cached strings, then either marks the first failing rule on its
     * field and focuses it, or hands over to saveData. Mandatory fields are checked first as a
     * group, and the format checks run only when all of them are present, in a fixed order so that
     * one error shows at a time.
     */
    public void checkAndSaveDetails()
    {

        name = name_edit.getText().toString();
        email = email_edit.getText().toString();
        father_name = father_name_edit.getText().toString();
        qualification = qualification_edit.getText().toString();
        address = address_edit.getText().toString();
        id_num = id_num_edit.getText().toString();
        doa = doa_edit.getText().toString();
        dob = dob_edit.getText().toString();
        phone = phone_edit.getText().toString();
        father_phone = father_phone_edit.getText().toString();
        room_num = room_edit.getText().toString();
        // An empty age becomes 0, the same value loadDetails shows as an empty field.
        age = "".equals(age_edit.getText().toString())?new Long(0):Long.parseLong(age_edit.getText().toString());

        View hiding_focus = null;

        if (mandatoryFieldsDone()) {

            // Name needs at least 2 characters. The phone numbers below are checked only for a
            // length of exactly 10, not for digits.
            if (name.length() < 2) {
                name_edit.setError("Atleast 2 characters required");
                hiding_focus = name_edit;
            } else if (!TextUtils.isEmpty(phone) && phone.length() != 10) {
                phone_edit.setError("10 digits required");
                hiding_focus = phone_edit;
            } else if (!TextUtils.isEmpty(father_name) && father_name.length() < 2) {
                father_name_edit.setError("Atleast 2 characters required");
                hiding_focus = father_name_edit;
            } else if (!TextUtils.isEmpty(father_phone) && father_phone.length() != 10) {
                father_phone_edit.setError("10 digits required");
                hiding_focus = father_phone_edit;
            } else if (!TextUtils.isEmpty(age_edit.getText().toString()) && (age >= 120 || age <= 1)) {
                age_edit.setError("This doesn't seem to be age in years");
                hiding_focus = age_edit;
            } else if (room_num.length() != 3 || !TextUtils.isDigitsOnly(room_num)) {
                room_edit.setError("Invalid Room No");
                hiding_focus = room_edit;
            } else if (id_num.length() == 0) {
                id_num_edit.setError("ID number can't be empty");
                hiding_focus = id_num_edit;
            } else {
                saveData();
                return;
            }
        } else {
            // Focus goes to the first empty field in this order. Email and ID number are also
            // mandatory but get no focus here, so if only they are empty the method returns after
            // the toast.
            Toast.makeText(getActivity().getApplicationContext(), "Please fill all the mandatory fields *", Toast.LENGTH_LONG).show();
            if (TextUtils.isEmpty(name))
                hiding_focus = name_edit;
            else if (TextUtils.isEmpty(room_num))
                hiding_focus = room_edit;
            else if (TextUtils.isEmpty(phone))
                hiding_focus = phone_edit;
            else if (TextUtils.isEmpty(dob)) {
                // editDetails never sets touch focus on the birth-date field, so it is enabled
                // here before the field is focused.
                dob_edit.setFocusableInTouchMode(true);
                hiding_focus = dob_edit;
            }
            else
                return;
        }
        giveFocusToEditText((EditText) hiding_focus);
    }

    /**
     * Shared by both date pickers. It formats the picked date as the day, a lowercase month name
     * from the 0-based month index, then the year; for example, day 5 with month index 3 gives 5
     * april followed by the year.
     */
    DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            String selected_month;
            switch(month){
                case 0:
                    selected_month="jan";
                    break;
                case 1:
                    selected_month="feb";
                    break;
                case 2:
                    selected_month="mar";
                    break;
                case 3:
                    selected_month="april";
                    break;
                case 4:
                    selected_month="may";
                    break;
                case 5:
                    selected_month="june";
                    break;
                case 6:
                    selected_month="jul";
                    break;
                case 7:
                    selected_month="aug";
                    break;
                case 8:
                    selected_month="sep";
                    break;
                case 9:
                    selected_month="oct";
                    break;
                case 10:
                    selected_month="nov";
                    break;
                case 11:
                    selected_month="dec";
                    break;
                default:
                    selected_month="dec";
                    break;
            }
            String date = Integer.toString(dayOfMonth) + " " + selected_month + " " + year;
            // active_date_dialog records which picker was opened last, so one shared listener knows
            // which field to fill.
            EditText active_edit=active_date_dialog.equals(doa_dialog)?doa_edit:dob_edit;
            active_edit.setText(date);
        }
    };

    /**
     * Unlocks the text fields for touch editing when mode is true; email and ID number stay locked
     * either way. It shows the submit button during sign-up, or save and cancel otherwise, plus
     * both date buttons, whatever the mode.
     */
    public void editDetails(boolean mode){
        name_edit.setFocusableInTouchMode(mode);
        father_phone_edit.setFocusableInTouchMode(mode);
        qualification_edit.setFocusableInTouchMode(mode);
        email_edit.setFocusableInTouchMode(false);
        father_name_edit.setFocusableInTouchMode(mode);
        age_edit.setFocusableInTouchMode(mode);
        phone_edit.setFocusableInTouchMode(mode);
        address_edit.setFocusableInTouchMode(mode);
        room_edit.setFocusableInTouchMode(mode);
        id_num_edit.setFocusableInTouchMode(false);
        is_editable=true;
        if(MainActivity.sign_up_flag){
            // submit_details_button is looked up in onCreateView only during sign-up, just before
            // this method is called there.
            submit_details_button.setVisibility(View.VISIBLE);
        }
        else{
            save_button.setVisibility(View.VISIBLE);
            cancel_button.setVisibility(View.VISIBLE);
        }

        fab_change_dob.setVisibility(View.VISIBLE);
        fab_change_doa.setVisibility(View.VISIBLE);
    }

    /**
     * Offers Change or Remove for one file. Change opens an image content picker with the PICK
     * code as the request code, so onActivityResult knows which file came back; Remove goes
     * straight to fileRemoved with that code.
     */
    public void editPicture(Context context,final int requestCode) {
        CharSequence options[] = new CharSequence[] {"Change","Remove"};
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                        intent.setType("image/*");
                        startActivityForResult(intent, requestCode);
                        break;
                    case 1:
                        fileRemoved(requestCode);
                        break;
                }

            }
        });
        builder.show();
    }

    /**
     * Reads the cached strings, so it is only meaningful after checkAndSaveDetails has refreshed
     * them. Date of admission, age, qualification, address and the father fields are optional.
     */
    public boolean mandatoryFieldsDone(){
        return !TextUtils.isEmpty(id_num)&&!TextUtils.isEmpty(name)&&!TextUtils.isEmpty(room_num)&&!TextUtils.isEmpty(email)&&!TextUtils.isEmpty(phone)&&!TextUtils.isEmpty(dob);
    }

    /**
     * Handles the pick and crop steps for both files; results other than RESULT_OK are ignored,
     * leaving the flags and images as they were.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK){

            if (requestCode == PICK_PASS_PIC){
                pass_pic_picked=true;
                pass_pic_removed=false;
                try{
                    Uri imageUri = data.getData();
                    InputStream imageStream = getActivity().getContentResolver().openInputStream(imageUri);
                    // The URI is opened twice: the first stream is decoded to test for an image
                    // and then closed, and this one is kept at its start for the upload.
                    pass_pic_stream = getActivity().getContentResolver().openInputStream(imageUri);
                    File file = new File(imageUri+"");
                    final Bitmap selectedImage = BitmapFactory.decodeStream(imageStream);
                    imageStream.close();
                    // A decodable image goes on to the cropper with a 35:45 frame. Anything else
                    // is kept as picked and labelled with the last segment of its URI.
                    if (selectedImage!=null) {
                        handlePhoto(PICK_PASS_PIC);
                        Intent intent = CropImage.activity(imageUri).setAspectRatio(35, 45).getIntent(getActivity());
                        startActivityForResult(intent, CROP_PASS_PIC);
                    }
                    else{
                        handlePdf(0,0,PICK_PASS_PIC);
                        pdf_passpic_text.setText(file.getName());
                    }
                }
                catch(IOException e){
                    e.printStackTrace();
                }
            }

            else if (requestCode == PICK_ID_PROOF){
                id_proof_picked=true;
                id_proof_removed=false;
                try{
                    Uri imageUri = data.getData();
                    InputStream imageStream = getActivity().getContentResolver().openInputStream(imageUri);
                    id_proof_stream = getActivity().getContentResolver().openInputStream(imageUri);
                    File file = new File(imageUri+"");
                    final Bitmap selectedImage = BitmapFactory.decodeStream(imageStream);
                    imageStream.close();
                    if (selectedImage!=null) {
                        handlePhoto(PICK_ID_PROOF);
                        // The ID proof is cropped without a fixed aspect ratio.
                        Intent intent = CropImage.activity(imageUri).getIntent(getActivity());
                        startActivityForResult(intent, CROP_ID_PROOF);
                    }
                    else{
                        handlePdf(0,0,PICK_ID_PROOF);
                        pdf_idproof_text.setText(file.getName());
                    }
                }
                catch(IOException e){
                    e.printStackTrace();
                }
            }

            else if (requestCode == CROP_PASS_PIC){
                // The cropped image replaces both the shown bitmap and the upload stream, so a
                // later save sends the crop, not the original pick.
                CropImage.ActivityResult result = CropImage.getActivityResult(data);
                try {
                    passpic_bmp= MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(),result.getUri());
                    // The stream from the pick step is closed before being replaced by one on the
                    // cropped file.
                    pass_pic_stream.close();
                    pass_pic_stream = getActivity().getContentResolver().openInputStream(result.getUri());
                    photo_imageview.setImageBitmap(passpic_bmp);
                }
                catch(IOException e){
                    e.printStackTrace();
                }

            }

            else if (requestCode == CROP_ID_PROOF){
                CropImage.ActivityResult result = CropImage.getActivityResult(data);
                try {
                    idproof_bmp= MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(),result.getUri());
                    id_proof_stream.close();
                    id_proof_stream = getActivity().getContentResolver().openInputStream(result.getUri());
                    id_proof_imageview.setImageBitmap(idproof_bmp);
                }
                catch (IOException e){
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The cast throws ClassCastException if the host activity doesn't implement
     * PersonalDetailToMainListener.
     */
    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        listener = (PersonalDetailToMainListener)activity;
    }

    /**
     * Each date button builds a fresh picker opened at today's date and records it in
     * active_date_dialog. Cancel notifies the host as if a save had finished but writes nothing.
     */
    @Override
    public void onClick(View v) {
        Calendar cal = Calendar.getInstance();
        switch (v.getId()){
            case R.id.fab_dob_edit_id:
                dob_dialog= new DatePickerDialog(getActivity(),dateSetListener,cal.get(Calendar.YEAR),cal.get(Calendar.MONTH),cal.get(Calendar.DAY_OF_MONTH));
                dob_dialog.show();
                active_date_dialog = dob_dialog;
                break;
            case R.id.fab_doa_edit_id:
                doa_dialog= new DatePickerDialog(getActivity(),dateSetListener,cal.get(Calendar.YEAR),cal.get(Calendar.MONTH),cal.get(Calendar.DAY_OF_MONTH));
                doa_dialog.show();
                active_date_dialog = doa_dialog;
                break;
            case R.id.button_cancel_id:
                if (listener!=null)
                    listener.afterSavingDetails();
                break;
        }
    }

    /**
     * Enables the drawer, shows the loading dialog and sets up the optional banner ad from saved
     * preferences, then loads data if online. The loading dialog is closed by the load callbacks,
     * or right here when offline.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((DrawerLocker) getActivity()).setDrawerEnabled(true);

        dialog= MainActivity.showDialog("Loading...",getActivity());
        dialog.show();

        View rootView = inflater.inflate(R.layout.fragment_personal_detail, container, false);


        scrollView =(ScrollView)rootView.findViewById(R.id.tooper);

        footerLayout = (RelativeLayout)rootView.findViewById(R.id.footer);

        mAdView = new AdView(getActivity());
        SharedPreferences sharedPreferences = getActivity().getApplicationContext().getSharedPreferences("AdsDetails", Context.MODE_PRIVATE);
        // Ads show only when AdsMode is the string true and both ad ids are stored. Any other
        // AdsMode value stretches the scroll view to fill the parent with no margins, and with no
        // AdsMode key at all neither branch runs.
        if(sharedPreferences.contains("AdsMode")) {
            String mode = sharedPreferences.getString("AdsMode", "false");
            if (mode.equals("true")) {
                Log.e("AdsDetails",sharedPreferences.getAll().toString());
                if(sharedPreferences.contains("admob_app_id")&&sharedPreferences.contains("admob_banner_id")){
                    String app_id = sharedPreferences.getString("admob_app_id", "");
                    MobileAds.initialize(getActivity(), app_id);
                    String banner_id = sharedPreferences.getString("admob_banner_id", "");
                    Log.e("AdsDetails1",banner_id);
                    mAdView.setAdSize(AdSize.BANNER);
                    mAdView.setAdUnitId(banner_id);
                    mAdView.setVisibility(View.VISIBLE);
                    footerLayout.addView(mAdView);
                    AdRequest adRequest = new AdRequest.Builder()
                            .build();
                    mAdView.loadAd(adRequest);
                }
            } else {
                mAdView.setVisibility(View.INVISIBLE);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
                layoutParams.setMargins(0,0,0,0);
                scrollView.setLayoutParams(layoutParams);
            }
        }

        initialize(rootView);
        // The caller must supply fragment arguments holding a UID string; it selects the database
        // node that loadDetails reads.
        uid = getArguments().getString("UID");

        if(isNetworkAvailable()){
            loadDetails(uid);

            // During sign-up the form opens already editable, and the separate submit button runs
            // the same validation and save as the save button.
            if (MainActivity.sign_up_flag){

                submit_details_button = (Button)rootView.findViewById(R.id.button_submit_details_id);
                editDetails(true);

                submit_details_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        checkAndSaveDetails();
                    }
                });
            }
        }
        else{
            Toast.makeText(getActivity(),"No internet connection",Toast.LENGTH_SHORT).show();
            dialog.dismiss();
        }

        return rootView;
    }

    /**
     * Dismisses the loading dialog when the fragment leaves the foreground, so it doesn't stay
     * over whatever screen comes next.
     */
    @Override
    public void onPause() {
        super.onPause();
        dialog.dismiss();
    }
}
