/*
 * Fills a bundled HTML accident-report template with data from the shared ReportSession singleton
 * and writes the result into app-private storage. The constructor resolves the two signature image
 * paths and the sketch path once, falling back to relative image names, and copyAssetsToFiles
 * copies PNG/JPG assets into the same files directory where the output is written, so those
 * relative names can resolve. getConstatFilePath reads the template asset, runs a fixed chain of
 * literal String.replace calls over placeholder tokens in buildHtml, then writes the text to
 * "constat.html" and returns its absolute path. The fill steps read ReportSession when they run,
 * but the image paths and formType are fixed when the object is constructed.
 */
package unnamed;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringEscapeUtils;

public class ConstatHtmlGenerator {

    /**
     * These initial values match the template tokens, but every constructor path overwrites all
     * three fields.
     */
    private String drawingPath = "___IMG_CROQUIS";
    private String signAPath = "___SIGN_A";
    private String signBPath = "___SIGN_B";
    /**
     * Driver mode captured at construction. fillCircumstanceLabels branches on 2 or 3, other
     * non-zero values, and 0. clearCircumstanceCheckboxes treats 2 apart from all other values.
     */
    private int formType;
    private Context context;

    public ConstatHtmlGenerator(Context context) {
        this.context = context;

        // folderPath is concatenated between the files directory and each stored relative path
        // with no separator added, so the slashes must already be part of these strings.
        String folderPath = ReportSession.getInstance().getFolderPath();

        // A real signature file is used only when the side exists, is marked signed and has a
        // stored path. In every other case the relative default image name is used, and it is
        // found next to the written HTML once copyAssetsToFiles has run.
        if (ReportSession.getInstance().getSideA() != null && ReportSession.getInstance().getSideA().getSigned() && ReportSession.getInstance().getSideA().getSignaturePath() != null)
            signAPath = this.context.getFilesDir().getAbsolutePath()+ folderPath + ReportSession.getInstance().getSideA().getSignaturePath();
        else
            signAPath = "./default_sign_in.png";

        if (ReportSession.getInstance().getSideB() != null && ReportSession.getInstance().getSideB().getSigned() && ReportSession.getInstance().getSideB().getSignaturePath() != null)
            signBPath = this.context.getFilesDir().getAbsolutePath()+ folderPath + ReportSession.getInstance().getSideB().getSignaturePath();
        else
            signBPath = "./default_sign_in.png";

        // Unlike the signatures, the sketch path needs only form data and a stored path, with no
        // signed flag.
        if (ReportSession.getInstance().getFormData() != null && ReportSession.getInstance().getFormData().getSketchPath() != null)
            drawingPath = this.context.getFilesDir().getAbsolutePath() + folderPath + ReportSession.getInstance().getFormData().getSketchPath();
        else
            drawingPath = "./drawing.png";

        formType = ReportSession.getInstance().getDriverMode();
    }

    /**
     * Lists the root of the assets and copies each .png or .jpg file that does not already exist
     * in the files directory. Existing copies are never refreshed. If listing fails, the error is
     * logged and nothing is copied. A failure on one file is logged and the loop moves on to the
     * next file.
     */
    public void copyAssetsToFiles() {
        AssetManager assetManager = this.context.getAssets();
        String[] files = null;
        try {
            files = assetManager.list("");
        } catch (IOException e) {
            AppLog.errorWithTag("GenerateHtmlConstat", "Failed to get asset file list.");
        }
        if(files != null) for(String filename : files) {
            if((filename.endsWith(".png") || filename.endsWith(".jpg")) && !new File(this.context.getFilesDir(), filename).exists()){
                try {
                    InputStream in = assetManager.open(filename);
                    File file = new File(this.context.getFilesDir(), filename);
                    OutputStream out = new FileOutputStream(file);
                    copyStream(in, out);
                    in.close();
                    out.flush();
                    out.close();
                } catch (IOException e) {
                    AppLog.errorWithTag("GenerateHtmlConstat", String.format("Failed to copy asset file: %s", filename));
                }
            }
        }

    }

