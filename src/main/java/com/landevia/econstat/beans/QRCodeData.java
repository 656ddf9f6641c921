/*
 * Immutable carrier for decoded QR code fields that Android components can pass to one another as
 * a Parcelable. The constructor fixes all nine values. writeToParcel writes the seven strings and
 * then the two ints, and CREATOR reads them back in that same order through the same constructor.
 * A Parcel holds no field names, so the constructor, writeToParcel and createFromParcel must keep
 * their order aligned, or values land in the wrong fields.
 */
package com.landevia.econstat.beans;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What an insurer's QR code carries about a vehicle: plate, contract number, insured's zip code,
 * insurer, driver names, the raw text, signature mode and signature count (QrCodeParser gives 0).
 */
public class QRCodeData implements Parcelable {

    private final String plate;
    private final String contractNumber;
    private final String zipCode;
    private final String insurerId;
    private final String firstName;
    private final String lastName;
    private final String qrText;
    private final int signatureMode;
    private final int signatureCount;

    public QRCodeData(String plate, String contractNumber, String zipCode, String insurerId, String firstName,
            String lastName, String qrText, int signatureMode, int signatureCount) {
        this.plate = plate;
        this.contractNumber = contractNumber;
        this.zipCode = zipCode;
        this.insurerId = insurerId;
        this.firstName = firstName;
        this.lastName = lastName;
        this.qrText = qrText;
        this.signatureMode = signatureMode;
        this.signatureCount = signatureCount;
    }

    public String getPlate() {
        return plate;
    }

    public String getContractNumber() {
        return contractNumber;
    }

    public String getZipCode() {
        return zipCode;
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

    public String getQrText() {
        return qrText;
    }

    public int getSignatureMode() {
        return signatureMode;
    }

    public int getSignatureCount() {
        return signatureCount;
    }

    /**
     * No file descriptors are written, so no special content flags are reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the parcel layout: plate, contract, zip, insurer, first name, last name,
        // text, then mode and count. createFromParcel must read in exactly this order.
        dest.writeString(plate);
        dest.writeString(contractNumber);
        dest.writeString(zipCode);
        dest.writeString(insurerId);
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeString(qrText);
        dest.writeInt(signatureMode);
        dest.writeInt(signatureCount);
    }

    public static final Creator<QRCodeData> CREATOR = new Creator<QRCodeData>() {
        @Override
        public QRCodeData createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so each readString lands on the constructor
            // parameter written at the same position; a null string written by writeString comes
            // back as null.
            return new QRCodeData(in.readString(), in.readString(), in.readString(), in.readString(),
                    in.readString(), in.readString(), in.readString(), in.readInt(), in.readInt());
        }

        @Override
        public QRCodeData[] newArray(int size) {
            return new QRCodeData[size];
        }
    };
}
