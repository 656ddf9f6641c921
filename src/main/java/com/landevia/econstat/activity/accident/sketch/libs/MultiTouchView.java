/*
 * A custom Android view that keeps a set of SketchItem bitmaps, some of them labelled, and lets
 * the user select and move them by touch. The add methods build each item, stamp it with
 * currentStep and hand it to a SketchItemManager, and onDraw asks that manager to draw every item.
 * Touches go to a Placements controller built with this view as its callback, and only while
 * canMove is true; findWidgetAt then limits hits to items of the current step. Selection is held
 * in two places, as the sketched flag on items and as currentPinchWidget, and selecting a labelled
 * item copies its text and layer into nameWay and idNameWay.
 */
package com.landevia.econstat.activity.accident.sketch.libs;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import unnamed.Placements;
import unnamed.SketchItem;
import unnamed.SketchItem.ItemType;
import unnamed.SketchItemManager;

public class MultiTouchView extends View implements Placements.Callback<SketchItem> {

    private Canvas canvas;

    private Bitmap backgroundBitmap;

    /**
     * Bit flags read by notifyTransform and passed to placeFrom; nothing in this class changes the
     * value, so it stays 1, with bit 0 set and bit 1 clear.
     */
    private int touchMode = 1;

    /**
     * Copied from the last selected item with a positive layer; selecting an item without one
     * leaves the previous value.
     */
    private int idNameWay;

    /**
     * Copied from the last selected item whose text was non-null; other selections leave it
     * unchanged.
     */
    private String nameWay;

    private SketchItemManager widgetStore;


    private Context context;

    /**
     * The selected item, or null; only selectWidget, deselectAll, clearCurrentPinchWidget and the
     * add methods with selected set change it.
     */
    private SketchItem currentPinchWidget;


    /**
     * Built at field initialisation with this view as the callback, so it exists before any
     * constructor body runs.
     */
    private Placements<SketchItem> touchController = new Placements<>(this);
    
     /**
      * Starts false, so every touch is ignored until setCanMove(true) is called.
      */
     private boolean canMove = false;

    public MultiTouchView(Context context) {
        super(context);
        this.context = context;
        this.initWidgetStore();
    }

