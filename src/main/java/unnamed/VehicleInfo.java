/*
 * Holds one vehicle's half of the report: driver and insured identity, insurer, plate, trailer,
 * vehicle type and impact codes, photos and signature state. Type and impact are kept as int codes
 * and mapped to API enums by getVehicleType, getImpactZone and setImpactZone. fillFromQrCode
 * overwrites the identity and contract fields from a scanned code, and the copy constructor
 * duplicates the entered data without any media. Photo and signature paths keep base names and,
 * when read, are prefixed with the report identifier current in ReportSession, as in AccidentForm.
 */
package unnamed;

import com.landevia.auto.econstat.api.beans.Assureur;
import com.landevia.econstat.beans.QRCodeData;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class VehicleInfo {

    /**
     * Copies the scalar fields and shares the same Assureur reference. It does not copy photos,
     * photo paths, attached flags, signed or signatureRefused, so these keep their field defaults
     * (empty list, null paths, false).
     */
    public VehicleInfo(VehicleInfo vehicleInfo) {
        this.side = vehicleInfo.getSide();
        this.insurerKnown = vehicleInfo.isInsurerKnown();
        this.ownerDriving = vehicleInfo.isOwnerDriving();
        this.insurer = vehicleInfo.getInsurer();
        this.numberPlate = vehicleInfo.getNumberPlate();
        this.contractNumber = vehicleInfo.getContractNumber();
        this.insuredLastName = vehicleInfo.getInsuredLastName();
        this.insuredFirstName = vehicleInfo.getInsuredFirstName();
        this.insuredZipCode = vehicleInfo.getInsuredZipCode();
        this.lastName = vehicleInfo.getLastName();
        this.firstName = vehicleInfo.getFirstName();
        this.phone = vehicleInfo.getPhone();
        this.email = vehicleInfo.getEmail();
        this.vehicleTypeCode = vehicleInfo.getVehicleTypeCode();
        this.towingTrailer = vehicleInfo.isTowingTrailer();
        this.trailerNumberPlate = vehicleInfo.getTrailerNumberPlate();
        this.impactCode = vehicleInfo.getImpactCode();
        this.comment = vehicleInfo.getComment();
        this.damageDescription = vehicleInfo.getDamageDescription();
        // The QR text and the signature mode and count are copied, so a copy made after a scan
        // still carries the scanned values.
        this.qrCodeText = vehicleInfo.getQrCodeText();
        this.signatureMode = vehicleInfo.getSignatureMode();
        this.impactPhotoCount = vehicleInfo.getImpactPhotoCount();
        this.signatureCount = vehicleInfo.getSignatureCount();
    }

	/**
	 * Starts a vehicle with only its side set; every text field stays null, and vehicleTypeCode
	 * and impactCode start at 0.
	 */
	public VehicleInfo(String side) {
        this.side = side;
        this.insurerKnown = false;
        this.signed = false;
        this.signatureRefused = false;
        this.ownerDriving = false;
        this.signatureMode = 0;
        this.impactPhotoCount = 0;
        this.signatureCount = 0;
    }

    /**
     * setVehiclePhotoPath resets this to false when it stores a new non-null base name;
     * secondPhotoAttached works the same way with setSecondPhotoPath.
     */
    private boolean vehiclePhotoAttached = false;
    private String vehiclePhotoPath = null;
    private boolean secondPhotoAttached = false;
    private String secondPhotoPath = null;


    /**
     * A plain counter set by callers; its setter names the value index.
     */
    private int impactPhotoCount = 0;
    /**
     * A live list returned by getPhotos, so callers add and remove entries on it directly.
     */
    private List<String> photos = new ArrayList<String>();
    /**
     * Boxed Boolean, so the setter accepts null and getSigned can return null.
     */
    private Boolean signed = false;
    /**
     * Boxed like signed, so it can also be set to null and read back as null.
     */
    private Boolean signatureRefused = false;
    private int signatureCount = 0;
    private String signaturePath = null;
    /**
     * A plain int copied from the QR code or by the copy constructor; this class gives it no
     * meaning of its own.
     */
    private int signatureMode;
    /**
     * Raw text of the last scanned QR code, set by fillFromQrCode and kept by the copy
     * constructor.
     */
    private String qrCodeText;

    private String side;
    private boolean ownerDriving;
    private boolean insurerKnown;
    private Assureur insurer;
    private String numberPlate;
    private String contractNumber;
    private String insuredLastName;
    private String insuredFirstName;
    private String insuredZipCode;
    private String lastName;
    private String firstName;
    private String phone;
    private String email;
    /**
     * Read through getVehicleType, which maps 0, 1 and 2 and treats any other value as 0.
     */
    private int vehicleTypeCode;
    private boolean towingTrailer;
    private String trailerNumberPlate;
    /**
     * Codes 1 to 12 name a zone in getImpactZone. setImpactZone writes -1 for no impact, and the
     * default 0 also reads back as no impact.
     */
    private int impactCode;
    private String comment;
    private String damageDescription;

	public String getSide() {
		return side;
	}

	public void setSide(String side) {
		this.side = side;
	}


	public Assureur getInsurer() {
		return insurer;
	}

	public void setInsurer(Assureur insurer) {
        // A non-null insurer also marks insurerKnown true. A null insurer leaves insurerKnown
        // unchanged.
        if (insurer != null) {
            setInsurerKnown(true);
        }
		this.insurer = insurer;
	}

	public boolean isOwnerDriving() {
		return ownerDriving;
	}

	public void setOwnerDriving(boolean ownerDriving) {
		this.ownerDriving = ownerDriving;
	}

	public String getNumberPlate() {
		return numberPlate;
	}

	public void setNumberPlate(String numberPlate) {
		this.numberPlate = numberPlate;
	}

    public boolean isInsurerKnown() {
        return insurerKnown;
    }

    public void setInsurerKnown(boolean insurerKnown) {
        this.insurerKnown = insurerKnown;
    }

	public String getContractNumber() {
		return contractNumber;
	}

	public void setContractNumber(String contractNumber) {
		this.contractNumber = contractNumber;
	}

	public String getInsuredLastName() {
		return insuredLastName;
	}

	public void setInsuredLastName(String insuredLastName) {
		this.insuredLastName = insuredLastName;
	}

	public String getInsuredFirstName() {
		return insuredFirstName;
	}

	public void setInsuredFirstName(String insuredFirstName) {
		this.insuredFirstName = insuredFirstName;
	}

	public String getInsuredZipCode() {
		return insuredZipCode;
	}

	public void setInsuredZipCode(String insuredZipCode) {
		this.insuredZipCode = insuredZipCode;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public int getVehicleTypeCode() {
		return vehicleTypeCode;
	}

	public void setVehicleTypeCode(int vehicleTypeCode) {
		this.vehicleTypeCode = vehicleTypeCode;
	}

	/**
	 * Example: code 1 gives DEUX_ROUES, while 7 or -1 give VOITURE_PARTICULIERE, the same as 0. No
	 * setter takes a VehicleType, so the type is written only as an int code.
	 */
	public VehicleType getVehicleType() {
		switch (vehicleTypeCode) {
			case 0: return VehicleType.VOITURE_PARTICULIERE;
			case 1: return VehicleType.DEUX_ROUES;
			case 2: return VehicleType.VEHICULE_UTILITAIRE_LEGER;
		}

		return VehicleType.VOITURE_PARTICULIERE;
	}

	public boolean isTowingTrailer() {
		return towingTrailer;
	}

	public void setTowingTrailer(boolean towingTrailer) {
		this.towingTrailer = towingTrailer;
	}

	public String getTrailerNumberPlate() {
		return trailerNumberPlate;
	}

	public void setTrailerNumberPlate(String trailerNumberPlate) {
		this.trailerNumberPlate = trailerNumberPlate;
	}

    public int getImpactCode() {
        return impactCode;
    }

    public void setImpactCode(int impactCode) {
        this.impactCode = impactCode;
    }

	/**
	 * Inverse of setImpactZone for codes 1 to 12: setImpactZone(ARRIERE_CENTRAL) stores 8, and
	 * this returns ARRIERE_CENTRAL again. Any other code, such as 0, -1 or 13, gives PAS_CHOC.
	 */
	public ImpactZone getImpactZone() {
		return impactCode == 1 ? ImpactZone.AVANT_LATERAL_GAUCHE :
                impactCode == 2 ? ImpactZone.AVANT_LATERAL_DROIT :
                impactCode == 3 ? ImpactZone.CENTRAL_LATERAL_GAUCHE :
                impactCode == 4 ? ImpactZone.CENTRAL_LATERAL_DROIT :
                impactCode == 5 ? ImpactZone.ARRIERE_LATERAL_GAUCHE :
                impactCode == 6 ? ImpactZone.ARRIERE_LATERAL_DROIT :
                impactCode == 7 ? ImpactZone.ARRIERE_GAUCHE :
                impactCode == 8 ? ImpactZone.ARRIERE_CENTRAL :
                impactCode == 9 ? ImpactZone.ARRIERE_DROIT :
                impactCode == 10 ? ImpactZone.AVANT_GAUCHE :
                impactCode == 11 ? ImpactZone.AVANT_CENTRAL :
                impactCode == 12 ? ImpactZone.AVANT_DROIT : ImpactZone.PAS_CHOC;
	}

	/**
	 * PAS_CHOC and null both fall to the last branch and store -1. Enum constants are compared by
	 * identity, which is exact for enums.
	 */
	public void setImpactZone(ImpactZone impactZone) {
        if (impactZone == ImpactZone.AVANT_LATERAL_GAUCHE) {
            this.impactCode = 1;
        } else if (impactZone == ImpactZone.AVANT_LATERAL_DROIT) {
            this.impactCode = 2;
        } else if (impactZone == ImpactZone.CENTRAL_LATERAL_GAUCHE) {
            this.impactCode = 3;
        } else if (impactZone == ImpactZone.CENTRAL_LATERAL_DROIT) {
            this.impactCode = 4;
        } else if (impactZone == ImpactZone.ARRIERE_LATERAL_GAUCHE) {
            this.impactCode = 5;
        } else if (impactZone == ImpactZone.ARRIERE_LATERAL_DROIT) {
            this.impactCode = 6;
        } else if (impactZone == ImpactZone.ARRIERE_GAUCHE) {
            this.impactCode = 7;
        } else if (impactZone == ImpactZone.ARRIERE_CENTRAL) {
            this.impactCode = 8;
        } else if (impactZone == ImpactZone.ARRIERE_DROIT) {
            this.impactCode = 9;
        } else if (impactZone == ImpactZone.AVANT_GAUCHE) {
            this.impactCode = 10;
        } else if (impactZone == ImpactZone.AVANT_CENTRAL) {
            this.impactCode = 11;
        } else if (impactZone == ImpactZone.AVANT_DROIT) {
            this.impactCode = 12;
        } else {
            this.impactCode = -1;
        }
	}

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    //baseName
    public String getVehiclePhotoPath() {
        // Same prefixing as the AccidentForm path getters: the current report identifier followed
        // by the stored base name, with no separator.
        if (vehiclePhotoPath != null) {
            return ReportSession.getInstance().getReportIdentifier() + vehiclePhotoPath;
        }

        return null;
    }

    //baseName
    public void setVehiclePhotoPath(String vehiclePhotoPath) {
        this.vehiclePhotoPath = vehiclePhotoPath;
        // A null base name leaves the attached flag unchanged.
        if ( this.vehiclePhotoPath != null) {
            setVehiclePhotoAttached(false);
        }
    }

    //baseName
    public String getSecondPhotoPath() {
        if (secondPhotoPath != null) {
            return ReportSession.getInstance().getReportIdentifier() + secondPhotoPath;
        }

        return null;
    }

    //baseName
    public void setSecondPhotoPath(String secondPhotoPath) {
        this.secondPhotoPath = secondPhotoPath;
        if ( this.secondPhotoPath != null) {
            setSecondPhotoAttached(false);
        }
    }

    public boolean isVehiclePhotoAttached() {
        return vehiclePhotoAttached;
    }

    public void setVehiclePhotoAttached(boolean _attached) {
        this.vehiclePhotoAttached = _attached;
    }
    public boolean isSecondPhotoAttached() {
        return secondPhotoAttached;
    }

    public void setSecondPhotoAttached(boolean _attached) {
        this.secondPhotoAttached = _attached;
    }

    public int getImpactPhotoCount() {
        return impactPhotoCount;
    }

    public void setImpactPhotoCount(int index) {
        this.impactPhotoCount = index;
    }


    public String getDamageDescription() {
        return damageDescription;
    }

    public void setDamageDescription(String damageDescription) {
        this.damageDescription = damageDescription;
    }

    public List<String> getPhotos() {
        return photos;
    }

    /**
     * Returns the boxed field, so the result can be null after setSigned(null), and unboxing it
     * into a boolean then throws NullPointerException.
     */
    public Boolean getSigned() {
        return signed;
    }

    public void setSigned(Boolean signed) {
        this.signed = signed;
    }

    public Boolean getSignatureRefused() {
        return signatureRefused;
    }

    public void setSignatureRefused(Boolean signatureRefused) {
        this.signatureRefused = signatureRefused;
    }

    public int getSignatureCount() {
        return signatureCount;
    }

    public void setSignatureCount(int signatureCount) {
        this.signatureCount = signatureCount;
    }

    //baseName
    public String getSignaturePath() {
        // Prefixed the same way as the photo paths.
        if (signaturePath != null) {
            return ReportSession.getInstance().getReportIdentifier() + signaturePath;
        }

        return null;
    }

    //baseName
    public void setSignaturePath(String signaturePath) {
        // The signature has no attached flag, so nothing is reset here.
        this.signaturePath = signaturePath;
    }

    public void setSignatureMode(int signatureMode) {
        this.signatureMode = signatureMode;
    }

    public int getSignatureMode() {
        return signatureMode;
    }

    public String getQrCodeText() {
        return qrCodeText;
    }

    public void setQrCodeText(String qrCodeText) {
        this.qrCodeText = qrCodeText;
    }

    /**
     * Overwrites only the fields carried by the QR code. Side, insured last name, impact and photos stay
     * unchanged. Email and phone are cleared to empty strings, not null. A null plate throws
     * NullPointerException at trim.
     */
    public void fillFromQrCode(QRCodeData qrCodeData) {
        // Signature mode and count come from the code, so a scan replaces whatever signature
        // settings the vehicle had.
        this.setSignatureMode(qrCodeData.getSignatureMode());
        this.setSignatureCount(qrCodeData.getSignatureCount());
        this.setInsuredZipCode(qrCodeData.getZipCode());
        this.setContractNumber(qrCodeData.getContractNumber());
        // Leading and trailing spaces in the QR data are dropped before PlateFormatter sees the
        // plate.
        this.setNumberPlate(PlateFormatter.formatPlate(qrCodeData.getPlate().trim()));
        // A non-null insurer also sets insurerKnown, and the explicit call below sets it to true
        // even when no insurer is found.
        this.setInsurer(ReportSession.getInstance().findInsurerById(qrCodeData.getInsurerId()));
        this.setFirstName(qrCodeData.getFirstName());
        this.setLastName(qrCodeData.getLastName());
        this.setInsurerKnown(true);
        this.setQrCodeText(qrCodeData.getQrText());
        // Email and phone are not taken from the QR code, so any values typed earlier are lost on
        // a scan.
        this.setEmail("");
        this.setPhone("");
    }

    /**
     * Builds a short label. With both names it is the first name's initial upper-cased, then ". ",
     * then the upper-cased last name passed through EllipsisUtil.ellipsizeMiddle with 15 and 0.
     * For example, "abc" and "xyz" give "A. " followed by that call's result for "XYZ". With only
     * one name, that name is returned as stored, without upper-casing; with neither, the result is
     * empty.
     */
    public String getDisplayName() {
        String result = "";

        // isEmpty does not trim, so a name of only spaces counts as present, and its initial is
        // then a space.
        if (firstName != null && !firstName.isEmpty() && lastName != null && !lastName.isEmpty()) {
            result = firstName.substring(0, 1).toUpperCase(Locale.getDefault()) + ". " +
                    EllipsisUtil.ellipsizeMiddle(lastName.toUpperCase(Locale.getDefault()), 15, 0);
        } else if (lastName != null && !lastName.isEmpty()) {
            result = lastName;
        } else if (firstName != null && !firstName.isEmpty()) {
            result = firstName;
        }

        return result;
    }
}
