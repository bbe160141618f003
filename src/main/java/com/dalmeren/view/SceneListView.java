/*
 * Draws a horizontal strip of scenes as rounded cards, each placed by its own left and right pixel
 * values, and turns touches into selection, merge and trim actions reported to a
 * SceneActionListener. onDraw lays out the cards and records the merge-button and handle
 * rectangles it painted, and hitTest later reads those same rectangles, so taps are judged against
 * the last drawn frame. onTouchEvent carries gesture state in hitIndex and mergeIndex from DOWN
 * through MOVE to UP. Trimming edits the held SceneInfo objects live during MOVE, while merging
 * removes an item from the list given to setScenes.
 */
package com.dalmeren.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dalmeren.component.PromptDialog;
import com.dalmeren.data.SceneInfo;
import com.dalmeren.ui.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SceneListView extends View {

    /**
     * Replaced by reference in setScenes, not copied, so mergeScenes removes items from the
     * caller's own list.
     */
    private ArrayList<SceneInfo> scenes = new ArrayList<>();
    private Paint titlePaint;//标题画笔
    private Paint.FontMetricsInt titleMetrics;
    private Paint indexPaint;//序号标题画笔
    private Paint.FontMetricsInt indexMetrics;
    private Paint fillPaint;
    private Paint selectPaint;
    private Bitmap mergeIcon;
    private Bitmap numberIcon;
    private Bitmap leftHandleIcon;
    private Bitmap rightHandleIcon;
    /**
     * Merge-button rectangles from the last onDraw, keyed by the index of the left scene of each
     * pair; rebuilt on every draw that has scenes.
     */
    private HashMap<Integer,RectF> mergeRects;
    private int mergeButtonSize = 50;
    /**
     * Index of the left scene of the merge button under the current touch, or -1; clearMergeTask
     * resets it 500ms after DOWN.
     */
    private int mergeIndex = -1;

    public SceneListView(Context context) {
        super(context);
        initPaints();
    }

    public SceneListView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public SceneListView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }
    /**
     * Stores the list and listener and requests a redraw; postInvalidate may be called from a
     * thread other than the UI thread.
     */
    public void setScenes(ArrayList<SceneInfo> scenes,SceneActionListener listener){
        this.scenes = scenes;
        this.listener = listener;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(scenes == null || scenes.size()==0)
            return;
        //translate to draw component
        canvas.save();
        // Shifts all drawing right by paddingLeft; hitTest and isInHandle subtract the same amount
        // so touches line up with what is drawn.
        canvas.translate(paddingLeft,0);

        //draw scene base
        int baseline = canvas.getHeight()/2 - (titleMetrics.bottom+titleMetrics.top)/2;
        // Remembers the selected card so its outline and handles are painted after all cards, on
        // top of them; if several scenes are selected, the last one wins.
        int selectedIndex = -1;
        RectF selectedRect  = null;

        // Each title uses the baseline computed above, which centres text vertically: with metrics
        // top=-28 and bottom=8, (bottom+top)/2 is -10, so the baseline is height/2+10.
        for(int i=0;i<scenes.size();i++){
            SceneInfo scene = scenes.get(i);
            // Saved per card so clipRect limits only this card's text and badge; the restore at
            // the end of the iteration lifts the clip.
            canvas.save();
            // The card is inset 5px from each scene bound, so where one scene's right equals the
            // next one's left a 10px gap shows between them.
            RectF rect = new RectF(scene.getLeft()+5,0,
                    scene.getRight()-5,canvas.getHeight());
            canvas.drawRoundRect(rect,10,10,fillPaint);
            if(scene.isSelected()) {
                selectedIndex = i;
                selectedRect = rect;
            }
            //clip to rect
            RectF cr = new RectF(rect.left,rect.top,rect.right,rect.bottom);
            canvas.clipRect(cr);
            //draw text
            canvas.drawText(scene.getText(),rect.left+20,baseline,titlePaint);
            //draw icon
            Rect src = new Rect(0,0,numberIcon.getWidth(),numberIcon.getHeight());
            // The number badge is stretched to 60x30 at the card's top-left corner whatever the
            // bitmap's size.
            RectF dst = new RectF(rect.left,rect.top,
                    rect.left+60,rect.top+30);
            canvas.drawBitmap(numberIcon,src,dst,null);
            //draw index string
            float indexBaseline = rect.top+15 - (indexMetrics.bottom+indexMetrics.top)/2;
            // indexBaseline centres the label on y=15, the middle of the 30px badge; indexPaint is
            // centre-aligned, so x=rect.left+30 is the badge's horizontal middle.
            canvas.drawText("场景"+i,rect.left+30,indexBaseline,indexPaint);
            canvas.restore();//clip to rect
        }
        //draw selected rect
        if(selectedRect!=null){
            // Inset by 2px, half the 4px stroke, so the outline stays inside the card and the
            // view's top and bottom.
            RectF rect = new RectF(selectedRect.left+2,2,selectedRect.right-2,canvas.getHeight()-2);
            canvas.drawRoundRect(rect,10,10,selectPaint);
        }
        // Cleared before refilling so buttons not drawn this frame, such as those beside the
        // selected card, can no longer be hit.
        mergeRects.clear();
        //draw merge button for each scene
        for(int i=0;i<scenes.size()-1;i++){
            // The trim handles sit on the borders of the selected card, so neither of its
            // neighbouring pairs gets a merge button.
            if(i == selectedIndex || (i+1)==selectedIndex)
                continue;//no merge button next to the selected scene
            SceneInfo scene = scenes.get(i);
            // A mergeButtonSize square centred on scene i's right edge at mid height; e.g.
            // right=300 and height=100 give (275,25) to (325,75).
            RectF rect = new RectF(scene.getRight()-mergeButtonSize/2,
                    canvas.getHeight()/2 - mergeButtonSize/2,
                    scene.getRight()+mergeButtonSize/2,
                    canvas.getHeight()/2+mergeButtonSize/2);
            mergeRects.put(i,rect);
            //draw merge button
            Rect src = new Rect(0,0,mergeIcon.getWidth(),mergeIcon.getHeight());
            canvas.drawBitmap(mergeIcon,src,rect,null);
        }

        if(selectedRect != null){
            //draw left handle
            Rect src = new Rect(0,0,leftHandleIcon.getWidth(),leftHandleIcon.getHeight());
            RectF rect = new RectF(selectedRect.left+2,2,selectedRect.right-2,canvas.getHeight()-2);
            // Handles are scaled to the full view height keeping aspect ratio: an icon of 20x100
            // on a 200px canvas gives scale 2 and width 40; both handles use the left icon's
            // scale.
            float scale = 1.0f*canvas.getHeight() / leftHandleIcon.getHeight();
            float width = 1.0f*leftHandleIcon.getWidth() * scale;
            // The handle sits outside the outline and overlaps it by 5px: with rect.left=100 and
            // width 40 it spans 65 to 105; the right handle mirrors this.
            leftHandleRect = new RectF(rect.left -width+5,0,rect.left+5,canvas.getHeight());
            canvas.drawBitmap(leftHandleIcon,src,leftHandleRect,null);
            //draw right handle
            src = new Rect(0,0,rightHandleIcon.getWidth(),rightHandleIcon.getHeight());
            width = 1.0f*rightHandleIcon.getWidth() * scale;
            rightHandleRect = new RectF(rect.right-5,0,rect.right + width-5,canvas.getHeight());
            canvas.drawBitmap(rightHandleIcon,src,rightHandleRect,null);
        }else{
            // Nulled so hitTest and isInHandle find no handles while nothing is selected.
            leftHandleRect = null;
            rightHandleRect = null;
        }

        //restore
        canvas.restore();

    }
    private int paddingLeft;
    /**
     * No redraw is requested here; the new offset shows on the next invalidate.
     */
    public void setPaddingLeft(int paddingLeft) {
        this.paddingLeft = paddingLeft;
    }

    /**
     * Runs from every constructor; font metrics are read once here from the fixed text sizes, and
     * the four bitmaps are decoded once per view.
     */
    private void initPaints(){
        //init title paint
        titlePaint = new Paint();
        titlePaint.setColor(Color.parseColor("#222222"));//设置标题颜色
        titlePaint.setTextSize(30);
        titlePaint.setTextAlign(Paint.Align.LEFT);
        titleMetrics = titlePaint.getFontMetricsInt();

        //init index  paint
        indexPaint = new Paint();
        indexPaint.setColor(Color.parseColor("#FFFFFF"));
        indexPaint.setTextSize(16);
        indexPaint.setTextAlign(Paint.Align.CENTER);
        indexMetrics = indexPaint.getFontMetricsInt();
        //init fill paint
        fillPaint = new Paint();
        fillPaint.setColor(Color.parseColor("#FFFFFF"));
        fillPaint.setStyle(Paint.Style.FILL);
        //init select paint
        selectPaint = new Paint();
        selectPaint.setColor(Color.parseColor("#FD4274"));
        selectPaint.setStyle(Paint.Style.STROKE);
        selectPaint.setStrokeWidth(4);
        //merge bitmap
        mergeIcon = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.icon_scene_hebing);
        mergeRects = new HashMap<>();
        numberIcon = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.edit_xuhao_ico);
        leftHandleIcon = BitmapFactory.decodeResource(getContext().getResources(),R.drawable.hand_draw_choose_left_ico);
        rightHandleIcon = BitmapFactory.decodeResource(getContext().getResources(),R.drawable.hand_draw_choose_right_ico);

    }
    private RectF leftHandleRect;
    private RectF rightHandleRect;

    private float downX;
    private float downY;
    /**
     * The live scenes a trim drag edits; the copies below are snapshots from DOWN, so each MOVE
     * applies the total drag distance to the original times instead of adding up steps.
     */
    private SceneInfo leftNeighbor;
    private SceneInfo selectedScene;
    private SceneInfo rightNeighbor;
    private SceneInfo leftNeighborCopy;
    private SceneInfo selectedCopy;
    private SceneInfo rightNeighborCopy;
    /**
     * -1 for nothing, -2 for the left handle, -3 for the right handle, 0 or more for a card body
     * index.
     */
    private int hitIndex = -1;

    private Handler handler = new Handler();

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        int[] location = new int[2];
        this.getLocationOnScreen(location);
        // Position is taken from raw screen coordinates minus the view's screen location, rather
        // than from getX and getY.
        float x = event.getRawX() - location[0];
        float y= event.getRawY() - location[1];
        switch (action){
            case MotionEvent.ACTION_DOWN:
                mergeIndex = -1;
                hitIndex = -1;
                // Drops clear tasks left from an earlier gesture so they cannot wipe the state
                // this gesture sets.
                handler.removeCallbacksAndMessages(null);
                downX = x;
                downY= y;
                // hitTest sets hitIndex or mergeIndex as a side effect; returning false on DOWN
                // means the rest of this gesture is not delivered to this view.
                boolean hit = hitTest(downX,downY);
                //reset
                leftNeighbor = null;
                selectedScene = null;
                rightNeighbor = null;
                // Snapshots the first selected scene and its direct neighbours; at either end of
                // the list a neighbour stays null, so dragging the outer handle there changes
                // nothing.
                if(hitIndex==-2||hitIndex==-3) {//left or right handle
                    //copy record scene info
                    for (int i = 0; i < scenes.size(); i++) {
                        SceneInfo scene = scenes.get(i);
                        if(scene.isSelected()) {
                            selectedScene = scene;
                            selectedCopy = selectedScene.copy();
                            if (i > 0) {
                                leftNeighbor = scenes.get(i - 1);
                                leftNeighborCopy = leftNeighbor.copy();
                            }
                            if (i < scenes.size() - 1) {
                                rightNeighbor = scenes.get(i + 1);
                                rightNeighborCopy = rightNeighbor.copy();
                            }
                            break;
                        }
                    }
                }else if(mergeIndex >-1){
                    //clear merge status
                    handler.postDelayed(clearMergeTask,500);
                }else if(hitIndex>-1){
                    //clear hit status
                    handler.postDelayed(clearHitTask,500);
                }
                return hit;
            case MotionEvent.ACTION_UP:
                handler.removeCallbacksAndMessages(null);
                if(hitIndex==-2){//left handle
                    // Reported once on release, left scene first, after MOVE has already changed
                    // both scenes.
                    if(listener!=null && leftNeighbor!=null && selectedScene!=null)
                        listener.onScenesTrimmed(leftNeighbor,selectedScene);
                }else if(hitIndex == -3 ){//right handle
                    if(listener!=null && selectedScene!=null && rightNeighbor!=null)
                        listener.onScenesTrimmed(selectedScene,rightNeighbor);
                }else if(mergeIndex>-1){
                    // canFire allows one action per 500ms, a limit shared with selection.
                    if(listener!=null && listener.canFire()) {
                        // Copied into a final local because mergeIndex is reset just below, before
                        // the dialog is answered.
                        final int finalMergeIndex = mergeIndex;
                        new PromptDialog(getContext(), "确定合并吗？",
                                (dialog, isConfirm) -> onMergeConfirmed(finalMergeIndex, dialog, isConfirm)).show();
                    }
                    mergeIndex = -1;
                }else if(hitIndex>-1) {//scene body
                    // Selection is exclusive: only the card at hitIndex ends up selected.
                    for(int i=0;i<scenes.size();i++){
                        scenes.get(i).setSelected(hitIndex == i);
                    }
                    if(listener!=null) {
                        SceneInfo scene = scenes.get(hitIndex);
                        // Centre x in scene coordinates without paddingLeft; e.g. left 100 and
                        // right 300 give 200.
                        int centerX = scene.getLeft() + ((scene.getRight() - scene.getLeft()) / 2);
                        listener.dispatchSelect(centerX);
                    }
                    hitIndex = -1;
                }
                this.invalidate();
                return super.onTouchEvent(event);
            case MotionEvent.ACTION_MOVE:
                if(hitIndex == -2){//left handle
                    // Pixel distance since DOWN converted to milliseconds; negative when dragging
                    // left.
                    long durationMs = SceneInfo.width2TimeMs((int)(x - downX));
                    if(leftNeighbor!=null){
                        //each scene keeps 700ms at least
                        if(selectedCopy.getDurationMs() - durationMs < 700)
                            durationMs = selectedCopy.getDurationMs() - 700l;
                        // Keeps the neighbour at least 700ms: with selected 2000, neighbour 1000
                        // and a delta of -500, the first check passes (2500) but 500 is under 700,
                        // so the delta becomes -300.
                        if(leftNeighborCopy.getDurationMs() + durationMs < 700l)
                            durationMs = 700l - leftNeighborCopy.getDurationMs();
                        // Both times move by the same delta from their snapshots, so the selected
                        // start and the neighbour's end shift together.
                        selectedScene.setStartTimeMs(selectedCopy.getStartTimeMs() + durationMs);
                        leftNeighbor.setEndTimeMs(leftNeighborCopy.getEndTimeMs() + durationMs);
                    }
                    invalidate();
                }else if(hitIndex==-3){//right handle
                    long durationMs = SceneInfo.width2TimeMs((int)(x - downX));
                    if(rightNeighbor!=null){
                        // Mirror of the left handle: a positive delta lengthens the selected scene
                        // and shortens the right neighbour, each kept at 700ms or more.
                        if(selectedCopy.getDurationMs() + durationMs < 700)
                            durationMs = 700 - selectedCopy.getDurationMs();
                        if(rightNeighborCopy.getDurationMs() - durationMs< 700)
                            durationMs = rightNeighborCopy.getDurationMs() - 700l;
                        selectedScene.setEndTimeMs(selectedCopy.getEndTimeMs() + durationMs);
                        rightNeighbor.setStartTimeMs(rightNeighborCopy.getStartTimeMs() + durationMs);
                    }
                    invalidate();
                }else if(Math.abs(x - downX) > 20 || Math.abs(y - downY) > 20) {
                    //moved too far, cancel tap
                    handler.removeCallbacksAndMessages(null);
                    // Moving over 20px on either axis from DOWN cancels a pending merge or select
                    // tap; handle drags skip this check.
                    mergeIndex = -1;
                    hitIndex = -1;
                }
                return super.onTouchEvent(event);
            default:
                //other cancel action...
                handler.removeCallbacksAndMessages(null);
                // On cancel or any other action, tap state is reset; trim changes already made
                // during MOVE stay and are not reported.
                mergeIndex = -1;
                hitIndex = -1;
                return super.onTouchEvent(event);
        }

    }

    /**
     * These tasks end a tap that is still held 500ms after DOWN, by resetting the index that UP
     * would act on.
     */
    private Runnable clearMergeTask = new Runnable() {
        @Override
        public void run() {
            mergeIndex = -1;
        }
    };
    private Runnable clearHitTask = new Runnable() {
        @Override
        public void run() {
            hitIndex = -1;
        }
    };

    /**
     * 测试统计坐标是否在控件上以及在哪个具体区域上
     */
    public boolean hitTest(float x, float y){
        // Removes the drawing offset so x is in the same coordinates as the stored rectangles.
        x -= paddingLeft;
        //check left and right handle firstly
        if(leftHandleRect!=null){
            float left = leftHandleRect.left;
            float right = leftHandleRect.right;
            float top = leftHandleRect.top;
            float bottom = leftHandleRect.bottom;
            // Bounds are exclusive, so a point exactly on an edge misses.
            if(x>left && x < right &&
                    y>top && y<bottom){
                hitIndex = -2;
                return true;
            }
        }
        if(rightHandleRect!=null){
            float left = rightHandleRect.left;
            float right = rightHandleRect.right;
            float top = rightHandleRect.top;
            float bottom = rightHandleRect.bottom;
            if(x>left && x < right &&
                    y>top && y<bottom){
                hitIndex = -3;
                return true;
            }
        }
        //check merge button
        for(Map.Entry<Integer,RectF> entry : mergeRects.entrySet()){
            // Merge buttons are tested before card bodies because each button overlaps the edges
            // of two cards.
            RectF rectF = entry.getValue();
            float left = rectF.left;
            float right = rectF.right;
            float top = rectF.top;
            float bottom = rectF.bottom;
            if(x>left && x < right &&
                    y>top && y<bottom) {
                mergeIndex = entry.getKey();
                return true;
            }
        }

        //then check scene body
        for(int i=0;i<scenes.size();i++){
            SceneInfo scene = scenes.get(i);
            // Uses the raw scene bounds, not the inset card, so the 5px gaps beside a card still
            // select it.
            float left = scene.getLeft();
            float right = scene.getRight();
            float top = 0;
            float bottom = this.getHeight();
            if(x>left && x < right &&
                    y>top && y<bottom) {
                hitIndex = i;
                return true;
            }
        }
        return false;
    }

    /**
     * Set only through setScenes and may be null; callers here check it, and mergeScenes is
     * reached only after a non-null check in UP.
     */
    private SceneActionListener listener;

    /**
     * checks only the left and right handles
     */
    public boolean isInHandle(float x,float y){
        // Same handle test as hitTest but changes no state.
        x -= paddingLeft;
        //check left and right handle firstly
        if(leftHandleRect!=null){
            float left = leftHandleRect.left;
            float right = leftHandleRect.right;
            float top = leftHandleRect.top;
            float bottom = leftHandleRect.bottom;
            if(x>left && x < right &&
                    y>top && y<bottom){
               return true;
            }
        }
        if(rightHandleRect!=null){
            float left = rightHandleRect.left;
            float right = rightHandleRect.right;
            float top = rightHandleRect.top;
            float bottom = rightHandleRect.bottom;
            if(x>left && x < right &&
                    y>top && y<bottom){
                return true;
            }
        }
        return false;
    }

    private void onMergeConfirmed(int mergedIndex, Dialog dialog,boolean isConfirm){
        // Dismisses the dialog first; only a confirmation merges.
        dialog.dismiss();
        if(isConfirm)
            mergeScenes(mergedIndex,mergedIndex+1);

    }

    private void mergeScenes(int mergedIndex, int nextIndex) {
        SceneInfo scene1 = scenes.get(mergedIndex);
        SceneInfo scene2 = scenes.get(nextIndex);
        // The scene at mergedIndex takes over the next one's end time and their texts join with a
        // space, e.g. "A" and "B" become "A B", before the next scene is removed.
        scene1.setEndTimeMs(scene2.getEndTimeMs());
        scene1.setText(scene1.getText() + " " + scene2.getText());
        scenes.remove(scene2);
        // Receives the modified list and both ids; the second id is no longer in the list.
        listener.onScenesMerged(scenes,scene1.getId(),scene2.getId());
        invalidate();
    }

    /**
     * Each instance holds its own throttle timestamp, so the 500ms limit applies per listener.
     */
    public static abstract class SceneActionListener {

        abstract void onSceneSelected(int positionInView);

        abstract void onScenesMerged(ArrayList<SceneInfo> scenes, String scene1Id, String scene2Id);

        abstract void onScenesTrimmed(SceneInfo... scenes);

        private long lastFireTime;

        public boolean canFire(){
            long now = System.currentTimeMillis();
            // Only a successful fire updates the timestamp, so rejected calls do not extend the
            // wait: after a fire at 1000, a call at 1300 fails and one at 1500 succeeds.
            if(now < lastFireTime + 500)
                return false;
            lastFireTime = now;
            return true;
        }
        void dispatchSelect(int positionInView){
            // Selection passes through the same throttle as merging.
            if(canFire())
                onSceneSelected(positionInView);
        }

    }
}
