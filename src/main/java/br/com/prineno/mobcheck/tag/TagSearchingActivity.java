/*
 * Lets the user identify a tag either by NFC or by scanning a QR code, then looks up the tag's
 * company status and opens the matching screen or shows an error. NFC reads arrive as intents
 * through foreground dispatch, which onResume sets up and onPause stops; handleIntent passes them
 * to readTagData, which checks the payload and fetches the status off the main thread through
 * AsyncExecutor. Decoded QR codes arrive through handleResult from the ZXing scanner view and are
 * checked against the server or the local equipment table. The shared flagReplaceTag switches
 * every path between normal lookup and tag replacement, and also recolours the screen. A broadcast
 * receiver and onResume both refresh the pending inspections badge.
 */
package br.com.prineno.mobcheck.tag;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.com.prineno.mobcheck.ActivityRequestCode;
import br.com.prineno.mobcheck.ActivityStarter;
import br.com.prineno.mobcheck.CaseException;
import br.com.prineno.mobcheck.R;
import br.com.prineno.mobcheck.TechnologyStatus;
import br.com.prineno.mobcheck.android.AsyncExecutor;
import br.com.prineno.mobcheck.android.activities.MenuAnimation;
import br.com.prineno.mobcheck.android.activities.WithFooterActivity;
import br.com.prineno.mobcheck.android.broadcast.ServiceStatusBroadcasterReceiver;
import br.com.prineno.mobcheck.android.dialogs.MessageDialog;
import br.com.prineno.mobcheck.authentication.AuthenticationPreferences;
import br.com.prineno.mobcheck.endpoint.EndpointConnection;
import br.com.prineno.mobcheck.endpoint.EndpointResponse;
import br.com.prineno.mobcheck.equipment.Equipment;
import br.com.prineno.mobcheck.equipment.EquipmentDAO;
import br.com.prineno.mobcheck.listPendingInspections.PendingInspectionDAO;
import br.com.prineno.mobcheck.nfc.Nfc;
import br.com.prineno.mobcheck.nfc.NfcTag;
import br.com.prineno.mobcheck.nfc.exceptions.NfcSupportException;
import br.com.prineno.mobcheck.nfc.exceptions.NfcTechnologyException;
import br.com.prineno.mobcheck.utils.SoftKeyboard;

import com.google.common.primitives.Longs;
import com.google.zxing.Result;
import com.muddzdev.styleabletoast.StyleableToast;

import java.math.BigInteger;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

/**
 * Implements ZXing's ResultHandler so decoded codes come back to handleResult; after each result
 * the scanner preview stays paused until startQRCodeRead resumes it.
 */
public class TagSearchingActivity extends WithFooterActivity implements ZXingScannerView.ResultHandler {

	private static final String LOG_TAG = TagSearchingActivity.class.getName();

	/**
	 * onClickMenuQRCode uses this code for the camera request, and onRequestPermissionsResult
	 * matches on it; the location request in onCreate uses an ActivityRequestCode ordinal instead.
	 */
	private static final int MY_CAMERA_REQUEST_CODE = 100;
	/**
	 * The delays stagger three circles one second apart, and each repeats every three seconds, so
	 * one circle starts each second: circle 1 at 0, 3, 6 s, circle 2 at 1, 4, 7 s, circle 3 at 2,
	 * 5, 8 s.
	 */
	private static final int TIMER_DELAY_1_SECOND_IN_MILLIS = 1000;
	private static final int TIMER_DELAY_2_SECOND_IN_MILLIS = TIMER_DELAY_1_SECOND_IN_MILLIS * 2;
	private static final int TIMER_DELAY_3_SECOND_IN_MILLIS = TIMER_DELAY_1_SECOND_IN_MILLIS * 3;
	private static final int RUN_NOW = 0;

	private Nfc nfc;
	private ZXingScannerView mScannerView;

