/*
 * Holds, in one process-wide instance created at class load, the accident report being built. That
 * state covers the two vehicle sides A and B, the side being edited, form data, free texts, a
 * sketch image, the insurer list and flags that screens check. reset and resetState start a fresh
 * report, copyCurrentToSideA and copyCurrentToSideB place the edited side, and fillVehicle loads a
 * stored vehicle into a side. Report files live in a folder under the app files directory, named
 * by getFolderPath and moved by setReportIdentifier, so appContext must be set before those calls.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.landevia.auto.econstat.api.beans.Assureur;
import com.landevia.econstat.activity.BaseActivityWithListener;
import com.landevia.econstat.activity.home.ActivityHome;
import com.landevia.econstat.beans.realm.VehicleRealm;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Date;
import java.util.List;

import org.apache.commons.io.FileUtils;

public class ReportSession {
   
	private static ReportSession instance = new ReportSession();

	/**
	 * When set, resetState finishes this activity and marks the session finished; resetState casts
	 * it to Activity.
	 */
	private Context activityContext;

	private String reportIdentifier;
	private String signatureStatusCode = "0";
	
	private VehicleInfo sideA;
	private VehicleInfo sideB;
	/**
	 * Holds the side being entered before a copy method assigns it to A or B; reset sets it to
	 * null.
	 */
	private VehicleInfo current;
	
	private int driverMode;
	
	private String ownSide;

	private String pairingIdentifier;
	
	private Date lastUpdate;
	
	/**
	 * Cached by getFolderPath; neither reset nor resetState clears it.
	 */
	private String folderPath;

	private Context appContext;

	private String location = "";

	private String witnessInfo = "";

	private String remarks = "";

	private AccidentForm formData;
	
	private boolean demoMode = false;
	
	/**
	 * Set true by resetState and checked by goHomeIfNotStarted.
	 */
	private boolean ready = false;
	
	/**
	 * Set by resetState when it closes the activity, or through setFinished; goHomeIfFinished
	 * checks it.
	 */
	private boolean finished = false;

	private boolean initialized = false;

	private boolean pendingSave = false;

	private List<Assureur> insurers;

	private boolean editMode;
    

	private int sketchStep = 0;

	private String sourceApp;

	private byte[] sketchDrawingBytes;

	private boolean saved = false;

	private boolean validated = false;

	private boolean cleared;
	
	public VehicleInfo getSideA () {
		return sideA;
	}
	
	public VehicleInfo getSideB () {
		return sideB;
	}
	
	// 1000 identifies side A, any other value side B
	public VehicleInfo getSide (int idSide) {
		return idSide == 1000 ? sideA : sideB;
	}
	
	public AccidentForm getFormData () {
		return formData;
	}
	
	
	private ReportSession() {
		
	}
	
	public void setAppContext (Context c) {
		appContext = c;
	}
	
	/**
	 * Clears the identifier, current side and saved flag, then lets resetState rebuild the rest;
	 * calling resetState alone keeps these three.
	 */
	public void reset () {
		reportIdentifier = null;
		current = null;
		saved = false;		
		resetState ();
	}
	
	/**
	 * Replaces both sides and the form with new blank objects, resets the sync manager, then marks
	 * the session ready and initialized. editMode, the texts, insurers, sketch and ownSide keep
	 * their values.
	 */
	public void resetState () {
		driverMode = 0;
		sideA = new VehicleInfo ("A");
		sideB = new VehicleInfo ("B");
		formData = new AccidentForm();
		lastUpdate = new Date ();
		pairingIdentifier = null;
		initialized = true;
		pendingSave = false;
		demoMode = false;
		cleared = false;
		ReportSyncManager.getInstance().reset();
		ready = true;		
		if (activityContext != null) {
			((Activity)activityContext).finish();
			finished = true;
		}
	}
	
	/**
	 * current must be set. Its side label is switched to "A" before the copy, and side B is
	 * replaced with a blank one.
	 */
	public void copyCurrentToSideA () {
		current.setSide("A");
		sideA = new VehicleInfo (current);
		sideB = new VehicleInfo ("B");		
	}
	
	/**
	 * Mirror of copyCurrentToSideA: current is labelled "B" and side A is reset to blank.
	 */
	public void copyCurrentToSideB () {
		current.setSide("B");
		sideB = new VehicleInfo (current);
		sideA = new VehicleInfo ("A");
	}
	
	/**
	 * 1000 selects side A, as in getSide. The insurer is null when the insurer list is unset or
	 * has no match. The plate goes into numberPlate and the contract into contractNumber, and
	 * persistCurrentSession reads them back the same way.
	 */
	public void fillVehicle (int idSide, VehicleRealm vehicle) {
		VehicleInfo side = (idSide == 1000) ? sideA : sideB;
		
		// Calls findInsurerById on this singleton, matching the stored insurance number
		// case-insensitively against each insurer identifiant.
		side.setInsurer (getInstance ().findInsurerById (vehicle.getInsuranceNumber()));
	
		side.setNumberPlate (vehicle.getNumberPlate());
		
		side.setContractNumber (vehicle.getNoContract());

		side.setVehicleTypeCode (vehicle.getVehicleType());
		
	}
	
	
	/**
	 * Returns true after starting the home screen with a cleared task and finishing the caller, so
	 * the caller should stop its own setup. false means the session is ready.
	 */
	public boolean goHomeIfNotStarted(BaseActivityWithListener activity) {

		if (!ReportSession.getInstance ().isReady ()) {
			Intent intent = new Intent(activity, ActivityHome.class );
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			activity.startActivity (intent);
			activity.finish();
			return true;
		} 
		return false;
		
	}
	
	

	/**
	 * Same redirect as goHomeIfNotStarted, triggered by the finished flag instead.
	 */
	public boolean goHomeIfFinished(BaseActivityWithListener activity) {

		if (finished) {
			Intent intent = new Intent(activity, ActivityHome.class );
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			activity.startActivity (intent);
			activity.finish();
			
			return true;
		}
		return false;
	}

	public void setFinished(boolean finished) {
		this.finished = finished;
	}

	public boolean isEditMode () {
		return this.editMode;
	}
	
	public void setEditMode (boolean value) {
		editMode = value;
	}
	
	public boolean isDemoMode () {
		return demoMode;
	}

	public void setDemoMode(boolean demoMode) {
		this.demoMode = demoMode;
	}

	public boolean isPendingSave () {
		return pendingSave;
	}
	
	public void setPendingSave (boolean value) {
		pendingSave = value;
	}

	
	public boolean isInitialized() {
		return initialized;
	}

	public void setInitialized(boolean initialized) {
		this.initialized = initialized;
	}

	public String getReportIdentifier() {
		return reportIdentifier;
	}

	/**
	 * Requires appContext to be set. Changing the identifier moves the session folder under the files
	 * directory.
	 */
	public void setReportIdentifier(String reportIdentifier) {
		this.reportIdentifier = reportIdentifier;
		
		// On first use folderPath is null, and getFolderPath builds it from the identifier just
		// set. For example, "R1" gives "/data/R1/", which is then created with no rename.
		String oldPath = folderPath == null ? getFolderPath() : folderPath;
		
		File oldFolder = new File (appContext.getFilesDir().getAbsolutePath() + oldPath);
		
		if (!oldFolder.exists()) {
			// mkdir creates only the last folder, so the data folder above it must already exist.
			if (!oldFolder.mkdir()) {
				AppLog.debug("failed to create folder");
			}
		} else if (!oldPath.equals ("/data/" + reportIdentifier + "/")){
			// The folder becomes "/data/<reportIdentifier>/". Each .jpg keeps everything from its first "_", e.g.
			// "temp_1.jpg" becomes "<reportIdentifier>_1.jpg". A name without "_" makes indexOf return -1
			// and substring throw.
			folderPath = "/data/" + reportIdentifier + "/";
			
			File f2 = new File (appContext.getFilesDir().getAbsolutePath() + folderPath);
			
			// The .jpg files inside are renamed only after the folder itself was renamed.
			if (oldFolder.renameTo(f2)) {
				
				String[] oldList = f2.list(new FilenameFilter()
				{ 
				    public boolean accept(File dir, String filename)
				    { return filename.toLowerCase().endsWith(".jpg"); }
				} );
				
				for (String s : oldList) {
					String newName = reportIdentifier + s.substring(s.indexOf("_"), s.length());
					File fileToRename = new File (appContext.getFilesDir().getAbsolutePath() + folderPath + s);
					File renamedFile = new File (appContext.getFilesDir().getAbsolutePath() + folderPath + newName);
					if (!fileToRename.renameTo(renamedFile)) {
						AppLog.debug("failed to rename");
					}
				}
				
			
			}
						
		} 
	
	}

	public int getDriverMode() {
		return driverMode;
	}

	public void setDriverMode(int driverMode) {
		this.driverMode = driverMode;
	}

	public static ReportSession getInstance() {
		return instance;
	}

	public String getSignatureStatusCode() {
		return signatureStatusCode;
	}

	public void setSignatureStatusCode(String signatureStatusCode) {
		this.signatureStatusCode = signatureStatusCode;
	}

	public Date getLastUpdate() {
		return lastUpdate;
	}

	public void touchLastUpdate() {
		lastUpdate = new Date ();
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getWitnessInfo() {
		return witnessInfo;
	}

	public void setWitnessInfo(String witnessInfo) {
		this.witnessInfo = witnessInfo;
	}

	public String getRemarks() {
		return remarks;
	}

	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}

	public int getSketchStep() {
		return sketchStep;
	}

	public void setSketchStep(int sketchStep) {
		this.sketchStep = sketchStep;
	}

	public VehicleInfo getCurrent() {
		return current;
	}

	public void setCurrent(VehicleInfo current) {
		this.current = current;
	}

	public String getPairingIdentifier() {
		return pairingIdentifier;
	}

	public void setPairingIdentifier(String pairingIdentifier) {
		this.pairingIdentifier = pairingIdentifier;
	}

	public String getOwnSide() {
		return ownSide;
	}

	public void setOwnSide(String ownSide) {
		this.ownSide = ownSide;
	}

	public boolean isSaved() {
		return saved;
	}

	public void setSaved(boolean saved) {
		this.saved = saved;
	}

	public boolean isReady() {
		return ready;
	}

	public void setReady(boolean value) {
		ready = value;
	}

  public String getSourceApp() {
    return sourceApp;
  }

  public void setSourceApp (String sourceApp) {
    this.sourceApp = sourceApp;
  }

  // return folder path per report identifier and app session
	public String getFolderPath () {
		// Computed once and then kept. Without an identifier the name is "temp" plus the current
		// milliseconds, e.g. "/data/temp123456789/".
		if (folderPath == null) {
			String dirName = getReportIdentifier();
			folderPath = "/data/" + ((dirName != null) ? dirName : "temp" + (new Date()).getTime()) + "/";
		}
		return folderPath;
	}


	/**
	 * Trims both the label and each libelle and compares them ignoring case; the first match in
	 * list order is returned.
	 */
	public Assureur findInsurerByLabel (String label) {
		if (label == null || label.isEmpty() || insurers == null) return null;
		label = label.trim();
		for (Assureur insurer : insurers) {
			if (insurer.getLibelle().trim().equalsIgnoreCase(label)) {
				return insurer;
			}
		}
		return null;
	}


	/**
	 * Unlike findInsurerByLabel, the id is not trimmed. A null id matches nothing, since
	 * equalsIgnoreCase(null) returns false.
	 */
	public Assureur findInsurerById (String id) {
		if (insurers != null && !insurers.isEmpty()) {
			for (Assureur insurer : insurers) {
				if (insurer.getIdentifiant().equalsIgnoreCase(id)) {
					return insurer;
				}
			}
		}
		return null;
	}
	
	public List<Assureur> getInsurers() {
		return insurers;
	}

	public void setInsurers(List<Assureur> insurers) {
		this.insurers = insurers;
	}
	
	/**
	 * Both accessors clone the array, so a caller holding a reference cannot change the stored
	 * sketch.
	 */
	public byte[] getSketchDrawingBytes() {
		return sketchDrawingBytes == null ? null : sketchDrawingBytes.clone();
	}
	
	public void setSketchDrawingBytes(byte[] sketchDrawingBytes) {
		if (sketchDrawingBytes != null) {
			this.sketchDrawingBytes = sketchDrawingBytes.clone();
		} else {
			this.sketchDrawingBytes = null;
		}
	}

	public void setActivityContext(Context activityContext) {
		this.activityContext = activityContext;
	}

	/**
	 * cleanDirectory deletes everything inside files/data but keeps the folder itself; an
	 * IOException is only printed.
	 */
	public void clearDataFolder() {
		try {
			FileUtils.cleanDirectory(new File (appContext.getFilesDir().getAbsolutePath() + "/data"));
			return;
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public boolean isValidated() {
		return this.validated;
	}

	public void setValidated(boolean value) {
		this.validated = value;
	}

	/**
	 * Set here and set back to false by resetState.
	 */
	public void markCleared() {
		this.cleared = true;
	}

	public boolean isCleared() {
		return this.cleared;
	}
}
