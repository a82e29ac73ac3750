/*
 * An ArrayAdapter over a caller-supplied list of media folders, each shown as a cover image with
 * the folder name and item count, plus a folder multi-select mode. A long press, when the activity
 * has no valid source, selects that folder and turns selection mode on. In selection mode taps
 * toggle folders; otherwise taps go to the OnItemClickListener with the adapter's section and the
 * position. Selected folders live in a MyArrayList that reports every add, remove and clear to the
 * SelectionListener, and leaving selection mode deselects and clears them.
 */
package com.syneno.function.gallery.ui.adapter;

import android.app.Activity;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syneno.R;
import com.syneno.bean.ThumbnailFolder;
import com.syneno.function.gallery.ui.GalleryActivity;
import com.syneno.function.gallery.ui.OnItemClickListener;
import com.syneno.function.gallery.ui.SelectionListener;
import com.syneno.glide.GlideManagers;
import com.syneno.media.MediaUtils;
import com.syneno.utils.ViewUtils;

import java.util.ArrayList;

public class FolderListAdapter extends ArrayAdapter {

    /**
     * The caller's list; count and items come from it, not from ArrayAdapter's own storage, which
     * stays empty.
     */
    private ArrayList<ThumbnailFolder> folders;
    private int itemSize;
    private GalleryActivity activity;
    private int labelHeight;
    private OnItemClickListener clickListener;
    private int section;
    private boolean selectMode;
    private SelectionListener selectionListener;
    private ArrayList<ThumbnailFolder> selectedFolders;
    private LayoutInflater inflater;

    @Override
    public Object getItem(int position) {
        return getFolder(position);
    }

    @Override
    public int getCount() {
        return folders.size();
    }

    public ThumbnailFolder getFolder(int position) {
        // Returns null past the end instead of throwing.
        return position < folders.size() ? folders.get(position) : null;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        final ThumbnailFolder folder;

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.folder_item, null);
            // Each item is a square image of itemSize plus a label strip of labelHeight.
            convertView.setLayoutParams(new AbsListView.LayoutParams(itemSize, itemSize + labelHeight));
            holder.imageLayout = convertView.findViewById(R.id.image_layout);
            holder.thumbnailView = (ImageView) convertView.findViewById(R.id.iv);
            holder.maskView = (ImageView) convertView.findViewById(R.id.mask);
            holder.nameView = (TextView) convertView.findViewById(R.id.name);
            holder.countView = (TextView) convertView.findViewById(R.id.num);

            // Bind cached view controls
            ViewUtils.applyTextStyle(holder.nameView, holder.countView);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        folder = folders.get(position);

        // Listeners are set on every getView because they capture this position's folder, and
        // recycled views would otherwise act on an old one.
        holder.imageLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The folder is selected and added before the mode switch, so the listener sees a
                // count of 1 before onModeChanged(true); turning the mode on does not clear the
                // selection.
                if (!activity.hasValidSource() && !selectMode) {
                    folder.setCoverSelected(!selectMode);
                    selectedFolders.add(folder);
                    setSelectMode(!selectMode);
                }

