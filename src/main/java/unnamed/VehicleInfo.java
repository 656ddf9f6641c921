package unnamed;

import com.landevia.auto.econstat.api.beans.Assureur;
import com.landevia.econstat.beans.QRCodeData;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Data for one vehicle in the report. Impact zone and vehicle type are stored as int codes and
 * converted to enums on read.
 */
public class VehicleInfo {

    /**
     * Copies the scalar fields and shares the same Assureur reference. It does not copy photos,
     * photo paths, attached flags, responsible or drivable, so these keep their field defaults
     * (empty list, null paths, false).
     */
    public VehicleInfo(VehicleInfo vehicleInfo) {
        this.licensePlate = vehicleInfo.getLicensePlate();
        this.brokenDown = vehicleInfo.isBrokenDown();
        this.ownerDriving = vehicleInfo.isOwnerDriving();
        this.insurer = vehicleInfo.getInsurer();
        this.brand = vehicleInfo.getBrand();
        this.model = vehicleInfo.getModel();
        this.vin = vehicleInfo.getVin();
        this.owner = vehicleInfo.getOwner();
        this.ownerName = vehicleInfo.getOwnerName();
        this.lastName = vehicleInfo.getLastName();
        this.firstName = vehicleInfo.getFirstName();
        this.phone = vehicleInfo.getPhone();
        this.email = vehicleInfo.getEmail();
        this.vehicleTypeCode = vehicleInfo.getVehicleTypeCode();
        this.towed = vehicleInfo.isTowed();
        this.insuranceContract = vehicleInfo.getInsuranceContract();
        this.impactCode = vehicleInfo.getImpactCode();
        this.comment = vehicleInfo.getComment();
        this.damageDescription = vehicleInfo.getDamageDescription();
        this.policyNumber = vehicleInfo.getPolicyNumber();
        this.damageLevel = vehicleInfo.getDamageLevel();
        this.vehicleIndex = vehicleInfo.getVehicleIndex();
        this.occupants = vehicleInfo.getOccupants();
    }

	/**
	 * Starts with every flag false and the counters at 0. Impact code and vehicle type code stay
	 * 0, which reads as PAS_CHOC and VOITURE_PARTICULIERE.
	 */
	public VehicleInfo(String licensePlate) {
        this.licensePlate = licensePlate;
        this.brokenDown = false;
        this.responsible = false;
        this.drivable = false;
        this.ownerDriving = false;
        this.damageLevel = 0;
        this.vehicleIndex = 0;
        this.occupants = 0;
    }

    private boolean vehiclePhotoAttached = false;
    private String vehiclePhotoPath = null;
    private boolean secondPhotoAttached = false;
    private String secondPhotoPath = null;


    private int vehicleIndex = 0;
    private List<String> photos = new ArrayList<String>();
    /**
     * Boxed Boolean, so the setter accepts null and getResponsible can return null.
     */
    private Boolean responsible = false;
    private Boolean drivable = false;
    private int occupants = 0;
    private String thirdPhotoPath = null;
    private int damageLevel;
    private String policyNumber;

    private String licensePlate;
    private boolean ownerDriving;
    private boolean brokenDown;
    private Assureur insurer;
    private String brand;
    private String model;
    private String vin;
    private String owner;
    private String ownerName;
    private String lastName;
    private String firstName;
    private String phone;
    private String email;
    private int vehicleTypeCode;
    private boolean towed;
    private String insuranceContract;
    private int impactCode;
    private String comment;
    private String damageDescription;

	public String getLicensePlate() {
		return licensePlate;
	}

	public void setLicensePlate(String licensePlate) {
		this.licensePlate = licensePlate;
	}


	public Assureur getInsurer() {
		return insurer;
	}

	public void setInsurer(Assureur insurer) {
        // A non-null insurer also marks brokenDown true. A null insurer leaves brokenDown
        // unchanged.
        if (insurer != null) {
            setBrokenDown(true);
        }
		this.insurer = insurer;
	}

	public boolean isOwnerDriving() {
		return ownerDriving;
	}

	public void setOwnerDriving(boolean ownerDriving) {
		this.ownerDriving = ownerDriving;
	}

	public String getBrand() {
		return brand;
	}

	public void setBrand(String brand) {
		this.brand = brand;
	}

    public boolean isBrokenDown() {
        return brokenDown;
    }

    public void setBrokenDown(boolean brokenDown) {
        this.brokenDown = brokenDown;
    }

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getVin() {
		return vin;
	}

