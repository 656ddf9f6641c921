/*
 * Checks the QR scanner screen by feeding text straight into its QRCodeReaderView and reading back
 * either the finished result or the dialog left open. Before each build, the scanned helper resets
 * the ReportSession singleton and gives it a one-insurer list, ASS01, so every scan is checked
 * against that list alone.
 */
package com.landevia.econstat.activity.insurance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;

import com.dlazaro66.qrcodereaderview.QRCodeReaderView;
import com.landevia.auto.econstat.api.beans.Assureur;
import com.landevia.econstat.AppStart;
import com.landevia.econstat.R;
import com.landevia.econstat.beans.QRCodeData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

import unnamed.ReportSession;

@RunWith(RobolectricTestRunner.class)
public class ScanQRCodeActivityWithListenerTest {

    private Activity scanned(String text) throws Exception {
        AppStart.host();
        Assureur insurer = new Assureur();
        insurer.setIdentifiant("ASS01");
        ReportSession.getInstance().reset();
        ReportSession.getInstance().setInsurers(Collections.singletonList(insurer));
        Activity scanner = Robolectric.buildActivity(ScanQRCodeActivityWithListener.class,
                new Intent().putExtra("vehicle", 1000)).setup().get();
        ((QRCodeReaderView) scanner.findViewById(R.id.qRCodeReaderView1)).read(text);
        // The wait ends once the screen finishes or the latest dialog is no longer a
        // ProgressDialog. The await result is not asserted here, so the callers' own checks
        // decide.
        AppStart.await(() -> scanner.isFinishing() || !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        return scanner;
    }

    @Test
    public void aReadCodeIsReturnedParsedAndAnUnreadableOneKeepsScanning() throws Exception {
        Activity scanner = scanned("identifiantAssureur=ASS01&immatriculation=AB-123-CD&numeroContrat=C-42&nom=Martin");
        // A code whose insurer is in the list finishes the screen with result code 9684 and a
        // QRCodeData parcel under 'QRcodeData'.
        assertEquals(9684, shadowOf(scanner).getResultCode());
        QRCodeData data = shadowOf(scanner).getResultIntent().getParcelableExtra("QRcodeData");
        assertEquals("AB-123-CD", data.getPlate());
        assertEquals("C-42", data.getContractNumber());
        assertEquals("Martin", data.getLastName());

        // Neither a code without identifiantAssureur nor one naming an insurer absent from the
        // list ends the screen; a dialog is shown instead.
        for (String unreadable : new String[] {"immatriculation=AB-123-CD", "identifiantAssureur=NONE&immatriculation=AB-123-CD"}) {
            scanner = scanned(unreadable);
            assertFalse(scanner.isFinishing());
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
        }
    }
}
