/*
 * Hosts the app's single navigation drawer and shows each screen by swapping a fragment into one
 * container, in response to drawer taps, notification click actions, sign-in events and the back
 * key. respondToDrawerClicks is the central router: most other entry points turn their input into
 * a drawer MenuItem and pass it there. A Firebase auth listener, registered between onStart and
 * onStop, chooses which drawer items are visible, sets the shared isAdmin flag and starts a live
 * watch for the user's payment notifications. A back stack listener keeps current_item in step
 * with the visible fragment, so the screen can be saved and rebuilt when the activity is
 * recreated. Back presses leave non-home screens through an optional interstitial ad, and from
 * home they ask before quitting.
 */
package in.cynezo.sharvani.Activities;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NotificationCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.Patterns;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.gallerio.rewardsmodule.ConnectToPlaystore;
import com.gallerio.rewardsmodule.RewardFragment;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.AuthResult;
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
import com.onesignal.OneSignal;

import in.gallerio.contactus.ContactUsFragment;
import in.cynezo.sharvani.Fragments.AboutUsFragment;
import in.cynezo.sharvani.Fragments.AvailableUser;
import in.cynezo.sharvani.Fragments.ChatFragment;
import in.cynezo.sharvani.Fragments.ChatUsersListFragment;
import in.cynezo.sharvani.Fragments.GiveRewardsFragment;
import in.cynezo.sharvani.Fragments.HomeFragment;
import in.cynezo.sharvani.Fragments.LeavePg;
import in.cynezo.sharvani.Fragments.ManagePaymentsFragment;
import in.cynezo.sharvani.Fragments.NearbyFragment;
import in.cynezo.sharvani.Fragments.OtherAppFragment;
import in.cynezo.sharvani.Fragments.PayNowFragment;
import in.cynezo.sharvani.Fragments.PaymentFragment;
import in.cynezo.sharvani.Fragments.PersonalDetailFragment;
import in.cynezo.sharvani.Fragments.RewardsFragment;
import in.cynezo.sharvani.Fragments.ServicesFragment;
import in.cynezo.sharvani.Fragments.SignInFragment;
import in.cynezo.sharvani.Fragments.SignUpFragment;
import in.cynezo.sharvani.R;
import in.cynezo.sharvani.Services.NotificationOpenedExtender;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.io.IOException;

/**
 * Implements the host callbacks of the home, sign-in, sign-up and personal-details fragments, so
 * those fragments navigate by calling back into this activity.
 */
