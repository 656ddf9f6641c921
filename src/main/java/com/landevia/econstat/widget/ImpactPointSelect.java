/*
 * Shows a vehicle drawing split into twelve touchable zone images, numbered 1 to 6 and then 7A,
 * 7B, 7C, 8A, 8B and 8C as points 7 to 12, and keeps one chosen point. setVehicleType inflates the
 * car, bike or truck layout and must run before the other methods, because layoutView stays null
 * until then. A touch on an opaque pixel, or a call to setImpactPoint, first resets every zone to
 * its inactive drawable and records the point and its view id. applyActiveImage then swaps in the
 * active drawable and notifies the listener. The image tables are indexed by point minus one, so
 * their order must match both switches.
 */
package com.landevia.econstat.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.landevia.econstat.R;

public class ImpactPointSelect extends FrameLayout implements View.OnTouchListener {

    /**
     * Called from applyActiveImage with the chosen point, 1 to 12. It fires both after a touch and
     * when setImpactPoint or setHasImpact(true) applies a point from code.
     */
    public static interface OnSelectImpactListener {
        void onImpactPointSelected(int impactPointSelected);
    }

    private OnSelectImpactListener selectImpactListener;

    /**
     * -1 means no point has been chosen. getImpactPoint reports this value only while hasImpact is
     * true.
     */
    private int impactPoint = -1; // Impact Point selected
    /**
     * Id of the zone view that applyActiveImage switches to its active drawable. onTouch sets it
     * from the touched view, and setImpactViewByImpactPoint sets it from a point number.
     */
    private int impactViewId;
    /**
     * When false, getImpactPoint returns -1 while impactPoint keeps its value, so a later
     * setHasImpact(true) can show the same point again.
     */
    private boolean hasImpact;
    private int vehicleType = 2; //Vehicle type to display static images (0 car, 1 bike, 2 truck)
    private View layoutView;
    private Context context;

    /**
     * Inactive drawables, indexed by point minus one in the order 1 to 6, 7A, 7B, 7C, 8A, 8B, 8C.
     * resetImages applies all twelve entries of the table for the current vehicle type.
     */
    private int truckImages[] =
            new int[]{
                    R.drawable.camion_1, R.drawable.camion_2,
                    R.drawable.camion_3, R.drawable.camion_4,
                    R.drawable.camion_5,R.drawable.camion_6,
                    R.drawable.camion_7a,R.drawable.camion_7b,
                    R.drawable.camion_7c,R.drawable.camion_8a,
                    R.drawable.camion_8b,R.drawable.camion_8c};
    /**
     * Active counterparts in the same index order. applyActiveImage reads one entry; for example,
     * point 10 reads index 9, the 8A image.
     */
    private int truckActiveImages[] =
            new int[]{
                    R.drawable.camion_1_active, R.drawable.camion_2_active,
                    R.drawable.camion_3_active, R.drawable.camion_4_active,
                    R.drawable.camion_5_active,R.drawable.camion_6_active,
                    R.drawable.camion_7a_active,R.drawable.camion_7b_active,
                    R.drawable.camion_7c_active,R.drawable.camion_8a_active,
                    R.drawable.camion_8b_active,R.drawable.camion_8c_active};

    private int carImages[] =
            new int[]{
                    R.drawable.voiture_1, R.drawable.voiture_2,
                    R.drawable.voiture_3, R.drawable.voiture_4,
                    R.drawable.voiture_5, R.drawable.voiture_6,
                    R.drawable.voiture_7a,R.drawable.voiture_7b,
                    R.drawable.voiture_7c,R.drawable.voiture_8a,
                    R.drawable.voiture_8b,R.drawable.voiture_8c};
    private int carActiveImages[] =
            new int[]{
                    R.drawable.voiture_1_active, R.drawable.voiture_2_active,
                    R.drawable.voiture_3_active, R.drawable.voiture_4_active,
                    R.drawable.voiture_5_active, R.drawable.voiture_6_active,
                    R.drawable.voiture_7a_active,R.drawable.voiture_7b_active,
                    R.drawable.voiture_7c_active,R.drawable.voiture_8a_active,
                    R.drawable.voiture_8b_active,R.drawable.voiture_8c_active};

