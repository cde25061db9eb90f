/*
 * Shows a camera preview with text recognition over it and reacts to scanned debit card numbers.
 * Through ICardDetails, fetchCardDetails receives a number and keeps its last four digits. If
 * account snapshot is registered in preferences, it logs in with a snapshot JWT decrypted from the
 * keystore, fetches debit cards, and matches them against those digits. A matching card fills the
 * account and currency views and loads its last five transactions into a list. Nothing
 * camera-related starts until the camera permission is granted, which is checked with request code
 * 100. After the transactions arrive, a tap on the screen opens the splash activity at the account
 * snapshot page.
 */
package com.zalrinix.digx.mobile.android.widgets.ar;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.mlkit.vision.text.latin.TextRecognizerOptions;
import com.zalrinix.digx.mobile.android.R;
import com.zalrinix.digx.mobile.android.widgets.ar.textdetector.TextRecognitionProcessor;
import com.zalrinix.digx.mobile.obdxcore.infra.AbstractLoginController;
import com.zalrinix.digx.mobile.obdxcore.infra.LoginControllerFactory;
import com.zalrinix.digx.mobile.obdxcore.infra.OBDXCredentials;
import com.zalrinix.digx.mobile.obdxcore.infra.dto.accounts.AccountTransactionsResponseDTO;
import com.zalrinix.digx.mobile.obdxcore.infra.dto.accounts.DebitCardDetailsResponseDTO;
import com.zalrinix.digx.mobile.obdxcore.infra.servicecontrollers.AccountsController;
import com.zalrinix.digx.mobile.obdxcore.infra.util.DigxError;
import com.zalrinix.digx.mobile.obdxcore.infra.util.Helper;
import com.zalrinix.digx.mobile.obdxcore.infra.util.KeystoreHelper;
import com.zalrinix.digx.mobile.obdxcore.infra.util.ResourceMapper;

import java.io.IOException;

