/*
 * Keeps an ordered list of overlay elements drawn over the collage, later ones on top, plus a
 * separate list of cloned snapshots that applyChanges writes and cancelChanges restores. A down on
 * the selected element's handles deletes it, opens its settings or starts scaling. A down
 * elsewhere picks the topmost element under the finger and starts moving it, and the up reports
 * taps and newly picked elements to the ContainerListener. Element coordinates are in this view's
 * space, derived from a screen-space content rect by updateBound, and drawOnCanvas maps them to
 * output pixels.
 */
package com.syneno.function.edit.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.syneno.R;
import com.syneno.bean.EmojiBean;
import com.syneno.bean.EmojiSticker;
import com.syneno.function.edit.EditElement;
import com.syneno.function.edit.EditItem;
import com.syneno.function.edit.TextElement;
import com.syneno.function.sticker.emoji.EmojiManager;
import com.syneno.function.sticker.emoji.ui.StickerEditView;
import com.syneno.utils.ViewBounds;

import java.util.ArrayList;
import java.util.List;

/**
 * The layer of stickers, text and finished doodles over the collage. The selected element shows a
 * frame with handles: delete (top left), settings (top right, pictures only) and scale/rotate
 * (bottom right); dragging it elsewhere moves it. Changes are kept by applyChanges and taken back
 * to the last kept state by cancelChanges. Rects given to and taken from other views are in
 * screen coordinates.
 */
public class MediaContainerView extends View {

    /**
     * The gesture state set on down: none, dragging an element's body, or dragging its
     * scale-rotate corner.
     */
    private static final int MODE_NONE = 0;
    private static final int MODE_MOVE = 1;
    private static final int MODE_SCALE_ROTATE = 2;

    /**
     * Draw order: the last element is on top and wins hit tests.
     */
    private final List<EditElement> elements = new ArrayList<>();
    /**
     * Clones taken by applyChanges and never edited directly, so cancelChanges can restore them
     * more than once.
     */
    private List<EditElement> kept = new ArrayList<>();
    private EditElement selected;
    /**
     * screenRect is stored without this view's translation; boundRect is the same rect in view
     * coordinates, recomputed on each layout.
     */
    private final RectF screenRect = new RectF();
    private final RectF boundRect = new RectF();
    private boolean touchable = true;
    private boolean fullTouchable;
    private boolean textEditMode;
    private ContainerListener containerListener;
    private StickerEditView.StickerEditListener editListener;

    private final float density;
    /**
     * 16dp, larger than the 10dp circles that are drawn, so the handles are easier to hit than
     * they look.
     */
    private final float handleRadius;
    /**
     * How far a finger may travel before the gesture counts as a drag rather than a tap.
     */
    private final int touchSlop;
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private int mode = MODE_NONE;
    private float downX;
    private float downY;
    private float lastX;
    private float lastY;
    /**
     * moved becomes true once the finger leaves the slop circle around the down point and stays
     * true for the rest of the gesture; selectionChanged records whether the down picked a
     * different element.
     */
    private boolean moved;
    private boolean selectionChanged;

