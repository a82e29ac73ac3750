/*
 * Builds a horizontal row of square icons, one per template, each drawing that template's frames
 * inside the current ratio. setData rebuilds the icons and selects the first one. setRatio only
 * redraws them, because each icon reads the bar's ratio field when it draws. A tap highlights the
 * icon before the listener hears of the choice.
 */
package com.syneno.function.collage.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.syneno.R;
import com.syneno.function.collage.template.CollageLayoutListener;
import com.syneno.function.collage.template.CollageRatio;
import com.syneno.function.collage.template.CollageTemplate;

import java.util.List;

/**
 * A row of small pictures of the templates for the current item count, in the collage's ratio.
 * Tapping one selects it and tells the listener.
 */
public class CollageTemplateBarView extends HorizontalScrollView {
    private final LinearLayout list;
    private CollageRatio ratio = CollageRatio.DEFAULT;
    private int selectedPosition;

    public CollageTemplateBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        list = new LinearLayout(context);
        addView(list);
    }

    public void setData(List<CollageTemplate> templates, CollageRatio ratio, final CollageLayoutListener listener) {
        this.ratio = ratio;
        list.removeAllViews();
        // Icons are 64 dp square with a margin of one eighth of that; at density 3 that is 192 px
        // with a 24 px margin.
        int size = Math.round(64 * getResources().getDisplayMetrics().density);
        int margin = size / 8;
        for (int i = 0; i < templates.size(); i++) {
            final CollageTemplate template = templates.get(i);
            final int position = i;
            TemplateIcon icon = new TemplateIcon(getContext(), template);
            icon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSelectedPosition(position);
                    listener.onTemplateSelected(template);
                }
            });
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMargins(margin, margin, margin, margin);
            list.addView(icon, params);
        }
        // The first icon starts out selected, whichever template the collage shows.
        setSelectedPosition(0);
    }

    public void setRatio(CollageRatio ratio) {
        this.ratio = ratio;
        // No rebuild is needed, because onDraw fits the shared ratio field again each time.
        for (int i = 0; i < list.getChildCount(); i++) {
            list.getChildAt(i).invalidate();
        }
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        for (int i = 0; i < list.getChildCount(); i++) {
            list.getChildAt(i).setSelected(i == position);
        }
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    private class TemplateIcon extends View {
        private final CollageTemplate template;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        TemplateIcon(Context context, CollageTemplate template) {
            super(context);
            this.template = template;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            RectF content = ratio.fit(getWidth(), getHeight());
            // The selected icon is filled in the highlight colour, and the others in light grey.
            paint.setColor(isSelected() ? getResources().getColor(R.color.edit_bottom_select_color) : Color.LTGRAY);
            // The gap is one twentieth of the content width, so 8 px for content 160 px wide; the
            // frame paths have no rounded corners.
            for (RectF frame : template.layout(content, content.width() / 20)) {
                canvas.save();
                canvas.translate(frame.left, frame.top);
                canvas.drawPath(template.createPath(frame.width(), frame.height(), 0), paint);
                canvas.restore();
            }
        }
    }
}