    /**
     * The bike tables hold 0 in the 7A, 7C, 8A and 8C slots, and resetImages passes those zeros to
     * setImageResource as they are.
     */
    private int bikeImages[] =
            new int[]{
                    R.drawable.moto_1, R.drawable.moto_2,
                    R.drawable.moto_3, R.drawable.moto_4,
                    R.drawable.moto_5,R.drawable.moto_6,
                    0,R.drawable.moto_7b,
                    0,0,
                    R.drawable.moto_8b,0};
    private int bikeActiveImages[] =
            new int[]{
                    R.drawable.moto_1_active,R.drawable.moto_2_active,
                    R.drawable.moto_3_active,R.drawable.moto_4_active,
                    R.drawable.moto_5_active,R.drawable.moto_6_active,
                    0,R.drawable.moto_7b_active,
                    0,0,
                    R.drawable.moto_8b_active,0};

    /**
     * The constructors only keep the context. Nothing is inflated until setVehicleType is called.
     */
    public ImpactPointSelect(Context context) {
        super(context);
        this.context = context;
    }

    public ImpactPointSelect(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;		
	}

    public ImpactPointSelect(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    /**
     * Sets a listener to detect when impact point is selected
     *
     * @param selectImpactListener
     */
    public void setOnSelectImpactListener(OnSelectImpactListener selectImpactListener) {
        this.selectImpactListener = selectImpactListener;
    }

    /**
     * Sets vehicle type to guess which static images display
     *
     * @param vehicleType
     */
    public void setVehicleType(int vehicleType) {
        // Each call inflates the layout for the new type in place of the old one, resets every
        // zone to its inactive image and clears the chosen point.
        this.vehicleType = vehicleType;
        inflateLayout();
    }

    /**
     * Any value other than 0 or 1 falls back to the truck layout, which matches the else branches
     * that pick the truck image tables.
     */
    private int getLayoutXml() {
        switch (vehicleType) {
            case 0:
                return R.layout.layout_impact_point_car;
            case 1:
                return R.layout.layout_impact_point_bike;
            case 2:
                return R.layout.layout_impact_point_truck;
            default:
                return R.layout.layout_impact_point_truck;
        }
    }

    private void inflateLayout() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout of a previous type is removed first. With attachToRoot true, inflate returns
        // this view itself, so layoutView and the plain findViewById calls search the same tree.
        removeAllViews();
        layoutView = inflater.inflate(getLayoutXml(), this, true);
        // Marks the widget as having impact while every zone is still inactive. getImpactPoint
        // gives -1 until a point is chosen on the new layout.
        hasImpact = true;
        impactPoint = -1;
        resetImages();

        // All twelve zones share this one listener, and onTouch tells them apart by view id. Every
        // layout must therefore contain all twelve ids, or findViewById returns null here.
        layoutView.findViewById(R.id.iv_vehicle_impact_point_8A).setOnTouchListener(this);
        layoutView.findViewById(R.id.iv_vehicle_impact_point_8B).setOnTouchListener(this);
        layoutView.findViewById(R.id.iv_vehicle_impact_point_8C).setOnTouchListener(this);
        layoutView.findViewById(R.id.iv_vehicle_impact_point_7A).setOnTouchListener(this);
        layoutView.findViewById(R.id.iv_vehicle_impact_point_7B).setOnTouchListener(this);
        layoutView.findViewById(R.id.iv_vehicle_impact_point_7C).setOnTouchListener(this);
        layoutView.findViewById(R.id.iv_vehicle_impact_point_1).setOnTouchListener(this);
        layoutView.findViewById(R.id.iv_vehicle_impact_point_2).setOnTouchListener(this);
        layoutView.findViewById(R.id.iv_vehicle_impact_point_3).setOnTouchListener(this);
        layoutView.findViewById(R.id.iv_vehicle_impact_point_4).setOnTouchListener(this);
        layoutView.findViewById(R.id.iv_vehicle_impact_point_5).setOnTouchListener(this);
        layoutView.findViewById(R.id.iv_vehicle_impact_point_6).setOnTouchListener(this);
    }