    public MediaContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        handleRadius = 16 * density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(density);
        framePaint.setColor(Color.WHITE);
    }

    public void setContainerListener(ContainerListener listener) {
        this.containerListener = listener;
    }

    public void setStickerEditListener(StickerEditView.StickerEditListener listener) {
        this.editListener = listener;
    }

    /** The collage's content rect on screen; elements are added in its middle. */
    public void setBoundRect(RectF screenRect) {
        // Kept without this view's translation, and mapped again whenever the view is laid out.
        this.screenRect.set(screenRect);
        this.screenRect.offset(-getTranslationX(), -getTranslationY());
        updateBound();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        updateBound();
    }

    private void updateBound() {
        int[] location = new int[2];
        // getLocationOnScreen includes the current translation, which the offset below adds back
        // to the stored rect so that the two cancel.
        getLocationOnScreen(location);
        boundRect.set(screenRect);
        // For example, a screenRect top of 200 with translation 50 is stored as 150; with the view
        // on screen at 150, boundRect top = 150 + 50 - 150 = 50, the rect's distance below the
        // view's top.
        boundRect.offset(getTranslationX() - location[0], getTranslationY() - location[1]);
        invalidate();
    }

    /** The content rect in this view's coordinates. */
    public RectF getRect() {
        // A copy, so callers cannot move the live rect.
        return new RectF(boundRect);
    }

    public void setTouchable(boolean touchable) {
        this.touchable = touchable;
    }

    /** When full touchable, a tap beside every element is taken here instead of passing below. */
    public void setFullTouchable(boolean fullTouchable) {
        this.fullTouchable = fullTouchable;
    }

    /**
     * In text edit mode only text elements can be picked; addText adds a new one in the middle
     * and selects it for input. Leaving the mode ends the editing of every text.
     */
    public void setTextEditMode(boolean textEditMode, boolean addText) {
        this.textEditMode = textEditMode;
        if (!textEditMode) {
            finishEditing();
        } else if (addText) {
            // 28dp text centred in the content rect; like any added element it goes on top,
            // becomes the selection and is not kept until applyChanges.
            TextElement text = new TextElement(getResources().getString(R.string.default_string),
                    boundRect.centerX(), boundRect.centerY(), 28 * density);
            add(text);
            if (containerListener != null) {
                // Reported as a tap would be, so the owner opens input for the new text.
                containerListener.onElementSelected(text, true);
            }
        }
    }

    public EditElement getSelectedElement() {
        return selected;
    }

    public void clearSelection() {
        selected = null;
        invalidate();
    }

    /**
     * New elements go on top, become the selection and are reported; they are kept only at the
     * next applyChanges.
     */
    private void add(EditElement element) {
        elements.add(element);
        selected = element;
        invalidate();
        if (containerListener != null) {
            containerListener.onElementAdded(element);
        }
    }

    public void addEmoji(EmojiBean bean) {
        add(new EmojiSticker(boundRect, bean));
    }

    /** The finished doodle becomes an element where it was drawn, and is kept at once. */
    public void addGraffiti(Bitmap bitmap, RectF screenRect) {
        EditItem item = new EditItem(bitmap, bitmap.getWidth(), bitmap.getHeight());
        // Replaces the bitmap-size bounds set by the constructor with where the doodle sat on
        // screen, converted into this view's space.
        item.getBounds().set(ViewBounds.toLocal(this, screenRect));
        add(item);
        // Keeping at once also keeps every other change made since the last applyChanges, so a
        // later cancelChanges cannot drop the doodle.
        applyChanges();
    }

    private TextElement selectedText() {
        // The setters below act only when the selection is a text element; otherwise they do
        // nothing.
        return selected instanceof TextElement ? (TextElement) selected : null;
    }

    public void setText(String text) {
        TextElement element = selectedText();
        if (element != null) {
            element.setText(text);
            invalidate();
        }
    }

    /** Arguments as TextBarView.TextBarListener.onStyleChanged sends them. */
    public void setTextStyle(int color, int bgColor, int colorIndex, int textState) {
        TextElement element = selectedText();
        if (element != null) {
            element.setStyle(color, bgColor, colorIndex, textState);
            invalidate();
        }
    }

    public void setTypeface(Typeface typeface, String fontName) {
        TextElement element = selectedText();
        if (element != null) {
            element.setTypeface(typeface, fontName);
            invalidate();
        }
    }

    /** The selected text is the one being edited; any other stops. */
    public void startEditText() {
        // The selected element's own flag is left as it is.
        for (EditElement element : elements) {
            if (element instanceof TextElement && element != selected) {
                ((TextElement) element).setEditing(false);
            }
        }
        invalidate();
    }

    public void finishEditing() {
        for (EditElement element : elements) {
            if (element instanceof TextElement) {
                ((TextElement) element).setEditing(false);
            }
        }
        invalidate();
    }

    public boolean isEditing() {
        for (EditElement element : elements) {
            if (element instanceof TextElement && ((TextElement) element).isEditing()) {
                return true;
            }
        }
        return false;
    }

    public void rotate(float degrees) {
        if (selected != null) {
            selected.rotate(degrees);
            invalidate();
        }
    }

    public void flip(boolean mirror) {
        if (selected != null) {
            selected.flip(mirror);
            invalidate();
        }
    }

    /** Returns the selected picture's index, or -1 when no picture is selected. */
    public int replaceSelectedBitmap(Bitmap bitmap) {
        if (!(selected instanceof EditItem)) {
            return -1;
        }
        ((EditItem) selected).setBitmap(bitmap);
        // The index is the element's position in draw order.
        int index = elements.indexOf(selected);
        invalidate();
        if (containerListener != null) {
            containerListener.onElementChanged(index, selected);
        }
        return index;
    }

    /** The stickers of an updated set are drawn again from the manager. */
    public void updateStickerPackage(String packageName) {
        for (EditElement element : elements) {
            if (element instanceof EmojiSticker) {
                EmojiSticker sticker = (EmojiSticker) element;
                // Only stickers of the named set reload their image; all others keep theirs.
                if (sticker.getEmoji().getPackageName().equals(packageName)) {
                    sticker.setBitmap(EmojiManager.getInstance().getImage(sticker.getEmoji()));
                }
            }
        }
        invalidate();
    }

    public void applyChanges() {
        // Clones, so later edits to the live elements leave the snapshot unchanged.
        kept = copy(elements);
    }

    public void cancelChanges() {
        elements.clear();
        // Copies again rather than moving kept across, so kept survives for another cancel and the
        // live elements never share objects with it.
        elements.addAll(copy(kept));
        // The old selection refers to an object that has just been discarded.
        selected = null;
        invalidate();
    }

    private static List<EditElement> copy(List<EditElement> list) {
        List<EditElement> result = new ArrayList<>();
        for (EditElement element : list) {
            result.add(element.clone());
        }
        return result;
    }

    public void release() {
        elements.clear();
        kept.clear();
        selected = null;
    }

    /**
     * Draws the elements onto an output canvas whose origin is the content rect's top left, scale
     * output pixels per view pixel. type 0 draws every element, otherwise only that type.
     */
    public void drawOnCanvas(Canvas canvas, float scale, int type) {
        canvas.save();
        // Scale, then translate: a point maps to (p - boundRect corner) * scale, so an element at
        // x 150 with left 100 and scale 2 lands at 100 in the output.
        canvas.scale(scale, scale);
        canvas.translate(-boundRect.left, -boundRect.top);
        for (EditElement element : elements) {
            // Types come from getType, e.g. 2 for text and 3 for doodle pictures.
            if (type == 0 || element.getType() == type) {
                element.draw(canvas);
            }
        }
        canvas.restore();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        if (!boundRect.isEmpty()) {
            // Elements are clipped to the content rect; an empty rect, as before setBoundRect,
            // leaves them unclipped.
            canvas.clipRect(boundRect);
        }
        for (EditElement element : elements) {
            element.draw(canvas);
        }
        canvas.restore();
        // The frame and handles are drawn after restore, so they stay visible outside the clip.
        if (selected != null) {
            // The corners come rotated with the element, in the order top-left, top-right,
            // bottom-right, bottom-left; the handles sit on the first three.
            float[] c = selected.getCorners();
            Path frame = new Path();
            frame.moveTo(c[0], c[1]);
            for (int i = 2; i < 8; i += 2) {
                frame.lineTo(c[i], c[i + 1]);
            }
            frame.close();
            canvas.drawPath(frame, framePaint);
            // The drawn radius is 10dp, while the touch radius is 16dp.
            float r = 10 * density;
            handlePaint.setColor(Color.RED);
            canvas.drawCircle(c[0], c[1], r, handlePaint);
            if (selected.hasSetting()) {
                handlePaint.setColor(Color.BLUE);
                canvas.drawCircle(c[2], c[3], r, handlePaint);
            }
            handlePaint.setColor(Color.GREEN);
            canvas.drawCircle(c[4], c[5], r, handlePaint);
        }
    }

    private boolean canPick(EditElement element) {
        // Outside text edit mode any element can be picked.
        return !textEditMode || element instanceof TextElement;
    }

    private EditElement elementAt(float x, float y) {
        // Scans from the end so the topmost element under the point wins.
        for (int i = elements.size() - 1; i >= 0; i--) {
            EditElement element = elements.get(i);
            if (canPick(element) && element.contains(x, y)) {
                return element;
            }
        }
        return null;
    }

    /**
     * A tap on an element reports it selected for editing (onElementSelected with true); a drag
     * that picked a new element reports it with false.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchable) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Each gesture starts from a clean state; downX/Y stay fixed for the slop test
                // while lastX/Y advance with each move.
                mode = MODE_NONE;
                moved = false;
                selectionChanged = false;
                downX = lastX = x;
                downY = lastY = y;
                // Handles are checked only on the current selection, and only when it can be
                // picked in the current mode.
                if (selected != null && canPick(selected)) {
                    int handle = selected.hitHandle(x, y, handleRadius);
                    if (handle == EditElement.HANDLE_DELETE) {
                        EditElement deleted = selected;
                        // Deletion bypasses kept, so a later cancelChanges brings the element
                        // back.
                        elements.remove(deleted);
                        selected = null;
                        invalidate();
                        if (containerListener != null) {
                            containerListener.onElementDeleted(deleted);
                        }
                        // The gesture ends here with mode none, so its move and up events return
                        // false.
                        return true;
                    } else if (handle == EditElement.HANDLE_SETTING) {
                        if (editListener != null) {
                            editListener.onStickerSettingClick();
                        }
                        return true;
                    } else if (handle == EditElement.HANDLE_SCALE_ROTATE) {
                        // Scaling keeps the current selection and skips the hit test below.
                        mode = MODE_SCALE_ROTATE;
                    }
                }
                if (mode == MODE_NONE) {
                    EditElement hit = elementAt(x, y);
                    if (hit == null) {
                        if (!fullTouchable) {
                            // Returning false on the down lets the touch go to the views below,
                            // and this view then gets no further events of that gesture.
                            return false;
                        }
                        clearSelection();
                        if (containerListener != null) {
                            containerListener.onContainerClicked();
                        }
                        return true;
                    }
                    // Pressing the already selected element leaves selectionChanged false.
                    selectionChanged = hit != selected;
                    selected = hit;
                    mode = MODE_MOVE;
                    invalidate();
                }
                if (editListener != null) {
                    editListener.onEditStart();
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mode == MODE_NONE || selected == null) {
                    return false;
                }
                // Measured from the down point rather than the last point, so a slow drag still
                // counts once its total travel passes the slop.
                if (Math.hypot(x - downX, y - downY) > touchSlop) {
                    moved = true;
                }
                if (mode == MODE_MOVE) {
                    // Offsets by the change since the previous event, so the element follows the
                    // finger without jumping to it.
                    selected.move(x - lastX, y - lastY);
                } else {
                    // Each event applies the scale and turn between two consecutive finger
                    // positions. The centre does not move, so over the gesture these add up to the
                    // ratio and angle between the start and end points.
                    selected.scaleAndRotate(lastX, lastY, x, y);
                }
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mode == MODE_NONE) {
                    return false;
                }
                if (editListener != null) {
                    editListener.onEditEnd();
                }
                if (containerListener != null) {
                    // A tap reports the element with true. A drag reports it with false only if
                    // the down picked a new element. Dragging the existing selection, or any scale
                    // gesture, reports no selection.
                    if (mode == MODE_MOVE && selected != null && (!moved || selectionChanged)) {
                        containerListener.onElementSelected(selected, !moved);
                    }
                    // Sent for every gesture that reaches this point, scale gestures included.
                    containerListener.onContainerReleased();
                }
                mode = MODE_NONE;
                return true;
        }
        return false;
    }

    /**
     * Callbacks from the container; the flag in onElementSelected is true for a tap or a newly
     * added text, and false for an element picked by a drag.
     */
    public interface ContainerListener {
        void onElementSelected(EditElement element, boolean isSelected);

        void onElementAdded(EditElement element);

        void onElementDeleted(EditElement element);

        void onElementChanged(int index, EditElement element);

        void onContainerClicked();

        void onContainerReleased();
    }
}