	/**
	 * Each circle has its own handler, so stopAnimations can cancel each runnable on the handler
	 * that posted it.
	 */
	private final Handler scaleAlphaAnimationTimerHandler1 = new Handler();
	private final Handler scaleAlphaAnimationTimerHandler2 = new Handler();
	private final Handler scaleAlphaAnimationTimerHandler3 = new Handler();

	/**
	 * Field initializers run in order, so the handlers above already exist when these runnables
	 * capture them.
	 */
	private final Runnable scaleAlphaAnimationTimerRunnable1 = buildRunnable(
		R.id.circle_scale_alpha_animation_1,
		scaleAlphaAnimationTimerHandler1
	);

	private final Runnable scaleAlphaAnimationTimerRunnable2 = buildRunnable(
		R.id.circle_scale_alpha_animation_2,
		scaleAlphaAnimationTimerHandler2
	);

	private final Runnable scaleAlphaAnimationTimerRunnable3 = buildRunnable(
		R.id.circle_scale_alpha_animation_3,
		scaleAlphaAnimationTimerHandler3
	);

	// Animates the given view and re-posts itself every three seconds.
	private Runnable buildRunnable(final int id, final Handler handler) {

		return new Runnable() {

			@Override
			public void run() {
				findViewById(id).startAnimation(
					AnimationUtils.loadAnimation(TagSearchingActivity.this, R.anim.scale_alpha_animation)
				);

				// The circle becomes visible only once its animation starts, because
				// startAnimations and stopAnimations hide all three circles first.
				findViewById(id).setVisibility(View.VISIBLE);

				handler.postDelayed(this, TIMER_DELAY_3_SECOND_IN_MILLIS);
			}
		};
	}

	/**
	 * True while the screen is in replace-tag mode. It starts from the launching intent's extra
	 * and flips on each tap of the replace menu. It decides the outcome in readTagData,
	 * handleCompanyTagStatus and handleCompanyQRCodeStatus.
	 */
	private boolean flagReplaceTag = false;

	public TagSearchingActivity() {
		super(R.layout.activity_tag_search);
	}

	/**
	 * Refreshes the pending badge on every service status broadcast; onCreate registers it and
	 * onDestroy unregisters it.
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			updateCardAlertPendingsInspections();
		}
	};

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		registerReceiver(broadcastReceiver, new IntentFilter(ServiceStatusBroadcasterReceiver.BROADCAST_ACTION));
		// Runtime permission checks exist only from API 23 (M); on older versions the install-time
		// grant applies.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
				requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, ActivityRequestCode.ACCESS_COARSE_LOCATION.ordinal());
			}
		}
		// The scanner view must exist before onResume, which calls methods on it without a null
		// check.
		startZXing();

		// The extra's key is this class's name and its value is a Boolean; when the extra is
		// absent the flag stays false.
		if (getIntent().hasExtra(TagSearchingActivity.class.getName())) {
			this.flagReplaceTag = (Boolean) getIntent().getSerializableExtra(TagSearchingActivity.class.getName());
		}

		// The listener is wired and the colours set for the starting flag before any tag is read.
		configureReplaceTagMenu();
		changeScreenToReplace();

		try {
			// If NFC is unsupported, the titles show the missing-NFC message and onCreate returns
			// before handleIntent, leaving nfc null; onResume and onPause both test for that null.
			nfc = Nfc.fromHandledActivity(this);
		} catch (final NfcSupportException e) {
			((TextView) findViewById(R.id.search_title)).setText(R.string.missing_nfc_title);
			((TextView) findViewById(R.id.search_subtitle)).setText(R.string.missing_nfc_message);

			return;
		}

		// A tag that launched the activity is handled at once; later tags arrive through
		// onNewIntent while foreground dispatch is on.
		handleIntent(getIntent());
	}

	/**
	 * Counts load off the main thread and the callback updates the badge. The DAO result holds two
	 * numeric strings, index 0 for inspections and 1 for maintenances; when both are 0 the badge
	 * is hidden.
	 */
	public void updateCardAlertPendingsInspections(){
		try {
			AsyncExecutor.of(() -> {
				PendingInspectionDAO pendingInspectionDAO = PendingInspectionDAO.with(this);
				return pendingInspectionDAO.countInspetionsAndMaitenance();
			}).execute(result -> {
				String inspections = result.get(0);
				String maintenances = result.get(1);
				if (Integer.parseInt(inspections) == 0 && Integer.parseInt(maintenances) == 0) {
					((TextView) findViewById(R.id.button_amount_pending_inspections)).setVisibility(View.GONE);
				} else {
					((TextView) findViewById(R.id.button_amount_pending_inspections)).setVisibility(View.VISIBLE);
					((TextView) findViewById(R.id.button_amount_pending_inspections)).setText(formatTextAmountPendings(inspections, maintenances));
				}
				dismissProgress();
			});
		} catch (Error error) {
			Log.i("Log-App", "Error: " + error.toString());
		}
	}

