/*
 * Lays out multi-line text centred in bounds, which refresh rebuilds from the widest line, the
 * line height and a padding of a third of the text size. Scaling changes the text size and padding
 * rather than the rectangle, and the refresh that scaleAndRotate runs afterwards rebuilds the
 * rectangle around the same centre. Colours, colour index, background style, font name and the
 * editing flag are stored for the panels to read back and do not affect the layout.
 */
package com.syneno.function.edit;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;

/**
 * A text element: one or more lines in a colour and typeface, on an optional background. Its
 * bounds follow the text, centred where the element is.
 */
public class TextElement extends EditElement {

    public static final int TYPE_TEXT = 2;

    private String text;
    private int textColor = Color.WHITE;
    /**
     * 0 means no background is drawn.
     */
    private int bgColor;
    /** Position in the colour list, for TextBarView.restoreState. */
    private int colorIndex;
    /** Background style 0..3, see TextBarView.dispatchStyle. */
    private int textState;
    private String fontName;
    private boolean editing;
    private float padding;
    private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public TextElement(String text, float centerX, float centerY, float textSize) {
        this.text = text;
        textPaint.setTextSize(textSize);
        // For example, a text size of 84 gives a padding of 28; the padding is also the
        // background's corner radius.
        padding = textSize / 3;
        // A zero-size rect at the given point makes refresh centre the first layout there.
        bounds.set(centerX, centerY, centerX, centerY);
        refresh();
    }

    @Override
    public int getType() {
        return TYPE_TEXT;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        // null is stored as an empty string so that refresh and draw can split it.
        this.text = text == null ? "" : text;
        refresh();
    }

    public int getColorIndex() {
        return colorIndex;
    }

    public int getTextState() {
        return textState;
    }

    public String getFontName() {
        return fontName;
    }

    public boolean isEditing() {
        return editing;
    }

    public void setEditing(boolean editing) {
        this.editing = editing;
    }

    /** colorIndex -1 (only the style changed) keeps the last colour position. */
    public void setStyle(int textColor, int bgColor, int colorIndex, int textState) {
        // Colours don't change the measured size, so no refresh is run; callers invalidate.
        this.textColor = textColor;
        this.bgColor = bgColor;
        if (colorIndex >= 0) {
            this.colorIndex = colorIndex;
        }
        this.textState = textState;
    }

    public void setTypeface(Typeface typeface, String fontName) {
        textPaint.setTypeface(typeface);
        this.fontName = fontName;
        refresh();
    }

    @Override
    protected void scale(float factor) {
        // Only the metrics change here; bounds follow when refresh runs afterwards, as in
        // scaleAndRotate. For example, factor 1.5 turns size 84 into 126 and padding 28 into 42.
        textPaint.setTextSize(textPaint.getTextSize() * factor);
        padding *= factor;
    }

    /** Sizes the bounds to the text, keeping the centre. */
    @Override
    public void refresh() {
        // The -1 limit keeps trailing empty strings, so "ab\n" counts as two lines and a final
        // newline adds height.
        String[] lines = text.split("\n", -1);
        float width = 0;
        for (String line : lines) {
            width = Math.max(width, textPaint.measureText(line));
        }
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float height = (fm.descent - fm.ascent) * lines.length;
        float cx = bounds.centerX();
        float cy = bounds.centerY();
        // For example, a widest line of 100, two lines of height 20 and padding 10, centred at
        // (50,50), give (-10,20,110,80).
        bounds.set(cx - width / 2 - padding, cy - height / 2 - padding,
                cx + width / 2 + padding, cy + height / 2 + padding);
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.save();
        applyTransform(canvas);
        if (bgColor != 0) {
            bgPaint.setColor(bgColor);
            // Scales the colour's own alpha by the element's; a colour with alpha 255 at element
            // alpha 128 draws at 128.
            bgPaint.setAlpha(Color.alpha(bgColor) * alpha / 255);
            canvas.drawRoundRect(bounds, padding, padding, bgPaint);
        }
        textPaint.setColor(textColor);
        textPaint.setAlpha(Color.alpha(textColor) * alpha / 255);
        // Centre alignment draws each line around bounds.centerX, matching the centred width
        // computed in refresh.
        textPaint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // ascent is negative, so subtracting it puts the first baseline one ascent below the
        // padded top; each later line moves down by the same line height that refresh used.
        float y = bounds.top + padding - fm.ascent;
        for (String line : text.split("\n", -1)) {
            canvas.drawText(line, bounds.centerX(), y, textPaint);
            y += fm.descent - fm.ascent;
        }
        canvas.restore();
    }

    @Override
    public TextElement clone() {
        TextElement copy = (TextElement) super.clone();
        // Each copy gets its own paints, because scaling and setTypeface change the text paint in
        // place.
        copy.textPaint = new Paint(textPaint);
        copy.bgPaint = new Paint(bgPaint);
        return copy;
    }
}