    public MultiTouchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.initWidgetStore();
    }

    public MultiTouchView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        this.initWidgetStore();
    }

    /**
     * All three constructors call this, so every instance starts with its own empty store
     * whichever way the view is created.
     */
    private void initWidgetStore() {
        widgetStore = new SketchItemManager();
    }

    // API Public //

    public void addWidget(Bitmap b,ItemType type,int order, float rotation, Boolean rotateActive,Boolean scaleActive,Boolean selected) {
        // Passes a fixed scale of 1 as the pinch scale; the other arguments go through unchanged.
        this.addWidgetWithPinch(b, type, order,1f, rotation, rotateActive,scaleActive, selected);
    }
    public int getNumberPanel(){
        // The count comes from the manager; this class keeps no panel state of its own.
        return this.widgetStore.countPanels();
    }

    public void addWidgetWithScale(Bitmap b,ItemType type,int order, float dpi, float rotation) {
        // Uses a scale of 1; rotation lock, keep-scale and selection are left at the item's
        // defaults because addScaledWidget does not set them.
        this.addScaledWidget(b, type, order,1f, dpi, rotation);
    }

    public void addNamedWidget(Bitmap b,ItemType type,String text,int layer,int textPosition, float scale,float rotation, Boolean rotateActive,Boolean scaleActive,Boolean selected) {
        this.addLabeledWidget(b,type,text,layer,textPosition, scale, rotation, rotateActive,scaleActive, selected);
    }



    /**
     * Each item is stamped with currentStep, and findWidgetAt only returns items whose mode
     * matches the current step. Rotation is applied only when rotation > 0, so 0 or a negative value
     * keeps the item's default rotation.
     */
    public void addWidgetWithPinch(Bitmap b,ItemType type,int order,
                                   float scale, float rotation, Boolean rotateActive,Boolean scaleActive,Boolean selected) {


        SketchItem widget = new SketchItem(context, b);
        widget.setMode(currentStep);
        widget.setType(type);

        widget.setOrder(order);
        widget.setRotationEnabled(rotateActive);
        widget.setKeepScale(scaleActive);
        widget.setSketched(selected);


       widget.setScaleX(scale);
        widget.rescale(context.getResources());

        if(rotation>0){
            widget.setRotation(rotation);
        }
        if(selected){
            // A selected item becomes currentPinchWidget without any other item being deselected,
            // so several items can end up with the sketched flag set.
            this.setCurrentPinchWidget(widget);
        }
        widgetStore.addItem(widget);

    }

    public void addScaledWidget(Bitmap b,ItemType type,int order, float scale,
                                float dpi,  float rotation) {


        SketchItem widget = new SketchItem(context, b);
        widget.setMode(currentStep);
        widget.setType(type);
        widget.setOrder(order);
        widget.setScaleX(scale);

        widget.rescale(context.getResources());
        if(rotation>0){
            widget.setRotation(rotation);
        }
        // Centering uses the dpi argument and runs after rescale and rotation, just before the
        // item is stored.
        widget.centerBitmap(context.getResources(), b, dpi);
        widgetStore.addItem(widget);

    }

    public void addLabeledWidget(Bitmap b,ItemType type,String text,int layer,int textPosition ,float scale, float rotation, Boolean rotateActive,Boolean scaleActive,Boolean selected) {


        // The labelled constructor receives textPosition then layer, the reverse of this method's
        // parameter order.
        SketchItem widget = new SketchItem(context, b,text,textPosition,layer);
        widget.setMode(currentStep);
        widget.setType(type);
        widget.setRotationEnabled(rotateActive);
        widget.setKeepScale(scaleActive);
        // The flag is set only when selected is true, so an unselected labelled item keeps
        // whatever flag its constructor gave it.
        if(selected){
            widget.setSketched(selected);
        }
        widget.setScaleX(scale);
        widget.rescale(context.getResources());
        if(rotation>0) {
            widget.setRotation(rotation);
        }
        if(selected){
            this.setCurrentPinchWidget(widget);
        }

        widgetStore.addItem(widget);


    }

    // View implementation //

    @Override
    protected void onMeasure(int measureWidth, int measureHeight) {
        // resolveSize returns the spec size for EXACTLY and otherwise no more than the suggested
        // minimum, so the view gets real size from match_parent or a fixed dimension, unless a
        // minimum is set.
        int w  = resolveSize(getSuggestedMinimumWidth(), measureWidth);
        int h  = resolveSize(getSuggestedMinimumHeight(), measureHeight);
        this.setMeasuredDimension(w, h);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The stored canvas belongs to this draw pass only and is valid just during this call.
        this.canvas = canvas;
        if (backgroundBitmap != null) {
            this.canvas.save();
            canvas.drawBitmap(backgroundBitmap, 0, 0, null);
            this.canvas.restore();
            invalidate();
        }
        // Items are drawn after the background, so they always appear on top of it.
        widgetStore.drawAll(this.canvas);
    }

    public Boolean isCanMove() {
        return canMove;
    }

    public void setCanMove(boolean canMove) {
        this.canMove = canMove;
    }



    /**
     * Stays -1 until setCurrentStep is called; items added before that are stamped -1 and can only
     * be hit while the step is still -1.
     */
    private int currentStep = -1;


    public int getCurrentStep() {
        return currentStep;
    }

    public void setCurrentStep(int currentStep) {
        this.currentStep = currentStep;
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Short-circuit: with canMove false the controller never sees the event and false is
        // returned, so the view does not consume the gesture.
        return this.isCanMove() && this.touchController.handleTouch(event);
    }

    public SketchItem findWidgetAt(Placements.Pointer pointer) {

        float x = pointer.getX();
        float y = pointer.getY();
        List<SketchItem> objects = this.widgetStore.getItems();
        int j = objects.size();
        // Scans from the end of the list, so where items overlap, the one latest in the list is
        // returned; items of another step are skipped even when they contain the point.
        for (int i = j - 1; i >= 0; i--) {
            SketchItem obj = objects.get(i);
            if( (obj.getMode()==currentStep)&&(obj.containsPoint(x, y))) {
                return obj;
            }
        }
        return null;
    }

    public void notifyTransform(SketchItem obj, Placements.Placement pos) {
        // With touchMode at 1, the third and eighth boolean arguments are true and the fifth is
        // false; the averaged scale is the X scale itself, so a scaleX of 1.5 passes 1.5.
        pos.apply(obj.getPosX(), obj.getPosY(), (touchMode & 2) == 0, (obj.getScaleX()+obj.getScaleX())/2, (touchMode & 2) != 0,
                obj.getScaleX(), obj.getScaleX(),
                (touchMode & 1) != 0, obj.getRotation());
    }


    public boolean applyTouchTransform(SketchItem obj,
                                       Placements.Placement pos, Placements.Pointer pointer) {
        // touchMode and the constant 2 go to the item, which reports whether the placement was
        // applied; a redraw is requested only in that case.
        boolean handled = obj.placeFrom(pos, touchMode, 2,
                pointer.isMultiTouch());
        if (handled) {
            invalidate();
        }
        return handled;
    }

    public void selectWidget(SketchItem obj,  Placements.Pointer pointer) {

        if (obj != null) {
            // Sweeping first leaves exactly one sketched item when a different item is chosen;
            // re-selecting the current item skips the sweep.
            if ((this.getCurrentPinchWidget() != null) && (!obj.equals(this.getCurrentPinchWidget()))) {
                this.deselectAll();
            }
            if(obj.getText()!=null){
                this.setNameWay(obj.getText());
            }
            // A layer of 0 or less does not overwrite idNameWay.
            if(obj.getLayer() > 0)
            {
                this.setIdNameWay(obj.getLayer());
            }

            obj.setSketched(true);
            this.setCurrentPinchWidget(obj);

        }

    }
    public String getNameWay() {
        return nameWay;
    }

    public void setNameWay(String nameWay) {
        this.nameWay = nameWay;
    }

    public int getIdNameWay() {
        return idNameWay;
    }

    public void setIdNameWay(int idNameWay) {
        this.idNameWay = idNameWay;
    }

    public SketchItem getCurrentPinchWidget() {
        return currentPinchWidget;
    }

    public void setCurrentPinchWidget(SketchItem currentPinchWidget) {
        this.currentPinchWidget = currentPinchWidget;
    }

    public void clearCurrentPinchWidget() {
        this.currentPinchWidget = null;
    }

    public int getWidgetCount() {
        return widgetStore.getItems().size();
    }

    /**
     * Clears the flag on every item, whatever its step, and then drops currentPinchWidget.
     */
    public void deselectAll() {
       List<SketchItem> objects = this.widgetStore.getItems();

        for (SketchItem obj : objects) {

            obj.setSketched(false);

        }
        this.clearCurrentPinchWidget();
    }

    public boolean hasVehicleWidgets() {
        boolean exists = false;
        List<SketchItem> objects = this.widgetStore.getItems();
        for (SketchItem obj : objects) {
            // VEHICLE_A, VEHICLE_B and VEHICLE_ACCIDENT all count as vehicles; the loop stops at
            // the first match.
            if (obj.getType() == ItemType.VEHICLE_A || obj.getType() == ItemType.VEHICLE_B || obj.getType() == ItemType.VEHICLE_ACCIDENT) {
                exists = true;
                break;
            }
        }
        return exists;
    }

    public boolean hasArrowWidgets() {
        boolean exists = false;
        List<SketchItem> objects = this.widgetStore.getItems();
        for (SketchItem obj : objects) {
            if (obj.getType() == ItemType.ARROW_A || obj.getType() == ItemType.ARROW_B) {
                exists = true;
                break;
            }
        }
        return exists;
    }

    public void removeVehicleWidgets() {
        List<SketchItem> objects = this.widgetStore.getItems();
        // The loop walks a copy, so removing from objects during the loop does not disturb its own
        // iteration.
        CopyOnWriteArrayList<SketchItem> concurrentList = new CopyOnWriteArrayList<SketchItem>(objects);

        for (SketchItem obj : concurrentList) {

            if (obj.getType() == ItemType.VEHICLE_A || obj.getType() == ItemType.VEHICLE_B || obj.getType() == ItemType.VEHICLE_ACCIDENT) {
                objects.remove(obj);  // remove the object from original list (not the iterator)
            }

        }
    }

    public void removeArrowWidgets() {
        List<SketchItem> objects = this.widgetStore.getItems();
        CopyOnWriteArrayList<SketchItem> concurrentList = new CopyOnWriteArrayList<SketchItem>(objects);

        for (SketchItem obj : concurrentList) {

            if (obj.getType() == ItemType.ARROW_A || obj.getType() == ItemType.ARROW_B) {
                objects.remove(obj);  // remove the object from original list (not the iterator)
            }

        }
    }

    public void removeWidgetsOfType(ItemType itemType) {
        List<SketchItem> objects = this.widgetStore.getItems();
        CopyOnWriteArrayList<SketchItem> concurrentList = new CopyOnWriteArrayList<SketchItem>(objects);

        for (SketchItem obj : concurrentList) {

            if (obj.getType() == itemType) {
                objects.remove(obj);  // remove the object from original list (not the iterator)
            }

        }
    }

    public void removeUnlockedWidgetsOfType(ItemType itemType) {
        List<SketchItem> objects = this.widgetStore.getItems();
        CopyOnWriteArrayList<SketchItem> concurrentList = new CopyOnWriteArrayList<SketchItem>(objects);

        for (SketchItem obj : concurrentList) {
            // Only items of the given type whose sketched flag is set are removed; unflagged ones
            // of that type stay.
            if ( obj.getSketched() && obj.getType() == itemType) {
                objects.remove(obj);  // remove the object from original list (not the iterator)
            }
        }
    }

    public ArrayList<SketchItem> getNameWidgets() {
        ArrayList<SketchItem> out = new ArrayList<SketchItem>();

        List<SketchItem> objects = this.widgetStore.getItems();
        CopyOnWriteArrayList<SketchItem> concurrentList = new CopyOnWriteArrayList<SketchItem>(objects);

        // Side effect: flagged NAME items are removed from the store, and only the unflagged NAME
        // items are returned, in list order.
        for (SketchItem obj : concurrentList) {
            if (obj.getType() == ItemType.NAME) {
                if(obj.getSketched()){
                    objects.remove(obj);
                }else{
                    out.add(obj);
                }

            }

        }
        return out;
    }


    public boolean isEmpty() {
        return this.widgetStore.getItems().isEmpty();
    }




    public boolean hasWidgetOfType(ItemType itemType) {
        boolean exists = false;
        List<SketchItem> objects = this.widgetStore.getItems();
        for (SketchItem obj : objects) {
            if (obj.getType() == itemType) {
                exists = true;
                break;
            }
        }
        return exists;
    }
    /**
     * Defaults are -1 for the vehicle codes and 0 for the impact codes; this class only stores
     * them for callers and never reads them.
     */
    private int vehicleCodeA = -1;
    private int vehicleCodeB = -1;
    private int impactCodeA = 0;
    private int impactCodeB = 0;

    public int getVehicleCodeA() {
        return vehicleCodeA;
    }

    public void setVehicleCodeA(int vehicleCodeA) {
        this.vehicleCodeA = vehicleCodeA;
    }

    public int getVehicleCodeB() {
        return vehicleCodeB;
    }

    public void setVehicleCodeB(int vehicleCodeB) {
        this.vehicleCodeB = vehicleCodeB;
    }

    public int getImpactCodeA() {
        return impactCodeA;
    }

    public void setImpactCodeA(int impactCodeA) {
        this.impactCodeA = impactCodeA;
    }

    public int getImpactCodeB() {
        return impactCodeB;
    }

    public void setImpactCodeB(int impactCodeB) {
        this.impactCodeB = impactCodeB;
    }



}