	/**
	 * Builds one or two lines with singular or plural wording. For example ("2", "1") gives "2
	 * Inspeções PENDENTES" and "1 Manutenção PENDENTE" on two lines. With both "0" it returns
	 * null, but its caller calls it only when at least one count is non-zero.
	 */
	private String formatTextAmountPendings(String inspections, String maintenances){
		String inspection = null;
		String maintenance = null;

		if (Integer.parseInt(inspections) != 0){
			if (Integer.parseInt(inspections) > 1){
				inspection = inspections + " Inspeções PENDENTES";
			} else {
				inspection = inspections + " Inspeção PENDENTE";
			}
		}

		if (Integer.parseInt(maintenances) != 0){
			if (Integer.parseInt(maintenances) > 1){
				maintenance = maintenances + " Manutenções PENDENTES";
			} else {
				maintenance = maintenances + " Manutenção PENDENTE";
			}
		}

		if (inspection != null && maintenance != null ){
			return inspection + "\n" + maintenance;
		} else if (inspection != null){
			return inspection;
		} else {
			return maintenance;
		}
	}

	/**
	 * The scanner view is built in code and added to the QR frame; onResume or showQRCodeFrame
	 * starts its camera later.
	 */
	private void startZXing() {
		ViewGroup viewFrame = findViewById(R.id.qrcode_frame);

		mScannerView = new ZXingScannerView(this);
		mScannerView.setLaserEnabled(true);
		mScannerView.setLaserColor(Color.parseColor("#DE893E"));
		mScannerView.setBorderColor(Color.parseColor("#023E52"));

		viewFrame.addView(mScannerView);
	}

	private void configureReplaceTagMenu() {
		((RelativeLayout) findViewById(R.id.layout_menu_replace_tag)).setOnClickListener(null);
		((RelativeLayout) findViewById(R.id.layout_menu_replace_tag)).setOnClickListener(v -> {
			// Each tap toggles the mode, repaints the screen, hides the keyboard and animates both
			// menus closed.
			this.flagReplaceTag = !this.flagReplaceTag;
			changeScreenToReplace();

			SoftKeyboard
				.forActivity(this)
				.hide();

			MenuAnimation.of(this, findViewById(R.id.menu_top_view))
				.animateHide(R.anim.alpha_hide_animation);

			MenuAnimation.of(this, findViewById(R.id.menu_master_view))
				.animateHide(R.anim.slide_out_bottom);
		});
	}

