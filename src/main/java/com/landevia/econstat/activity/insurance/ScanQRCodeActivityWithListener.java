/*
 * Runs a camera QR reader whose first decoded string detaches the listener and starts one
 * background parse. A valid result ends the screen with the parsed data and the vehicle code. An
 * invalid one shows a dialog whose OK button re-attaches the listener. The scanTask field is the
 * guard shared by the read callback and the task: it stays non-null from the first read until
 * handleResult clears it. Results from request 4572 are mapped to finishing, resuming the scan or
 * forwarding code 1664.
 */
package com.landevia.econstat.activity.insurance;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PointF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.landevia.econstat.R;
import com.landevia.econstat.activity.BaseActivityWithListener;
import com.landevia.econstat.activity.witness.HomeWitnessActivityWithListener;
import com.dlazaro66.qrcodereaderview.QRCodeReaderView;

import unnamed.AlertDialogBuilder;
import unnamed.ErrorCodeException;
import unnamed.QrCodeParser;
import unnamed.ReportSession;

/**
 * Scans a QR code, parses it off the main thread and returns the parsed data to the caller through
 * finishWithResult with code 9684.
 */
public class ScanQRCodeActivityWithListener extends BaseActivityWithListener implements QRCodeReaderView.OnQRCodeReadListener {

	private QRCodeReaderView qrReader;
	private ScanTask scanTask = null;
	/**
	 * Stays 0 unless the "vehicle" extra is present; only 2000 selects the vehicle B analytics
	 * name, so any other value, 0 included, uses the vehicle A name.
	 */
	private int vehicleCode;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The whole setup, including qrReader, is skipped when goHomeIfNotStarted returns true.
		if (!ReportSession.getInstance().goHomeIfNotStarted(this)) {

			// récupération du vehicleCode
			Intent intent = this.getIntent();
			if (intent != null) {
				Bundle extras = intent.getExtras();
				if (!extras.isEmpty()) {
					vehicleCode = extras.getInt("vehicle", 0);
				}
			}

			if (vehicleCode == 2000) {
                setAnalyticsName(getString(R.string.google_analytics_screen_name_select_insurance_qr_code_reader_vehicle_b));
            } else {
                setAnalyticsName(getString(R.string.google_analytics_screen_name_select_insurance_qr_code_reader_vehicle_a));
            }
			
			ActionBar actionBar = this.getActionBar();
			assert actionBar != null;
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayShowHomeEnabled(false);
			setContentView(R.layout.activity_scan_qr_code);

			actionBar.setTitle(R.string.home_insurance_QRCODE_scan_title);

			qrReader = (QRCodeReaderView) findViewById(R.id.qRCodeReaderView1);
			qrReader.setOnQRCodeReadListener(this);

			disablePermanentMenuKey();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean ret = false;
		// In mode 4 the menu is rebuilt from demo_menu and true is returned directly; otherwise
		// the superclass decides. The witness item 4578 is added in both cases.
		if (ReportSession.getInstance().getDriverMode() == 4) {
            ret = true;
            menu.clear();
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.demo_menu, menu);
        }

		menu.add(Menu.NONE, 4578, 20, R.string.action_witness).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
		return ret ? ret : super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Item 4578 opens the witness home screen, passing this screen's analytics name; the
		// superclass call below still runs for every item, this one included.
		if (item.getItemId() == 4578) {
			Intent intent = new Intent(this, HomeWitnessActivityWithListener.class);
			intent.putExtra("fromActivityMenu", getAnalyticsName());
			startActivity(intent);
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Preview starts each time the activity comes to the front and stops in onPause, so it
		// runs only while the screen is in the foreground.
		qrReader.getCameraManager().startPreview();
	}

	@Override
	public void onPause() {
		super.onPause();
		qrReader.getCameraManager().stopPreview();
	}

