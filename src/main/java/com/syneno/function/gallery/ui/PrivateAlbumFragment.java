/*
 * Switches one page between an album grid and a sectioned item grid by the status field, and
 * render shows the matching list from the albums and items fields. reload rereads the albums from
 * GalleryDirs and is the common refresh path for data callbacks, EventBus events, deletes, renames
 * and finished imports. Selection mode lives in the ListGridAdapter and is mirrored to the
 * SelectionListener. Picker mode, judged by the activity's hasValidSource, turns a tap into
 * returning a plain copy. Imports and shares run asynchronously and are counted down: imports by
 * pendingImports, shares by a per-call counter.
 */
package com.syneno.function.gallery.ui;

import android.app.Activity;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialogFragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syneno.R;
import com.syneno.app.BaseGalleryActivity;
import com.syneno.bean.BitmapBean;
import com.syneno.bean.DateGroup;
import com.syneno.bean.DownloadResult;
import com.syneno.bean.SectionHeader;
import com.syneno.bean.ThumbnailBean;
import com.syneno.bean.ThumbnailFolder;
import com.syneno.event.AlbumRefreshEvent;
import com.syneno.event.PhotoEvent;
import com.syneno.function.gallery.common.GalleryCellItem;
import com.syneno.function.gallery.common.GalleryRowItem;
import com.syneno.function.gallery.ui.adapter.AlbumAdapter;
import com.syneno.function.gallery.ui.adapter.ListGridAdapter;
import com.syneno.function.gallery.utils.GalleryDirs;
import com.syneno.function.gallery.utils.ItemListener;
import com.syneno.function.gallery.utils.LoadCallback;
import com.syneno.function.gallery.utils.SharedPrefsHelper;
import com.syneno.media.MediaTypes;
import com.syneno.media.MediaUtils;
import com.syneno.ui.activity.ShowActivity;
import com.syneno.ui.dialog.AlbumOptionsDialog;
import com.syneno.ui.dialog.EditDialogs;
import com.syneno.utils.FileNameUtils;
import com.syneno.utils.MediaOpener;
import com.syneno.utils.ToastUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The vault's album page: the album list (status 2) and, inside an album (status 3), its items in
 * date sections with selection, import, share and delete. In picker modes a tap on an item returns
 * a plain copy of it.
 */
public class PrivateAlbumFragment extends BaseGalleryActivity implements AlbumAdapter.OnAlbumClickListener {
    private static final int STATUS_LIST = 2;
    private static final int STATUS_ALBUM = 3;
    private static final int REQUEST_CODE_IMPORT = 10001;
    private static final int COLUMNS = 4;

    /**
     * Told when selection mode changes, how many items are selected and whether everything is
     * selected; see notifySelection and leaveSelection.
     */
    private final SelectionListener selectionListener;
    private final OnIndexChangeListener indexListener;
    private int status = STATUS_LIST;
    /**
     * Name of the open album, null on the list; reload finds the album again by this name.
     */
    private String album;
    private List<ThumbnailFolder> albums = new ArrayList<>();
    /**
     * Items of the open album; the grid, the ShowActivity start index and the all-selected test in
     * notifySelection all use this list.
     */
    private ArrayList<ThumbnailBean> items = new ArrayList<>();
    private AlbumAdapter albumAdapter;
    private ListGridAdapter gridAdapter;
    private RecyclerView albumList;
    private RecyclerView itemList;
    private View addButton;
    private View addWord;
    /**
     * Imports still running in the current batch; when importDone brings it to 0 the saving
     * animation closes.
     */
    private int pendingImports;