                // Returning true consumes the long press, so no click follows it.
                return true;
            }
        });

        holder.imageLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (selectMode) {
                    folder.setCoverSelected(!folder.isCoverSelected());
                    // Updates only the tapped item's mask, searched inside the tapped layout,
                    // without redrawing the list.
                    v.findViewById(R.id.mask).setVisibility(folder.isCoverSelected() ? View.VISIBLE : View.GONE);
                    if (folder.isCoverSelected()) {
                        // Adding or removing through MyArrayList fires the count callback.
                        selectedFolders.add(folder);
                    } else {
                        selectedFolders.remove(folder);
                    }
                } else {
                    clickListener.onItemClick(section, position);
                }
            }
        });

        // 根据是否处于多选模式显示mask层
        if (selectMode) {
            boolean isCoverSelected = folder.isCoverSelected();
            holder.maskView.setVisibility(isCoverSelected ? View.VISIBLE : View.GONE);
        } else {
            holder.maskView.setVisibility(View.GONE);
        }

        holder.nameView.setText(folder.getName());
        // Shown in parentheses, e.g. 12 becomes "(12)".
        holder.countView.setText("(" + folder.getCount() + ")");

        // A default background shows behind the image until the load finishes.
        holder.thumbnailView.setBackgroundResource(R.drawable.album_icon_default);

        String coverPath = folder.getCover().getTitle();
        // The cover's title is used as the file path; video types load through Glide's default
        // path, and anything else, including unknown types, loads as a bitmap.
        if (MediaUtils.getFileType(coverPath) != null && MediaUtils.isVideoFileType(MediaUtils.getFileType(coverPath).fileType)) {
            GlideManagers.with((Activity) getContext()).load(coverPath).into(holder.thumbnailView);
        } else {
            GlideManagers.with((Activity) getContext()).asBitmap().load(
                    Uri.parse(coverPath).toString()).into(holder.thumbnailView);
        }
        return convertView;
    }

    @Override
    public boolean isEmpty() {
        // A null or empty folder list counts as empty.
        return folders == null || folders.size() == 0 ? true : false;
    }

    @Override
    public boolean isEnabled(int position) {
        return super.isEnabled(position);
    }

    /**
     * Does nothing if the mode is unchanged. Turning it off clears the selection before notifying
     * the listener, then redraws every item so the masks match.
     */
    public void setSelectMode(boolean isEditMode) {
        if (isEditMode != selectMode) {
            this.selectMode = isEditMode;
            if (!selectMode) {
                clearSelection();
            }
            if (selectionListener != null) {
                selectionListener.onModeChanged(selectMode);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Resets each folder's flag first, then clear() reports a count of 0.
     */
    public void clearSelection() {
        int count = selectedFolders.size();

        // Deselect media
        for (int i = 0; i < count; i++) {
            selectedFolders.get(i).setCoverSelected(false);
        }

        // Reset selection list
        selectedFolders.clear();
    }

    protected FolderListAdapter(GalleryActivity activity, ArrayList<ThumbnailFolder> folders, int itemSize,
                                int labelHeight, int section, OnItemClickListener clickListener,
                                SelectionListener selectionListener) {
        // Resource 0 because getView inflates its own layout.
        super(activity, 0);
        this.activity = activity;
        this.folders = folders;
        this.itemSize = itemSize;
        this.labelHeight = labelHeight;
        this.section = section;
        this.clickListener = clickListener;
        this.selectionListener = selectionListener;
        this.inflater = LayoutInflater.from(activity);
        MyArrayList<ThumbnailFolder> selected = new MyArrayList<>();
        // The owner must be set before the first add or remove, since those reach the listener
        // through it.
        selected.owner = this;
        this.selectedFolders = selected;
    }

    /**
     * A selection list that reports its size to the owner's SelectionListener after each change;
     * ImageFolder is only the type parameter.
     */
    class MyArrayList<ImageFolder> extends ArrayList<ImageFolder> {
        FolderListAdapter owner;

        @Override
        public boolean remove(Object object) {
            boolean result = super.remove(object);

            if (owner.selectionListener != null) {
                // Reported even when the object was not in the list; the video flag is always
                // false for folders.
                owner.selectionListener.onSelectedCountChanged(false, this.size());
            }

            return result;
        }

        @Override
        public boolean add(ImageFolder object) {
            boolean result = super.add(object);

            if (owner.selectionListener != null) {
                owner.selectionListener.onSelectedCountChanged(false, this.size());
                // Reports all selected when the selection size reaches the folder count, e.g. the
                // fifth add with five folders.
                if (this.size() == owner.folders.size()) {
                    owner.selectionListener.onAllSelected(true);
                }
            }

            return result;
        }

        @Override
        public void clear() {
            super.clear();
            if (owner.selectionListener != null) {
                owner.selectionListener.onSelectedCountChanged(false, this.size());
            }
        }

        /**
         * Same as clear(), but the count callback fires only when shouldNotify is true.
         */
        public void clear(boolean shouldNotify) {
            super.clear();
            // Notify the listener only when asked to
            if (shouldNotify && owner.selectionListener != null) {
                owner.selectionListener.onSelectedCountChanged(false, this.size());
            }
        }
    }

    /**
     * Caches an item's child views in the item's tag, so recycled views skip findViewById.
     */
    public static class ViewHolder {
        ImageView thumbnailView;
        TextView nameView;
        TextView countView;
        ImageView maskView;
        View imageLayout;
    }
}
