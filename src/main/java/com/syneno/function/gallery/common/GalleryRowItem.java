/*
 * A LinearLayout row in a gallery list that is bound either as a section separator (type 1) with a
 * title and checkbox, or as a horizontal run of square thumbnail cells (types 2 and 4). bindCells
 * and bindSeparator store the bound data, mode and position so refresh() can later rebind with no
 * arguments, for example after setCheckStatus. Cell events arrive through the
 * GalleryCellItem.OnCellItemListener callbacks and go to the RowItemListener from setListener,
 * tagged with the row's position. Cell size is computed once at construction from the screen
 * width, and getItemHeight reports the height for the bound type.
 */
package com.syneno.function.gallery.common;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.absbase.utils.DisplayUtils;
import com.syneno.R;
import com.syneno.bean.SectionHeader;
import com.syneno.bean.ThumbnailBean;
import com.syneno.function.thumbnail.ThumbnailLoader;
import com.syneno.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementation of gallery list item (a separator or a thumbnail row)
 */
public class GalleryRowItem extends LinearLayout implements GalleryCellItem.OnCellItemListener {

    private int itemPadding;
    private int marginLeft;
    private int cellSize;
    /**
     * Edit-mode flag from the latest bind or setCheckStatus; it decides whether the separator
     * checkbox is visible.
     */
    private boolean checked;
    private int rowIndex;
    private int separatorHeight;
    /**
     * Used as is by the XML constructor; the other constructor overrides it before init() reads
     * it.
     */
    private int columnCount = 4;
    private boolean selectable = false;
    /**
     * The data last passed to bindCells; it is null after bindSeparator, which makes refresh()
     * skip the cell loop.
     */
    private List cells;
    /**
     * Row kind from the latest bind; height, click forwarding and thumbnail lookup all branch on
     * it.
     */
    private int type;
    private RowItemListener listener;
    private SectionHeader separatorBean;

    // Separator controls
    private TextView separatorText;
    private ImageView separatorCheckBox;

    public GalleryRowItem(Context context, int columnCount) {
        super(context);
        // LinearLayout skips its own drawing by default; this turns drawing back on.
        setWillNotDraw(false);
        // Must be set before init(), because cellSize is divided by the column count.
        this.columnCount = columnCount;
        init();
    }