	/**
	 * Repaints for the current flag. Normal mode hides the replace status label and uses the
	 * default blue background with a plain white menu entry. Replace mode shows the label and
	 * applies one accent colour to the backgrounds, the bold menu title and the icon.
	 */
	private void changeScreenToReplace() {
		if(!flagReplaceTag){
			((TextView) findViewById(R.id.tag_replace_status)).setVisibility(View.GONE);
			((TextView) findViewById(R.id.menu_replace_tag_title)).setTextColor(Color.parseColor("#FFFFFF"));
			((TextView) findViewById(R.id.menu_replace_tag_title)).setTypeface(null, Typeface.NORMAL);
			((ImageView) findViewById(R.id.menu_replace_tag_icon)).setColorFilter(Color.parseColor("#FFFFFF"));


			((RelativeLayout) findViewById(R.id.main_layout_tag_search)).setBackgroundColor(getResources().getColor(R.color.default_blue));
			((RelativeLayout) findViewById(R.id.core_block)).setBackgroundColor(getResources().getColor(R.color.default_blue));
			((RelativeLayout) findViewById(R.id.fragment_tag_searching)).setBackgroundColor(getResources().getColor(R.color.default_blue));
		} else {
			((TextView) findViewById(R.id.tag_replace_status)).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.menu_replace_tag_title)).setTextColor(Color.parseColor("#f5a55f"));
			((TextView) findViewById(R.id.menu_replace_tag_title)).setTypeface(null, Typeface.BOLD);
			((ImageView) findViewById(R.id.menu_replace_tag_icon)).setColorFilter(Color.parseColor("#f5a55f"));