public final class ARActivity extends Activity implements ICardDetails,
		OBDXCredentials.refreshTokenListner {

	private static final String TAG = "ARActivity";
	/**
	 * The source is null until createCameraSource runs. It goes back to null when starting fails,
	 * and it is released in onDestroy.
	 */
	private CameraSource cameraSource = null;
	private CameraSourcePreview preview;
	private GraphicOverlay graphicOverlay;
	private TextView accNoTxtVw, balanceTxtVw;
	public ListAdapter adapter;
	private TextView noRecentTxnNoteArView;
	/**
	 * Holds the last four digits of the card handled most recently. It starts empty, so the first
	 * scan always counts as a new card.
	 */
	private String cardNo = "";
	/**
	 * This is set true only once a transaction response arrives. It gates the redirect on tap and
	 * is the value returned for repeat scans of the same card.
	 */
	private boolean successFlag = false;
	private boolean isCardLinked = false;
	SharedPreferences sharedPrefs;
	/**
	 * These are static so that the static bitmap methods can reach them without an instance. They
	 * are assigned in startSession.
	 */
	private static View transactionView;
	private static View pieChartView;

	private View previewView;

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		Log.d(TAG, "onCreate");

		setContentView(R.layout.ar_activity_vision_preview);

		preview = findViewById(R.id.preview_view);
		accNoTxtVw = findViewById(R.id.accNoTxtVw);
		balanceTxtVw = findViewById(R.id.balanceTxtVw);
		noRecentTxnNoteArView = findViewById(R.id.noRecentTxnNoteAr);
		previewView = findViewById(R.id.aractivity);
		if (preview == null) {
			Log.d(TAG, "Preview is null");
		}
		graphicOverlay = findViewById(R.id.graphic_overlay);
		if (graphicOverlay == null) {
			Log.d(TAG, "graphicOverlay is null");
		}

		// Camera requesting Access for ARActivity
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED) {
			// The code 100 is matched in onRequestPermissionsResult, which starts the session if
			// the user grants the permission.
			ActivityCompat.requestPermissions(this,
					new String[] { Manifest.permission.CAMERA }, 100);
		} else {
			startSession();
		}

	}
	/**
	 * The camera source must exist before it is started. The transaction and pie chart views are
	 * stored here for the static bitmap getters.
	 */
	private void startSession() {
		createCameraSource();
		startCameraSource();
		onViewClickInitialise();
		pieChartSetup();
		transactionView = findViewById(R.id.transaction_display);
		pieChartView = findViewById(R.id.piechart);

	}

	/**
	 * An existing source is reused, but a new TextRecognitionProcessor is attached on every call.
	 * This activity is passed to that processor both as its context and as its last argument.
	 */
	private void createCameraSource() {
		if (cameraSource == null) {
			cameraSource = new CameraSource(this, graphicOverlay);
		}

		cameraSource
				.setMachineLearningFrameProcessor(new TextRecognitionProcessor(this,
						new TextRecognizerOptions.Builder().build(), this));
	}

	/**
	 * This does nothing while cameraSource is null. On an IOException the source is released and
	 * set to null, so the next createCameraSource builds a new one.
	 */
	private void startCameraSource() {
		if (cameraSource != null) {
			try {
				if (preview == null) {
					Log.d(TAG, "resume: Preview is null");
				}
				if (graphicOverlay == null) {
					Log.d(TAG, "resume: graphOverlay is null");
				}
				preview.start(cameraSource, graphicOverlay);
			} catch (IOException e) {
				Log.e(TAG, "Unable to start camera source.", e);
				cameraSource.release();
				cameraSource = null;
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == 100) {
			// An empty grantResults array, for example after the request was interrupted, counts
			// as denied.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				Toast.makeText(this, "Camera Permission Granted",
						Toast.LENGTH_LONG).show();
				startSession();
			} else {
				Toast.makeText(this, "Camera Permission Denied",
						Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	public void replaceToken(String tokenVal) {

	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d(TAG, "onResume");
		// This restarts the camera after onPause stopped the preview. The source itself is kept
		// until onDestroy.
		createCameraSource();
		startCameraSource();
	}

	@Override
	/** Stops the camera. */
	protected void onPause() {
		super.onPause();
		// Only the preview is stopped here; the camera source is released later, in onDestroy.
		preview.stop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (cameraSource != null) {
			cameraSource.release();
		}
	}

	private void pieChartSetup() {
		// Sample data: six labels that pair by index with six fixed values.
		String[] labels = new String[] { "Others", "Investments",
				"Entertainment", "Groceries", "Bills", "Holidays" };
		float[] values = new float[] { 100, 200, 300, 400, 500, 600 };

		// Getting reference to the linear layout
		LinearLayout pieChartLayout = findViewById(R.id.piechart);
		// for show graph
		MyGraphview chart = new MyGraphview(this, values, labels);
		pieChartLayout.addView(chart);
	}

	/**
	 * Returns the drawing cache of the transaction view. transactionView is null, and this throws,
	 * until startSession has run.
	 */
	public static Bitmap loadBitmapFromView() {
		transactionView.setDrawingCacheEnabled(true);
		transactionView.buildDrawingCache();
		return transactionView.getDrawingCache();
	}

	/**
	 * Works like loadBitmapFromView, but on the pie chart view, so startSession must have run
	 * first.
	 */
	public static Bitmap loadPieChartBitmapFromView() {
		pieChartView.setDrawingCacheEnabled(true);
		pieChartView.buildDrawingCache();
		return pieChartView.getDrawingCache();
	}

	private boolean isSnapshotRegistered() {
		// The result is true only when the stored status equals "REGISTERED", ignoring case. A
		// missing key reads as "", which gives false.
		sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		if (sharedPrefs.getString("account_snapshot_status", "")
				.equalsIgnoreCase("REGISTERED")) {
			return true;
		} else
			return false;
	}

	private void showSnapshotNotEnableDialog() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setTitle("Snapshot Not Enabled.");
		alertDialog.setMessage(R.string.snapshot_not_enable);
		// The only button opens the snapshot registration page, whose URL is built from the server
		// URL. The dialog can still be dismissed with Back.
		alertDialog.setPositiveButton(R.string.register_snapshot,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						redirect(ResourceMapper.getServerUrl(ARActivity.this) + "/index.html?homeComponent=account-snapshot-registration&homeModule=accounts");
					}
                });
		alertDialog.show();
	}

	@Override
	public boolean fetchCardDetails(String scannedCardNo) {
		// Example: "4111 1111 1111 1234" loses its spaces and becomes 16 digits, and substring(12,
		// 16) gives "1234". Input with fewer than 16 characters after the spaces are removed
		// throws StringIndexOutOfBoundsException. A repeat scan of the same digits sends no
		// request and returns the current successFlag.
		String cardNoDigits = scannedCardNo.replace(" ", "");
		String lastFourDigits = cardNoDigits.substring(12, 16);
		if (!cardNo.equalsIgnoreCase(lastFourDigits)) {
			cardNo = lastFourDigits;
			// A new card starts unlinked, with no redirect, until its own details arrive.
			isCardLinked = false;
			successFlag = false;
			Log.i("CARDNO_ARACTIVITY", lastFourDigits);
			// For an unregistered snapshot, the dialog is shown and false is returned. For a
			// registered one, the details are requested.
			if (!isSnapshotRegistered()) {
				showSnapshotNotEnableDialog();
			} else {
				return getAccountDetails();
			}
			return false;
		}
		return successFlag;
	}

	/**
	 * <p>
	 * This method is used to login to the application.
	 * </p>
	 */
	private boolean getAccountDetails() {
		// The JWT is decrypted from the keystore entry named by the package name plus
		// "JWTSnapshotToken". The login controller is chosen by the name that the core Helper
		// gives.
		String snapshotJWT = KeystoreHelper.decryptSnapShotJWT("SNAPSHOT",
				getPackageName() + "JWTSnapshotToken", this);
		String androidId = Settings.Secure.getString(getContentResolver(),
				Settings.Secure.ANDROID_ID);
		AbstractLoginController loginController = LoginControllerFactory
				.getLoginController(
						Helper.getLoginControllerName(ARActivity.this),
						ARActivity.this);
		OBDXCredentials credentials = new OBDXCredentials(
				OBDXCredentials.CredentialType.TOKEN,
				OBDXCredentials.AccessType.SNAPSHOT, snapshotJWT, "", "",
				androidId, ARActivity.this);
		loginController.setCredentials(credentials);
		// login takes success and error listeners. If they run after login returns, the final
		// return hands back the flag as fetchCardDetails left it, which is false for a new card.
		// The true value then reaches the caller on a later scan of the same card.
		loginController.login(ARActivity.this,
				new AbstractLoginController.SuccessListener() {
					/**
					 * <p>This method is called when the login call is successful.</p>
					 */
					@Override
					public void onSuccess() {
						Log.i("Splash", "Login_Success");
						final AccountsController accountsController = new AccountsController(
								ARActivity.this);
						accountsController
								.getDebitCardDetails(
										new AbstractLoginController.ResponseListener<DebitCardDetailsResponseDTO>() {
											@Override
											public void onResponseReceived(
													DebitCardDetailsResponseDTO debitcardDetailsDTO) {
												Log.i("Splash",
														"debit card response: "
																+ debitcardDetailsDTO
																		.getDebitCardDetails()
																		.size());
												// A card matches when its display card number
												// contains the four scanned digits, for example a
												// value ending in "1234" for cardNo "1234". If
												// several cards match, each match overwrites the
												// views and starts its own transaction request.
												for (int i = 0; i < debitcardDetailsDTO.getDebitCardDetails().size(); i++) {
													Log.i("Splash", "card no: "
															+ cardNo);
													Log.i("Splash",
															"card no from server : "
																	+ debitcardDetailsDTO
																			.getDebitCardDetails()
																			.get(i)
																			.getCardNo()
																			.getDisplayValue());
													if (debitcardDetailsDTO
															.getDebitCardDetails()
															.get(i)
															.getCardNo()
															.getDisplayValue()
															.contains(cardNo)) {
														Log.i("Splash",
																"Card Display Value: "
																		+ debitcardDetailsDTO
																				.getDebitCardDetails()
																				.get(i)
																				.getCardNo()
																				.getDisplayValue());
														isCardLinked = true;
														accNoTxtVw.setText(debitcardDetailsDTO
																.getDebitCardDetails()
																.get(i)
																.getAccountId()
																.getDisplayValue());
														balanceTxtVw.setText(debitcardDetailsDTO
																.getDebitCardDetails()
																.get(i)
																.getCurrencyCode());

														// The request asks for 5 transactions and uses the
														// account id's raw value, not its display value.
														accountsController
																.lastNTransactions(
																		debitcardDetailsDTO
																				.getDebitCardDetails()
																				.get(i)
																				.getAccountId()
																				.getValue(),
																		5,
																		new AbstractLoginController.ResponseListener<AccountTransactionsResponseDTO>() {
																			@Override
																			public void onResponseReceived(
																					AccountTransactionsResponseDTO transactionsDTO) {
																				// An empty list shows the "no recent transactions"
																				// note. Otherwise the note is hidden and a new
																				// adapter is bound to the list.
																				if (transactionsDTO
																						.getItems()
																						.size() == 0) {
																					noRecentTxnNoteArView
																							.setVisibility(View.VISIBLE);
																				} else {

																					noRecentTxnNoteArView.setVisibility(View.GONE);
																					adapter = new ListAdapter(
																							ARActivity.this,
																							R.layout.ar_listview,
																							transactionsDTO);
																					ListView listview = findViewById(R.id.listVw);
																					listview.setAdapter(adapter);
																				}
																				// This is set even when the list was empty, so any
																				// transaction response enables the redirect on tap.
																				successFlag = true;
																			}
																		},
																		new AbstractLoginController.ErrorListener() {
																			@Override
																			public void onErrorReceived(
																					DigxError err) {
																				Log.i("Splash",
																						"last 5 txn error: "
																								+ err.getDisplayMessage());
																			}
																		});

													}
													// This runs on every loop pass. For cards [A, B]
													// where only B matches, A's pass writes the
													// placeholders and B's pass replaces them. Once a
													// card has matched, later passes leave the views
													// alone.
													if (!isCardLinked) {
														accNoTxtVw
																.setText("------");
														balanceTxtVw
																.setText("------");
														noRecentTxnNoteArView
																.setVisibility(View.VISIBLE);
													}
												}
											}
										},
										new AbstractLoginController.ErrorListener() {
											@Override
											public void onErrorReceived(
													DigxError err) {
												// Only logged: the views keep whatever they showed
												// before, and successFlag stays false.
												Log.i("Splash",
														"debit card error: "
																+ err.getDisplayMessage());

											}
										});
					}
				},
				new AbstractLoginController.ErrorListener() {
					/**
					 * <p>This method is called when the login call is unsuccessful.</p>
					 * @params the error details
					 */
					@Override
					public void onErrorReceived(DigxError
														error) {
						// A failed login is only logged, so successFlag stays false.
						Log.i("Splash", "error " + error
								.getErrorCode());
					}
				});

		return successFlag;
	}

	public void onViewClickInitialise() {
		// The click listener is on the activity's root view. It redirects only once successFlag is
		// true.
		previewView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Log.i("ARACTIVITY", "CLICK DETECTED");
				if (successFlag)
					redirect(ResourceMapper.getServerUrl(ARActivity.this) + "/index.html?homeComponent=account-snapshot&homeModule=accounts");
			}
		});
	}

	/**
	 * Opens the splash activity and passes the target URL in the "URI_DATA" extra.
	 */
	private void redirect(String functionURI) {

		Log.i("ARACTIVITY", "REDIRECTING TO " + functionURI);

		// The splash activity is resolved by class name at run time.
		Class splashActivity = null;

		try {
			splashActivity = Class
					.forName("com.zalrinix.digx.mobile.android.SplashActivity");

		} catch (ClassNotFoundException e) {

		}

		Intent redirectIntent = new Intent(this,
				splashActivity);
		redirectIntent.putExtra("URI_DATA", functionURI);
		startActivity(redirectIntent);
	}
}
