/*
 * Builds a colour list and a row of three size buttons in init, and pushes every choice straight
 * to the GraffitoView as a paint colour or stroke width. setGraffitoView must run before init,
 * because init ends by applying the default choices to it. confirm and cancel both hide the hint
 * shown through setTopView and, unless setSaveStatus asked to keep the choices, restore the first
 * colour and the middle size. cancel also clears the drawing first.
 */
package com.syneno.function.edit.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.syneno.R;
import com.syneno.function.graffiti.GraffitoView;
import com.syneno.ui.RecyclerItemClickHelper;
import com.syneno.ui.font.ColorListAdapter;
import com.syneno.ui.view.ColorView;
import com.syneno.ui.view.HorizontalRecyclerView;

import java.util.ArrayList;

/**
 * The doodle tab's bar: the brush colours (R.array.colors) and three brush sizes for the
 * GraffitoView.
 */
public class DoodleBarView extends LinearLayout implements RecyclerItemClickHelper.OnItemClickListener {

    /**
     * Brush diameters in dp, converted to pixels when chosen; 8dp at density 2 is a 16px stroke.
     */
    private static final float[] SIZES_DP = {4, 8, 16};
    /**
     * Index into SIZES_DP, the 8dp brush.
     */
    private static final int DEFAULT_SIZE = 1;

    private GraffitoView graffitoView;
    private StickerSettingTopView topView;
    private ColorListAdapter colorAdapter;
    private final ArrayList<ColorView> sizeViews = new ArrayList<>();
    private boolean keepChoices;

    public DoodleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setGraffitoView(GraffitoView graffitoView) {
        this.graffitoView = graffitoView;
    }

    // The bar offers no mosaic brush.
    public void setHasMosaic(boolean hasMosaic) {
    }

    /** Whether the chosen colour and size stay for the next visit; otherwise done and cancel reset them. */
    public void setSaveStatus(boolean keepChoices) {
        this.keepChoices = keepChoices;
    }

    public void init() {
        setOrientation(VERTICAL);
        float density = getResources().getDisplayMetrics().density;

        HorizontalRecyclerView colorList = new HorizontalRecyclerView(getContext(), null);
        colorAdapter = new ColorListAdapter();
        ArrayList<Integer> colors = new ArrayList<>();
        // R.array.colors must hold at least one colour, because resetChoices reads the first.
        for (int color : getResources().getIntArray(R.array.colors)) {
            colors.add(color);
        }
        colorAdapter.setData(colors);
        colorList.setAdapter(colorAdapter);
        RecyclerItemClickHelper helper = new RecyclerItemClickHelper(colorList, colorAdapter);
        helper.setOnItemClickListener(this);
        // The helper and the adapter refer to each other so that taps on list items reach
        // onItemClick here.
        colorAdapter.setClickHelper(helper);
        addView(colorList, new LayoutParams(LayoutParams.MATCH_PARENT, (int) (48 * density)));

        LinearLayout sizeRow = new LinearLayout(getContext());
        for (int i = 0; i < SIZES_DP.length; i++) {
            // A final copy is captured by the click listener, since the loop variable itself
            // cannot be captured.
            final int index = i;
            ColorView sizeView = new ColorView(getContext());
            // The preview radius is half the brush plus 2dp, so 8dp at density 2 gives 8 + 4 =
            // 12px and the previews grow with the brush.
            int radius = (int) (SIZES_DP[i] / 2 * density + 2 * density);
            sizeView.setDimensions(radius, radius + (int) (3 * density), (int) (2 * density), radius);
            sizeView.setColor(Color.LTGRAY);
            sizeView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectSize(index);
                }
            });
            // Zero width with weight 1 shares the row equally among the three buttons.
            sizeRow.addView(sizeView, new LayoutParams(0, (int) (48 * density), 1));
            sizeViews.add(sizeView);
        }
        addView(sizeRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        resetChoices();
    }

    private void resetChoices() {
        // Marks and applies the same first colour, so the list and the brush agree.
        colorAdapter.setSelection(0);
        graffitoView.setPaintColor(colorAdapter.getData().get(0));
        selectSize(DEFAULT_SIZE);
    }

    private void selectSize(int index) {
        // Exactly one preview is checked, the chosen one.
        for (int i = 0; i < sizeViews.size(); i++) {
            sizeViews.get(i).setChecked(i == index);
        }
        graffitoView.setStrokeWidth(SIZES_DP[index] * getResources().getDisplayMetrics().density);
    }

    @Override
    public void onItemClick(RecyclerView recyclerView, View view, int position, long id) {
        // Moves the mark in the list, then gives the brush the colour at the same position.
        colorAdapter.select(position, view);
        graffitoView.setPaintColor(colorAdapter.getData().get(position));
    }

    public void setGraffitiBitmap(Bitmap bitmap) {
        graffitoView.setGraffitiBitmap(bitmap);
    }

    public void setTopView(StickerSettingTopView topView) {
        this.topView = topView;
        // The hint appears as soon as the top view is attached.
        topView.show(getResources().getString(R.string.doodle_hint));
    }

    /** Throws the drawing away. */
    public void cancel() {
        graffitoView.clear();
        finish();
    }

    /**
     * The drawing stays in the GraffitoView for the caller to read.
     */
    public void confirm() {
        finish();
    }

    private void finish() {
        if (topView != null) {
            topView.hide();
        }
        if (!keepChoices) {
            resetChoices();
        }
    }
}
