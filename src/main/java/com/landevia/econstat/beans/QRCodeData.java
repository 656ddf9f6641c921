package com.landevia.econstat.beans;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What an insurer's QR code carries about a vehicle: plate (brand), contract (model), insured,
 * insurer, driver names, the raw text (policyNumber), damage level and occupants.
 */
public class QRCodeData implements Parcelable {

    private final String brand;
    private final String model;
    private final String ownerName;
    private final String insurerId;
    private final String firstName;
    private final String lastName;
    private final String policyNumber;
    private final int damageLevel;
    private final int occupants;

    public QRCodeData(String brand, String model, String ownerName, String insurerId, String firstName,
            String lastName, String policyNumber, int damageLevel, int occupants) {
        this.brand = brand;
        this.model = model;
        this.ownerName = ownerName;
        this.insurerId = insurerId;
        this.firstName = firstName;
        this.lastName = lastName;
        this.policyNumber = policyNumber;
        this.damageLevel = damageLevel;
        this.occupants = occupants;
    }

    public String getBrand() {
        return brand;
    }

    public String getModel() {
        return model;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public String getInsurerId() {
        return insurerId;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getPolicyNumber() {
        return policyNumber;
    }

    public int getDamageLevel() {
        return damageLevel;
    }

    public int getOccupants() {
        return occupants;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(brand);
        dest.writeString(model);
        dest.writeString(ownerName);
        dest.writeString(insurerId);
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeString(policyNumber);
        dest.writeInt(damageLevel);
        dest.writeInt(occupants);
    }

    public static final Creator<QRCodeData> CREATOR = new Creator<QRCodeData>() {
        @Override
        public QRCodeData createFromParcel(Parcel in) {
            return new QRCodeData(in.readString(), in.readString(), in.readString(), in.readString(),
                    in.readString(), in.readString(), in.readString(), in.readInt(), in.readInt());
        }

        @Override
        public QRCodeData[] newArray(int size) {
            return new QRCodeData[size];
        }
    };
}