	@Override
	public void onQRCodeRead(String qrString, PointF[] points) {
		// Reads that arrive while a task is running are ignored. Detaching the listener also stops
		// further reads until the invalid-scan dialog or result 6754 attaches it again.
		if (scanTask == null) {
			qrReader.setOnQRCodeReadListener(null);
			scanTask = new ScanTask();
			scanTask.execute(qrString);
		}
	}

	@Override
	public void cameraNotFound() {
	}

	@Override
	public void QRCodeNotFoundOnCamImage() {
	}
	
	public class ScanTask extends AsyncTask<String, Integer, QrCodeParser.ParseResult> {

		ProgressDialog progressDialog;

		@Override
		protected QrCodeParser.ParseResult doInBackground(String... params) {
			return parseQrCode(params);
		}

		@Override
		protected void onPostExecute(QrCodeParser.ParseResult result) {
			handleResult(result);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			reportProgress(values);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = ProgressDialog.show(ScanQRCodeActivityWithListener.this, "", "Analyse des informations", true);

		}

		/**
		 * Only an ErrorCodeException is turned into a result: an invalid ParseResult carrying the
		 * exception's error code and null data, so handleResult still runs and the invalid-scan
		 * dialog is shown.
		 */
		protected QrCodeParser.ParseResult parseQrCode(String... params) {
			try {
				return QrCodeParser.parse(params[0]);
			} catch (ErrorCodeException e) {
				e.printStackTrace();
				return new QrCodeParser.ParseResult(false, e.getErrorCode(), null);
			}
		}

		/**
		 * Runs on the main thread after parsing. The progress dialog is dismissed before the
		 * result is handled, and scanTask is cleared only afterwards, so a read can start a new
		 * task only once this one is fully handled.
		 */
		protected void handleResult(QrCodeParser.ParseResult result) {
			super.onPostExecute(result);
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			handleScanResult(result);
			scanTask = null;
		}

		protected void reportProgress(Integer... values) {
			super.onProgressUpdate(values);
		}
	}

	private void handleScanResult(QrCodeParser.ParseResult scanResult) {
		// A valid scan returns the data together with vehicleCode. An invalid one shows a dialog
		// whose OK button re-attaches the listener to resume scanning.
		if (scanResult.isValid()) {
			Intent intent = new Intent(ScanQRCodeActivityWithListener.this, InsuranceSelectActivityWithListener.class);
			intent.putExtra("QRcodeData", scanResult.getData());
			intent.putExtra("vehicle", vehicleCode);
			finishWithResult(9684, intent);
		} else {
			final AlertDialogBuilder builder = new AlertDialogBuilder(ScanQRCodeActivityWithListener.this);
			builder.setTitle(getResources().getString(R.string.home_insurance_QRCODE_scan_modale_title)).setTitleColor(getResources().getColor(R.color.font_grey_label))
					.setDividerColor(getResources().getColor(R.color.first_view_separator_dialog)).setMessage(R.string.home_insurance_QRCODE_scan_modale_message)
					.setPositiveButton(R.string.home_insurance_QRCODE_scan_modale_OK, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
							// Re-attaching the listener after the dialog closes resumes scanning;
							// scanTask is already null at this point, so the next read starts a
							// new task.
							qrReader.setOnQRCodeReadListener(ScanQRCodeActivityWithListener.this);
						}
					});
			builder.show();
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// For request 4572, RESULT_OK forwards the data with code 9684 and finishes, and 6754
		// resumes scanning. 6777 sets result 1664 but leaves the screen open, and any other code
		// returns RESULT_CANCELED and finishes.
		if (requestCode == 4572) {
			switch (resultCode) {
			case RESULT_OK:
				finishWithResult(9684, data);
				finish();
				break;
			case 6754:
				qrReader.setOnQRCodeReadListener(this);
				break;
			case 6777:
				setResult(1664, data);
				break;
			default:
				finishWithResult(RESULT_CANCELED, data);
				finish();
			}
		}

	}

}