	public void setVin(String vin) {
		this.vin = vin;
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public String getOwnerName() {
		return ownerName;
	}

	public void setOwnerName(String ownerName) {
		this.ownerName = ownerName;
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
	 * Any code other than 0, 1 or 2 falls back to VOITURE_PARTICULIERE, the same as code 0.
	 */
	public VehicleType getVehicleType() {
		switch (vehicleTypeCode) {
			case 0: return VehicleType.VOITURE_PARTICULIERE;
			case 1: return VehicleType.DEUX_ROUES;
			case 2: return VehicleType.VEHICULE_UTILITAIRE_LEGER;
		}

		return VehicleType.VOITURE_PARTICULIERE;
	}

	public boolean isTowed() {
		return towed;
	}

	public void setTowed(boolean towed) {
		this.towed = towed;
	}

	public String getInsuranceContract() {
		return insuranceContract;
	}

	public void setInsuranceContract(String insuranceContract) {
		this.insuranceContract = insuranceContract;
	}

    public int getImpactCode() {
        return impactCode;
    }

    public void setImpactCode(int impactCode) {
        this.impactCode = impactCode;
    }

	/**
	 * Only codes 1 to 12 name a zone. The default 0, the -1 stored by setImpactZone, and any other
	 * value all read back as PAS_CHOC.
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
	 * Inverse of getImpactZone. For example, AVANT_DROIT stores 12, which reads back as
	 * AVANT_DROIT. PAS_CHOC and null store -1.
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
        if (vehiclePhotoPath != null) {
            return ReportSession.getInstance().getReportIdentifier() + vehiclePhotoPath;
        }

        return null;
    }

    //baseName
    public void setVehiclePhotoPath(String vehiclePhotoPath) {
        // A new non-null base name resets the attached flag. Null leaves it as it was.
        this.vehiclePhotoPath = vehiclePhotoPath;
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

    public int getVehicleIndex() {
        return vehicleIndex;
    }

    public void setVehicleIndex(int index) {
        this.vehicleIndex = index;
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

    public Boolean getResponsible() {
        return responsible;
    }

    public void setResponsible(Boolean responsible) {
        this.responsible = responsible;
    }

    public Boolean getDrivable() {
        return drivable;
    }

    public void setDrivable(Boolean drivable) {
        this.drivable = drivable;
    }

    public int getOccupants() {
        return occupants;
    }

    public void setOccupants(int occupants) {
        this.occupants = occupants;
    }

    //baseName
    public String getThirdPhotoPath() {
        if (thirdPhotoPath != null) {
            return ReportSession.getInstance().getReportIdentifier() + thirdPhotoPath;
        }

        return null;
    }

    //baseName
    public void setThirdPhotoPath(String thirdPhotoPath) {
        // The third photo has no attached flag, so nothing is reset here.
        this.thirdPhotoPath = thirdPhotoPath;
    }

    public void setDamageLevel(int damageLevel) {
        this.damageLevel = damageLevel;
    }

    public int getDamageLevel() {
        return damageLevel;
    }

    public String getPolicyNumber() {
        return policyNumber;
    }

    public void setPolicyNumber(String policyNumber) {
        this.policyNumber = policyNumber;
    }

    /**
     * Overwrites only the fields carried by the QR code. Plate, VIN, impact and photos stay
     * unchanged. Email and phone are cleared to empty strings, not null. A null brand throws
     * NullPointerException at trim.
     */
    public void fillFromQrCode(QRCodeData qrCodeData) {
        this.setDamageLevel(qrCodeData.getDamageLevel());
        this.setOccupants(qrCodeData.getOccupants());
        this.setOwnerName(qrCodeData.getOwnerName());
        this.setModel(qrCodeData.getModel());
        this.setBrand(PlateFormatter.formatPlate(qrCodeData.getBrand().trim()));
        // A non-null insurer also sets brokenDown, and the explicit call below sets it to true
        // even when no insurer is found.
        this.setInsurer(ReportSession.getInstance().findInsurerById(qrCodeData.getInsurerId()));
        this.setFirstName(qrCodeData.getFirstName());
        this.setLastName(qrCodeData.getLastName());
        this.setBrokenDown(true);
        this.setPolicyNumber(qrCodeData.getPolicyNumber());
        this.setEmail("");
        this.setPhone("");
    }

    /**
     * With both names present the result is an initial plus the upper-cased last name, for example
     * "jean" and "dupont" give "J. DUPONT". With only one name present, that name is returned
     * unchanged. With neither, the result is "".
     */
    public String getDisplayName() {
        String result = "";

        if (firstName != null && !firstName.isEmpty() && lastName != null && !lastName.isEmpty()) {
            // Case conversion uses the device's default locale, so the result can vary with the
            // device language.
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