public class MainActivity extends AppCompatActivity implements DrawerLocker,
		HomeFragment.ChatWithAdminListener,
		PersonalDetailFragment.PersonalDetailToMainListener,
		SignInFragment.SignInToMainListener,
		SignUpFragment.SignUpPersonalDetailsListener {

	/**
	 * Bundle key under which current_uid is passed to fragments that need the signed-in user's id.
	 */
	public static final String UID_PASSING_TAG = "UID";
	/**
	 * Static, so it outlives a single instance; it is saved and restored through the instance
	 * state bundle along with current_uid.
	 */
	public static String userid;

	/**
	 * Reset to false on every onCreate.
	 */
	public static boolean sign_up_flag;
	/**
	 * Static and shared with other classes. The auth listener sets it by comparing the signed-in
	 * uid with the admin_uid string resource, ignoring case, and alterNavigationOptions and
	 * chatWithAdmin read it.
	 */
	public static Boolean isAdmin = false;
	private Toolbar toolbar;
	/**
	 * Drawer menu items looked up once in onCreate. handleClick, getItemfromString and the back
	 * stack listener all translate into these, and respondToDrawerClicks switches on their ids.
	 */
	private MenuItem services_item, manage_payments_item, contact_item, about_us_item, payment_item,
			personal_details_item, sign_out_item, sign_in_item, complaints_item, feedback_item, gallery_item, home_item,
			ads_item, nearby_item, rate_us_item, otherapp_item, rewards_item, viewdetails_item, refer_and_earn_item, give_rewards_item, current_item, edit_menu_item, leavepg_item, all_user;
	private DatabaseReference root_ref;
	private ValueEventListener notification_listener;
	private DatabaseReference users_ref;
	private in.cynezo.sharvani.Fragments.PersonalDetailFragment pers_det_frag;
	private ImageView nav_head_imgview;
	private TextView nav_head_txtview;
	private String current_uid;
	private DrawerLayout drawer_layout;
	private NavigationView navigation_view;
	private ActionBarDrawerToggle drawer_toggle;
	private SignInFragment sign_in_frag;
	private FragmentManager fragment_manager;
	private FirebaseAuth.AuthStateListener auth_listener;
	private FirebaseAuth auth;
	private DatabaseReference adref = FirebaseDatabase.getInstance().getReference();
	private AdView mAdView;
	/**
	 * record_userid holds the userid field read in the auth listener. reset_email keeps the address
	 * typed in the forgot-password dialog so the confirmation button can reuse it.
	 */
	private String record_userid, reset_email;
	private AlertDialog.Builder builder;
	/**
	 * True only while home was the last screen routed by respondToDrawerClicks; onBackPressed uses
	 * it to choose between going home and asking to quit.
	 */
	private boolean current_home = false;
	private InterstitialAd mInterstitialAd;
    private FirebaseAnalytics firebase_analytics;
	/**
	 * Static so onPause can dismiss the progress dialog that showDialog built last, whichever
	 * screen created it.
	 */
	private static MaterialDialog dialog;

	/**
	 * Builds an indeterminate progress dialog that cannot be dismissed by touching outside. It
	 * does not show the dialog, so the caller must call show. Each call replaces the stored
	 * reference, so onPause only dismisses the most recent one.
	 */
	public static MaterialDialog showDialog(String text, Context context) {
		dialog = new MaterialDialog.Builder(context).content(text).progress(true, 100).canceledOnTouchOutside(false).build();
		return dialog;
	}

	/**
	 * Opens the app's own store listing through the market scheme.
	 */
	private void ShowRateUsPage() {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=in.cynezo.sharvani"));
		startActivity(intent);
	}

	/**
	 * Example: a signed-in admin sees manage payments, view details, give rewards and all users,
	 * but not rewards or leave PG. A signed-out user sees sign in and none of the account items.
	 * isAdmin must be set before this runs, and the auth listener does that.
	 */
	private void alterNavigationOptions(boolean user_logged_in) {

		manage_payments_item.setVisible(isAdmin && user_logged_in);
		viewdetails_item.setVisible(isAdmin && user_logged_in);
		give_rewards_item.setVisible(isAdmin && user_logged_in);
		all_user.setVisible(isAdmin && user_logged_in);
		sign_in_item.setVisible(!user_logged_in);
		payment_item.setVisible(user_logged_in);
		personal_details_item.setVisible(user_logged_in);
		rewards_item.setVisible(!isAdmin && user_logged_in);
		leavepg_item.setVisible(!isAdmin && user_logged_in);
		refer_and_earn_item.setVisible(user_logged_in);
		sign_out_item.setVisible(user_logged_in);
		complaints_item.setVisible(user_logged_in);

	}

	@Override
	public void afterSavingDetails() {
		// Routes through the drawer handler, so a new PersonalDetailFragment is built and the edit
		// action is shown again after saving.
		respondToDrawerClicks(navigation_view.getMenu().findItem(R.id.personal_details_option_id));
	}

	/**
	 * The parameter shadows the static flag: MainActivity.isAdmin is the signed-in user's role,
	 * and isAdmin is the caller's value. An admin whose caller passes false gets the user picker;
	 * every other case opens a chat with receiver_name.
	 */
	@Override
	public void chatWithAdmin(Boolean isAdmin, String receiver_name) {
		Fragment fragment;
		String title_str;
		if (MainActivity.isAdmin && !isAdmin) {
			fragment = new ChatUsersListFragment();
			title_str = "Select User";
		} else {

			Bundle bundle = new Bundle();
			bundle.putString("receiver", receiver_name);
			fragment = new ChatFragment();
			fragment.setArguments(bundle);
			title_str = "Chat with " + receiver_name;
		}
		// Cleared so a back press leaves this screen toward home instead of asking to quit.
		current_home = false;
		FragmentTransaction fragmentTransaction = fragment_manager.beginTransaction();
		fragmentTransaction.replace(R.id.frame_container_id, fragment, "visible fragment");
		// Pushed without popping, unlike respondToDrawerClicks, so back returns one step further.
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();
		try {
			getSupportActionBar().setTitle(title_str);
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads a click_action extra, such as one set by a push notification, and routes it. It is
	 * called at the end of onCreate, once the menu items exist.
	 */
	public void checkIntents() {
		if (getIntent().getExtras() != null) {
			if (getIntent().getExtras().get("click_action") != null) {
				handleClick(getIntent().getExtras().get("click_action").toString());
			}
		} else {
			Log.e("IntentExtras", "No intent present");
		}
	}

	/**
	 * Runs two dialogs in sequence: the first collects and checks the address, and the second
	 * confirms before sendResetLink runs.
	 */
	@Override
	public void forgotPassword(String email) {

		final EditText editText = new EditText(this);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.ic_password_white_24dp)
				.setMessage("Enter your email address:")
				.setTitle("Forgot Password")
				.setView(editText)
				.setPositiveButton("Reset Password", new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, int id) {

						reset_email = editText.getText().toString();
						// Empty text and malformed addresses get a toast, and the dialog closes
						// without sending anything.
						if (reset_email.length() > 0) {
							if (Patterns.EMAIL_ADDRESS.matcher(reset_email).matches()) {
								// The first dialog is dismissed before the confirmation is built,
								// so only one is on screen.
								dialog.dismiss();
								AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
								builder.setIcon(R.drawable.ic_password_white_24dp)
										.setMessage("This will send a password reset link to " + reset_email + ". Continue?")
										.setTitle("Forgot Password")
										.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialogInterface, int i) {
												sendResetLink(reset_email);
											}
										})
										.setNegativeButton("No", null);
								builder.create().show();
							} else {
								Toast.makeText(getApplicationContext(), "INVALID EMAIL ADDRESS", Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(getApplicationContext(), "EMPTY EMAIL ADDRESS", Toast.LENGTH_SHORT).show();
						}
					}
				});
		builder.create().show();
	}

	/**
	 * Maps a notification's click action name to a drawer item. Signup has no drawer entry, so it
	 * opens the sign-up fragment directly; any unknown name lands on home.
	 */
	public void handleClick(String intentClickActon) {
		MenuItem menuItem;
		switch (intentClickActon) {
			case "Services":
				menuItem = services_item;
				break;
			case "Gallery":
				menuItem = gallery_item;
				break;
			case "AddEditdetails":
				menuItem = personal_details_item;
				break;
			case "ContactUs":
				menuItem = contact_item;
				break;
			case "Aboutus":
				menuItem = about_us_item;
				break;
			case "Signin":
				menuItem = sign_in_item;
				break;
			case "Signup":
				signUp();
				return;
			case "Paymentdetails":
				menuItem = payment_item;
				break;
			case "Ads":
				menuItem = ads_item;
				break;
			case "NearbyPlaces":
				menuItem = nearby_item;
				break;
			case "RateUs":
				menuItem = rate_us_item;
				break;
			case "OtherApps":
				menuItem = otherapp_item;
				break;
			case "Feedback":
				menuItem = feedback_item;
				break;
			case "ViewDetails":
				menuItem = viewdetails_item;
				break;
			case "Rewards":
				menuItem = rewards_item;
				break;
			case "ManagePayments":
				menuItem = manage_payments_item;
				break;
			case "ReferAndEarn":
				menuItem = refer_and_earn_item;
				break;
			case "GiveRewards":
				menuItem = give_rewards_item;
				break;
			case "Complaints":
				menuItem = complaints_item;
				break;
			default:
				menuItem = home_item;
		}
		respondToDrawerClicks(menuItem);

	}

	/**
	 * The sign-in result arrives asynchronously. On success the auth listener also fires and
	 * updates the drawer, while this callback routes home.
	 */
	@Override
	public void logIn(String email, String password) {
		Toast.makeText(this, "Signing you in...", Toast.LENGTH_SHORT).show();
		auth.signInWithEmailAndPassword(email, password).addOnCompleteListener(new OnCompleteListener<AuthResult>() {
			@Override
			public void onComplete(@NonNull Task<AuthResult> task) {
				Toast toast;
				if (task.isSuccessful()) {
					respondToDrawerClicks(home_item);
					toast = Toast.makeText(MainActivity.this, "Welcome", Toast.LENGTH_SHORT);
				} else {
					toast = Toast.makeText(MainActivity.this, R.string.login_error_text, Toast.LENGTH_SHORT);
				}
				toast.show();
			}
		});
	}

	/**
	 * Builds a notification that reopens MainActivity when tapped. The second setDefaults call
	 * replaces the first, so sound and lights are the defaults used.
	 */
	public void notificationAlert(String notificationTitle, String notificationText) {
		Intent intent = new Intent(this, MainActivity.class);

		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and updates its extras
		// each time.
		PendingIntent pIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
		builder.setAutoCancel(true)
				.setDefaults(Notification.DEFAULT_ALL)
				.setWhen(System.currentTimeMillis())
				.setSmallIcon(R.mipmap.ic_launcher)
				.setContentTitle(notificationTitle)
				.setContentText(notificationText)
				.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS)
				.setContentIntent(pIntent)
				.setContentInfo("Info");

		NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// The fixed id of 1 means a new alert replaces the previous one instead of stacking.
		manager.notify(1, builder.build());
	}

	/**
	 * Handles three cases: away from home, drawer open on home, or home with the drawer closed,
	 * which asks before finishing.
	 */
	@Override
	public void onBackPressed() {
		if (!current_home) {          // away from the home page: show an interstitial if ready, then return home
			// When no ad is loaded, the user goes home at once.
			if (mInterstitialAd.isLoaded()) {
				mInterstitialAd.show();
			} else {
				respondToDrawerClicks(home_item);
				setDrawerEnabled(true);
				Log.d("InfoText", "The interstitial wasn't loaded yet.");
			}
			// After an ad is closed, this listener returns the user home and requests the next ad,
			// so a later back press can show one.
			mInterstitialAd.setAdListener(new AdListener() {
				@Override
				public void onAdClicked() {
					super.onAdClicked();
				}

				@Override
				public void onAdClosed() {
					mInterstitialAd.loadAd(new AdRequest.Builder().build());
					respondToDrawerClicks(home_item);
					setDrawerEnabled(true);
				}

				@Override
				public void onAdFailedToLoad(int i) {
					super.onAdFailedToLoad(i);
				}

				@Override
				public void onAdImpression() {
					super.onAdImpression();
				}

				@Override
				public void onAdLeftApplication() {
					super.onAdLeftApplication();
				}

				@Override
				public void onAdLoaded() {
					super.onAdLoaded();
				}

				@Override
				public void onAdOpened() {
					super.onAdOpened();
				}
			});
		} else if (drawer_layout.isDrawerOpen(GravityCompat.START)) {
			// On home, an open drawer is closed first, so the exit prompt appears only on the next
			// back press.
			drawer_layout.closeDrawer(GravityCompat.START);
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("Are you sure you want to exit?")
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle("Are You Sure")
					.setMessage("Do You Really Want to Quit")
					.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// finishAffinity also closes the activities below this one in the same
							// task.
							finish();
							finishAffinity();
						}
					})
					.setNegativeButton("No", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
			builder.create().show();
		}

	}

	/**
	 * Order matters here: views and menu items must be looked up before respondToDrawerClicks,
	 * handleClick or the auth listener touch them, and fragment_manager must be set before the
	 * first routing.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		Fabric.with(this, new Crashlytics());
		OneSignal.startInit(this).setNotificationOpenedHandler(new NotificationOpenedExtender(this)).init();
        firebase_analytics = FirebaseAnalytics.getInstance(this);

		toolbar = (Toolbar) findViewById(R.id.toolbar);
		drawer_layout = (DrawerLayout) findViewById(R.id.drawer_layout);
		navigation_view = (NavigationView) findViewById(R.id.nav_view);
		drawer_toggle = new ActionBarDrawerToggle(this, drawer_layout,
				R.string.drawer_open_text, R.string.drawer_close_text);
		root_ref = FirebaseDatabase.getInstance().getReference();
		users_ref = root_ref.child(getResources().getString(R.string.users_directory_in_firebase));

		services_item = navigation_view.getMenu().findItem(R.id.services_option_id);
		manage_payments_item = navigation_view.getMenu().findItem(R.id.manage_payments_option_id);
		contact_item = navigation_view.getMenu().findItem(R.id.contact_option_id);
		about_us_item = navigation_view.getMenu().findItem(R.id.about_us_option_id);
		personal_details_item = navigation_view.getMenu().findItem(R.id.personal_details_option_id);
		payment_item = navigation_view.getMenu().findItem(R.id.payment_options_id);
		sign_out_item = navigation_view.getMenu().findItem(R.id.sign_out_option_id);
		sign_in_item = navigation_view.getMenu().findItem(R.id.sign_in_option_id);
		complaints_item = navigation_view.getMenu().findItem(R.id.complaints_option_id);
		ads_item = navigation_view.getMenu().findItem(R.id.ads_option_id);
		feedback_item = navigation_view.getMenu().findItem(R.id.feedback_option_id);
		viewdetails_item = navigation_view.getMenu().findItem(R.id.view_details_option_id);
		gallery_item = navigation_view.getMenu().findItem(R.id.gallery_option_id);
		home_item = navigation_view.getMenu().findItem(R.id.home_option_id);
		refer_and_earn_item = navigation_view.getMenu().findItem(R.id.refer_and_earn_option_id);
		rewards_item = navigation_view.getMenu().findItem(R.id.rewards_option_id);
		give_rewards_item = navigation_view.getMenu().findItem(R.id.give_rewards_option_id);
		leavepg_item = navigation_view.getMenu().findItem(R.id.leave_pg_id);
		nearby_item = navigation_view.getMenu().findItem(R.id.near_by_option_id);
		rate_us_item = navigation_view.getMenu().findItem(R.id.rate_us_option_id);
		otherapp_item = navigation_view.getMenu().findItem(R.id.otherapps_option_id);
		all_user = navigation_view.getMenu().findItem(R.id.get_all_user);


		// Default screen for a fresh start; on recreation it is replaced by the saved one.
		current_item = home_item;

		sign_in_frag = new SignInFragment();

		sign_up_flag = false;

		auth = FirebaseAuth.getInstance();

		fragment_manager = getSupportFragmentManager();
		builder = new AlertDialog.Builder(this);
		new ConnectToPlaystore(getApplicationContext()).connect();
		mInterstitialAd = new InterstitialAd(MainActivity.this);
		// Interstitial settings come from the AdsDetails preferences. The callback below loads an
		// ad only when AdsMode is stored as the string true.
		final SharedPreferences prefs = getApplicationContext().getSharedPreferences("AdsDetails", Context.MODE_PRIVATE);
		new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message message) {
				if (prefs.getString("AdsMode", "false").equals("true")) {
					mInterstitialAd.setAdUnitId(prefs.getString("admob_interstitial_id", ""));
					mInterstitialAd.loadAd(new AdRequest.Builder().build());
				}
				return false;
			}
		}).sendEmptyMessage(0);
		// On recreation the saved key is turned back into a menu item by getItemfromString. The
		// saved ids are restored before routing, so fragments receive current_uid.
		if (savedInstanceState != null) {
			current_item = getItemfromString(savedInstanceState.getString("currentfragment"));
			current_uid = savedInstanceState.getString("uid");
			userid = savedInstanceState.getString("userid");
			respondToDrawerClicks(current_item);
		}
		respondToDrawerClicks(current_item);

		// Runs on every sign-in state change while registered. For a signed-in user it sets
		// isAdmin, shows the matching drawer items, then reads the user's record once.
		auth_listener = new FirebaseAuth.AuthStateListener() {
			@Override
			public void onAuthStateChanged(@NonNull FirebaseAuth auth) {
				final FirebaseUser user = MainActivity.this.auth.getCurrentUser();
				if (user != null) {
					isAdmin = user.getUid().equalsIgnoreCase(getResources().getString(R.string.admin_uid));
					alterNavigationOptions(true);
					current_uid = user.getUid();
					final FirebaseDatabase database = FirebaseDatabase.getInstance();

					// Reads users/<uid> directly rather than through users_ref, whose child name
					// comes from a string resource.
					DatabaseReference myRef = database.getReference().child("users").child(current_uid);
					myRef.addListenerForSingleValueEvent(new ValueEventListener() {
						@Override
						public void onDataChange(DataSnapshot dataSnapshot) {
							// Only a present, non-empty admission value is tagged and cached.
							if (dataSnapshot.child("DateOfAdmission").getValue() != null && !dataSnapshot.child("DateOfAdmission").getValue().toString().equals("")) {
								String value = dataSnapshot.child("DateOfAdmission").getValue().toString();

								// Only the text before the first space is sent as the OneSignal
								// tag; the full value is stored locally.
								OneSignal.sendTag("date of admission",value.split(" ")[0]);
								// clear() wipes the AdmissionDate preferences before writing, so
								// they only ever hold this one key.
								SharedPreferences.Editor editor = getSharedPreferences("AdmissionDate", Context.MODE_PRIVATE).edit().clear();
								editor.putString("dateOfAdmission", value);
								editor.apply();
							}
							// The record's userid field, not the auth uid, identifies the user in
							// payment notifications.
							record_userid = dataSnapshot.child("userid").getValue().toString();
							checkForNotifications(record_userid);
						}

						@Override
						public void onCancelled(DatabaseError databaseError) {

						}
					});
				} else {
					alterNavigationOptions(false);
				}
			}
		};

		setSupportActionBar(toolbar);



		try {
			//noinspection ConstantConditions
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setHomeButtonEnabled(true);
		} catch (NullPointerException e) {
			e.printStackTrace();
		}

		// Registering the toggle as the drawer listener and syncing it makes the toolbar icon
		// follow the drawer's state.
		drawer_layout.setDrawerListener(drawer_toggle);
		drawer_toggle.syncState();

		navigation_view.setNavigationItemSelectedListener(
				new NavigationView.OnNavigationItemSelectedListener() {
					@Override
					public boolean onNavigationItemSelected(@NonNull MenuItem menu_item) {
						respondToDrawerClicks(menu_item);
						return true;
					}
				}
		);
		// Runs after the menu items and the fragment manager exist, because handleClick routes
		// through respondToDrawerClicks.
		checkIntents();
		// After each back stack change, sets current_item to match the fragment tagged "visible
		// fragment", so onSaveInstanceState records the screen actually shown. Fragment types not
		// listed leave current_item unchanged.
		fragment_manager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
			@Override
			public void onBackStackChanged() {
				Fragment fragment = fragment_manager.findFragmentByTag("visible fragment");
				if (fragment instanceof HomeFragment) {
					current_item = home_item;
				} else if (fragment instanceof ServicesFragment) {
					current_item = services_item;
				} else if (fragment instanceof ManagePaymentsFragment) {
					current_item = manage_payments_item;
				} else if (fragment instanceof PersonalDetailFragment) {
					current_item = personal_details_item;
				} else if (fragment instanceof PaymentFragment) {
					current_item = payment_item;
				} else if (fragment instanceof RewardsFragment) {
					current_item = rewards_item;
				} else if (fragment instanceof GiveRewardsFragment) {
					current_item = give_rewards_item;
				} else if (fragment instanceof ContactUsFragment) {
					current_item = contact_item;
				} else if (fragment instanceof AboutUsFragment) {
					current_item = about_us_item;
				} else if (fragment instanceof SignInFragment) {
					current_item = sign_in_item;
				} else if (fragment instanceof LeavePg) {
					current_item = leavepg_item;
				} else if (fragment instanceof OtherAppFragment) {
					current_item = otherapp_item;
				}
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_main, menu);
		// edit_menu_item is set only once the options menu is inflated. respondToDrawerClicks
		// touches it inside a NullPointerException guard to cover calls made earlier.
		edit_menu_item = menu.findItem(R.id.edit_action_id);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Lets the drawer toggle consume the home button before the menu actions are checked.
		if (drawer_toggle.onOptionsItemSelected(item)) {
			return true;
		}

		switch (item.getItemId()) {
			case R.id.edit_action_id:
				// The edit action is made visible only by the personal details route, which also
				// sets pers_det_frag.
				pers_det_frag.editDetails(true);
				break;
			case R.id.exit_action_id:
				finish();
				break;

			case R.id.notification_action_id:
				startActivity(new Intent(this, NotificationActivity.class));
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Dismisses the last dialog built by showDialog so it is not left attached across a pause.
		if (dialog != null)
			dialog.dismiss();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stores the current screen as a short key, which getItemfromString turns back into an
		// item in onCreate.
		outState.putString("currentfragment", getStringFromMenuItem());
		outState.putString("uid", current_uid);
		outState.putString("userid", userid);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Paired with the removal in onStop, so the listener reacts only while the activity is
		// visible.
		auth.addAuthStateListener(auth_listener);
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (auth_listener != null)
			auth.removeAuthStateListener(auth_listener);

	}

	@Override
	protected void onDestroy() {
		if (notification_listener != null)
			root_ref.child("payment_notification").removeEventListener(notification_listener);
		// The last progress dialog holds the context of its screen.
		dialog = null;
		super.onDestroy();
	}

	/**
	 * Central router. It starts from a HomeFragment with the app name as title and current_home
	 * false, then the switch swaps in the chosen screen. Branches that launch another activity or
	 * the store page (view details, ads, rate us) keep that default HomeFragment. Sign out also
	 * signs out of Firebase, which fires the auth listener to hide the account items.
	 */
	public void respondToDrawerClicks(MenuItem menu_item) {

		drawer_layout.closeDrawer(navigation_view);
		String title_str = getResources().getString(R.string.app_name);
		Fragment fragment = new HomeFragment();
		boolean show_edit_item = false;
		Bundle bundle = new Bundle();
		// Passed to most fragments as their user id; it is null when the auth listener has not yet
		// seen a user.
		bundle.putString(UID_PASSING_TAG, current_uid);
		current_home = false;

		switch (menu_item.getItemId()) {
			case R.id.home_option_id:
				fragment = new HomeFragment();
				current_home = true;
				break;
			case R.id.action_pay_now:
				fragment = new PayNowFragment();
				title_str = "Pay Now";
				break;
			case R.id.manage_payments_option_id:
				fragment = new ManagePaymentsFragment();
				fragment.setArguments(bundle);
				title_str = "Manage Payments";
				break;
			case R.id.view_details_option_id:
				startActivity(new Intent(this, ViewDetailActivity.class));
				break;
			case R.id.rewards_option_id:
				fragment = new RewardsFragment();
				fragment.setArguments(bundle);
				title_str = "Rewards";
				break;
			case R.id.give_rewards_option_id:
				fragment = new GiveRewardsFragment();
				fragment.setArguments(bundle);
				title_str = "Give Rewards";
				break;
			case R.id.personal_details_option_id:
				pers_det_frag = new PersonalDetailFragment();
				fragment = pers_det_frag;
				fragment.setArguments(bundle);
				title_str = "Personal Details";
				show_edit_item = true;
				break;
			case R.id.rate_us_option_id:
				ShowRateUsPage();
				break;
			case R.id.gallery_option_id:
				fragment = new GalleryActivity();
				fragment.setArguments(bundle);
				title_str = "Gallery";
				break;
			case R.id.otherapps_option_id:
				fragment = new OtherAppFragment();
				title_str = "Other Apps";
				break;
			case R.id.refer_and_earn_option_id:
				// This fragment reads the uid under the key UserId rather than UID_PASSING_TAG, so
				// it gets its own bundle.
				fragment = new RewardFragment();
				setDrawerEnabled(true);
				Bundle refer_bundle = new Bundle();
				refer_bundle.putString("UserId", current_uid);
				fragment.setArguments(refer_bundle);
				title_str = "Refer and Earn";
				break;
			case R.id.payment_options_id:
				fragment = new PaymentFragment();
				fragment.setArguments(bundle);
				title_str = "Payment";
				break;
			case R.id.services_option_id:
				fragment = new ServicesFragment();
				title_str = "Services";
				break;
			case R.id.complaints_option_id:
				fragment = new ComplaintActivity();
				title_str = "Complaint";
				break;
			case R.id.sign_out_option_id:
				fragment = new SignInFragment();
				if (auth != null)
					auth.signOut();
				Toast.makeText(this, "Signed out", Toast.LENGTH_SHORT).show();
				break;
			case R.id.about_us_option_id:
				fragment = new AboutUsFragment();
				title_str = "About us";
				break;
			case R.id.contact_option_id:
				fragment = new ContactUsFragment();
				title_str = "Contact";
				break;
			case R.id.sign_in_option_id:
				fragment = new SignInFragment();
				title_str = "Sign in";
				break;
			case R.id.leave_pg_id:
				fragment = new LeavePg();
				title_str = "Leave PG";
				break;
			case R.id.ads_option_id:
				startActivity(new Intent(this, AdsActivity.class));
				break;
			case R.id.feedback_option_id:
				fragment = new FeedbackActivity();
				fragment.setArguments(bundle);
				title_str = "FeedBack";
				break;
			case R.id.near_by_option_id:
				fragment = new NearbyFragment();
				title_str = "NearBy";
				break;
			case R.id.get_all_user:
				fragment = new AvailableUser();
				title_str = "Available Users";
				break;
		}
		FragmentTransaction fragmentTransaction = fragment_manager.beginTransaction();
		fragmentTransaction.replace(R.id.frame_container_id, fragment, "visible fragment");
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
		// Popping the previous entry before committing keeps drawer navigation from deepening the
		// back stack. commitAllowingStateLoss lets routing happen after state has been saved. An
		// IllegalStateException here is swallowed, so the screen, title and edit action stay as
		// they were.
		try {
			fragment_manager.popBackStack();
			fragmentTransaction.commitAllowingStateLoss();
		} catch (IllegalStateException e) {
			return;
		}
		try {
			getSupportActionBar().setTitle(title_str);
			// Only the personal details route shows the edit action.
			edit_menu_item.setVisible(show_edit_item);
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	/**
	 * False locks the drawer closed and hides its toolbar indicator; true unlocks it and restores
	 * the indicator.
	 */
	@Override
	public void setDrawerEnabled(Boolean enabled) {
		int lock_mode;
		if (!enabled)
			lock_mode = DrawerLayout.LOCK_MODE_LOCKED_CLOSED;
		else
			lock_mode = DrawerLayout.LOCK_MODE_UNLOCKED;
		drawer_layout.setDrawerLockMode(lock_mode);
		getSupportActionBar().setDisplayHomeAsUpEnabled(enabled);
		getSupportActionBar().setHomeButtonEnabled(enabled);
		drawer_toggle.setDrawerIndicatorEnabled(enabled);
		drawer_toggle.syncState();
	}

	/**
	 * Pushes the sign-up form on top of the current screen without popping, so back returns to the
	 * previous screen.
	 */
	@Override
	public void signUp() {
		SignUpFragment fragment = new SignUpFragment();
		current_home = false;
		FragmentTransaction fragmentTransaction = fragment_manager.beginTransaction();
		fragmentTransaction.replace(R.id.frame_container_id, fragment, "visible fragment");
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();
		try {
			getSupportActionBar().setTitle("Sign Up");
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows personal details for the account just created. current_uid comes from the auth
	 * listener and is null if it has not yet seen the new user.
	 */
	@Override
	public void signUpEnterPersonalDetails() {
		Fragment fragment = new PersonalDetailFragment();
		current_home = false;
		Bundle bundle = new Bundle();
		bundle.putString(UID_PASSING_TAG, current_uid);
		fragment.setArguments(bundle);
		FragmentTransaction fragmentTransaction = fragment_manager.beginTransaction();
		fragmentTransaction.replace(R.id.frame_container_id, fragment, "visible fragment");
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();
		try {
			getSupportActionBar().setTitle("Enter Personal Details");
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Keeps a live listener on payment_notification, so it runs on every change to that node. Each
	 * run alerts for the first pending entry whose for_user_id equals the given id, then deletes
	 * that entry. The deletion changes the node again, so the next matching pending entry is
	 * handled on the next run. For example, two pending entries for the user give two alerts, one
	 * per run.
	 */
	private void checkForNotifications(final String targeted_userid) {
		// The auth listener runs this on every start and sign-in; the listener added before is
		// replaced, and the last one is removed in onDestroy.
		if (notification_listener != null)
			root_ref.child("payment_notification").removeEventListener(notification_listener);
		notification_listener = root_ref.child("payment_notification").addValueEventListener(new ValueEventListener() {
			@Override
			public void onDataChange(DataSnapshot dataSnapshot) {
				for (DataSnapshot notification : dataSnapshot.getChildren()) {
					String value = notification.child("notification_status").getValue().toString();
					String user = notification.child("for_user_id").getValue().toString();
					if (value.equals("pending") && user.equals(targeted_userid)) {
						notificationAlert("You Have Some Payment Update", "Check Payment Section For More Details");
						notification.getRef().removeValue();
						break;
					}
				}
			}

			@Override
			public void onCancelled(DatabaseError databaseError) {

			}
		});
	}

	/**
	 * The result arrives asynchronously and is reported only by a toast.
	 */
	private void sendResetLink(String reset_email) {
		Toast.makeText(this, "Sending...", Toast.LENGTH_SHORT).show();
		auth.sendPasswordResetEmail(reset_email)
				.addOnCompleteListener(new OnCompleteListener<Void>() {
					@Override
					public void onComplete(@NonNull Task<Void> task) {
						String message;
						if (task.isSuccessful()) {
							message = "Link send. Check mails";
						} else {
							message = "Sorry. Could not send link.";
						}
						Toast.makeText(MainActivity.this, message, Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * Inverse of getStringFromMenuItem, so the two key tables must stay in step. A null or unknown
	 * key yields null.
	 */
	private MenuItem getItemfromString(String curr_frag) {
		if (curr_frag != null) {
			switch (curr_frag) {
				case "home":
					return home_item;
				case "personaldetails":
					return personal_details_item;
				case "paymentdetails":
					return payment_item;
				case "services":
					return services_item;
				case "aboutus":
					return about_us_item;
				case "contact":
					return contact_item;
				case "signin":
					return sign_in_item;
				case "referandearn":
					return refer_and_earn_item;
				case "rewards":
					return rewards_item;
				case "leavepg":
					return leavepg_item;
				case "otherapps":
					return otherapp_item;
				case "managepayments":
					return manage_payments_item;
				case "giverewards":
					return give_rewards_item;
				default:
					return null;
			}
		} else {
			return null;
		}
	}

	/**
	 * Screens without a key here, such as gallery or complaints, are saved as null.
	 */
	private String getStringFromMenuItem() {
		if (current_item.equals(home_item)) {
			return "home";
		} else if (current_item.equals(about_us_item)) {
			return "aboutus";
		} else if (current_item.equals(contact_item)) {
			return "contact";
		} else if (current_item.equals(payment_item)) {
			return "paymentdetails";
		} else if (current_item.equals(personal_details_item)) {
			return "personaldetails";
		} else if (current_item.equals(refer_and_earn_item)) {
			return "referandearn";
		} else if (current_item.equals(rewards_item)) {
			return "rewards";
		} else if (current_item.equals(services_item)) {
			return "services";
		} else if (current_item.equals(sign_in_item)) {
			return "signin";
		} else if (current_item.equals(leavepg_item)) {
			return "leavepg";
		} else if (current_item.equals(otherapp_item)) {
			return "otherapps";
		} else if (current_item.equals(manage_payments_item)) {
			return "managepayments";
		} else if (current_item.equals(give_rewards_item)) {
			return "giverewards";
		} else
			return null;
	}

	/**
	 * Fills the drawer header with the user's name and picture. onPreExecute looks up the header
	 * views on the UI thread. doInBackground starts a one-time read of the name under users_ref
	 * and a download of the picture named after the signed-in email. onPostExecute sets the name
	 * and bitmap the fields hold at that moment. current_uid and a signed-in user must exist
	 * before it runs.
	 */
	private class NavHeaderTask extends AsyncTask<Void, Void, Bitmap> {
		private DatabaseReference db_ref;
		/**
		 * Placeholder that stays in the header unless the name read replaces it.
		 */
		String userName = "Name";
		Bitmap bitmap;

		@Override
		protected void onPreExecute() {
			View header_view = navigation_view.getHeaderView(0);

			nav_head_imgview = (ImageView) header_view.findViewById(R.id.header_image_view_id);
			nav_head_txtview = (TextView) header_view.findViewById(R.id.header_text_view_id);

		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			db_ref = users_ref.child(current_uid).child("Personal Details").child("Name");
			db_ref.addListenerForSingleValueEvent(new ValueEventListener() {
				@Override
				public void onDataChange(DataSnapshot dataSnapshot) {
					userName = dataSnapshot.getValue(String.class);
				}

				@Override
				public void onCancelled(DatabaseError databaseError) {

				}
			});
			FirebaseStorage mStorage = FirebaseStorage.getInstance();
			StorageReference storage_ref = mStorage.getReferenceFromUrl(getString(R.string.firebase_storage_url));
			storage_ref = storage_ref.child("Passport pictures").child(FirebaseAuth.getInstance().getCurrentUser().getEmail() + "_pass_pic");
			try {
				// The picture is downloaded to a temporary file and decoded from there.
				final File localFile = File.createTempFile("image", "jpg");
				storage_ref.getFile(localFile).addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
					@Override
					public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {
						BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
						bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;

						// Two-pass decode: the first pass reads only the image size.
						// calculateInSampleSize uses that size with a 105 by 135 target to pick a
						// subsampling factor, and the second pass decodes the reduced bitmap.
						bitmapOptions.inJustDecodeBounds = true;
						BitmapFactory.decodeFile(localFile.getPath(), bitmapOptions);

						// pers_det_frag must be set, which happens only after the personal details
						// screen has been routed to.
						bitmapOptions.inSampleSize = pers_det_frag.calculateInSampleSize(bitmapOptions, 105, 135);

						bitmapOptions.inJustDecodeBounds = false;
						bitmap = BitmapFactory.decodeFile(localFile.getPath(), bitmapOptions);

					}
				}).addOnFailureListener(new OnFailureListener() {
					@Override
					public void onFailure(@NonNull Exception e) {
					}
				});
			} catch (IOException e) {
				e.printStackTrace();
			}

			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			// A null bitmap leaves the header's existing image in place; the name is always set.
			if (bitmap != null) {
				nav_head_imgview.setImageBitmap(bitmap);
			}
			nav_head_txtview.setText(userName);
		}

	}
}