    /**
     * Returns impact point selected; If no impact point has been selected it return -1
     *
     * @return
     */
    public int getImpactPoint() {
        // For example, after setImpactPoint(3) and then setHasImpact(false), this returns -1 while
        // impactPoint is still 3.
        if (hasImpact) {
            return impactPoint;
        } else {
            return -1;
        }
    }

    /**
     * Set impact point by int value from point
     *
     * @param impactPoint
     */
    public void setImpactPoint(int impactPoint) {
        this.impactPoint = impactPoint;

        // Only values above zero reach the views. A value of 0 or -1 is stored, but the images
        // stay as they are.
        if (impactPoint != -1 && impactPoint > 0) {
            // The previously active zone goes back to inactive first.
            resetImages();
            setImpactViewByImpactPoint(impactPoint);
            applyActiveImage();
        }
    }

    /**
     * Inverse of the id switch in onTouch: points 1 to 6 map to zones 1 to 6, 7 to 7A, 8 to 7B, 9
     * to 7C, 10 to 8A, 11 to 8B and 12 to 8C.
     */
    private void setImpactViewByImpactPoint(int impactPoint) {
        switch (impactPoint) {
            case 1:
                impactViewId = R.id.iv_vehicle_impact_point_1;
                break;
            case 2:
                impactViewId = R.id.iv_vehicle_impact_point_2;
                break;
            case 3:
                impactViewId = R.id.iv_vehicle_impact_point_3;
                break;
            case 4:
                impactViewId = R.id.iv_vehicle_impact_point_4;
                break;
            case 5:
                impactViewId = R.id.iv_vehicle_impact_point_5;
                break;
            case 6:
                impactViewId = R.id.iv_vehicle_impact_point_6;
                break;
            case 7:
                impactViewId = R.id.iv_vehicle_impact_point_7A;
                break;
            case 8:
                impactViewId = R.id.iv_vehicle_impact_point_7B;
                break;
            case 9:
                impactViewId = R.id.iv_vehicle_impact_point_7C;
                break;
            case 10:
                impactViewId = R.id.iv_vehicle_impact_point_8A;
                break;
            case 11:
                impactViewId = R.id.iv_vehicle_impact_point_8B;
                break;
            case 12:
                impactViewId = R.id.iv_vehicle_impact_point_8C;
                break;
        }
    }


    /**
     * Sets if there is impact or not, if there is no impact, reset the view with the inactive images
     *
     * @param hasImpact
     */
    public void setHasImpact(boolean hasImpact) {
        this.hasImpact = hasImpact;
        // The stored point is reapplied only if one above zero was recorded. Otherwise, or when
        // the argument is false, every zone shows its inactive image. The reapply path also fires
        // the listener again.
        if (hasImpact && impactPoint != -1 && impactPoint > 0) {
            applyActiveImage();
        } else {
            resetImages();
        }
    }

    private void applyActiveImage() {
        // Set here so that any path that shows an active zone also makes getImpactPoint report
        // that zone.
        hasImpact = true;
        int activeImages[];
        if (vehicleType == 0) {
            activeImages = carActiveImages;
        } else if (vehicleType == 1) {
            activeImages = bikeActiveImages;
        } else {
            activeImages = truckActiveImages;
        }

        ImageView ivImpact = (ImageView) layoutView.findViewById(impactViewId);
        // The index is point minus one. For example, point 8 uses index 7, the 7B active drawable,
        // and 7B is also the view that impactViewId names for point 8.
        ivImpact.setImageResource(activeImages[impactPoint - 1]);

        // The listener is optional. When present, it is called after the image has changed.
        if (selectImpactListener != null) {
            selectImpactListener.onImpactPointSelected(impactPoint);
        }
    }