    /**
     * Copies in 1024-byte chunks until read returns -1. It writes only the count actually read, so
     * the last partial chunk gets no padding. Neither stream is closed here; the caller closes
     * both.
     */
    private void copyStream(InputStream source, OutputStream destination) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while((read = source.read(buffer)) != -1){
            destination.write(buffer, 0, read);
        }
    }

    /**
     * Each call rebuilds the whole document from the template and overwrites the same output file.
     * The returned path is therefore the same on every call.
     */
    public String getConstatFilePath() {
        String html = buildHtml();

        String filePath = writeHtmlFile(html);

        return filePath;
    }

    /**
     * Opening with append=false truncates any earlier constat.html. IO errors are printed and not
     * rethrown, and the absolute path is returned even when writing failed partway.
     */
    private String writeHtmlFile(String htmlStr) {
        final String outFileName = "constat.html";
        File outputFile = new File(this.context.getFilesDir(), outFileName);
        FileOutputStream outputStream = null;
        InputStream inputStream = null;
        int read;


        try {
            outputStream = new FileOutputStream(outputFile, false);
            // getBytes uses the platform default charset, so the file is written in that encoding.
            inputStream = new ByteArrayInputStream(htmlStr.getBytes());
            byte[] buffer = new byte[1024];
            while ((read = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, read);
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The input is closed, then the output is flushed and then closed. Each step sits in
            // its own try, so a failure in one does not skip the others.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (outputStream != null) {
                try {
                    outputStream.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return outputFile.getAbsolutePath();
    }

    /**
     * Returns null when the template asset cannot be read. Otherwise it fills, in order: date and
     * witnesses, the cover-damage pair, side A, side B, signatures and sketch, and finally the
     * circumstance labels. Each replace swaps every occurrence of its literal token.
     */
    private String buildHtml(){

        String result = null;


        InputStream inputStream = null;
        try {
            inputStream = context.getAssets().open("constat.html");
            int size = inputStream.available();
            byte[] buffer = new byte[size];
            inputStream.read(buffer);
            inputStream.close();
            result = new String(buffer);
        } catch (IOException e) {
            e.printStackTrace();
        }

        if(result != null) {
            ReportSession session = ReportSession.getInstance();
            result = fillDateAndWitnesses(result);
            // The "X" goes on the covered token only when form data exists and isSigned is true. A
            // null form or an unsigned form marks the not-covered token instead.
            if (session.getFormData() != null){
                if(session.getFormData().isSigned())
                    result = fillCoverDamageOther(result, true);
                else{
                    result = fillCoverDamageOther(result, false);
                }
            }
            else{
                result = fillCoverDamageOther(result, false);
            }

            // A missing side only gets its insurer cover-damage token emptied. Its vehicle,
            // checkbox and signature tokens remain in the output as they were.
            if (session.getSideA() != null) {
                // If a side's contract number is null, all of that side's vehicle placeholders are blanked
                // instead of filled.
                if (session.getSideA().getContractNumber() != null) {
                    result = fillVehicleFields(result, "A");
                } else {
                    result = clearVehicleFields(result, "A");
                }
                // Every branch sets this token to an empty string for both sides.
                result = replaceInsurerCoverDamage(result, "A", "");
                // Side A's boxes are filled only when getCaseCodes(1000) is non-empty, and side B
                // uses 2000. If that list is empty, all of the side's boxes are blanked instead.
                if (session.getFormData() != null && session.getFormData().getCaseChecks().getCaseCodes(1000).size() > 0) {
                    result = fillCircumstanceCheckboxes(result, "A");
                } else {
                    result = clearCircumstanceCheckboxes(result, "A");
                }
                // Impact markers are changed only for a positive impact code. Otherwise the
                // template's hidden markers stay as they are.
                if (session.getSideA().getImpactCode() > 0) {
                    result = showImpactZone(result, "A");
                }

            } else result = replaceInsurerCoverDamage(result, "A", "");
            if (session.getSideB() != null) {
                if (session.getSideB().getContractNumber() != null) {
                    result = fillVehicleFields(result, "B");
                } else {
                    result = clearVehicleFields(result, "B");
                }
                result = replaceInsurerCoverDamage(result, "B", "");

                if (session.getFormData() != null && session.getFormData().getCaseChecks().getCaseCodes(2000).size() > 0) {
                    result = fillCircumstanceCheckboxes(result, "B");
                } else {
                    result = clearCircumstanceCheckboxes(result, "B");
                }
                if (session.getSideB().getImpactCode() > 0) {
                    result = showImpactZone(result, "B");
                }
            } else result = replaceInsurerCoverDamage(result, "B", "");

            result = fillSignaturesAndDrawing(result);

            result = fillCircumstanceLabels(result);
        }

        return result;
    }

    /**
     * Picks the label text for circumstances 1 and 2; a <del> tag strikes through the variant that
     * does not apply. Modes 2 and 3 combine both sides. Any other non-zero mode reads side A only.
     * Mode 0 replaces nothing, so the label tokens stay in the output.
     */
    private String fillCircumstanceLabels(String result) {
        boolean circumstanceA1A, circumstanceA1B, circumstanceA2A, circumstanceA2B;
        boolean circumstanceB1A, circumstanceB1B, circumstanceB2A, circumstanceB2B;

        if (formType == 3 || formType == 2) {
            circumstanceA1A = isCircumstanceChecked("A", "1a");
            circumstanceA1B = isCircumstanceChecked("A", "1b");
            circumstanceA2A = isCircumstanceChecked("A", "2a");
            circumstanceA2B = isCircumstanceChecked("A", "2b");

            circumstanceB1A = isCircumstanceChecked("B", "1a");
            circumstanceB1B = isCircumstanceChecked("B", "1b");
            circumstanceB2A = isCircumstanceChecked("B", "2a");
            circumstanceB2B = isCircumstanceChecked("B", "2b");

            // A variant is struck only when that variant is ticked on some side and the other
            // variant on neither. For example, A ticking 1a and B ticking 1b reaches the final
            // else, so both variants appear unstruck.
            if ((circumstanceA1A || circumstanceB1A) && !circumstanceA1B && !circumstanceB1B)
                result = result.replace("___CIRC_1_LABEL", "en stationnement / <del>à l’arrêt</del>");
            else if ((circumstanceA1B || circumstanceB1B) && !circumstanceA1A && !circumstanceB1A)
                result = result.replace("___CIRC_1_LABEL", "<del>en stationnement</del> / à l’arrêt");
            else
                result = result
                        .replace("___CIRC_1_LABEL", "en stationnement / à l’arrêt");

            if ((circumstanceA2A || circumstanceB2A) && !circumstanceA2B && !circumstanceB2B)
                result = result.replace("___CIRC_2_LABEL1", "quittait un stationnement")
                        .replace("___CIRC_2_LABEL2", "<del>ouvrait une portière</del>");
            else if ((circumstanceA2B || circumstanceB2B) && !circumstanceA2A && !circumstanceB2A)
                result = result
                        .replace("___CIRC_2_LABEL1", "<del>quittait un stationnement</del>")
                        .replace("___CIRC_2_LABEL2", "ouvrait une portière");
            else
                result = result
                        .replace("___CIRC_2_LABEL1", "quittait un stationnement")
                        .replace("___CIRC_2_LABEL2", "ouvrait une portière");

        } else if (formType != 0) {
            circumstanceA1A = isCircumstanceChecked("A", "1a");
            circumstanceA1B = isCircumstanceChecked("A", "1b");
            circumstanceA2A = isCircumstanceChecked("A", "2a");
            circumstanceA2B = isCircumstanceChecked("A", "2b");

            // Here only side A counts, and the "a" code wins. If A ticked both 1a and 1b, the "à
            // l’arrêt" part is still struck.
            if (circumstanceA1A)
                result = result.replace("___CIRC_1_LABEL", "en stationnement / <del>à l’arrêt</del>");
            else if (circumstanceA1B)
                result = result.replace("___CIRC_1_LABEL", "<del>en stationnement</del> / à l’arrêt");
            else
                result = result
                        .replace("___CIRC_1_LABEL", "en stationnement / à l’arrêt");

            if (circumstanceA2A)
                result = result.replace("___CIRC_2_LABEL1", "quittait un stationnement")
                        .replace("___CIRC_2_LABEL2", "<del>ouvrait une portière</del>");
            else if (circumstanceA2B)
                result = result
                        .replace("___CIRC_2_LABEL1", "<del>quittait un stationnement</del>")
                        .replace("___CIRC_2_LABEL2", "ouvrait une portière");
            else
                result = result
                        .replace("___CIRC_2_LABEL1", "quittait un stationnement")
                        .replace("___CIRC_2_LABEL2", "ouvrait une portière");

            result = result
                    .replace("___CIRC_1_LABEL", "en stationnement / à l’arrêt")
                    .replace("___CIRC_2_LABEL1", "quittait un stationnement")
                    .replace("___CIRC_2_LABEL2", "ouvrait une portière");
        }
        return result;
    }

    /**
     * When the form has no date, the session's last-update time is written into the shared form
     * object itself, so the change outlives this call. Date and time are formatted with the device
     * locale.
     */
    private String fillDateAndWitnesses(String baseStr) {
        AccidentForm formData = ReportSession.getInstance().getFormData();
        String result;
        if (formData != null) {
            if (formData.getDate() == null) {
                formData.setDate(ReportSession.getInstance().getLastUpdate());
            }
            Date date = formData.getDate();
            // The address joins place, zip code and city with single spaces. Each null part
            // becomes an empty string, so gaps can leave stray spaces.
            String filled = baseStr
                    .replace("___DATE", new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(date))
                    .replace("___TIME", new SimpleDateFormat("HH:mm", Locale.getDefault()).format(date))
                    .replace("___ADDRESS_ZIPCODE_TOWN", escapeHtml(formData.getPlace()) + " "
                            + escapeHtml(formData.getZipCode()) + " " + escapeHtml(formData.getCity()))
                    .replace("__COUNTRY", "FRANCE")
                    .replace("__CONTRACT_NUMBER", ReportSession.getInstance().getReportIdentifier() != null
                            ? ReportSession.getInstance().getReportIdentifier() : "");

            // Witnesses are separated by " | ", and only a sole witness is prefixed with "<br />".
            // For example, Doe John with phone 0600 plus Roe Ann gives "Doe John, 0600 | Roe Ann",
            // while Doe John alone gives "<br />Doe John".
            String witnessesStr = "";
            List<WitnessInfo> witnesses = formData.getWitnesses();
            if (witnesses != null) {
                for (WitnessInfo witness : witnesses) {
                    // The separator check works because each entry adds at least the space between
                    // the names. That keeps the length above zero after the first witness, even
                    // when both names are null.
                    if (witnessesStr.length() > 0) {
                        witnessesStr = witnessesStr + " | ";
                    } else if (witnesses.size() == 1) {
                        witnessesStr = witnessesStr + "<br />";
                    }
                    witnessesStr = witnessesStr + escapeHtml(witness.getLastName()) + " " + escapeHtml(witness.getFirstName());
                    // The address is added when any one of its three parts is non-empty. Missing
                    // parts become empty strings between the spaces.
                    if (witness.getStreet() != null && !witness.getStreet().isEmpty()
                            || witness.getPostalCode() != null && !witness.getPostalCode().isEmpty()
                            || witness.getCity() != null && !witness.getCity().isEmpty()) {
                        witnessesStr = witnessesStr + ", " + escapeHtml(witness.getStreet()) + " "
                                + escapeHtml(witness.getPostalCode()) + " " + escapeHtml(witness.getCity());
                    }
                    boolean hasPhone = witness.getPhone() != null && !witness.getPhone().isEmpty();
                    boolean hasEmail = witness.getEmail() != null && !witness.getEmail().isEmpty();
                    // The phone always comes before the email, each preceded by ", ". An empty
                    // phone or email is skipped.
                    if (hasPhone && hasEmail) {
                        witnessesStr = witnessesStr + ", " + escapeHtml(witness.getPhone());
                        witnessesStr = witnessesStr + ", " + escapeHtml(witness.getEmail());
                    } else if (hasPhone) {
                        witnessesStr = witnessesStr + ", " + escapeHtml(witness.getPhone());
                    } else if (hasEmail) {
                        witnessesStr = witnessesStr + ", " + escapeHtml(witness.getEmail());
                    }
                }
            }
            result = filled.replace("___WITNESSES", witnessesStr);
        } else {
            result = baseStr.replace("__COUNTRY", "");
        }
        return result;
    }

    /**
     * An unknown side string, or a side missing from the session, returns the text unchanged.
     * Every value passes through escapeHtml, so null fields become empty text.
     */
    private String fillVehicleFields(String result, String side) {
        VehicleInfo vehicleSide;
        if ("A".equals(side)) {
            vehicleSide = ReportSession.getInstance().getSideA();
        } else if ("B".equals(side)) {
            vehicleSide = ReportSession.getInstance().getSideB();
        } else {
            vehicleSide = null;
        }
        if (vehicleSide != null) {
            result = result
                    .replace("___INSURED_LASTNAME_" + side, escapeHtml(vehicleSide.getInsuredLastName()))
                    .replace("___INSURED_FIRSTNAME_" + side, escapeHtml(vehicleSide.getInsuredFirstName()))
                    .replace("___INSURED_ZIPCODE_" + side, escapeHtml(vehicleSide.getInsuredZipCode()))
                    .replace("___NUMBERPLATE_" + side, escapeHtml(vehicleSide.getNumberPlate()));
            // A stored trailer plate is ignored when isTowingTrailer is false.
            String trailerPlate = vehicleSide.isTowingTrailer() ? vehicleSide.getTrailerNumberPlate() : "";
            result = result.replace("___NBPLATETRAILER_" + side, escapeHtml(trailerPlate));
            // A missing insurer fills the token with an empty string.
            String insurance = vehicleSide.getInsurer() != null ? vehicleSide.getInsurer().getLibelle() : "";
            result = result
                    .replace("___INSURANCE_" + side, escapeHtml(insurance))
                    .replace("___NBCONTRACT_" + side, escapeHtml(vehicleSide.getContractNumber()))
                    .replace("___DRIVER_LASTNAME_" + side, escapeHtml(vehicleSide.getLastName()))
                    .replace("___DRIVER_FIRSTNAME_" + side, escapeHtml(vehicleSide.getFirstName()));
            // Only null is tested here, so an empty phone or email still goes through as empty
            // text. Every branch replaces both tokens, so neither token is left in the output.
            if (vehicleSide.getPhone() != null && vehicleSide.getEmail() != null) {
                result = result
                        .replace("___DRIVER_PHONE_" + side, escapeHtml(vehicleSide.getPhone()))
                        .replace("___DRIVER_EMAIL_" + side, escapeHtml(vehicleSide.getEmail()));
            } else if (vehicleSide.getPhone() != null) {
                result = result.replace("___DRIVER_PHONE_" + side, escapeHtml(vehicleSide.getPhone()))
                        .replace("___DRIVER_EMAIL_" + side, "");
            } else if (vehicleSide.getEmail() != null) {
                result = result.replace("___DRIVER_EMAIL_" + side, escapeHtml(vehicleSide.getEmail()))
                        .replace("___DRIVER_PHONE_" + side, "");
            } else {
                result = result
                        .replace("___DRIVER_PHONE_" + side, "")
                        .replace("___DRIVER_EMAIL_" + side, "");
            }
            result = result
                    .replace("___DAMAGE_DESCRIPTION_" + side, escapeHtml(vehicleSide.getDamageDescription()))
                    .replace("___DESCRIPTION_" + side, escapeHtml(vehicleSide.getComment()));
        }
        return result;
    }

    /**
     * Replaces the single insurer cover-damage token for the given side with the given text.
     */
    private String replaceInsurerCoverDamage(String result, String side, String value) {
        return result.replace("___INSURER_COVER_DAMAGE_MATERIAL_" + side, value);
    }

    /**
     * Exactly one of the pair gets "X" and the other is emptied. The argument is unboxed, so it
     * must not be null.
     */
    private String fillCoverDamageOther(String result, Boolean covered) {
        if (covered.booleanValue())
            return result
                    .replace("___COVER_DAMAGE_OTHER_VEHICLE", "X")
                    .replace("___NOT_COVER_DAMAGE_OTHER_VEHICLE", "");
        else
            return result
                    .replace("___COVER_DAMAGE_OTHER_VEHICLE", "")
                    .replace("___NOT_COVER_DAMAGE_OTHER_VEHICLE", "X");
    }

    /**
     * Blanks the same set of tokens that fillVehicleFields fills, so a side with no contract
     * number leaves none of them behind.
     */
    private String clearVehicleFields(String result, String side) {
        return result
                .replace("___INSURED_LASTNAME_" + side, "")
                .replace("___INSURED_FIRSTNAME_" + side, "")
                .replace("___INSURED_ZIPCODE_" + side, "")
                .replace("___NUMBERPLATE_" + side, "")
                .replace("___NBPLATETRAILER_" + side, "")
                .replace("___INSURANCE_" + side, "")
                .replace("___NBCONTRACT_" + side, "")
                .replace("___DRIVER_LASTNAME_" + side, "")
                .replace("___DRIVER_FIRSTNAME_" + side, "")
                .replace("___DRIVER_PHONE_" + side, "")
                .replace("___DRIVER_EMAIL_" + side, "")
                .replace("___DAMAGE_DESCRIPTION_" + side, "")
                .replace("___DESCRIPTION_" + side, "");
    }

    // Marks every checked circumstance with "X" and writes the number of checked ones.
    private String fillCircumstanceCheckboxes(String result, String side) {
        // The total counts boxes, not codes. Codes 1a and 1b share box 1, 2a and 2b share box 2,
        // and 17a and 17b share box 17. Example: A ticks 1a, 1b, 5 and 17b, so boxes 1, 5 and 17
        // get "X" and the total is 3.
        int total = 0;

        boolean checked = isCircumstanceChecked(side, "1a") || isCircumstanceChecked(side, "1b");
        result = result.replace("___CIRC_1_" + side, checked ? "X" : "");
        if (checked)
            total++;

        checked = isCircumstanceChecked(side, "2a") || isCircumstanceChecked(side, "2b");
        result = result.replace("___CIRC_2_" + side, checked ? "X" : "");
        if (checked)
            total++;

        // Codes 3 to 16 map one-to-one onto their own boxes.
        for (int number = 3; number <= 16; number++) {
            checked = isCircumstanceChecked(side, String.valueOf(number));
            result = result.replace("___CIRC_" + number + "_" + side, checked ? "X" : "");
            if (checked)
                total++;
        }

        checked = isCircumstanceChecked(side, "17a") || isCircumstanceChecked(side, "17b");
        result = result.replace("___CIRC_17_" + side, checked ? "X" : "");
        if (checked)
            total++;

        return result.replace("___CIRC_TOTAL_" + side, String.valueOf(total));
    }

    /**
     * Blanks all 17 boxes for the side.
     */
    private String clearCircumstanceCheckboxes(String result, String side) {
        result = result
                .replace("___CIRC_1_" + side, "").replace("___CIRC_2_" + side, "").replace("___CIRC_3_" + side, "")
                .replace("___CIRC_4_" + side, "").replace("___CIRC_5_" + side, "").replace("___CIRC_6_" + side, "")
                .replace("___CIRC_7_" + side, "").replace("___CIRC_8_" + side, "").replace("___CIRC_9_" + side, "")
                .replace("___CIRC_10_" + side, "").replace("___CIRC_11_" + side, "").replace("___CIRC_12_" + side, "")
                .replace("___CIRC_13_" + side, "").replace("___CIRC_14_" + side, "").replace("___CIRC_15_" + side, "")
                .replace("___CIRC_16_" + side, "").replace("___CIRC_17_" + side, "");
        // Side A's total is always "0". Side B's total is "0" only when formType is 2, and blank
        // otherwise. For example, formType 3 gives an empty total for B.
        String total = formType != 2 && side.equals("B") ? "" : String.valueOf(0);
        return result.replace("___CIRC_TOTAL_" + side, total);
    }

    // Builds the hidden style token of the impact marker for the vehicle type and zone, and makes it visible.
    private String showImpactZone(String result, String side) {
        VehicleInfo vehicleSide;
        if ("A".equals(side)) {
            vehicleSide = ReportSession.getInstance().getSideA();
        } else if ("B".equals(side)) {
            vehicleSide = ReportSession.getInstance().getSideB();
        } else {
            vehicleSide = null;
        }
        if (vehicleSide != null) {
            String prefix;
            // The letter for vehicle type code 1 is "m", for 2 it is "c", and for any other code
            // it is "v". Example: code 2, side B and zone ARRIERE_CENTRAL build "hidden;cB_7b".
            switch (vehicleSide.getVehicleTypeCode()) {
                case 1:
                    prefix = "hidden;" + "m";
                    break;
                case 2:
                    prefix = "hidden;" + "c";
                    break;
                default:
                    prefix = "hidden;" + "v";
                    break;
            }
            // The token is the prefix, then the side letter, then an underscore, then the zone
            // suffix.
            String token = prefix + side + "_";
            switch (vehicleSide.getImpactZone()) {
                case AVANT_LATERAL_GAUCHE:
                    token = token + "1";
                    break;
                case AVANT_LATERAL_DROIT:
                    token = token + "2";
                    break;
                case CENTRAL_LATERAL_GAUCHE:
                    token = token + "3";
                    break;
                case CENTRAL_LATERAL_DROIT:
                    token = token + "4";
                    break;
                case ARRIERE_LATERAL_GAUCHE:
                    token = token + "5";
                    break;
                case ARRIERE_LATERAL_DROIT:
                    token = token + "6";
                    break;
                case ARRIERE_GAUCHE:
                    token = token + "7a";
                    break;
                case ARRIERE_CENTRAL:
                    token = token + "7b";
                    break;
                case ARRIERE_DROIT:
                    token = token + "7c";
                    break;
                case AVANT_GAUCHE:
                    token = token + "8a";
                    break;
                case AVANT_CENTRAL:
                    token = token + "8b";
                    break;
                case AVANT_DROIT:
                    token = token + "8c";
                    break;
                default:
                    break;
            }
            // The whole token, including "hidden;", becomes "visible;" at every occurrence. All
            // other markers keep their hidden text.
            result = result.replace(token, "visible;");
        }
        return result;
    }

    /**
     * The sketch token is always replaced. A signature token is replaced only when that side
     * exists in the session.
     */
    private String fillSignaturesAndDrawing(String result) {
        result = result.replace("___IMG_CROQUIS", drawingPath);
        if (ReportSession.getInstance().getSideA() != null) {
            result = result.replace("___SIGN_A", signAPath).replace("___IMPACT_A", "___IMPACT_A");
        }
        if (ReportSession.getInstance().getSideB() != null) {
            result = result.replace("___SIGN_B", signBPath).replace("___IMPACT_B", "___IMPACT_B");
        }
        return result;
    }

    /**
     * Side A reads getChecked and side B reads getCheckedOther. Codes are strings such as "1a",
     * "5" or "17b". Missing form data, missing check state, a null value or any other side string
     * all give false.
     */
    private boolean isCircumstanceChecked(String side, String code) {
        AccidentForm formData = ReportSession.getInstance().getFormData();
        boolean checked = false;
        if (formData != null) {
            CaseCheckState caseChecks = formData.getCaseChecks();
            if (caseChecks != null) {
                if ("A".equals(side)) {
                    Boolean value = caseChecks.getChecked(code);
                    if (value != null) {
                        checked = value;
                    }
                } else if ("B".equals(side)) {
                    Boolean value = caseChecks.getCheckedOther(code);
                    if (value != null) {
                        checked = value;
                    }
                }
            }
        }
        return checked;
    }

    /**
     * Null becomes an empty string. Other values are HTML4-escaped so user text cannot change the
     * markup; for example, "A&B" becomes "A&amp;B".
     */
    private String escapeHtml(String value) {
        return value == null ? "" : StringEscapeUtils.escapeHtml4(value);
    }
}