			((RelativeLayout) findViewById(R.id.main_layout_tag_search)).setBackgroundColor(Color.parseColor("#f5a55f"));
			((RelativeLayout) findViewById(R.id.core_block)).setBackgroundColor(Color.parseColor("#f5a55f"));
			((RelativeLayout) findViewById(R.id.fragment_tag_searching)).setBackgroundColor(Color.parseColor("#f5a55f"));
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(broadcastReceiver);
	}
	@Override
	protected void onNewIntent(final Intent intent) {
		super.onNewIntent(intent);

		// While foreground dispatch is on, tags reach an already running activity through this
		// method rather than onCreate.
		handleIntent(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The result handler is set again on every resume before the camera starts, so decoded
		// codes reach handleResult.
		mScannerView.setResultHandler(this);
		mScannerView.startCamera();

		updateCardAlertPendingsInspections();

		if (nfc == null) {
			((TextView) findViewById(R.id.search_title)).setText(R.string.missing_nfc_title);
			((TextView) findViewById(R.id.search_subtitle)).setText(R.string.missing_nfc_message);

			return;
		}

		// With NFC switched off, the disabled message is shown, the ripple stops and no dispatch
		// is set up, so tags are not routed here until a later resume finds NFC on.
		if (!nfc.isEnabled()) {
			((TextView) findViewById(R.id.search_title)).setText(R.string.disabled_nfc_title);
			((TextView) findViewById(R.id.search_subtitle)).setText(R.string.disabled_nfc_message);

			stopAnimations();

			return;
		}

		((TextView) findViewById(R.id.search_title)).setText(R.string.search_epi_title);
		((TextView) findViewById(R.id.search_subtitle)).setText(R.string.search_epi_subtitle);

		startAnimations();

		// Foreground dispatch gives this activity first claim on discovered tags while it is in
		// front; onPause stops it.
		nfc.setupForegroundDispatch();
	}

	@Override
	protected void onPause() {
		super.onPause();

		// The camera is released on every pause, and onResume starts it again.
		mScannerView.stopCamera();

		if (nfc != null) {
			nfc.stopForegroundDispatch();

			stopAnimations();
		}
	}

	/**
	 * Shows the activity indicator and hides all circles, then posts the three runnables at 0, 1
	 * and 2 seconds. Each one reposts itself every three seconds until stopAnimations removes it.
	 */
	private void startAnimations() {
		findViewById(R.id.ctrl_activity_indicator).setVisibility(View.VISIBLE);
		findViewById(R.id.ctrl_activity_indicator_mask).setVisibility(View.GONE);

		findViewById(R.id.circle_scale_alpha_animation_1).setVisibility(View.INVISIBLE);
		findViewById(R.id.circle_scale_alpha_animation_2).setVisibility(View.INVISIBLE);
		findViewById(R.id.circle_scale_alpha_animation_3).setVisibility(View.INVISIBLE);

		scaleAlphaAnimationTimerHandler1.postDelayed(scaleAlphaAnimationTimerRunnable1, RUN_NOW);
		scaleAlphaAnimationTimerHandler2.postDelayed(scaleAlphaAnimationTimerRunnable2, TIMER_DELAY_1_SECOND_IN_MILLIS);
		scaleAlphaAnimationTimerHandler3.postDelayed(scaleAlphaAnimationTimerRunnable3, TIMER_DELAY_2_SECOND_IN_MILLIS);
	}

	/**
	 * Each runnable reposts only from inside run, so removing its pending post ends its loop.
	 */
	private void stopAnimations() {
		findViewById(R.id.ctrl_activity_indicator).setVisibility(View.GONE);
		findViewById(R.id.ctrl_activity_indicator_mask).setVisibility(View.VISIBLE);

		findViewById(R.id.circle_scale_alpha_animation_1).setVisibility(View.INVISIBLE);
		findViewById(R.id.circle_scale_alpha_animation_2).setVisibility(View.INVISIBLE);
		findViewById(R.id.circle_scale_alpha_animation_3).setVisibility(View.INVISIBLE);

		scaleAlphaAnimationTimerHandler1.removeCallbacks(scaleAlphaAnimationTimerRunnable1);
		scaleAlphaAnimationTimerHandler2.removeCallbacks(scaleAlphaAnimationTimerRunnable2);
		scaleAlphaAnimationTimerHandler3.removeCallbacks(scaleAlphaAnimationTimerRunnable3);
	}

	/**
	 * Intents without an action are ignored. NDEF and tech discoveries both go to readTagData with
	 * the tag id bytes and the Tag object.
	 */
	private void handleIntent(final Intent intent) {
		final String action = intent.getAction();

		if (action == null)
			return;

		switch (action) {
			case NfcAdapter.ACTION_NDEF_DISCOVERED:
			case NfcAdapter.ACTION_TECH_DISCOVERED:
				readTagData(
					intent.getByteArrayExtra(NfcAdapter.EXTRA_ID),
					intent.getParcelableExtra(NfcAdapter.EXTRA_TAG)
				);

				break;

			default:
				throw CaseException.unimplemented(action);
		}
	}

	private void readTagData(final byte[] tagId, final Tag tag) {
		// The id bytes are read as a big-endian two's-complement number and truncated to its low
		// 64 bits. For example, bytes {0x01, 0x02} give 258, and a first byte of 0x80 or more
		// gives a negative serial. An empty array throws NumberFormatException.
		final long serialNumber = new BigInteger(tagId).longValue();
		final TagPayload payload;
		// A tag whose content cannot be extracted shows a format error and stops here.
		try {
			payload = NfcTag.of(tag).extractPayload();
		} catch (final NfcTechnologyException e) {
			MessageDialog.byActivity(this).showError(
				getString(R.string.tag_read_format_error_title),
				getString(R.string.tag_read_format_error_message)
			);

			return;
		}

		// In normal mode an empty tag offers to register new equipment: confirm opens the create
		// screen and cancel restarts NFC reading. A non-empty payload must pass isValid. Replace
		// mode rejects any tag that already has content.
		if(!this.flagReplaceTag) {
			if (payload.isEmpty()) {
				EquipmentRegisterDialog.of(this).show(
					getString(R.string.register_new_equipment_question, serialNumber),
					() -> ActivityStarter.of(this).startCreateTag(serialNumber),
					() -> startNfcRead());

				return;
			}

			if (!payload.isValid()) {
				MessageDialog.byActivity(this).showError(
					getString(R.string.tag_invalid_content_title),
					getString(R.string.tag_invalid_content_message)
				);

				return;
			}
		}else{
			if (!payload.isEmpty()) {
				MessageDialog.byActivity(this).showError(
					getString(R.string.atention_title),
					getString(R.string.replace_tag_content_exists, serialNumber)
				);

				return;
			}
		}

		// The status lookup may use the network, so it runs through AsyncExecutor, and the
		// callback picks the next step.
		AsyncExecutor.of(
			() -> payload.getCompanyTagStatus(this, serialNumber)
		).execute(
			companyTagStatus -> handleCompanyTagStatus(companyTagStatus, serialNumber, payload)
		);
	}

	/**
	 * Replace mode goes on only for a tag that does not exist, opening the replace screen; ENABLE
	 * and DISABLE both report that the tag exists. Normal mode opens equipment details for ENABLE
	 * and shows an error for the other two statuses.
	 */
	private void handleCompanyTagStatus(final TagStatus companyTagStatus, final Long serialNumber, TagPayload payload) {
		switch (companyTagStatus) {
			case ENABLE:
				if(this.flagReplaceTag){
					MessageDialog.byActivity(this).showError(
						getString(R.string.atention_title),
						getString(R.string.error_tag_replace_exists, serialNumber)
					);
				} else {
					ActivityStarter.of(this).startTagDetails(
						serialNumber,
						payload,
						TagDetailPage.EQUIPMENT,
						TechnologyStatus.NFC
					);
				}
				break;

			case DISABLE:
				if(this.flagReplaceTag){
					MessageDialog.byActivity(this).showError(
						getString(R.string.atention_title),
						getString(R.string.error_tag_replace_exists, serialNumber)
					);
				} else {
					MessageDialog.byActivity(this).showError(
						getString(R.string.error_tag_disable_title),
						getString(R.string.error_tag_disable_message)
					);
				}
				break;

			case NOT_EXIST:
				if(this.flagReplaceTag){
					ActivityStarter.of(this)
						.startReplaceTag(
							serialNumber,
							TechnologyStatus.NFC
						);
				} else {
					MessageDialog.byActivity(this).showError(
						getString(R.string.error_tag_unauthorized_title),
						getString(R.string.error_tag_unauthorized_message, String.valueOf(serialNumber)
						)
					);
				}
				break;
		}
	}

	/**
	 * The cancel action of the register dialog calls this; it restarts dispatch and the ripple
	 * only when NFC exists.
	 */
	private void startNfcRead() {
		if (nfc != null) {
			nfc.setupForegroundDispatch();

			startAnimations();
		}
	}

	/**
	 * Switches to NFC mode: stops the camera, swaps the QR frame for the NFC block and shows the
	 * NFC bar.
	 */
	public void onClickMenuTAG(View view) {
		mScannerView.stopCamera();

		findViewById(R.id.qrcode_frame).setVisibility(View.GONE);
		findViewById(R.id.core_block).setVisibility(View.VISIBLE);

		findViewById(R.id.menu_nfc_bar).setVisibility(View.VISIBLE);
		findViewById(R.id.menu_qrcode_bar).setVisibility(View.GONE);
	}

	public void onClickPendingInspections(View view) {
		mScannerView.stopCamera();

		ActivityStarter.of(this).startListPendingInspections();
	}

	/**
	 * Below API 23 the frame is shown directly. Otherwise it is shown now if the camera permission
	 * is held, or after a grant in onRequestPermissionsResult.
	 */
	public void onClickMenuQRCode(View view) {
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
			if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
				requestPermissions(new String[] { Manifest.permission.CAMERA }, MY_CAMERA_REQUEST_CODE);
			} else {
				showQRCodeFrame();
			}
		}else{
			showQRCodeFrame();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// Only the camera code has a case; any other request code, such as the location request
		// from onCreate, gets no action here.
		switch (requestCode) {
			case MY_CAMERA_REQUEST_CODE:
				// An empty result means the request was cancelled.
				if (grantResults.length == 0 || grantResults[0] == PackageManager.PERMISSION_DENIED) {
					StyleableToast.makeText(this, "É necessário permitir o acesso a câmera para utilizar o QRCode.", Toast.LENGTH_SHORT, R.style.toast_info).show();
				} else {
					showQRCodeFrame();
				}
		}
	}

	/**
	 * Shows the scanner in place of the NFC block and starts the camera.
	 */
	public void showQRCodeFrame() {
		mScannerView.startCamera();
		findViewById(R.id.qrcode_frame).setVisibility(View.VISIBLE);
		findViewById(R.id.core_block).setVisibility(View.GONE);
		findViewById(R.id.menu_nfc_bar).setVisibility(View.GONE);
		findViewById(R.id.menu_qrcode_bar).setVisibility(View.VISIBLE);
	}



	@Override
	public void handleResult(Result result) {
		// A valid code contains "QRCodeMOBCheck#", and the serial is the number after the first '#'.
		// For example, "QRCodeMOBCheck#123" gives 123, while "QRCodeMOBCheck#" is no valid code.
		final Long serialNumber = result.getText().contains("QRCodeMOBCheck#") ? Longs.tryParse(result.getText().split("#", -1)[1]) : null;
		// Longs.tryParse returns null rather than throwing, so a non-numeric part after '#' also
		// lands in the error branch. With "QRCodeMOBCheck#12#34" only 12 is parsed, and
		// "x#QRCodeMOBCheck#5" yields null because the text after its first '#' is
		// "QRCodeMOBCheck". After the error, the preview resumes so scanning continues.
		if (serialNumber != null) {
			AsyncExecutor.of(
					() -> getCompanyQRCodeStatus(serialNumber)
			).execute(
					companyTagStatus -> handleCompanyQRCodeStatus(companyTagStatus, serialNumber)
			);
		} else {
			MessageDialog.byActivity(this).showError(
					getString(R.string.qrcode_read_format_error_title),
					getString(R.string.qrcode_read_format_error_message)
			);
			startQRCodeRead();
		}
	}

	/**
	 * Works like handleCompanyTagStatus, with two differences. In normal mode, ENABLE fetches the
	 * full tag data in the background before details open. NOT_EXIST offers to register new
	 * equipment instead of showing an error. Every branch that shows an error calls
	 * startQRCodeRead so the paused preview resumes.
	 */
	public void handleCompanyQRCodeStatus(final TagStatus companyQRCodeStatus, final Long serialNumber) {
		switch (companyQRCodeStatus) {
			case ENABLE:
				if(this.flagReplaceTag){
					MessageDialog.byActivity(this).showError(
						getString(R.string.atention_title),
						getString(R.string.error_tag_replace_exists, serialNumber)
					);
					startQRCodeRead();
				} else {
					AsyncExecutor.of(
							() -> getTagData(serialNumber)
					).execute(
							tagData -> this.handleGetTagData(tagData)
					);
				}

				break;

			case DISABLE:
				if(this.flagReplaceTag){
					MessageDialog.byActivity(this).showError(
						getString(R.string.atention_title),
						getString(R.string.error_tag_replace_exists, serialNumber)
					);
				} else {
					MessageDialog.byActivity(this).showError(
						getString(R.string.error_tag_disable_title),
						getString(R.string.error_tag_disable_message, serialNumber)
					);
				}
				startQRCodeRead();
				break;

			case NOT_EXIST:
				if(this.flagReplaceTag){
					ActivityStarter.of(this)
						.startReplaceTag(
							serialNumber,
							TechnologyStatus.QR_CODE
						);
				} else {
					EquipmentRegisterDialog.of(this).show(
						getString(R.string.register_new_equipment_question, serialNumber),
						() -> ActivityStarter.of(this).startCreateQRCode(serialNumber),
						this::startQRCodeRead);
				}
				break;
		}
	}

	/**
	 * The scanner pauses its preview after each decoded result; this call resumes it and routes
	 * further results back to this activity.
	 */
	public void startQRCodeRead() {
		mScannerView.resumeCameraPreview(this);
	}

	/**
	 * Runs on the AsyncExecutor worker. Online, the server answers -1, 0 and 1 map to NOT_EXIST,
	 * DISABLE and ENABLE. Any other number, no content or no connectivity falls back to the local
	 * equipment table, where a match means ENABLE. Any exception, such as non-numeric content,
	 * gives NOT_EXIST.
	 */
	public TagStatus getCompanyQRCodeStatus(final Long serialNumber) {
		final String path;

		try {
			if (EndpointConnection.getConnectivityStatus(this)) {
				long companyId = AuthenticationPreferences.fromContext(this).getLoggedUserCompanyId();
				// For example, serial 123 and company 7 give
				// "/mobile/tag/123/company-tag-status/7".
				path = "/mobile/tag/" + serialNumber + "/company-tag-status/" + companyId;

				final EndpointResponse endpointResponse = EndpointConnection.get(this, path).calculateEndpointResponse();

				if (endpointResponse.getContent() != null) {
					int result = Integer.parseInt(endpointResponse.getContent());

					if(result == -1){
						return TagStatus.NOT_EXIST;
					}
					if(result == 0){
						return TagStatus.DISABLE;
					}
					if(result == 1){
						return TagStatus.ENABLE;
					}
				}
			}

			Equipment equipment = EquipmentDAO.with(this).getBySerialNumber(serialNumber);
			if (equipment != null) {
				return TagStatus.ENABLE;
			} else {
				return TagStatus.NOT_EXIST;
			}
		} catch (Exception e) {
			return TagStatus.NOT_EXIST;
		}
	}

	/**
	 * Unlike the status lookup, this calls the server without a connectivity check. Server JSON
	 * takes priority. Otherwise a local equipment row supplies the product, extra label, extra
	 * code and due date, and with no row only the serial is set. An exception returns null.
	 */
	public TagData getTagData(final Long serialNumber) {
		final String path;

		try {
			path = "/mobile/tag/" + serialNumber;

			final EndpointResponse endpointResponse = EndpointConnection
					.get(this, path)
					.calculateEndpointResponse();

			if (endpointResponse.getContent() != null) {
				return TagData.fromJsonString(endpointResponse.getContent());
			}

			Equipment equipment = EquipmentDAO.with(this).getBySerialNumber(serialNumber);
			if (equipment != null) {
				return TagData.empty(serialNumber, equipment.getProductId(), equipment.getExtraLabel(), equipment.getExtraCode(), equipment.getDueDate());
			}

			return TagData.empty(serialNumber);
		} catch (Exception e) {
			Log.w(LOG_TAG, e);
		}

		return null;
	}

	/**
	 * A null here means the lookup threw, so an error is shown and scanning resumes. Without a
	 * product id, the register dialog opens instead of the details screen.
	 */
	public void handleGetTagData(TagData tagData) {
		if (tagData == null) {
			MessageDialog.byActivity(this).showError(
					"Erro ao realizar a leitura",
					"Favor tentar novamente. Se o problema persistir entrar em contato suporte@empresa.example"
			);
			startQRCodeRead();
		} else {
			if (tagData.getProductId() != null) {
				ActivityStarter.of(this).startTagDetails(tagData, TagDetailPage.EQUIPMENT, TechnologyStatus.QR_CODE);
			} else {
				EquipmentRegisterDialog.of(this).show(
						getString(R.string.register_new_equipment_question, tagData.getSerialNumber()),
						() -> ActivityStarter.of(this).startCreateQRCode(tagData.getSerialNumber()),
						this::startQRCodeRead);
			}

		}
	}
}