    private void resetImages() {
        int images[];
        if (vehicleType == 0) {
            images = carImages;
        } else if (vehicleType == 1) {
            images = bikeImages;
        } else {
            images = truckImages;
        }

        // Each zone gets the entry at its point minus one, so zone 7A, which is point 7, gets
        // index 6.
        ImageView ivImpact0 = (ImageView) findViewById(R.id.iv_vehicle_impact_point_1);
        ivImpact0.setImageResource(images[0]);
        ImageView ivImpact1 = (ImageView) findViewById(R.id.iv_vehicle_impact_point_2);
        ivImpact1.setImageResource(images[1]);
        ImageView ivImpact2 = (ImageView) findViewById(R.id.iv_vehicle_impact_point_3);
        ivImpact2.setImageResource(images[2]);
        ImageView ivImpact3 = (ImageView) findViewById(R.id.iv_vehicle_impact_point_4);
        ivImpact3.setImageResource(images[3]);
        ImageView ivImpact4 = (ImageView) findViewById(R.id.iv_vehicle_impact_point_5);
        ivImpact4.setImageResource(images[4]);
        ImageView ivImpact5 = (ImageView) findViewById(R.id.iv_vehicle_impact_point_6);
        ivImpact5.setImageResource(images[5]);
        ImageView ivImpact6 = (ImageView) findViewById(R.id.iv_vehicle_impact_point_7A);
        ivImpact6.setImageResource(images[6]);
        ImageView ivImpact7 = (ImageView) findViewById(R.id.iv_vehicle_impact_point_7B);
        ivImpact7.setImageResource(images[7]);
        ImageView ivImpact8 = (ImageView) findViewById(R.id.iv_vehicle_impact_point_7C);
        ivImpact8.setImageResource(images[8]);
        ImageView ivImpact9 = (ImageView) findViewById(R.id.iv_vehicle_impact_point_8A);
        ivImpact9.setImageResource(images[9]);
        ImageView ivImpact10 = (ImageView) findViewById(R.id.iv_vehicle_impact_point_8B);
        ivImpact10.setImageResource(images[10]);
        ImageView ivImpact11 = (ImageView) findViewById(R.id.iv_vehicle_impact_point_8C);
        ivImpact11.setImageResource(images[11]);

    }

    /**
     * Decides whether a touch lands on a see-through part of the zone image. Touch coordinates are
     * used directly as bitmap pixel coordinates with no scaling. A point at or beyond the bitmap's
     * width or height counts as opaque. The cast requires the drawable to be a BitmapDrawable.
     */
    private boolean isTransparentPixel(ImageView v, int x, int y) {
        BitmapDrawable drawable = (BitmapDrawable) v.getDrawable();
        Bitmap bitmap = drawable.getBitmap();
        if (bitmap != null && x < bitmap.getWidth() && y < bitmap.getHeight()) {
            int color = bitmap.getPixel(x, y);
            return (Color.alpha(color) == 0);
        } else {
            return false;
        }
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only the down event selects a zone. Move, up and other actions return false.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Zone images overlap inside the frame. A transparent pixel therefore returns false
            // and leaves the touch unconsumed, so it can reach a zone underneath.
            if (!isTransparentPixel((ImageView) v, (int) event.getX(), (int) event.getY())) {
                // Clears the previously active zone before the new one is recorded.
                resetImages();

                impactViewId = v.getId();
                switch (impactViewId) {
                    case R.id.iv_vehicle_impact_point_1:
                        impactPoint = 1;
                        break;
                    case R.id.iv_vehicle_impact_point_2:
                        impactPoint = 2;
                        break;
                    case R.id.iv_vehicle_impact_point_3:
                        impactPoint = 3;
                        break;
                    case R.id.iv_vehicle_impact_point_4:
                        impactPoint = 4;
                        break;
                    case R.id.iv_vehicle_impact_point_5:
                        impactPoint = 5;
                        break;
                    case R.id.iv_vehicle_impact_point_6:
                        impactPoint = 6;
                        break;
                    case R.id.iv_vehicle_impact_point_7A:
                        impactPoint = 7;
                        break;
                    case R.id.iv_vehicle_impact_point_7B:
                        impactPoint = 8;
                        break;
                    case R.id.iv_vehicle_impact_point_7C:
                        impactPoint = 9;
                        break;
                    case R.id.iv_vehicle_impact_point_8A:
                        impactPoint = 10;
                        break;
                    case R.id.iv_vehicle_impact_point_8B:
                        impactPoint = 11;
                        break;
                    case R.id.iv_vehicle_impact_point_8C:
                        impactPoint = 12;
                        break;
                }

                applyActiveImage();

                // Consumes the down event so that only this zone handles the selection.
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }

    }

}
