/*
 * Adds an opacity SeekBar under the inflated children and ties it to the selected element of a
 * MediaContainerView. setEditStickerView must come first. setTopView follows each time the bar
 * opens: it picks up the selected element and loads its alpha into the bar. Every change of the
 * bar writes the alpha back, redraws the editor, updates the top line and tells the listener.
 * cancel and confirm pass the outcome to the editor's cancelChanges or applyChanges and hide the
 * top line.
 */
package com.syneno.function.edit.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.syneno.R;
import com.syneno.function.edit.EditElement;

/**
 * The selected sticker's settings bar: its opacity, 0..100 %. Cancel, like the sticker tab's,
 * takes back the changes since they were last kept; confirm keeps them.
 */
public class StickerSettingView extends LinearLayout implements SeekBar.OnSeekBarChangeListener {

    private SeekBar opacityBar;
    private MediaContainerView editView;
    private StickerSettingListener listener;
    private StickerSettingTopView topView;
    private EditElement element;
    private int startAlpha;

    public StickerSettingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        opacityBar = new SeekBar(getContext());
        opacityBar.setMax(100);
        opacityBar.setOnSeekBarChangeListener(this);
        // Added in code after inflation with a max of 100, so progress reads as a percent.
        addView(opacityBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setEditStickerView(MediaContainerView editView) {
        this.editView = editView;
    }

    public void setStickerSettingListener(StickerSettingListener listener) {
        this.listener = listener;
    }

    /** Called each time the bar opens: it takes the sticker selected now. */
    public void setTopView(StickerSettingTopView topView) {
        this.topView = topView;
        element = editView.getSelectedElement();
        // element and topView are set before setProgress, because setProgress calls
        // onProgressChanged, which reads both; with no selection the bar shows 100 % and changes
        // are ignored.
        startAlpha = element == null ? 255 : element.getAlpha();
        // Alpha 0..255 maps to a percent: alpha 128 gives round(50.2) = 50, and onProgressChanged
        // maps 50 back to round(127.5) = 128, so opening the bar keeps the alpha.
        opacityBar.setProgress(Math.round(startAlpha * 100 / 255f));
        showOpacity();
    }

    private void showOpacity() {
        topView.show(getResources().getString(R.string.sticker_opacity, opacityBar.getProgress()));
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (element == null) {
            return;
        }
        // Runs for user drags and for programmatic setProgress alike, since fromUser is not
        // checked.
        element.setAlpha(Math.round(progress * 255 / 100f));
        editView.invalidate();
        showOpacity();
        if (listener != null) {
            listener.onSettingChanged();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /** Takes back the opacity, with the sticker changes made before the bar opened. */
    public void cancel() {
        editView.cancelChanges();
        topView.hide();
    }

    /** Keeps the opacity, with the sticker changes made before the bar opened. */
    public void confirm() {
        editView.applyChanges();
        topView.hide();
    }

    public interface StickerSettingListener {
        void onSettingChanged();
    }
}
