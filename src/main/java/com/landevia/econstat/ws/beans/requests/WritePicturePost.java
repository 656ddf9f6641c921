/*
 * Describes one picture upload, such as a signature, a sketch or a photo, together with its
 * metadata and a hex SHA-1 of the file, as a Gson-serialized request body. The constructor stores
 * the format in one of three string fields chosen by the picture type. It then fills in the
 * pairing identifier and vehicle when given, takes the dossier number from the session report
 * identifier, and hashes the file straight away. Because the hash is computed only there, a later
 * call to setFile does not update fileSignature.
 */
package com.landevia.econstat.ws.beans.requests;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import unnamed.AppLog;
import unnamed.InputValidator;
import unnamed.PictureFormat;
import unnamed.PictureType;
import unnamed.ReportSession;
import com.google.gson.annotations.SerializedName;

public class WritePicturePost extends BeanPost {

    @SerializedName("tempIdConstat") private String tempConstatId;
    @SerializedName("file") private File file;
    @SerializedName("type") private PictureType type;
    @SerializedName("idPhoto") private String photoId;
    @SerializedName("mimeType") private String mimeType;
    @SerializedName("pictureVersion") private String pictureVersion;
    @SerializedName("applicationVersion") private String applicationVersion;
    @SerializedName("numeroDossier") private String dossierNumber;
    @SerializedName("typeSignature") private String signatureType;
    @SerializedName("typeCroquis") private String sketchType;
    @SerializedName("formatPicture") private String formatPicture;
    @SerializedName("pairingIdentifier") private String pairingIdentifier;
    @SerializedName("vehicle") private String vehicle;
    @SerializedName("fileSignature") private String fileSignature;

    public WritePicturePost(String vehicle, File file, String photoId, PictureType type, PictureFormat format,
        String mimeType, int pictureVersion) {
        // The session pairing identifier is read once. If the session has none, the null check in
        // the other constructor leaves the field null.
        this(ReportSession.getInstance().getPairingIdentifier(), vehicle, file, photoId, type, format, mimeType, pictureVersion);
    }

    public WritePicturePost(String pairingIdentifier, String vehicle, File file, String photoId, PictureType type, PictureFormat format,
        String mimeType, int pictureVersion) {
        this.file = file;
        this.type = type;
        this.photoId = photoId;
        this.mimeType = mimeType;
        // Stored as text, so 3 becomes "3".
        this.pictureVersion = String.valueOf(pictureVersion);
        applicationVersion = InputValidator.appVersion;

        // tempConstatId has no initializer and is not assigned before this point, so this sets
        // dossierNumber to null. Only the session value below can replace it.
        dossierNumber = tempConstatId;
        // Exactly one of the three format fields is filled: SIGNATURE goes to signatureType,
        // SKETCH goes to sketchType, and any other type, including null, goes to formatPicture.
        // format must not be null, since toString is called on it.
        if (type == PictureType.SIGNATURE) {
            signatureType = format.toString();
        } else if (type == PictureType.SKETCH) {
            sketchType = format.toString();
        } else {
            formatPicture = format.toString();
        }

        // Null arguments are skipped, which leaves these fields at their default of null.
        if (pairingIdentifier != null)
            this.pairingIdentifier = pairingIdentifier;
        if (vehicle != null)
            this.vehicle = vehicle;

        // The session report identifier replaces the dossier number only when it is non-null.
        if (ReportSession.getInstance().getReportIdentifier() != null)
            dossierNumber = ReportSession.getInstance().getReportIdentifier();
        // A null file leaves fileSignature null. A file that cannot be read gives an empty
        // signature, because computeSha1 logs the error and returns its empty builder.
        if (file != null) {
            fileSignature = computeSha1(file);
        }
    }

    public PictureType getType() {
        return type;
    }

    public void setType(PictureType type) {
        this.type = type;
    }

    public String getNumeroDossier() {
        return dossierNumber;
    }

    public void setNumeroDossier(String dossierNumber) {
        this.dossierNumber = dossierNumber;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getPairingIdentifier() {
        return pairingIdentifier;
    }

    public void setPairingIdentifier(String pairingIdentifier) {
        this.pairingIdentifier = pairingIdentifier;
    }

    public String getFormatPicture() {
        return formatPicture;
    }

    public void setFormatPicture(String formatPicture) {
        this.formatPicture = formatPicture;
    }

    public String getVehicle() {
        return vehicle;
    }

    public void setVehicle(String vehicle) {
        this.vehicle = vehicle;
    }

    public String getPictureVersion() {
        return pictureVersion;
    }

    public void setPictureVersion(String pictureVersion) {
        this.pictureVersion = pictureVersion;
    }

    public String getApplicationVersion() {
        return applicationVersion;
    }

    public void setApplicationVersion(String applicationVersion) {
        this.applicationVersion = applicationVersion;
    }

    public String getFileSignature() {
        return fileSignature;
    }

    public void setFileSignature(String fileSignature) {
        this.fileSignature = fileSignature;
    }

    public String getTempIdConstat() {
        return tempConstatId;
    }

    public void setTempIdConstat(String tempIdConstat) {
        this.tempConstatId = tempIdConstat;
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public String getIdPhoto() {
        return photoId;
    }

    public void setIdPhoto(String idPhoto) {
        this.photoId = idPhoto;
    }

    public String getTypeCroquis() {
        return sketchType;
    }

    public void setTypeCroquis(String typeCroquis) {
        this.sketchType = typeCroquis;
    }

    public String getTypeSignature() {
        return signatureType;
    }

    public void setTypeSignature(String typeSignature) {
        this.signatureType = typeSignature;
    }

    /**
     * Streams the file through a SHA-1 digest in 1024-byte chunks, so a large file is never loaded
     * whole, and returns 40 lowercase hex characters. If the algorithm is unknown or a read fails,
     * it logs the error and returns an empty string, because the hex loop is skipped.
     */
    private String computeSha1(File file) {
        StringBuilder tmpFileSignature = new StringBuilder();

        try {
            MessageDigest md = MessageDigest.getInstance("SHA1");
            // closed however the reading ends
            try (FileInputStream fis = new FileInputStream(file)) {
                byte[] dataBytes = new byte[1024];

                int nread = 0;
                while ((nread = fis.read(dataBytes)) != -1) {
                    // Only the first nread bytes of the buffer are valid, and the last chunk is
                    // usually shorter than the buffer.
                    md.update(dataBytes, 0, nread);
                }
            }

            byte[] mdbytes = md.digest();

            // convert the bytes to hex format
            for (byte mdbyte : mdbytes) {
                // Adding 0x100 forces a leading digit, so each byte gives exactly two hex
                // characters: 0x0a gives 266, which is "10a" in hex, and the substring gives "0a".
                tmpFileSignature.append(Integer.toString((mdbyte & 0xff) + 0x100, 16).substring(1));
            }
        } catch (NoSuchAlgorithmException e) {
            AppLog.error("SHA1 NoSuchAlgorithmException: " + e.getMessage());
        } catch (IOException e) {
            AppLog.error("SHA1 IOException" + e.getMessage());
        }

        return tmpFileSignature.toString().toLowerCase();
    }
}