    public PrivateAlbumFragment(SelectionListener selectionListener, OnIndexChangeListener indexListener) {
        this.selectionListener = selectionListener;
        this.indexListener = indexListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the whole fragment lifetime, so PhotoEvent and AlbumRefreshEvent reload
        // the data even without views, and render then skips the views.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_private_album, container, false);
        albumAdapter = new AlbumAdapter(this);
        albumList = (RecyclerView) root.findViewById(R.id.album_list);
        albumList.setLayoutManager(new GridLayoutManager(getContext(), 2));
        albumList.setAdapter(albumAdapter);
        gridAdapter = new ListGridAdapter(COLUMNS, rowListener);
        itemList = (RecyclerView) root.findViewById(R.id.item_list);
        itemList.setLayoutManager(new LinearLayoutManager(getContext()));
        itemList.setAdapter(gridAdapter);
        addButton = root.findViewById(R.id.btn_add);
        addWord = root.findViewById(R.id.btn_add_word);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startImport();
            }
        });
        // The views exist only from here on, so this first reload is the one that fills them.
        reload(true);
        return root;
    }

    public int getStatus() {
        return status;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public ListGridAdapter getAdapter() {
        return gridAdapter;
    }

    /**
     * Reads the albums again; the open album's items follow, or the list shows when it is gone.
     */
    public void reload(boolean force) {
        // When no album has the stored name any more, the page drops back to the list instead of
        // showing stale items.
        albums = GalleryDirs.INSTANCE.albums();
        if (status == STATUS_ALBUM) {
            ThumbnailFolder folder = findAlbum(album);
            if (folder == null) {
                showList();
                return;
            }
            items = folder.getItems();
        }
        render();
    }

    private ThumbnailFolder findAlbum(String name) {
        for (ThumbnailFolder folder : albums) {
            if (folder.getName().equals(name)) {
                return folder;
            }
        }
        return null;
    }

    private void render() {
        // Before onCreateView there are no views to update; reload has already updated the data
        // fields.
        if (albumList == null) {
            return;
        }
        boolean inAlbum = status == STATUS_ALBUM;
        albumList.setVisibility(inAlbum ? View.GONE : View.VISIBLE);
        itemList.setVisibility(inAlbum ? View.VISIBLE : View.GONE);
        addButton.setVisibility(inAlbum ? View.VISIBLE : View.GONE);
        addWord.setVisibility(addButton.getVisibility());
        // The adapter draws its last entry as the create tile.
        List<ThumbnailFolder> data = new ArrayList<>(albums);
        data.add(new ThumbnailFolder());
        albumAdapter.setData(data);
        if (inAlbum) {
            // Groups the items into date sections relative to the current time, COLUMNS cells to a
            // row; the adapter gets both the rows and the flat item list.
            ArrayList<Object> rows = galleryActivity().buildSectionedItems(items, new HashMap<String, Integer>(),
                    new DateGroup(System.currentTimeMillis()), COLUMNS, null);
            gridAdapter.setData(rows, items);
        }
    }

    private GalleryActivity galleryActivity() {
        return (GalleryActivity) getActivity();
    }

    private void openAlbum(ThumbnailFolder folder) {
        // status changes before render so that render shows the item grid; the index listener is
        // told 0, as in showList.
        status = STATUS_ALBUM;
        album = folder.getName();
        items = folder.getItems();
        render();
        indexListener.onIndexSelected(0);
    }

    private void showList() {
        // Selection mode ends first, so the listener hears that it ended before the list replaces
        // the items.
        if (gridAdapter != null && gridAdapter.isEditMode()) {
            leaveSelection();
        }
        status = STATUS_LIST;
        album = null;
        items = new ArrayList<>();
        render();
        indexListener.onIndexSelected(0);
    }

    @Override
    public void onDataLoaded() {
        if (status == STATUS_ALBUM) {
            // Inside an album the title is the album's name.
            galleryActivity().showTitle(album);
        }
    }

    @Override
    public void onRefreshData() {
        reload(true);
    }

    @Override
    public void onDataCleared() {
        reload(true);
    }

    /**
     * Both events arrive on the main thread and only reload.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPhotoEvent(PhotoEvent event) {
        reload(true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAlbumRefreshEvent(AlbumRefreshEvent event) {
        reload(true);
    }

    // Back button: inside an album it returns to the list.
    @Override
    public boolean onLongClickView(View view) {
        if (status == STATUS_ALBUM) {
            showList();
            return true;
        }
        return false;
    }

    @Override
    public boolean onKeyPressed(int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return false;
        }
        // Back first ends selection mode and then leaves the album; on the list it returns false
        // so that the caller handles back.
        if (gridAdapter != null && gridAdapter.isEditMode()) {
            leaveSelection();
            return true;
        }
        return onLongClickView(null);
    }

    // Cancel button
    @Override
    public void onClickView(View view) {
        leaveSelection();
    }

    // Share button: plain copies of the selected items go to a share chooser.
    @Override
    public void onDoubleClickView(View view) {
        final ArrayList<ThumbnailBean> selected = gridAdapter.getSelected();
        final ArrayList<Uri> uris = new ArrayList<>();
        // The counter is held in an array so the callbacks can count it down; it drops on success
        // and failure alike, so the chooser opens once with the copies that worked. Example: with
        // 3 selected and 1 failing, the chooser gets 2 Uris after the third callback. With nothing
        // selected, no download starts.
        final int[] remaining = {selected.size()};
        for (ThumbnailBean item : selected) {
            GalleryDirs.INSTANCE.download(hiddenPath(item), new LoadCallback() {
                @Override
                public void onStart() {
                }

                @Override
                public void onSuccess(DownloadResult result) {
                    uris.add(MediaOpener.uriOf(new File(result.getPath())));
                    if (--remaining[0] == 0) {
                        share(uris);
                    }
                }

                @Override
                public void onFailure(String msg) {
                    if (--remaining[0] == 0) {
                        share(uris);
                    }
                }
            });
        }
    }

    private void share(ArrayList<Uri> uris) {
        // If every download failed or the fragment has left its activity, no chooser opens.
        if (uris.isEmpty() || getActivity() == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("*/*");
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(intent, getString(R.string.album_share)));
    }

    // Delete button: asks, then removes the selected items from the vault.
    @Override
    public void onTouchView(View view) {
        final ArrayList<ThumbnailBean> selected = gridAdapter.getSelected();
        if (selected.isEmpty()) {
            return;
        }
        new AlertDialog.Builder(getActivity())
                .setMessage(R.string.album_delete_items_confirm)
                .setNegativeButton(R.string.dialog_default_negative_text, null)
                .setPositiveButton(R.string.album_delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Deletes the items, then ends selection before reload so the rebuilt grid
                        // starts with nothing selected.
                        GalleryDirs.INSTANCE.delete(selected);
                        leaveSelection();
                        reload(true);
                    }
                })
                .show();
    }

    public void selectAll(boolean selectAll) {
        gridAdapter.setSelectAll(selectAll);
        notifySelection();
    }

    public void onSelectionCleared() {
        // No item is selected, so no section stays checked.
        gridAdapter.setSelectAll(false);
    }

    private void enterSelection() {
        gridAdapter.setEditMode(true);
        selectionListener.onModeChanged(true);
    }

    private void leaveSelection() {
        // The selection is cleared before edit mode ends, and the listener hears all-selected
        // false before the mode change.
        gridAdapter.setSelectAll(false);
        gridAdapter.setEditMode(false);
        selectionListener.onAllSelected(false);
        selectionListener.onModeChanged(false);
    }

    private void notifySelection() {
        int count = gridAdapter.getSelected().size();
        // Example: in an album of 12 items, 12 selected reports all selected; 11 selected reports
        // a count of 11 and not all.
        selectionListener.onSelectedCountChanged(count == items.size(), count);
        selectionListener.onAllSelected(count == items.size());
    }

    private final GalleryRowItem.RowItemListener rowListener = new GalleryRowItem.RowItemListener() {
        // After a long press: the pressed item joins the selection.
        @Override
        public void onCellClick(GalleryCellItem c, ThumbnailBean o, int rowIndex) {
            if (gridAdapter.isEditMode()) {
                gridAdapter.toggle(o);
                notifySelection();
            }
        }

        @Override
        public void onCellSelected(GalleryRowItem r, ThumbnailBean o, int rowIndex) {
            // A tap toggles the item in selection mode and returns it in picker mode; otherwise it
            // opens the viewer at the item's position in items.
            if (gridAdapter.isEditMode()) {
                gridAdapter.toggle(o);
                notifySelection();
            } else if (galleryActivity().hasValidSource()) {
                pick(o);
            } else {
                ShowActivity.Companion.start(getActivity(), album, items, items.indexOf(o));
            }
        }

        @Override
        public void onCellLongPress(GalleryRowItem r, ThumbnailBean o, int rowIndex) {
            // Selection mode is not offered in picker modes, and the long press only switches the
            // mode on.
            if (!gridAdapter.isEditMode() && !galleryActivity().hasValidSource()) {
                enterSelection();
            }
        }

        @Override
        public void onRowCheckClick(GalleryRowItem r) {
        }

        @Override
        public void onRowChecked(GalleryRowItem r) {
            // Passed on to the activity's onRowTouchEnd.
            galleryActivity().onRowTouchEnd(r);
        }

        @Override
        public void onSeparatorCheckClick(GalleryRowItem r, SectionHeader h, int rowIndex) {
            // Toggles every item of the section at rowIndex, then reports the new count.
            gridAdapter.toggleSection(rowIndex);
            notifySelection();
        }
    };

    /**
     * Picker modes: returns a plain copy of the item, as its Uri and as a BitmapBean in the
     * Bundle extra "images", then closes the screen.
     */
    private void pick(final ThumbnailBean item) {
        GalleryDirs.INSTANCE.download(hiddenPath(item), new LoadCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(DownloadResult result) {
                Activity activity = getActivity();
                // The download can finish after the fragment has left its activity; then there is
                // nothing to return a result to.
                if (activity == null) {
                    return;
                }
                File file = new File(result.getPath());
                BitmapBean bean = new BitmapBean();
                bean.path = file.getPath();
                bean.filePath = file.getPath();
                bean.uri = MediaOpener.uriOf(file);
                // The height field carries the media type, as onActivityResult stores it at
                // import.
                bean.type = item.getHeight();
                bean.timestamp = item.getTimestamp();
                bean.size = file.length();
                bean.sourceType = 1;
                Bundle bundle = new Bundle();
                // The BitmapBean goes into a Bundle under "images", and that Bundle goes into the
                // Intent under "images" as well, beside the Uri set as data.
                bundle.putParcelable("images", bean);
                Intent data = new Intent();
                data.setData(bean.uri);
                data.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                data.putExtra("images", bundle);
                activity.setResult(Activity.RESULT_OK, data);
                activity.finish();
            }

            @Override
            public void onFailure(String msg) {
            }
        });
    }

    private static String hiddenPath(ThumbnailBean item) {
        // The vault file lives in the GalleryDirs directory under the name toFileName gives the
        // item's path, the same key the import uses for its record.
        return new File(GalleryDirs.INSTANCE.getDir(), FileNameUtils.toFileName(item.getPath())).getPath();
    }

    // The album list: the more button opens the options, a tap opens the album or the create tile.
    @Override
    public void onAlbumClick(int position) {
        // Rename and delete act on the album captured here at position; rename reloads through the
        // name dialog and delete reloads after confirming.
        final ThumbnailFolder folder = albums.get(position);
        new AlbumOptionsDialog(new AlbumOptionsDialog.Callback() {
            @Override
            public void onRename(AppCompatDialogFragment dialog) {
                dialog.dismiss();
                showNameDialog(folder.getName());
            }

            @Override
            public void onDelete(AppCompatDialogFragment dialog) {
                dialog.dismiss();
                new AlertDialog.Builder(getActivity())
                        .setMessage(R.string.album_delete_confirm)
                        .setNegativeButton(R.string.dialog_default_negative_text, null)
                        .setPositiveButton(R.string.album_delete, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface d, int which) {
                                GalleryDirs.INSTANCE.deleteAlbum(folder.getName());
                                reload(true);
                            }
                        })
                        .show();
            }
        }).show(getChildFragmentManager(), "album_options");
    }

    @Override
    public void onItemClick(int position) {
        // The adapter holds one entry more than albums (the create tile that render appends), so
        // position == albums.size() means create.
        if (position < albums.size()) {
            openAlbum(albums.get(position));
        } else {
            showNameDialog(null);
        }
    }

    /**
     * The name dialog creates an album (current null) or renames one. It stays open on an empty
     * or existing name and says why.
     */
    private void showNameDialog(final String current) {
        EditDialogs.EditDialogConfig config = new EditDialogs.EditDialogConfig()
                .setTitle(getString(current == null ? R.string.album_create : R.string.album_rename))
                .setShowDetail(false)
                .setShowEditText(true)
                .setEtContent(current == null ? "" : current);
        EditDialogs.INSTANCE.createEditDialog(getActivity(), config, new EditDialogs.EditDialogListener() {
            @Override
            public void onButtonClick(AlertDialog dialog) {
            }

            @Override
            public void onConfirm(AlertDialog dialog, String text) {
                // The name is trimmed, and the dialog is dismissed only after an album was created
                // or renamed.
                String name = text.trim();
                if (name.isEmpty()) {
                    ToastUtils.show(getString(R.string.album_name_empty));
                } else if (GalleryDirs.INSTANCE.hasAlbum(name)) {
                    ToastUtils.show(getString(R.string.album_name_exists));
                } else {
                    if (current == null) {
                        GalleryDirs.INSTANCE.createAlbum(name);
                    } else {
                        GalleryDirs.INSTANCE.renameAlbum(current, name);
                    }
                    dialog.dismiss();
                    reload(true);
                }
            }
        }).show();
    }

    // Import: the system picker's files move into the open album under the saving animation.
    private void startImport() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // Started from the activity with REQUEST_CODE_IMPORT, the code that onActivityResult
        // checks.
        getActivity().startActivityForResult(intent, REQUEST_CODE_IMPORT);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE_IMPORT || resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        List<Uri> uris = new ArrayList<>();
        // A multiple pick arrives as ClipData, a single pick as the Intent's data.
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                uris.add(clip.getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        if (uris.isEmpty()) {
            return;
        }
        final GalleryActivity activity = galleryActivity();
        activity.showSavingAnimation();
        // The count covers the whole batch before any work starts; each skipped Uri calls
        // importDone directly, and each encrypt outcome calls it from its listener.
        pendingImports = uris.size();
        for (Uri uri : uris) {
            String path = pathOf(uri);
            // a name already in the vault keeps its file and record; this picture stays where it is
            if (path == null || SharedPrefsHelper.getObject(activity, FileNameUtils.toFileName(path)) != null) {
                importDone();
                continue;
            }
            File file = new File(path);
            ThumbnailBean bean = new ThumbnailBean();
            bean.setTitle(path);
            bean.setUri(uri);
            bean.setTimestamp(file.lastModified());
            MediaUtils.MediaFileType type = MediaUtils.getFileType(path);
            // A file of unknown type is stored as an image; the type is kept in the height field.
            bean.setHeight(type == null ? MediaTypes.IMAGE : type.fileType);
            // The thumbnail record is stored under the file name before encrypting, the key that
            // the duplicate check above and hiddenPath both use.
            SharedPrefsHelper.putObject(activity, FileNameUtils.toFileName(path), GalleryDirs.INSTANCE.toLocalThumbnail(bean));
            // Encrypts the file into the open album; success and failure both count it as done.
            GalleryDirs.INSTANCE.encrypt(new DownloadResult(file.length(), file.lastModified(), path, album), new ItemListener() {
                @Override
                public void onStart() {
                }

                @Override
                public void onSuccess(DownloadResult result) {
                    importDone();
                }

                @Override
                public void onFailure(String videoPath, DownloadResult result) {
                    importDone();
                }
            });
        }
    }

    private void importDone() {
        // Example: 3 Uris set the count to 3; the first two calls return here, and the third plays
        // the close animation once.
        if (--pendingImports > 0) {
            return;
        }
        final GalleryActivity activity = galleryActivity();
        // playThen fills the ring and fades it out; only then does the activity hide the saving
        // view and the album reload with the new items.
        activity.savingView.playThen(new Runnable() {
            @Override
            public void run() {
                activity.hideSavingAnimation();
                reload(true);
            }
        });
    }

    // A file Uri gives its path; a content Uri the path of its media row.
    private String pathOf(Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        try (Cursor cursor = getActivity().getContentResolver().query(uri,
                new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            // No row, a null cursor or a query that throws gives null, and the caller then skips
            // that Uri; try-with-resources closes the cursor.
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        } catch (RuntimeException e) {
            return null;
        }
    }
}