    public GalleryRowItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        init();
    }

    private void init() {
        Resources r = getResources();
        itemPadding = r.getDimensionPixelSize(R.dimen.album_margin_item_padding);
        marginLeft = r.getDimensionPixelSize(R.dimen.album_margin_left);
        // Splits the screen width into equal square cells after both outer margins and the gaps
        // between columns, e.g. width 1080, padding 8, margin 16, 4 columns: (1080 - 24 - 32) / 4
        // = 256. Integer division drops any remainder.
        cellSize = (DisplayUtils.getScreenWidth() - (columnCount - 1) * itemPadding - marginLeft * 2) / columnCount;

        separatorHeight = r.getDimensionPixelOffset(R.dimen.gallery_separator_height);
        checked = false;
    }

    public int getType() {
        return type;
    }

    /**
     * Adds cell views but never removes them, so a row reused for a shorter list hides the surplus
     * cells instead.
     */
    public void bindCells(int type, ArrayList<Object> cells, boolean isEditMode, int position, boolean selectable) {
        this.type = type;
        this.checked = isEditMode;
        this.rowIndex = position;
        this.selectable = selectable;
        this.cells = cells; // required for refresh()

        int count;

        // Clears any separator from a previous bind so refresh() leaves the separator checkbox
        // alone on a cell row.
        separatorBean = null;

        // Type 2 is an image row, type 4 a video row
        if ((this.type == 2 || this.type == 4) && cells != null) {
            count = cells.size();

            // Cell views are created as a bind first needs them. Later binds reuse them and add
            // only the cells still missing, so a recycled short row can show a full row.
            if (getChildCount() < count) {
                for (int i = getChildCount(); i < count; i++) {
                    setOrientation(LinearLayout.HORIZONTAL);

                    // Create thumbnail cells
                    GalleryCellItem cell = new GalleryCellItem(getContext());
                    LayoutParams layoutParams = new LayoutParams(cellSize, cellSize);
                    // Only the first column gets the outer margin; with 4 columns, index 0 gets
                    // marginLeft and 1 to 3 get itemPadding.
                    if (i % columnCount == 0) {
                        layoutParams.leftMargin = marginLeft;
                    } else {
                        layoutParams.leftMargin = itemPadding;
                    }

                    addView(cell, layoutParams);
                    cell.setOnItemListener(this);
                }
            }

            // Walks every child, not just count, so cells left over from a longer bind are hidden.
            for (int i = 0; i < getChildCount(); i++) {
                GalleryCellItem cell = (GalleryCellItem) getChildAt(i);

                if (i < count) {
                    cell.setVisibility(View.VISIBLE);
                    // The cell tells videos by the item's type; the row is never single-select.
                    cell.bindData(cells.get(i), selectable, false);
                } else {
                    // INVISIBLE keeps the cell's space, so the visible cells keep their column
                    // positions.
                    cell.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    public void bindSeparator(int type, SectionHeader separator, boolean isEditMode, int position) {
        this.type = type;
        this.checked = isEditMode;
        this.rowIndex = position;
        this.separatorBean = separator;
        // With cells null, refresh() updates only the separator.
        this.cells = null; // required for refresh()

        // Type 1 is a separator row
        if (this.type == 1 && separator != null) {
            // The separator layout is inflated and wired once, on the first bind of an empty row;
            // later binds reuse the found views.
            if (getChildCount() == 0) {
                inflate(getContext(), R.layout.layout_gallery_separator, this);
                separatorText = (TextView) findViewById(R.id.separator_text);
                separatorCheckBox = (ImageView) findViewById(R.id.separator_checkbox);

                // Bind separator view controls
                ViewUtils.applyTitleStyle(separatorText);
                separatorCheckBox.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        onSeparatorClick();
                    }
                });
            }

            separatorCheckBox.setSelected(separator.isChecked());
            // The checkbox is shown only in edit mode but always reflects the header's checked
            // state.
            separatorCheckBox.setVisibility((checked ? View.VISIBLE : View.INVISIBLE));
            separatorText.setText(separator.getTitle());
        }
    }

    /**
     * Rebinds from the state stored by the last bind, so call it after changing edit mode or a
     * bean's checked flag.
     */
    public void refresh() {
        int count;

        // Refresh separator
        if (separatorCheckBox != null && separatorBean != null) {
            separatorCheckBox.setSelected(separatorBean.isChecked());
            separatorCheckBox.setVisibility((checked ? View.VISIBLE : View.INVISIBLE));
        }

        if (cells != null) {
            count = cells.size();

            // Refresh rows
            for (int i = 0; i < getChildCount(); i++) {
                GalleryCellItem cell = (GalleryCellItem) getChildAt(i);

                if (i < count) {
                    cell.setVisibility(View.VISIBLE);
                    // The cell tells videos by the item's type; the row is never single-select.
                    cell.bindData(cells.get(i), selectable, false);
                } else {
                    cell.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    // Find the item height based upon type
    public int getItemHeight() {
        // Cell rows are one square cell tall; any type that is not 1, 2 or 4 reports 0.
        if (this.type == 2 || this.type == 4) {
            return cellSize;
        } else if (this.type == 1) {
            return separatorHeight;
        }

        return 0;
    }

    public void setListener(RowItemListener listener) {
        this.listener = listener;
    }

    /**
     * Matches by identity (==), not equals(), and returns -1 when no child shows that bean.
     */
    private int indexOfCell(ThumbnailBean o) {
        View child;

        for (int i = 0; i < getChildCount(); i++) {
            child = getChildAt(i);

            if (child instanceof GalleryCellItem && ((GalleryCellItem) child).getData() == o) {
                return i;
            }
        }

        return -1;
    }

    public void setCheckStatus(boolean status) {
        this.checked = status;
    }

    private void onSeparatorClick() {
        if (listener != null) {
            // Reports the header and position from the most recent bindSeparator.
            listener.onSeparatorCheckClick(this, separatorBean, rowIndex);
        }
    }

    @Override
    public void onItemClick(GalleryCellItem c, ThumbnailBean o) {
        // Clicks are forwarded only while the row is bound as a cell row.
        if (this.type == 2 || this.type == 4) {
            if (listener != null) {
                listener.onCellSelected(this, o, rowIndex);
            }
        }
    }

    @Override
    public void onItemPressed(GalleryCellItem c, ThumbnailBean o) {
        // Press and release are forwarded for any row type and carry only the row, not the cell or
        // bean.
        if (listener != null) {
            listener.onRowCheckClick(this);
        }
    }

    @Override
    public void onItemReleased(GalleryCellItem c, ThumbnailBean o) {
        if (listener != null) {
            listener.onRowChecked(this);
        }
    }

    @Override
    public void onItemLongClick(GalleryCellItem c, ThumbnailBean o) {
        if (this.type == 2 || this.type == 4) {
            // Forwards only if the bean is still bound to one of this row's cells; the listener
            // then gets the long press first and the cell click second.
            if (indexOfCell(o) != -1) {
                if (listener != null) {
                    listener.onCellLongPress(this, o, rowIndex);
                    listener.onCellClick(c, o, rowIndex);
                }
            }
        }
    }

    /**
     * Returns a cell's loaded bitmap for the bean (matched by identity); otherwise it queues a
     * load and returns null, so callers must try again later. Separator rows return null without a
     * request.
     */
    public Bitmap getThumbnailBitmap(ThumbnailBean thumbnailBean) {
        if (this.type == 2 || this.type == 4) {

            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);

                if (child instanceof GalleryCellItem && ((GalleryCellItem) child).getData() == thumbnailBean) {
                    Bitmap b = ((GalleryCellItem) child).getThumbnail();
                    if (b != null) {
                        return b;
                    }
                    // Stops at the first matching cell even when it has no bitmap yet.
                    break;
                }
            }

            // No thumbnail is shown for this item yet; request it from the loader
            ThumbnailLoader.request(ThumbnailLoader.createRequest(thumbnailBean));
        }

        return null;
    }

    /**
     * Receiver of this row's events; a subclass must implement all six callbacks.
     */
    public static abstract class RowItemListener {
        public abstract void onCellClick(GalleryCellItem c, ThumbnailBean o, int rowIndex);

        public abstract void onCellSelected(GalleryRowItem r, ThumbnailBean o, int rowIndex);

        public abstract void onCellLongPress(GalleryRowItem r, ThumbnailBean o, int rowIndex);

        public abstract void onRowCheckClick(GalleryRowItem r);

        public abstract void onRowChecked(GalleryRowItem r);

        public abstract void onSeparatorCheckClick(GalleryRowItem r, SectionHeader h, int rowIndex);
    }
}
