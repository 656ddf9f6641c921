/*
 * Lets the user mark where one vehicle was hit, or tick that it had no impact, and stores the
 * chosen point in the vehicle's impact code. The no-impact checkbox and the ImpactPointSelect
 * widget drive each other through two listeners. Those listeners and onResume keep Next enabled
 * while the box is ticked, or when a point is selected after unticking. Next saves the point and
 * opens the apparent damage screen, and Back saves it before leaving.
 */
package com.landevia.econstat.activity.vehicle;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.landevia.econstat.R;
import com.landevia.econstat.widget.ImpactPointSelect;

import unnamed.ReportSession;

public class VehicleImpactPointActivityWithListener extends AbstractVehicleActivityWithListener implements View.OnClickListener {
    private ImpactPointSelect impactPointSelect;
    private CheckBox noImpactCheckBox;
    private Button nextButton;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if (ReportSession.getInstance().goHomeIfNotStarted(this)) return;

        if (this.vehicleCode == 2000)
            setAnalyticsName(getString(R.string.google_analytics_screen_name_impact_point_vehicle_b));
        else
            setAnalyticsName(getString(R.string.google_analytics_screen_name_impact_point_vehicle_a));

        setContentView(R.layout.activity_vehicle_impact_point);
        updateBubble(getString(R.string.vehicle_impact_point_message));

        nextButton          = (Button)        findViewById(R.id.bt_bottom_navigation_next);
        Button previousButton   = (Button)        findViewById(R.id.bt_bottom_navigation_previous);
        noImpactCheckBox    = (CheckBox)      findViewById(R.id.cb_vehicle_impact_point_no_impact_point);
        impactPointSelect   = (ImpactPointSelect)  findViewById(R.id.ips_vehicle_impact_point);

        // Ticked by default before the listeners are attached, so this first setChecked fires no
        // listener.
        noImpactCheckBox.setChecked(true);

        nextButton.setOnClickListener(this);
        previousButton.setOnClickListener(this);

        // Unticking while the widget reports -1, meaning no point is selected, disables Next until
        // a point is picked.
        noImpactCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                        @Override
                        public void onCheckedChanged(
                                        CompoundButton buttonView,
                                        boolean isChecked
                                        )
                        {
                            impactPointSelect.setHasImpact(!isChecked);

                            if ( !isChecked )
                            {
                                int selected = impactPointSelect.getImpactPoint();
                                if ( selected == -1 )
                                {
                                    nextButton.setEnabled(false);
                                }
                                else
                                {
                                    nextButton.setEnabled(true);
                                }
                            }
                            else
                            {
                                nextButton.setEnabled(true);
                            }
                        }
        });

        // Picking a point unticks the box. That fires the checkbox listener while a point is
        // selected, so Next stays enabled.
        impactPointSelect.setOnSelectImpactListener(new ImpactPointSelect.OnSelectImpactListener() {

                        @Override
                        public void onImpactPointSelected(int position)
                        {
                            nextButton.setEnabled(true);
                            if ( noImpactCheckBox.isChecked() )
                            {
                                noImpactCheckBox.setChecked(false);
                            }
                        }
        });

        // Only type codes 0, 1 and 2 are passed to the widget. Any other code leaves the widget's
        // default type.
        switch (vehicle.getVehicleTypeCode()) {
            case 0:
                impactPointSelect.setVehicleType(0);
                break;
            case 1:
                impactPointSelect.setVehicleType(1);
                break;
            case 2:
                impactPointSelect.setVehicleType(2);
                break;
        }

        // Only a positive stored code is restored, so 0 and -1 both keep the no-impact box ticked.
        // Unticking runs the checkbox listener before setImpactPoint, which is why onResume
        // recomputes Next afterwards.
        if ( vehicle.getImpactCode() != -1 && vehicle.getImpactCode() > 0 )
        {
            noImpactCheckBox.setChecked(false);
            impactPointSelect.setImpactPoint(vehicle.getImpactCode());
        }

        disablePermanentMenuKey();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Recomputes Next from the final state of the box and widget, covering a restored point as
        // well as a return to this screen.
        if ( !noImpactCheckBox.isChecked() )
        {
            if ( impactPointSelect.getImpactPoint() == -1 )
            {
                nextButton.setEnabled(false);
            }
            else
            {
                nextButton.setEnabled(true);
            }
        }
        else
        {
            nextButton.setEnabled(true);
        }
    }

    private void goNext()
    {
        // Saves whatever point the widget reports, without checking the no-impact box.
        int impactPoint = impactPointSelect.getImpactPoint();
        vehicle.setImpactCode(impactPoint);

        Intent intent = new Intent(this, VehicleApparentDamageActivityWithListener.class);
        intent.putExtra("vehicle", vehicleCode);
        startActivity(intent);
    }

    @Override
    public void onClick(View v)
    {
        if ( v.getId() == R.id.bt_bottom_navigation_next )
        {
            goNext();
        }
        else if ( v.getId() == R.id.bt_bottom_navigation_previous )
        {
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();

        int impactPoint = impactPointSelect.getImpactPoint();
        vehicle.setImpactCode(impactPoint);
    }
}
