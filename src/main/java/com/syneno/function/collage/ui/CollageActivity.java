/*
 * Collage editor screen that takes a list of BitmapBean items from its Intent, prepares them on a
 * background task and then lays them out in a CollageRelativeLayout, with sticker/text and doodle
 * layers stacked over it. The bottom tabs set tabMode through selectBottomTab, and the edit bar's
 * done and cancel buttons then settle the change in onDoneEdit or onCancelEdit. A pop menu acts on
 * the tapped item; its tag holds that item's view. bitmaps and bitmapBeans stay index-aligned
 * through every swap, replace and delete. Still images are saved by an AsyncTask. Video collages
 * are merged on a worker thread and finished by a SaveVideoFinishEvent on the main thread. Both
 * save paths go through the ad step before sharing, and the saving flag is shared between them.
 */
package com.syneno.function.collage.ui;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.airbnb.lottie.LottieAnimationView;
import com.android.absbase.AppContext;
import com.android.absbase.utils.DisplayUtils;
import com.android.absbase.utils.FileHelper;
import com.android.absbase.utils.PendingTask;
import com.android.absbase.utils.ThreadUtils;
import com.syneno.R;
import com.syneno.ads.Configger;
import com.syneno.ads.InterstitialAdHelper;
import com.syneno.app.AppApplication;
import com.syneno.app.AppPrefs;
import com.syneno.bean.BitmapBean;
import com.syneno.bean.DownloadResult;
import com.syneno.bean.EmojiBean;
import com.syneno.bean.LocalThumbnailBean;
import com.syneno.bean.ThumbnailBean;
import com.syneno.billing.BillingActivity.BillingLauncher;
import com.syneno.event.AlbumRefreshEvent;
import com.syneno.event.FilterRefreshEvent;
import com.syneno.event.FilterSortEvent;
import com.syneno.event.SaveVideoFinishEvent;
import com.syneno.event.ShareContinueEvent;
import com.syneno.event.StickerRefreshEvent;
import com.syneno.event.TemplateRefreshEvent;
import com.syneno.function.bitmap.BitmapValidator;
import com.syneno.function.collage.template.CollageLayoutListener;
import com.syneno.function.collage.template.CollageRatio;
import com.syneno.function.collage.template.CollageTemplate;
import com.syneno.function.collage.template.CollageTemplateProvider;
import com.syneno.function.edit.EditElement;
import com.syneno.function.edit.TextElement;
import com.syneno.function.edit.ui.BaseMediaEditActivity;
import com.syneno.function.edit.ui.CustomTabButton;
import com.syneno.function.edit.ui.DoodleBarView;
import com.syneno.function.edit.ui.EmojiBarView;
import com.syneno.function.edit.ui.MediaContainerView;
import com.syneno.function.edit.ui.SavingVideoAnimationView;
import com.syneno.function.edit.ui.StickerSettingTopView;
import com.syneno.function.edit.ui.StickerSettingView;
import com.syneno.function.edit.ui.TextBarView;
import com.syneno.function.gallery.ui.GalleryActivity;
import com.syneno.function.gallery.utils.GalleryDirs;
import com.syneno.function.gallery.utils.ItemListener;
import com.syneno.function.gallery.utils.SharedPrefsHelper;
import com.syneno.function.graffiti.GraffitoView;
import com.syneno.function.image.ThumbnailLoader;
import com.syneno.function.share.ui.ShareActivity;
import com.syneno.function.sticker.emoji.EmojiLoadListener;
import com.syneno.function.sticker.emoji.EmojiManager;
import com.syneno.function.sticker.emoji.ui.StickerEditView;
import com.syneno.function.sticker.emoji.ui.StickerPanelView;
import com.syneno.ga.GAUtils;
import com.syneno.glide.ImageLoader;
import com.syneno.media.MediaTypes;
import com.syneno.media.ThumbnailDecoder;
import com.syneno.log.Logger;
import com.syneno.ui.view.BackgroundBarView2;
import com.syneno.ui.view.IndicativeHorizontalScrollView;
import com.syneno.ui.view.TextureVideoView;
import com.syneno.utils.AsyncTask;
import com.syneno.utils.BitmapCache;
import com.syneno.utils.FileNameUtils;
import com.syneno.utils.FileUtils;
import com.syneno.utils.MediaFileUtils;
import com.syneno.utils.MediaOpener;
import com.syneno.utils.ToastUtils;
import com.syneno.utils.ViewBounds;
import com.syneno.utils.ViewUtils;
import com.syneno.video.PhotoEditorNative;
import com.syneno.video.TrackInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as listener for the collage layout's item, drag and exchange callbacks, the sticker/text
 * container, and per-item media players; initViews registers it on each of those views after the
 * load task succeeds.
 */
public class CollageActivity extends BaseMediaEditActivity implements View.OnClickListener,
        CollageRelativeLayout.OnBitmapExchangeListener, CollageRelativeLayout.OnOperationListener,
        CollageOperationListener, MediaContainerView.ContainerListener, StickerEditView.StickerEditListener,
        TextureVideoView.MediaPlayerCallback {

    /**
     * onActivityResult branches on these two request codes; the replace result swaps the currently
     * selected collage item.
     */
    private static final int REQUEST_CODE_REPLACE = 101;
    private static final int REQUEST_CODE_FILTER = 102;

    private static final int LAYOUT_MODE_COLLAGE = 0;

    private static final int EDIT_FLAG_DEFAULT = 0;

    /**
     * Values tabMode can hold; onDoneEdit and onCancelEdit branch on them, and those two methods
     * also test the literal 6, which has no constant here.
     */
    private static final int TAB_MODE_DEFAULT = 0;
    private static final int TAB_MODE_RATIO = 1;
    private static final int TAB_MODE_FRAME = 2;
    private static final int TAB_MODE_BACKGROUND = 3;
    private static final int TAB_MODE_STICKER = 4;
    private static final int TAB_MODE_STICKER_SETTING = 5;
    private static final int TAB_MODE_TEXT = 7;
    private static final int TAB_MODE_DOODLE = 8;
    private static final int TAB_VOICE = 9;
    private static final int TAB_MODE_VIDEO_MODE = 10;
    private static final int TAB_MODE_IMAGE_EDIT = 11;

    /**
     * One thumbnail per entry of bitmapBeans at the same index; swap, replace and delete update
     * both lists together so index i always describes the same item.
     */
    public ArrayList<Bitmap> bitmaps;
    private int layoutMode = LAYOUT_MODE_COLLAGE;
    private int editFlag = EDIT_FLAG_DEFAULT;
    private int tabMode;
    /**
     * Set by onEditStart and cleared by onEditEnd, so suspendRendering is called at most once per
     * edit session.
     */
    private boolean renderingSuspended;
    /**
     * Playback mode for video and GIF items: the video mode tab flips it, and it is passed to
     * startPlayback, chosen on in onCompletion and used by the video export.
     */
    private boolean inOrder = true;
    /**
     * Number of collage items; equals bitmaps.size() after initViews, drops by one per delete, and
     * picks the template list in loadCollageWithRatio.
     */
    private int itemCount;
    private ArrayList<BitmapBean> bitmapBeans;
    /**
     * Holds the single bitmap when itemCount is 1 and is empty otherwise; loadCollageWithRatio
     * hands this list to the layout in that one-item case.
     */
    private ArrayList<Bitmap> singleBitmaps;
    private String backgroundName;
    private RelativeLayout imageContent;
    private CollageRelativeLayout collageLayout;
    private FrameBarView frameBar;
    private GraffitoView graffitoView;
    /**
     * Per-item menu; its tag is the item view it currently acts on, and hidePopMenu resets the tag
     * to null.
     */
    public View popMenu;
    private TextBarView textBar;
    private StickerSettingView stickerSettingView;
    private StickerSettingTopView stickerTopView;
    private MediaContainerView containerView;
    private View topLayout;
    private LinearLayout editOperationLayout;
    private EmojiBarView emojiBar;
    private View editCancelView;
    private View doneView;
    private ImageView exitView;
    private DoodleBarView doodleBar;
    private BackgroundBarView2 backgroundBarView;
    private CollageCoverView coverView;
    /**
     * Cache files written by copyVideoTempFiles and transcodeVideo; deleteTempFiles removes them
     * all in onDestroy. Null until the first temp file is made.
     */
    private ArrayList<String> tempFiles;
    /**
     * Written in the filter result's background step and read in its post step on the main thread.
     */
    private Bitmap decodedBitmap;
    private BitmapBean decodedBean;
    /**
     * True when any incoming bean has getSourceType() equal to 1; both save paths then register
     * the output and encrypt it through GalleryDirs before sharing.
     */
    private boolean fromVault = false;
    /**
     * Collage-wide sound state from the sound tab; applying it overwrites the sound setting of
     * every CollageVideoView child.
     */
    private boolean soundOn = false;

    private View progressLayout;
    private TextView progressText;
    private View loadingCover;
    private ProgressBar loadingProgress;
    private LinearLayout bottomLayout;
    private RelativeLayout contentLayout;
    private IndicativeHorizontalScrollView ratioScrollView;
    private LinearLayout ratioListLayout;
    private CollageTemplateBarView templateBar;

    private LinearLayout editOperationView;
    private View bottomTab;
    /**
     * True while the bottom tab is meant to be shown; the back key cancels the open edit when this
     * is false.
     */
    private boolean bottomTabShown;
    /**
     * Remembers which bar hidePopMenu brings back: true after the bottom tab is shown, false after
     * the edit bar is shown.
     */
    private boolean bottomBarShown = true;
    /**
     * Mirrors the last setEditBarVisible call; onElementSelected reads it to decide whether the
     * text tab still has to be opened.
     */
    private boolean editBarShown;

    private TabItem ratioTab;
    private TabItem stickerTab;
    private TabItem textTab;
    private TabItem graffiti;
    private TabItem videoModeTab;
    private TabItem soundTab;

    private TabItem closeItem;
    private TabItem replaceItem;
    private TabItem rotateItem;
    private TabItem mirrorItem;
    private TabItem voiceOffItem;
    private TabItem swapItem;
    private TabItem flipItem;
    private TabItem deleteItem;

    private Animation bottomInAnim;
    private Animation bottomOutAnim;
    private Animation topInAnim;
    private Animation topOutAnim;

    private TextView titleView;
    private TextView saveButton;

    @SuppressWarnings("FieldCanBeLocal")
    private AsyncTask loadTask;

    private EmojiManager emojiManager;
    /**
     * True while a video export runs; it blocks a second export, keeps onResume from restarting
     * playback and onCompletion from advancing, and once cleared makes deleteFileIfNotSaving
     * discard the export's output.
     */
    private boolean saving = false;

    @SuppressWarnings("FieldCanBeLocal")
    private Handler handler;

    private boolean unusedFlagA = true;
    private boolean unusedFlagB = true;
    private String templatePackageName = "";
    private boolean unusedFlagC = false;
    private boolean pendingFlag = false;
    /**
     * Item count above which, when getPssAwasd() is below 1, saving goes to BillingLauncher and
     * the save button shows a crown; for example 16 items with this limit of 15.
     */
    private int freeItemLimit = 15;

    private SavingVideoAnimationView savingAnimView;
    private AlertDialog exitDialog;
    private AlertDialog deleteDialog;
    /**
     * Created on the first top bar change in animateTopBar and released in onDestroy.
     */
    private ValueAnimator topAnimator;
    private int topHeight;
    private InterstitialAdHelper adHelper;
    /**
     * Set by runAfterAd; while true, finish() no longer calls adHelper.onActivityFinish.
     */
    private boolean skipDestroy;
    /**
     * Key passed to ShareActivity; a ShareContinueEvent carrying the same key finishes this
     * activity.
     */
    private String shareId;

    /**
     * When the drag cover hides, the collage puts back the item it lifted for the drag.
     */
    private CollageCoverListener coverListener = new CollageCoverListener() {
        @Override
        public void onCoverStateChanged(boolean shown) {
            if (!shown)
                collageLayout.restoreDraggedItem();
        }
    };

    //选取模版布局编号
    private CollageLayoutListener layoutListener = new CollageLayoutListener() {
        // Applying a template also closes the pop menu and clears the item selection, since the
        // item views are rebuilt for the new template.
        @Override
        public void onTemplateSelected(CollageTemplate template) {
            collageLayout.setTemplate(template);
            closeOperations();
        }

        @Override
        public void onRatioSelected(CollageRatio ratio) {
            // Only the ratio in place before the first change of an edit is kept, so several taps
            // and then cancel go back to the original ratio.
            if (ratioBeforeEdit == null) {
                ratioBeforeEdit = collageLayout.getRatio();
            }
            collageLayout.setRatio(ratio);
            templateBar.setRatio(ratio);
            closeOperations();

            // The content rectangle moves with the ratio, so the freestyle, sticker/text and
            // doodle layers get the new bounds and stay aligned with the collage.
            RectF rectF = collageLayout.getContentRectOfScreen();
            freestyleLayout.setBoundRect(rectF);
            containerView.setBoundRect(rectF);
            graffitoView.setBoundRect(rectF);
        }

    };
    /**
     * Null whenever no ratio edit is pending; onDoneEdit and onCancelEdit reset it.
     */
    private CollageRatio ratioBeforeEdit;
    /**
     * Template bar position saved on done and restored on cancel.
     */
    private int templateSelectedPosition = 0;
    private int backgroundSelectedPosition = 0;
    /**
     * Pointer position at drag start; onItemDragMove measures every move from this point.
     */
    private float touchX;
    private float touchY;

    /**
     * Second item layer used when freestyleMode is true; rotate, flip, replace and export go to it
     * in place of collageLayout in that mode.
     */
    private MediaContainerView freestyleLayout;
    private boolean freestyleMode = false;
    private int selectedTabId = R.id.template_bar;

    private String albumPath = "";
    private String entranceMain;
    private String bgStickerPackageName = "";
    private String gifTitle = "";
    private int gifScrollPosition = -1;
    private int stickerScrollPosition = -1;
    private LottieAnimationView animatorView;
    private Bitmap savedBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Cached images from earlier screens are dropped before the thumbnails for this collage
        // are decoded.
        ImageLoader.clearCache();
        Bundle bundle = intent.getBundleExtra("images");
        if (bundle != null) {
            bitmapBeans = bundle.getParcelableArrayList("images");
        }
        backgroundName = intent.getStringExtra("background_name");
        templatePackageName = intent.getStringExtra("template_packagename");
        albumPath = intent.getStringExtra("album_path");
        if (TextUtils.isEmpty(albumPath)) {
            albumPath = "";
        }
        entranceMain = intent.getStringExtra("entrance_main");
        // With no items the activity finishes without inflating a layout; the code after this
        // block still runs, so EventBus registration and the ad helper stay paired with onDestroy.
        if (bitmapBeans == null || bitmapBeans.size() == 0) {
            finish();
        } else {
            fromVault = false;
            // One item with source type 1 is enough to route the whole save through the encrypted
            // path.
            for (BitmapBean bitmapBean : bitmapBeans) {
                if (bitmapBean.getSourceType() == 1) {
                    fromVault = true;
                    break;
                }
            }

            setContentView(R.layout.activity_collage);

            animatorView = (LottieAnimationView) findViewById(R.id.animator_view);
            loadingCover = findViewById(R.id.loading_cover);
            savingAnimView = (SavingVideoAnimationView) findViewById(R.id.saving_video_anim_view);
            savingAnimView.setTips(R.string.saving_tips_mix);
            savingAnimView.setCancelClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showExitDialog();
                    cancelSavingAnimation();
                }
            });

            // Returning true makes the cover swallow every touch while it is visible, so nothing
            // under it reacts during loading or saving.
            loadingCover.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
            titleView = (TextView) findViewById(R.id.collage_title);
            saveButton = (TextView) findViewById(R.id.save);
            // The crown appears under the same rule the save button enforces in onClick:
            // getPssAwasd() at or below 0 together with any bean of type 4 or more than
            // freeItemLimit items.
            if (AppPrefs.INSTANCE.getPssAwasd() <= 0) {
                boolean videoSelected = false;
                for (BitmapBean bean : bitmapBeans) {
                    if (bean.type == 4) {
                        videoSelected = true;
                        break;
                    }
                }
                if (videoSelected || bitmapBeans.size() > freeItemLimit) {
                    Drawable drawable = getResources().getDrawable(R.drawable.icon_crown);
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                    saveButton.setCompoundDrawables(drawable, null, null, null);
                    saveButton.setCompoundDrawablePadding(DisplayUtils.dp2px(10.0F));
                }
            } else {
                saveButton.setCompoundDrawables(null, null, null, null);
            }
            exitView = (ImageView) findViewById(R.id.exit);
            exitView.setColorFilter(getResources().getColor(R.color.edit_bottom_btn_color_filter));
            ViewUtils.applyTitleFont(titleView);
            ViewUtils.applyFont(saveButton);

            handler = new Handler();

            // Background load: temp copies, thumbnails and media info are prepared off the main
            // thread, and the views are built only after all items are ready.
            loadTask = new AsyncTask<Object, Void, ArrayList<Bitmap>>() {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    showLoadingCover();
                }

                @Override
                protected ArrayList<Bitmap> doInBackground(Object... params) {
                    // This is the same list object as the field, so path changes made by
                    // copyVideoTempFiles and transcodeVideo are seen by the activity's beans.
                    ArrayList<BitmapBean> bitmapBeans = (ArrayList<BitmapBean>) params[0];
                    // Copies run before thumbnails so that thumbnails and video info are read from
                    // the new paths.
                    copyVideoTempFiles(bitmapBeans);
                    ArrayList<Bitmap> bitmaps = ThumbnailLoader.loadThumbnails(bitmapBeans);
                    for (BitmapBean bitmapBean : bitmapBeans) {
                        if (MediaTypes.isVideo(bitmapBean.type)) {
                            // Duration and size come from loadVideoInfo and are needed for the 30
                            // second check below.
                            ThumbnailDecoder.loadVideoInfo(bitmapBean);
                            // videos longer than 30 seconds are trimmed
                            if (bitmapBean.duration > 30000L) {
                                // transcodeVideo points the bean at the trimmed file and reloads
                                // its info, so the size check below sees the trimmed video.
                                transcodeVideo(bitmapBean);
                            }
                        } else if (bitmapBean.type == MediaTypes.GIF && bitmapBean.duration <= 0L) {
                            // GIF info is loaded only when no duration is known yet, which is a
                            // duration of 0 or less.
                            ThumbnailDecoder.loadGifInfo(bitmapBean);
                        }
                        // One video with zero width or height fails the whole load: the result
                        // becomes null and onPostExecute finishes the activity.
                        if (MediaTypes.isVideo(bitmapBean.type) && (bitmapBean.height == 0 || bitmapBean.width == 0)) {
                            bitmaps = null;
                            break;
                        }
                    }
                    return bitmaps;
                }

                @Override
                protected void onPostExecute(ArrayList<Bitmap> result) {
                    super.onPostExecute(result);
                    hideLoadingCover();
                    // Every bean must have a thumbnail; for example 5 beans with 4 bitmaps closes
                    // the screen instead of showing a partial collage.
                    if (result != null && result.size() == bitmapBeans.size()) {
                        bitmaps = result;
                        initViews();
                    } else {
                        CollageActivity.this.finish();
                    }
                }
            };
            // The thread pool executor lets this load run in parallel with other AsyncTasks rather
            // than queueing behind them.
            loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, bitmapBeans);
        }

        // titleView is only set when items were passed, so this check skips the title when the
        // activity is already finishing.
        if (titleView != null && isFromTemplate()) {
            titleView.setText(R.string.entrance_template);
        }
        emojiManager = new EmojiManager(this);
        // Applies the pending selection that refreshSticker stored and then resets it to -1 and
        // empty strings, so each selection is applied once, after the next reload.
        emojiManager.setOnLoadListener(new EmojiLoadListener() {

            @Override
            public void onLoaded() {
                if (emojiBar != null) {
                    emojiBar.setSelectPackageName(bgStickerPackageName);
                    emojiBar.setGifTitle(gifTitle);
                    emojiBar.setStickerAutoScrollPosition(stickerScrollPosition);
                    emojiBar.setGifAutoScrollPosition(gifScrollPosition);

                    stickerScrollPosition = -1;
                    gifScrollPosition = -1;
                    emojiBar.refreshStickers();
                    emojiBar.refreshGifs();
                    bgStickerPackageName = "";
                    gifTitle = "";
                }
            }
        });
        // Registered whether or not the activity finishes early; onDestroy unregisters
        // unconditionally.
        EventBus.getDefault().register(this);

        adHelper = new InterstitialAdHelper();
        adHelper.init();
    }

    private void showSavingAnimation() {
        savingAnimView.start();
        // The saving view starts at progress 1 so it shows movement at once.
        savingAnimView.setProgress(1);
    }

    private void cancelSavingAnimation() {
        savingAnimView.stop();
    }

    private void showLoading() {
        animatorView.setVisibility(View.VISIBLE);
        animatorView.playAnimation();
    }

    private void hideLoading() {
        animatorView.cancelAnimation();
        animatorView.setVisibility(View.GONE);
    }

    /**
     * Runs only after the load task has filled bitmaps with one bitmap per bean; view lookups,
     * listeners and the first collage layout all happen here.
     */
    private void initViews() {
        topLayout = findViewById(R.id.rl_top_layout);
        contentLayout = (RelativeLayout) findViewById(R.id.content);

        ratioTab = TabItem.createTabItem(this, R.id.bottom_tab_item_ratio_layout);
        // The crown marks ratio and doodle when getPssAwasd() is 0 or less; for ints this is the
        // same case in which onClick sends those tabs to BillingLauncher.
        if (AppPrefs.INSTANCE.getPssAwasd() > 0) {
            ratioTab.setCrownVisible(false);
        } else {
            ratioTab.setCrownVisible(true);
        }
        stickerTab = TabItem.createTabItem(this, R.id.bottom_tab_item_sticker_layout);
        textTab = TabItem.createTabItem(this, R.id.bottom_tab_item_text_layout);
        graffiti = TabItem.createTabItem(this, R.id.bottom_tab_item_graffiti_layout);
        if (AppPrefs.INSTANCE.getPssAwasd() > 0) {
            graffiti.setCrownVisible(false);
        } else {
            graffiti.setCrownVisible(true);
        }
        videoModeTab = TabItem.createTabItem(this, R.id.bottom_tab_item_video_mode_layout);
        soundTab = TabItem.createTabItem(this, R.id.bottom_tab_item_video_sound_layout);
        ViewUtils.applyFont(ratioTab.getLabel(), stickerTab.getLabel(), textTab.getLabel(), graffiti.getLabel(),
                videoModeTab.getLabel(), soundTab.getLabel());
        ratioTab.setLabelText(R.string.collage_ratio);
        stickerTab.setLabelText(R.string.image_edit_sticker);
        textTab.setLabelText(R.string.image_preview_text);
        graffiti.setLabelText(R.string.image_edit_doodle);
        videoModeTab.setLabelText(R.string.collage_video_mode_inorder);
        soundTab.setLabelText(R.string.edit_bottom_soundson);
        ratioTab.setClickListener(this);
        stickerTab.setClickListener(this);
        textTab.setClickListener(this);
        graffiti.setClickListener(this);
        videoModeTab.setClickListener(this);
        soundTab.setClickListener(this);

        bottomTab = findViewById(R.id.bottom_tab);
        editOperationLayout = (LinearLayout) findViewById(R.id.edit_operation_layout);
        editOperationView = (LinearLayout) findViewById(R.id.edit_operation_view);
        editCancelView = findViewById(R.id.edit_operation_view_cancel);
        doneView = findViewById(R.id.edit_operation_view_done);
        bottomLayout = (LinearLayout) findViewById(R.id.bottom_layout_outside);
        templateBar = (CollageTemplateBarView) findViewById(R.id.template_bar);
        ratioScrollView = (IndicativeHorizontalScrollView) findViewById(R.id.ratio_scrollview);
        imageContent = (RelativeLayout) findViewById(R.id.image_content);
        collageLayout = (CollageRelativeLayout) findViewById(R.id.collage_layout);
        freestyleLayout = (MediaContainerView) findViewById(R.id.freestyle_layout);

        // The activity receives media player, swap and item operation callbacks from the collage
        // layout.
        collageLayout.setMediaPlayerCallback(this);
        collageLayout.setOnBitmapExchangeListener(this);
        collageLayout.setOnOperationListener(this);
        editCancelView.setOnClickListener(this);
        doneView.setOnClickListener(this);

        // A lifted finger outside a drag closes the pop menu and clears the selection; returning
        // true consumes every touch on the content area.
        imageContent.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_UP:
                        if (!collageLayout.isDragging()) {
                            closeOperations();
                        }
                        break;
                    default:
                        break;
                }
                return true;
            }
        });

        popMenu = findViewById(R.id.pop_menu);
        closeItem = TabItem.createTabItem(this, R.id.bottom_popmenu_item_close_layout);
        replaceItem = TabItem.createTabItem(this, R.id.bottom_popmenu_item_replace_layout);
        rotateItem = TabItem.createTabItem(this, R.id.bottom_popmenu_item_rotate_layout);
        mirrorItem = TabItem.createTabItem(this, R.id.bottom_popmenu_item_mirror_layout);
        swapItem = TabItem.createTabItem(this, R.id.bottom_popmenu_item_change_layout);
        flipItem = TabItem.createTabItem(this, R.id.bottom_popmenu_item_flip_layout);
        deleteItem = TabItem.createTabItem(this, R.id.bottom_popmenu_item_delete_layout);
        voiceOffItem = TabItem.createTabItem(this, R.id.bottom_popmenu_item_voice_off_layout);

        closeItem.setClickListener(this);
        replaceItem.setClickListener(this);
        rotateItem.setClickListener(this);
        mirrorItem.setClickListener(this);
        swapItem.setClickListener(this);
        flipItem.setClickListener(this);
        deleteItem.setClickListener(this);
        voiceOffItem.setClickListener(this);
        closeItem.setLabelText(R.string.edit_bottom_back);
        replaceItem.setLabelText(R.string.edit_bottom_replace);
        rotateItem.setLabelText(R.string.edit_bottom_rotate);
        mirrorItem.setLabelText(R.string.edit_bottom_mirror);
        swapItem.setLabelText(R.string.edit_bottom_swap);
        flipItem.setLabelText(R.string.edit_bottom_flip);
        deleteItem.setLabelText(R.string.edit_bottom_delete);
        voiceOffItem.setLabelText(R.string.edit_bottom_soundsoff);
        progressLayout = findViewById(R.id.progress_layout);
        progressText = (TextView) findViewById(R.id.progress_tv);
        ViewUtils.applyFont(progressText);

        // 生成拖拽背景
        coverView = (CollageCoverView) findViewById(R.id.collage_cover);
        loadingProgress = (ProgressBar) findViewById(R.id.loading_progress);
        coverView.setListener(coverListener);

        saveButton.setOnClickListener(this);
        exitView.setOnClickListener(this);

        containerView = (MediaContainerView) findViewById(R.id.collage_container_view);
        containerView.setContainerListener(this);
        containerView.setStickerEditListener(this);

        // Runs once after the first layout, when the collage's screen rectangle is known, and
        // copies it into the overlay layers; it then removes itself so later layouts do not reset
        // bounds the ratio listener set.
        imageContent.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight,
                                       int oldBottom) {
                if (layoutMode == LAYOUT_MODE_COLLAGE) {
                    RectF rectF = collageLayout.getContentRectOfScreen();
                    freestyleLayout.setBoundRect(rectF);
                    containerView.setBoundRect(rectF);
                } else {
                    ThreadUtils.UI.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                        }
                    }, 200L);
                }

                imageContent.removeOnLayoutChangeListener(this);
            }
        });

        graffitoView = (GraffitoView) findViewById(R.id.graffiti_view);

        // singleBitmaps is filled only for a one-item collage, as loadCollageWithRatio expects.
        itemCount = bitmaps.size();
        singleBitmaps = new ArrayList<>();
        if (itemCount == 1) {
            singleBitmaps.add(bitmaps.get(0));
        }

        layoutMode = LAYOUT_MODE_COLLAGE;
        editFlag = EDIT_FLAG_DEFAULT;

        CollageRatio ratio = CollageRatio.DEFAULT;
        if (layoutMode == LAYOUT_MODE_COLLAGE) {
            titleView.setText(R.string.entrance_collage);
            loadCollageWithRatio(ratio);
        }
        // Sets the initial tab icons and video/sound labels from inOrder and soundOn.
        updateTabIcons(R.id.bottom_tab_item_graffiti_layout);
        setPopMenuIcons();
        updateBottomTabs();
        // After 250 ms, unless the screen was opened from a template, the rendered collage bitmap
        // is passed to createCover; any exception there is printed and ignored.
        ThreadUtils.UI.schedule(new Runnable() {

            @Override
            public void run() {
                try {
                    if (!isFromTemplate()) {
                        createCover(collageLayout.getCollageBitmap());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 250L);
        // Builds the ratio buttons once and checks the current ratio; the bottom tab then appears
        // without animation.
        updateRatioList();
        setBottomTabVisible(true, false);
    }

    private void loadCollageWithRatio(CollageRatio ratio) {
        // Templates come from the provider for the current item count; shape templates are dropped
        // whenever any item is a video or GIF.
        ArrayList<CollageTemplate> models = new ArrayList<>();
        boolean hasVideoOrGifItems = hasVideoOrGifItems();
        List<CollageTemplate> allModels = CollageTemplateProvider.getTemplates(itemCount);
        for (CollageTemplate model : allModels) {
            if (hasVideoOrGifItems && model.isShapeTemplate())
                continue;
            models.add(model);
        }
        // The ratio goes in before sources and template, so the first layout uses the chosen
        // ratio.
        collageLayout.setRatio(ratio);
        if (itemCount == 1) {
            collageLayout.setSourceBitmaps(singleBitmaps);
        } else {
            collageLayout.setSourceBitmaps(bitmaps);
        }
        collageLayout.setSourceBitmapBeans(bitmapBeans);
        // The first remaining template is applied, so the provider must return at least one usable
        // template for itemCount or get(0) throws.
        collageLayout.setTemplate(models.get(0));
        // Spacing starts at 15 and saveFrameState stores it as the baseline that restoreFrameState
        // returns to on cancel.
        collageLayout.setDistanceProgress(15);
        collageLayout.saveFrameState();
        collageLayout.refreshLayout();
        templateBar.setData(models, ratio, layoutListener);
    }

    private void updateBottomTabs() {
        // Sound and video mode tabs are hidden when no video or GIF is present; this method only
        // ever hides them.
        if (!hasVideoOrGifItems() || layoutMode != LAYOUT_MODE_COLLAGE) {
            soundTab.setVisibility(View.GONE);
            videoModeTab.setVisibility(View.GONE);
        }
        if (hasVideoOrGifItems() && layoutMode == LAYOUT_MODE_COLLAGE) {
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering first stops event callbacks from arriving while the views below are
        // released.
        EventBus.getDefault().unregister(this);

        if (adHelper != null) {
            adHelper.release();
        }
        // Any Throwable from the release steps is swallowed so the bitmap cache clear and temp
        // file deletion below still run.
        try {
            if (topAnimator != null) {
                topAnimator.removeAllUpdateListeners();
                topAnimator.cancel();
                topAnimator = null;
            }
            if (loadTask != null) {
                // Cancels whichever load task was started last, whether the initial load or a
                // replace.
                loadTask.cancel(true);
            }
            // Clearing bitmaps also makes an export still running on its worker thread skip
            // posting its finish event.
            if (bitmaps != null) {
                bitmaps.clear();
            }
            if (singleBitmaps != null) {
                singleBitmaps.clear();
            }
            if (collageLayout != null) {
                collageLayout.release();
            }
            if (freestyleLayout != null) {
                freestyleLayout.release();
            }
            if (containerView != null) {
                containerView.release();
            }
            if (graffitoView != null) {
                graffitoView.release();
            }
            if (emojiManager != null) {
                emojiManager.release();
            }

            System.gc();
        } catch (Throwable e) {

        }
        BitmapCache.getInstance().clear();

        deleteTempFiles();
    }

    public void setPopMenuIcons() {
        closeItem.setIconResource(R.drawable.gird_icon_back);
        replaceItem.setIconResource(R.drawable.gird_icon_replace);
        rotateItem.setIconResource(R.drawable.gird_icon_in_order);
        mirrorItem.setIconResource(R.drawable.gird_icon_mirror);
        swapItem.setIconResource(R.drawable.gird_icon_change);
        flipItem.setIconResource(R.drawable.gird_icon_flip);
        deleteItem.setIconResource(R.drawable.gird_icon_del_photo);
        voiceOffItem.setIconResource(R.drawable.gird_icon_sound_close);
    }

    /**
     * type is used as the activity request code and also stored as the "requestCode" extra that
     * isFromTemplate compares with 108.
     */
    public static void start(Activity context, String albumPath, ArrayList<BitmapBean> images, int type, String entranceMain) {
        Intent collageIntent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("images", images);
        collageIntent.putExtra("images", bundle);
        collageIntent.putExtra("requestCode", type);
        collageIntent.putExtra("album_path", albumPath);
        collageIntent.putExtra("entrance_main", entranceMain);
        collageIntent.setClass(context, CollageActivity.class);
        context.startActivityForResult(collageIntent, type);
    }

    public void closeOperations() {
        hidePopMenu();

        // Only the collage layout keeps a selection to clear here.
        if (layoutMode == LAYOUT_MODE_COLLAGE) {
            collageLayout.clearSelection();
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back is always consumed: it first closes the pop menu, then cancels an open edit when
        // the bottom tab is hidden, and otherwise asks to exit.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (popMenu != null && popMenu.getVisibility() == View.VISIBLE) {
                hidePopMenu();
                return true;
            } else {
                if (!bottomTabShown) {
                    onCancelEdit();
                    return true;
                } else {
                    showExitDialog();
                    return true;
                }
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Handle on an included tab layout whose container holds image_view, text_view, newflag_view
     * and iv_crown children.
     */
    private static class TabItem {
        private ImageView iconView;
        private TextView labelView;
        private ImageView newFlagView;
        private ImageView crownView;
        private ViewGroup container;

        public TextView getLabel() {
            return labelView;
        }

        public void setClickListener(View.OnClickListener listener) {
            container.setOnClickListener(listener);
        }

        public void setVisibility(int visibility) {
            container.setVisibility(visibility);
        }

        public void setIconResource(int id) {
            iconView.setImageResource(id);
        }

        public void setLabelText(int stringId) {
            labelView.setText(stringId);
        }

        public void setCrownVisible(boolean visible) {
            if (visible) {
                crownView.setVisibility(View.VISIBLE);
            } else {
                crownView.setVisibility(View.GONE);
            }
        }

        /**
         * containerId must exist in the activity's inflated layout, because its child lookups run
         * on the container without a null check; label color and icon tint are set from resources
         * here.
         */
        public static final TabItem createTabItem(Activity activity, int containerId) {
            TabItem result = new TabItem();
            result.container = (ViewGroup) activity.findViewById(containerId);
            result.iconView = (ImageView) result.container.findViewById(R.id.image_view);
            result.labelView = (TextView) result.container.findViewById(R.id.text_view);
            result.newFlagView = (ImageView) result.container.findViewById(R.id.newflag_view);
            result.crownView = (ImageView) result.container.findViewById(R.id.iv_crown);

            int colorInt = activity.getResources().getColor(R.color.edit_bottom_text_color);
            result.labelView.setTextColor(colorInt);

            int iconColor = activity.getResources().getColor(R.color.edit_bottom_btn_color_filter);
            result.iconView.setColorFilter(iconColor);
            return result;
        }
    }

    private void onConfirmClick() {
    }

    private void onCancelClick() {
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.save) {
            // Either condition sends the user to BillingLauncher instead of saving.
            boolean videoSelected = false;
            for (BitmapBean bean : bitmapBeans) {
                if (bean.type == 4) {
                    videoSelected = true;
                    break;
                }
            }
            //如果此时是G用户就继续保存，否则显示G界面
            if ((bitmapBeans.size() > freeItemLimit || videoSelected) && AppPrefs.INSTANCE.getPssAwasd() < 1) {
                BillingLauncher.start(this);
            } else {
                // Video collages go through the asynchronous merge in trySaveCollage; everything
                // else is flattened into one JPEG by createSaveTask.
                String recommendPath = MediaFileUtils.getRecommendSavePath();
                if (layoutMode == LAYOUT_MODE_COLLAGE) {
                    if (hasVideoOrGifItems()) {
                        GAUtils.setVideoCollage(true);
                    }
                }
                if (layoutMode == LAYOUT_MODE_COLLAGE && hasVideoItems()) {
                    trySaveCollage();
                } else {
                    if (containerView != null) {
                        // Finishing the container's current edit first makes an open sticker or
                        // text part of the saved image.
                        containerView.finishEditing();
                    }

                    // File name from the current time plus ".jpg"; createSaveTask receives it as
                    // its second parameter.
                    String savePath = FileUtils.IMAGE_SAVE_DIR + ThumbnailLoader.generateFileName(System.currentTimeMillis()) + ".jpg";

                    if (layoutMode == LAYOUT_MODE_COLLAGE) {
                        createSaveTask().execute(recommendPath, savePath);
                    }
                }
            }

        } else if (id == R.id.exit) {
            showExitDialog();
        } else if (id == R.id.confirm) {
            onConfirmClick();
        } else if (id == R.id.cancel) {
            onCancelClick();
        } else if (id == R.id.bottom_tab_item_ratio_layout) {
            // With getPssAwasd() below 1 the ratio tab opens BillingLauncher and the tab is not
            // selected.
            if (AppPrefs.INSTANCE.getPssAwasd() < 1) {
                BillingLauncher.start(this);
                return;
            }
            selectedTabId = id;
            selectBottomTab(selectedTabId);
        } else if (id == R.id.bottom_tab_item_sticker_layout) {
            selectedTabId = id;
            selectBottomTab(selectedTabId);
            closeOperations();
        } else if (id == R.id.bottom_tab_item_text_layout) {
            selectedTabId = id;
            selectBottomTab(selectedTabId);
            closeOperations();
        } else if (id == R.id.bottom_tab_item_graffiti_layout) {
            if (AppPrefs.INSTANCE.getPssAwasd() < 1) {
                BillingLauncher.start(this);
                return;
            }
            selectedTabId = id;
            selectBottomTab(selectedTabId);
            closeOperations();
        } else if (id == R.id.bottom_popmenu_item_close_layout) {
            closeOperations();
        }
        //item菜单处理
        else if (id == R.id.edit_operation_view_cancel) {
            onCancelEdit();
        } else if (id == R.id.edit_operation_view_done) {
            onDoneEdit();
        } else if (id == R.id.bottom_popmenu_item_replace_layout) {
            // Picks a replacement in the gallery; onActivityResult swaps it in for the selected
            // item.
            GalleryActivity.startForCollage(this, REQUEST_CODE_REPLACE);
        } else if (id == R.id.bottom_popmenu_item_change_layout) {
            // The hint toast shows in every mode, but swap starts only for the collage layout
            // outside freestyle mode.
            Toast.makeText(this, getString(R.string.swap_hint), Toast.LENGTH_SHORT).show();
            if (!freestyleMode) {
                if (layoutMode == LAYOUT_MODE_COLLAGE) {
                    collageLayout.startSwap();
                }
            }
        } else if (id == R.id.bottom_popmenu_item_rotate_layout) {
            // Each tap turns the item 90 degrees, so four taps return it to its start.
            if (freestyleMode) {
                freestyleLayout.rotate(90.0F);
            } else if (layoutMode == LAYOUT_MODE_COLLAGE) {
                collageLayout.rotate(90);
            }

        } else if (id == R.id.bottom_popmenu_item_flip_layout) {
            // flip(false) is the vertical flip button; the mirror button below calls flip(true).
            if (freestyleMode) {
                freestyleLayout.flip(false);
            } else if (layoutMode == LAYOUT_MODE_COLLAGE) {
                collageLayout.flip(false);
            }

        } else if (id == R.id.bottom_popmenu_item_mirror_layout) {
            if (freestyleMode) {
                freestyleLayout.flip(true);
            } else if (layoutMode == LAYOUT_MODE_COLLAGE) {
                collageLayout.flip(true);
            }

        } else if (id == R.id.bottom_popmenu_item_delete_layout) {
            showDeleteDialog();
        } else if (id == R.id.bottom_popmenu_item_voice_off_layout) {
            // Toggles sound on the one video the menu was opened for, then refreshes the menu's
            // icon and label to match.
            Object tag = popMenu.getTag();
            if (tag != null && tag instanceof CollageVideoView) {
                CollageVideoView videoView = (CollageVideoView) tag;
                boolean wasSoundOn = videoView.isSoundOn();
                videoView.setSoundOn(!wasSoundOn);
                updateVideoMenu(videoView);
            }
        }

        //底部tab的声音及播放模式处理
        else if (id == R.id.bottom_tab_item_video_sound_layout) {
            // Flips soundOn and pushes it to every CollageVideoView child, overriding per-item
            // sound settings.
            tabMode = TAB_VOICE;
            if (collageLayout != null) {
                soundOn = !soundOn;
                if (soundOn) {
                    soundTab.setIconResource(R.drawable.gird_icon_sound);
                    soundTab.setLabelText(R.string.edit_bottom_soundson);

                } else {
                    soundTab.setIconResource(R.drawable.gird_icon_sound_close);
                    soundTab.setLabelText(R.string.edit_bottom_soundsoff);
                }
                for (int i = 0; i < collageLayout.getChildCount(); i++) {
                    View child = collageLayout.getChildAt(i);

                    if (child instanceof CollageVideoView) {
                        ((CollageVideoView) child).setSoundOn(soundOn);
                    }
                }

            }
        }

        else if (id == R.id.bottom_tab_item_video_mode_layout) {
            // Flips inOrder, updates the tab, and restarts playback in the new mode right away.
            tabMode = TAB_MODE_VIDEO_MODE;
            inOrder = !inOrder;
            if (inOrder) {
                videoModeTab.setLabelText(R.string.collage_video_mode_inorder);
                videoModeTab.setIconResource(R.drawable.gird_icon_in_order);
            } else {
                videoModeTab.setLabelText(R.string.collage_video_mode_playall);
                videoModeTab.setIconResource(R.drawable.gird_icon_play_all);
            }
            if (layoutMode == LAYOUT_MODE_COLLAGE) {
                collageLayout.startPlayback(inOrder);
            }
        }
    }

    //-------------- 底部tab处理 ------------------
    private void selectBottomTab(int tabId) {
        // The sticker setting stub id is treated as a tab id here; onStickerSettingClick passes it
        // in.
        int stickerSettingStubId = R.id.sticker_setting_stub;

        // All edit bars are hidden first, so only the one chosen below is visible.
        int count = editOperationView.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = editOperationView.getChildAt(i);
            child.setVisibility(View.GONE);
        }
        // Leaving the text tab ends text edit mode and full-screen touch on the container.
        if (tabId != R.id.bottom_tab_item_text_layout) {
            containerView.setFullTouchable(false);
            containerView.setTextEditMode(false, false);
        }
        // Leaving the doodle tab turns drawing off and gives touch back to the container and to
        // the active item layer.
        if (tabId != R.id.bottom_tab_item_graffiti_layout && graffitoView.isEnabled()) {
            graffitoView.setEnabled(false);
            containerView.setTouchable(true);
            if (!freestyleMode) {
                collageLayout.setTouchable(true);
            } else {
                freestyleLayout.setTouchable(true);
            }
        }

        // Sticker, text and sticker setting keep the current sticker selection; any other tab
        // clears it.
        if (tabId != R.id.bottom_tab_item_sticker_layout && tabId != R.id.bottom_tab_item_text_layout && tabId != stickerSettingStubId) {
            containerView.clearSelection();
        }
        if (tabId == R.id.bottom_tab_item_sticker_layout) {
            // Only the sticker tab lets the soft keyboard resize the window; every other tab
            // leaves the layout as it is.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        } else {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        }
        if (tabId == R.id.bottom_tab_item_ratio_layout) {
            tabMode = TAB_MODE_RATIO;
            ratioScrollView.setVisibility(View.VISIBLE);
            updateTabIcons(R.id.bottom_tab_item_ratio_layout);

        } else if (tabId == R.id.bottom_tab_item_sticker_layout) {
            tabMode = TAB_MODE_STICKER;
            showStickerBar();
            updateTabIcons(tabId);
        } else if (tabId == R.id.bottom_tab_item_text_layout) {
            tabMode = TAB_MODE_TEXT;
            showTextBar();
            updateTabIcons(tabId);
        } else if (tabId == R.id.bottom_tab_item_graffiti_layout) {
            tabMode = TAB_MODE_DOODLE;
            showDoodleBar();
            updateTabIcons(tabId);
        } else if (tabId == stickerSettingStubId) {
            tabMode = TAB_MODE_STICKER_SETTING;
            showStickerSettingBar();
        } else {
            // An unknown id returns here after the bars were hidden, without showing the edit bar.
            return;
        }
        // Swaps the bottom tab for the edit bar that holds done and cancel.
        setBottomVisibility(false, true);
    }

    public void onMenuStateChanged(boolean visible, int state) {
    }

    @Override
    public void onItemLongPress(CollageItemView item, float x, float y) {
        if (coverView != null && item != null) {
            touchX = x;
            touchY = y;
            RectF itemRect = ViewBounds.getScreenRect((View) item);
            Matrix matrix = new Matrix();
            RectF viewRect = collageLayout.getViewRect();
            matrix.postScale(1.1F, 1.1F, viewRect.left + x, viewRect.top + y);
            RectF scaledRect = new RectF();
            matrix.mapRect(scaledRect, itemRect);
            // The cover shows a 200 px thumbnail of the item, not the item view itself.
            Bitmap bitmap = item.createThumbnail(200);
            coverView.setImageBitmap(bitmap);
            coverView.startDrag(itemRect, scaledRect, itemRect);
        }
    }

    @Override
    public void onItemDragStart(CollageItemView item, float x, float y, float offsetX, float offsetY) {
        if (coverView != null && item != null) {
            touchX = x;
            touchY = y;
            RectF itemRect = ViewBounds.getScreenRect((View) item);
            // The unshifted rectangle is kept as the place the cover returns to if the drag is
            // restored.
            RectF originRect = new RectF(itemRect);
            itemRect.offset(offsetX, offsetY);
            float width = itemRect.width();
            float height = itemRect.height();
            RectF viewRect = collageLayout.getViewRect();
            RectF targetRect = new RectF(x - width / 2.0F, y - height / 2.0F, width / 2.0F + x, height / 2.0F + y);
            targetRect.offset(viewRect.left, viewRect.top);
            Bitmap bitmap = item.createThumbnail(200);
            coverView.setImageBitmap(bitmap);
            coverView.startDrag(itemRect, targetRect, originRect);
        }
    }

    @Override
    public void onItemDragMove(float x, float y) {
        // The offset is measured from the touch at drag start, not from the previous move event.
        float dx = x - touchX;
        float dy = y - touchY;
        coverView.moveBy(dx, dy);
    }

    @Override
    public void onDragEnd() {
        if (coverView != null) {
            coverView.setShow(false);
        }
    }

    @Override
    public void onDragRestore() {
        if (coverView != null) {
            coverView.reset();
        }
    }

    @Override
    public void showLoadingCover() {
        loadingCover.setVisibility(View.VISIBLE);
        showLoading();
    }

    @Override
    public void hideLoadingCover() {
        loadingCover.setVisibility(View.GONE);
        hideLoading();
    }

    @Override
    public void onItemClick(CollageItemView item) {
        // A tap opens, retargets or closes the pop menu for that item.
        showPopMenu((View) item, false);
    }

    private void showPopMenu(View view, boolean force) {
        if (containerView != null) {
            containerView.clearSelection();
        }
        // A second tap on the item the visible menu belongs to closes it, unless force is set;
        // views are compared by identity with the tag.
        if (popMenu.getVisibility() == View.VISIBLE && popMenu.getTag() == view && !force) {
            closeOperations();
        } else {
            // The menu items are refreshed for the new view before the tag is set, so video items
            // get the voice entry.
            updatePopMenuItems(view);
            popMenu.setTag(view);
            if (popMenu.getVisibility() != View.VISIBLE) {
                // Both bottom bars are hidden while the menu is up; bottomBarShown is left as it
                // was, so hidePopMenu knows which bar to restore.
                setBottomTabVisible(false, true);
                setEditBarVisible(false);
                popMenu.setVisibility(View.VISIBLE);
                popMenu.startAnimation(getBottomInAnimation());
            }
        }
    }

    private void updatePopMenuItems(View view) {
        // Swap and delete need another item and are hidden for a single-item collage; freestyle
        // mode hides them as well.
        if (itemCount == 1) {
            swapItem.setVisibility(View.GONE);
            deleteItem.setVisibility(View.GONE);
        } else {
            swapItem.setVisibility(View.VISIBLE);
            deleteItem.setVisibility(View.VISIBLE);
        }
        if (freestyleMode) {
            swapItem.setVisibility(View.GONE);
            deleteItem.setVisibility(View.GONE);
        }
        updateVideoMenu(view);
    }

    private void setBottomTabVisible(boolean visible, boolean anim) {
        if (bottomTab != null) {
            // The flag follows the request even when the view is already in that state; the
            // animation runs only on an actual change.
            bottomTabShown = visible;
            int oldVisibility = bottomTab.getVisibility();
            if (visible) {
                if (oldVisibility != View.VISIBLE) {
                    bottomTab.setVisibility(View.VISIBLE);
                    if (anim) {
                        bottomTab.startAnimation(getBottomInAnimation());
                    }
                    if (BitmapValidator.INSTANCE.isValid(bitmaps)) {
                    }
                }
                bottomBarShown = true;
            } else {
                if (oldVisibility != View.GONE) {
                    bottomTab.setVisibility(View.GONE);
                    if (anim) {
                        bottomTab.startAnimation(getBottomOutAnimation());
                    }
                }
            }
        }
    }

    private void setEditBarVisible(boolean visible) {
        if (editOperationLayout != null) {
            // The top bar is animated opposite to the edit bar, so it hides while an edit is open.
            editBarShown = visible;
            int oldVisibility = editOperationLayout.getVisibility();
            if (visible) {
                if (oldVisibility != View.VISIBLE) {
                    editOperationLayout.setVisibility(View.VISIBLE);
                    editOperationLayout.startAnimation(getBottomInAnimation());
                }
                // Recording false here makes hidePopMenu bring back the edit bar rather than the
                // bottom tab.
                bottomBarShown = false;
            } else {
                if (oldVisibility != View.GONE) {
                    editOperationLayout.setVisibility(View.GONE);
                    editOperationLayout.startAnimation(getBottomOutAnimation());
                }
            }

            animateTopBar(!visible);
        }
    }

    private void animateTopBar(boolean visible) {
        int oldVisibility = topLayout.getVisibility();
        boolean changed = false;
        if (visible) {
            if (oldVisibility != View.VISIBLE) {
                changed = true;
                topLayout.setVisibility(View.VISIBLE);
                topLayout.startAnimation(getTopInAnimation());
            }
        } else {
            if (oldVisibility != View.GONE) {
                changed = true;
                topLayout.setVisibility(View.GONE);
                topLayout.startAnimation(getTopOutAnimation());
            }
        }

        // The slide runs only when the top bar's visibility actually changed.
        if (changed) {
            // Built on first use with a single update listener; later calls only change its float
            // range.
            if (topAnimator == null) {
                topHeight = getResources().getDimensionPixelSize(R.dimen.image_eidt_top_height);
                topAnimator = new ValueAnimator();
                topAnimator.setDuration(300L);
                topAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        // The layers move by half the top bar's height so the content re-centers;
                        // with topHeight 120 px, hiding slides them from 0 to -60.
                        float value = (Float) animation.getAnimatedValue();
                        imageContent.setTranslationY(value / 2);
                        containerView.setTranslationY(value / 2);
                        graffitoView.setTranslationY(value / 2);
                    }
                });
            }
            if (visible) {
                topAnimator.setFloatValues(-topHeight, 0.0F);
            } else {
                topAnimator.setFloatValues(0.0F, -topHeight);
            }
            topAnimator.start();
        }
    }

    private void updateVideoMenu(View v) {
        // Video items show the voice toggle and hide mirror, rotate and flip; any other view shows
        // those three and hides voice.
        if (v != null && v instanceof CollageVideoView) {
            boolean voiceOpen = ((CollageVideoView) v).isSoundOn();
            voiceOffItem.setVisibility(View.VISIBLE);
            voiceOffItem.setIconResource(voiceOpen ? R.drawable.gird_icon_sound : R.drawable.gird_icon_sound_close);
            voiceOffItem.setLabelText(voiceOpen ? R.string.edit_bottom_soundson : R.string.edit_bottom_soundsoff);

            mirrorItem.setVisibility(View.GONE);
            rotateItem.setVisibility(View.GONE);
            flipItem.setVisibility(View.GONE);
        } else {
            voiceOffItem.setVisibility(View.GONE);
            mirrorItem.setVisibility(View.VISIBLE);
            rotateItem.setVisibility(View.VISIBLE);
            flipItem.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hidePopMenu() {
        // Brings back whichever bar was up before the menu opened, following bottomBarShown.
        if (popMenu != null && popMenu.getVisibility() == View.VISIBLE) {
            popMenu.setVisibility(View.GONE);
            popMenu.startAnimation(getBottomOutAnimation());
            if (bottomBarShown) {
                setBottomTabVisible(true, true);
            } else {
                setEditBarVisible(true);
            }
            // The tag is cleared so a later tap on the same item opens the menu again instead of
            // closing it.
            popMenu.setTag(null);
        }
    }

    public void setBottomVisibility(boolean tabVisible, boolean editVisible) {
        setBottomTabVisible(tabVisible, true);
        setEditBarVisible(editVisible);
    }

    public Animation getBottomInAnimation() {
        // Each animation is loaded once and reset before reuse, so a replay starts from its first
        // frame.
        if (bottomInAnim == null) {
            bottomInAnim = AnimationUtils.loadAnimation(this, R.anim.bottom_in);
        } else {
            bottomInAnim.reset();
        }
        return bottomInAnim;
    }

    public Animation getBottomOutAnimation() {
        if (bottomOutAnim == null) {
            bottomOutAnim = AnimationUtils.loadAnimation(this, R.anim.bottom_out);
        } else {
            bottomOutAnim.reset();
        }
        return bottomOutAnim;
    }

    public Animation getTopInAnimation() {
        if (topInAnim == null) {
            topInAnim = AnimationUtils.loadAnimation(this, R.anim.top_in);
        } else {
            topInAnim.reset();
        }
        return topInAnim;
    }

    public Animation getTopOutAnimation() {
        if (topOutAnim == null) {
            topOutAnim = AnimationUtils.loadAnimation(this, R.anim.top_out);
        } else {
            topOutAnim.reset();
        }
        return topOutAnim;
    }

    private void showExitDialog() {
        // Built on first use and reused after that.
        if (exitDialog == null) {
            exitDialog = new AlertDialog.Builder(this).create();
            // The dialog is shown before its window content is replaced, so the custom layout goes
            // in after the dialog has created its own content.
            exitDialog.show();
            Window window = exitDialog.getWindow();
            window.setContentView(R.layout.layout_alert_dialog);
            TextView title = (TextView) window.findViewById(R.id.title);
            TextView detail = (TextView) window.findViewById(R.id.detail);
            TextView cancelBtn = (TextView) window.findViewById(R.id.btn_cancel);
            TextView okBtn = (TextView) window.findViewById(R.id.btn_ok);
            title.setText(R.string.edit_exit_dialog_title);
            detail.setText(R.string.edit_exit_dialog_message);
            cancelBtn.setText(R.string.edit_exit_dialog_cancel);
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    exitDialog.dismiss();
                }
            });

            okBtn.setText(R.string.edit_exit_dialog_save);
            // The positive button leaves the screen: it clears saving, sets ad entrance 8 and
            // calls exitActivity.
            okBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    saving = false;
                    if (adHelper != null) {
                        adHelper.setEntrance(8);
                    }
                    exitActivity();
                }
            });
            exitDialog.setCancelable(true);
            exitDialog.setCanceledOnTouchOutside(false);
            ViewUtils.applyDialogStyle(exitDialog);
        } else {
            exitDialog.show();
        }
    }

    private void showDeleteDialog() {
        // Same construction as the exit dialog; its positive button removes the item the pop menu
        // is showing.
        if (deleteDialog == null) {
            deleteDialog = new AlertDialog.Builder(this).create();
            deleteDialog.show();
            Window window = deleteDialog.getWindow();
            window.setContentView(R.layout.layout_alert_dialog);
            TextView title = (TextView) window.findViewById(R.id.title);
            TextView detail = (TextView) window.findViewById(R.id.detail);
            TextView cancelBtn = (TextView) window.findViewById(R.id.btn_cancel);
            TextView okBtn = (TextView) window.findViewById(R.id.btn_ok);
            title.setText(R.string.edit_delete_collage_dialog_title);
            detail.setText(R.string.edit_delete_collage_dialog_message);
            cancelBtn.setText(R.string.edit_delete_collage_dialog_cancel);
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteDialog.dismiss();
                }
            });
            okBtn.setText(R.string.edit_delete_collage_dialog_save);
            okBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteCurrentItem();
                    deleteDialog.dismiss();
                }
            });
            deleteDialog.setCancelable(true);
            deleteDialog.setCanceledOnTouchOutside(false);
            ViewUtils.applyDialogStyle(deleteDialog);
        } else {
            deleteDialog.show();
        }
    }

    //----------------------保存图片-------------------------
    private Bitmap buildCollageBitmap() {
        Bitmap bitmap = collageLayout.getCollageBitmap();
        // Overlays are drawn into the collage bitmap itself, scaled by the output width over the
        // on-screen content width.
        drawOverlays(bitmap, collageLayout.getAllChildRect().width());
        return bitmap;
    }

    /**
     * The scale argument is the content width on screen; for a 2000 px bitmap over 1000 px on
     * screen, the layers draw at factor 2.
     */
    private Bitmap drawOverlays(Bitmap bitmap, float scale) {
        Canvas canvas = new Canvas(bitmap);
        if (freestyleMode) {
            // Draw order sets stacking: freestyle items first, then doodle strokes, with stickers
            // and text on top.
            freestyleLayout.drawOnCanvas(canvas, bitmap.getWidth() / scale, 0);
        }
        graffitoView.drawOnCanvas(canvas, bitmap.getWidth() / scale);
        containerView.drawOnCanvas(canvas, bitmap.getWidth() / scale, 0);
        return bitmap;
    }

    private AsyncTask createSaveTask() {
        return new AsyncTask<Object, Void, Boolean>() {
            @Override
            protected void onPreExecute() {
                showLoadingCover();
            }

            @Override
            protected Boolean doInBackground(Object... params) {
                // The whole collage is rendered in the background step, before the file is
                // written.
                final Bitmap bitmap = buildCollageBitmap();
                String recommendPath = (String) params[0];
                String fileName = (String) params[1];
                // The scan callback keeps the rendered bitmap for the share preview and then hands
                // the saved Uri to notifyImageSaved.
                return ThumbnailLoader.saveBitmap(CollageActivity.this, bitmap, recommendPath, fileName, new MediaFileUtils.ScanCallback() {
                    @Override
                    public void onScanCompleted(String path, Uri uri, int fileType) {
                        savedBitmap = bitmap;
                        notifyImageSaved(uri, path, MediaTypes.IMAGE);
                    }
                });
            }

            @Override
            protected void onPostExecute(Boolean result) {
                hideLoadingCover();
                Logger.logFlag(result);
                // On failure the activity closes after the toast; on success it stays and the
                // share flow continues from the scan callback.
                if (result) {
                    GAUtils.setSaveCount(GAUtils.getSaveCount() + 1);
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.image_edit_save_success), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.image_edit_save_fail), Toast.LENGTH_SHORT).show();
                    CollageActivity.this.finish();
                }
            }
        };
    }

    /**
     * Runs after the ad step. saving is cleared first. With fromVault set, the file is registered
     * under its name and encrypted, and sharing starts only once encryption succeeds; otherwise
     * sharing starts at once.
     */
    private void notifyImageSaved(final Uri uri, final String path, final int fileType) {
        runAfterAd(new PendingTask(1) {
            @Override
            public void run() {
                saving = false;
                if (fromVault) {
                    final String fileName = FileNameUtils.getFileName(path);

                    // Without a file name nothing is registered or shared; only the loading cover
                    // is removed.
                    if (fileName == null) {
                        hideLoadingCover();
                    } else {
                        ThumbnailBean bean = new ThumbnailBean();
                        bean.setOrientation(1);
                        File thumbnailFile = new File(GalleryDirs.INSTANCE.getThumbnailDir(), fileName);
                        bean.setPath(thumbnailFile.getPath());
                        bean.setTitle(path);
                        bean.setUri(uri);
                        bean.setTimestamp(System.currentTimeMillis());
                        // The bean's height field carries fileType here.
                        bean.setHeight(fileType);
                        LocalThumbnailBean local = GalleryDirs.INSTANCE.toLocalThumbnail(bean);
                        // Encryption only starts if the record was stored under fileName.
                        boolean success = SharedPrefsHelper.putObject(CollageActivity.this, fileName, local);
                        if (success) {
                            DownloadResult result = new DownloadResult(new File(path).length(),
                                    System.currentTimeMillis(), path, albumPath);
                            GalleryDirs.INSTANCE.encrypt(result, new ItemListener() {
                                @Override
                                public void onStart() {
                                }

                                @Override
                                public void onSuccess(DownloadResult result) {
                                    hideLoadingCover();
                                    AppPrefs.INSTANCE.setZerdfsdg(true);
                                    EventBus.getDefault().post(new AlbumRefreshEvent(-1, 2));
                                    shareResult(uri, result.getPath(), fileType);
                                }

                                @Override
                                public void onFailure(String videoPath, DownloadResult result) {
                                    hideLoadingCover();
                                    ToastUtils.show(getString(R.string.album_select_secret_vault_encryption_failed));
                                }
                            });
                        }
                    }

                } else {
                    hideLoadingCover();
                    shareResult(uri, path, fileType);
                }
            }
        });
    }

    //预处理替换以及滤镜事件
    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A replacement comes back as a BitmapBean inside the "images" bundle.
        if (requestCode == REQUEST_CODE_REPLACE && resultCode == RESULT_OK) {
            if (data != null) {
                final Bundle bundle = data.getBundleExtra("images");
                final BitmapBean bean = (BitmapBean) bundle.getParcelable("images");

                if (bean != null) {
                    loadTask = new AsyncTask<Object, Void, Bitmap>() {
                        @Override
                        protected void onPreExecute() {
                            super.onPreExecute();
                            showLoadingCover();
                        }

                        @Override
                        protected Bitmap doInBackground(Object... params) {
                            // params hold the bean and the template number, in the order passed to
                            // executeOnExecutor below.
                            return ThumbnailLoader.loadBitmap((BitmapBean) params[0], (Integer) params[1]);
                        }

                        @Override
                        protected void onPostExecute(Bitmap result) {
                            super.onPostExecute(result);
                            hideLoadingCover();
                            if (result != null) {
                                int position;
                                if (freestyleMode) {
                                    // The replace calls return the position of the replaced item,
                                    // or -1 when nothing was replaced.
                                    position = freestyleLayout.replaceSelectedBitmap(result);
                                } else if (layoutMode == LAYOUT_MODE_COLLAGE && collageLayout != null) {
                                    position = collageLayout.replaceSelectedBitmap(result, bean);
                                } else {
                                    position = -1;
                                }
                                // Updating both lists at the returned position keeps bitmaps and
                                // bitmapBeans aligned.
                                if (position >= 0) {
                                    bitmapBeans.set(position, bean);
                                    bitmaps.set(position, result);
                                }
                            }
                            // frameBar is only refreshed while the collage has no video items.
                            if (!hasVideoItems() && frameBar != null) {
                                frameBar.updateState(true, true);
                            }
                            // A replacement can remove the last video or GIF, so the tabs are
                            // checked again; this call only ever hides tabs.
                            updateBottomTabs();
                        }
                    };
                    loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, bean, collageLayout.getTemplateNumber());
                }
            }
        } else if (requestCode == REQUEST_CODE_FILTER && resultCode == RESULT_OK && collageLayout != null && data != null) {
            final Uri uri = data.getData();
            if (uri != null) {
                new AsyncTask<Void, Void, Void>() {

                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        showLoadingCover();
                    }

                    @Override
                    protected Void doInBackground(Void... params) {
                        // The Uri is resolved to a bean first; if that fails, the ThumbnailBean in
                        // "EXTRA_DECODE_DATA" is used.
                        BitmapBean bean = ThumbnailLoader.getBeanFromUri(CollageActivity.this, uri);
                        if (bean != null) {
                            decodedBitmap = ThumbnailLoader.decodeBitmap(bean);
                            decodedBean = bean;
                        } else {
                            ThumbnailBean paramBean = (ThumbnailBean) data.getParcelableExtra("EXTRA_DECODE_DATA");
                            if (paramBean != null) {
                                decodedBean = ThumbnailLoader.toBitmapBean(paramBean);
                                // Orientation 0 decodes from getPath(); any other orientation
                                // decodes from getOriginalPath().
                                if (paramBean.getOrientation() == 0) {
                                    decodedBitmap = BitmapFactory.decodeFile(paramBean.getPath());
                                } else {
                                    decodedBitmap = BitmapFactory.decodeFile(paramBean.getOriginalPath());
                                }
                            }
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        super.onPostExecute(aVoid);
                        hideLoadingCover();
                        // Only a decoded bitmap replaces the selection; a failed decode leaves the
                        // collage unchanged.
                        if (decodedBitmap != null) {
                            collageLayout.updateSelectedBitmap(decodedBitmap, decodedBean, false);
                        }
                    }
                }.execute();
            }
        }
    }

    private void updateTabIcons(int exceptId) {
        // The four tool icons are reset to their default drawables, and the video mode and sound
        // tabs are set from inOrder and soundOn so they match the current state.
        ratioTab.setIconResource(R.drawable.gird_icon_corp);
        stickerTab.setIconResource(R.drawable.gird_icon_stickers);
        textTab.setIconResource(R.drawable.gird_icon_fonts);
        graffiti.setIconResource(R.drawable.gird_icon_doodle);
        if (inOrder) {
            videoModeTab.setLabelText(R.string.collage_video_mode_inorder);
            videoModeTab.setIconResource(R.drawable.gird_icon_in_order);
        } else {
            videoModeTab.setLabelText(R.string.collage_video_mode_playall);
            videoModeTab.setIconResource(R.drawable.gird_icon_play_all);
        }
        if (soundOn) {
            soundTab.setIconResource(R.drawable.gird_icon_sound);
            soundTab.setLabelText(R.string.edit_bottom_soundson);
        } else {
            soundTab.setIconResource(R.drawable.gird_icon_sound_close);
            soundTab.setLabelText(R.string.edit_bottom_soundsoff);
        }
    }

    public boolean isFromTemplate() {
        // True only when the screen was started with request code 108.
        return getIntent().getIntExtra("requestCode", 0) == 108;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Playback resumes on return unless a video export is running.
        if (collageLayout != null && !saving)
            collageLayout.startPlayback(inOrder);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (collageLayout != null)
            collageLayout.pausePlayback();
    }

    private void showStickerBar() {
        // The ViewStub inflates once; later calls reuse emojiBar and only make it visible again.
        if (emojiBar == null) {
            emojiBar = (EmojiBarView) ((ViewStub) findViewById(R.id.sticker_bar_stub))
                    .inflate();
            emojiBar.setManager(emojiManager);
            emojiBar.setStickerViewListener(new StickerPanelView.StickerViewListener() {

                // An expanded panel makes the whole container touchable, and collapsing it undoes
                // that.
                @Override
                public void onExpand() {
                    containerView.setFullTouchable(true);
                }

                @Override
                public void onCollapse() {
                    containerView.setFullTouchable(false);
                }

                @Override
                public void onEmojiSelected(EmojiBean bean) {
                    containerView.addEmoji(bean);
                }

                @Override
                public void onDismiss() {

                }
            });
            emojiBar.init();
            containerView.setFullTouchable(true);
        } else {
            if (emojiBar.getVisibility() != View.VISIBLE) {
                emojiBar.setVisibility(View.VISIBLE);
            }
        }
        // Every call opens the panel, whether the bar was just inflated or reused.
        emojiBar.showPanel(true, false);
    }

    private void showTextBar() {
        // Inflation and setup happen once; later calls only restore visibility and text edit mode
        // if the bar was hidden.
        if (textBar == null) {
            textBar = (TextBarView) ((ViewStub) findViewById(R.id.addtext_bar_stub)).inflate();
            textBar.setTextBarListener(new TextBarView.TextBarListener() {

                @Override
                public void onTextConfirmed(String string) {
                    containerView.setText(string);
                }

                @Override
                public void onCancel() {
                }

                @Override
                public void onStyleChanged(int color, int bgColor, int colorIndex, int textState) {
                    containerView.setTextStyle(color, bgColor, colorIndex, textState);
                }

                @Override
                public void onFontChanged(Typeface typeFace, String fontName) {
                    containerView.setTypeface(typeFace, fontName);
                }
            });
            textBar.setup();
            textBar.setVisibility(View.VISIBLE);
            containerView.setFullTouchable(true);
            containerView.setTextEditMode(true, true);
        } else {
            if (textBar.getVisibility() != View.VISIBLE) {
                textBar.setVisibility(View.VISIBLE);
                containerView.setFullTouchable(true);
                containerView.setTextEditMode(true, true);
            }
        }
    }

    private void showDoodleBar() {
        // The first visit creates the doodle bitmap, the top view and the graffito bounds; later
        // visits only show the bar again.
        if (doodleBar == null) {
            doodleBar = (DoodleBarView) ((ViewStub) findViewById(R.id.doodle_bar_stub))
                    .inflate();
            doodleBar.setGraffitoView(graffitoView);
            doodleBar.setHasMosaic(false);
            doodleBar.setSaveStatus(true);

            doodleBar.init();
            doodleBar.setBackgroundColor(Color.TRANSPARENT);
            if (stickerTopView == null) {
                stickerTopView = (StickerSettingTopView) ((ViewStub) findViewById(R.id.sticker_setting_stub_top)).inflate();
            }
            final RectF rectF = containerView.getRect();
            // ARGB_8888 uses 4 bytes per pixel, so a 1080 by 1080 container takes about 4.7 MB; a
            // container rectangle with zero width or height makes createBitmap throw.
            Bitmap graffiti = Bitmap.createBitmap((int) rectF.width(), (int) rectF.height(), Bitmap.Config.ARGB_8888);
            doodleBar.setGraffitiBitmap(graffiti);
            if (layoutMode == LAYOUT_MODE_COLLAGE) {
                // Strokes are limited to the collage's content rectangle on screen.
                graffitoView.setBoundRect(collageLayout.getContentRectOfScreen());
            }
            graffitoView.setVisibility(View.VISIBLE);
        } else {
            if (doodleBar.getVisibility() != View.VISIBLE) {
                doodleBar.setVisibility(View.VISIBLE);
            }
        }
        doodleBar.setTopView(stickerTopView);
        // On every visit drawing is turned on and touch is taken from the container and both item
        // layers, so strokes reach only the doodle view.
        graffitoView.setEnabled(true);
        containerView.setTouchable(false);
        freestyleLayout.setTouchable(false);
        collageLayout.setTouchable(false);
    }

    //---------------------贴纸及文字事件处理------------------------
    @Override
    public void onElementSelected(EditElement element, boolean isSelected) {
        // Selecting a text element (type 2) while the text tab is not open switches to it by hand,
        // without selectBottomTab (which would add a new text), so the text edit mode, the panel
        // and the edit bar are set here. textBar must already be inflated.
        if (element.getType() == TextElement.TYPE_TEXT && isSelected) {
            if (tabMode != TAB_MODE_TEXT || !editBarShown) {
                selectedTabId = R.id.bottom_tab_item_text_layout;
                tabMode = TAB_MODE_TEXT;
                closeOperations();
                int count = editOperationView.getChildCount();
                for (int i = 0; i < count; i++) {
                    View child = editOperationView.getChildAt(i);
                    child.setVisibility(View.GONE);
                }
                textBar.setVisibility(View.VISIBLE);
                containerView.setFullTouchable(true);
                containerView.setTextEditMode(true, false);
                updateTabIcons(selectedTabId);
                setBottomVisibility(false, true);
            }
            final TextElement textElement = (TextElement) element;
            String text = textElement.getText();
            // The default placeholder text opens as an empty input, so the user does not have to
            // delete it first.
            textBar.showInput(getResources().getString(R.string.default_string).equals(text) ? "" : text);
            textElement.setEditing(true);
            containerView.startEditText();
            textBar.restoreState(textElement.getColorIndex(), textElement.getTextState(), textElement.getFontName());
        } else if (element.getType() == TextElement.TYPE_TEXT) {
            final TextElement textElement = (TextElement) element;
            textBar.restoreState(textElement.getColorIndex(), textElement.getTextState(), textElement.getFontName());
        } else if (textBar != null) {
            textBar.reset();
        }
    }

    @Override
    public void onContainerClicked() {
        // Tapping the empty container while the sticker tab is active collapses the panel and
        // leaves its edit mode.
        if (emojiBar != null && selectedTabId == R.id.bottom_tab_item_sticker_layout) {
            emojiBar.showPanel(false, true);
            emojiBar.setEditMode(false);
        }
    }

    @Override
    public void onElementAdded(EditElement element) {
    }

    @Override
    public void onContainerReleased() {
    }

    @Override
    public void onEditStart() {
        // large collages stop rendering while a sticker is edited
        if (!renderingSuspended) {
            if (layoutMode == LAYOUT_MODE_COLLAGE) {
                // Only collages with more than 10 items and no video or GIF are suspended; 11
                // photos suspend, 10 do not.
                if (itemCount > 10 && !hasVideoOrGifItems()) {
                    renderingSuspended = true;
                    collageLayout.suspendRendering();
                }
            }
        }
    }

    @Override
    public void onEditEnd() {
        if (layoutMode == LAYOUT_MODE_COLLAGE) {
            // Rendering is resumed whenever there is no video or GIF, even if onEditStart did not
            // suspend it.
            if (!hasVideoOrGifItems()) {
                collageLayout.resumeRendering();
                renderingSuspended = false;
            }
        }
    }

    @Override
    public void onElementDeleted(EditElement element) {
        if (textBar != null) {
            textBar.reset();
        }
    }

    @Override
    public void onElementChanged(int index, EditElement element) {
        if (textBar != null) {
            textBar.reset();
        }
    }

    private boolean hasVideoItems() {
        // Uses MediaTypes.isVideo, unlike hasVideoOrGifItems, which compares with the VIDEO and
        // GIF constants.
        boolean hasVideoItems = false;
        for (BitmapBean bean : bitmapBeans) {
            if (MediaTypes.isVideo(bean.type)) {
                hasVideoItems = true;
                break;
            }
        }
        return hasVideoItems;
    }

    private boolean hasVideoOrGifItems() {
        boolean hasVideoOrGifItems = false;
        for (BitmapBean bean : bitmapBeans) {
            if (bean.type == MediaTypes.VIDEO || bean.type == MediaTypes.GIF) {
                hasVideoOrGifItems = true;
                break;
            }
        }
        return hasVideoOrGifItems;
    }

    private boolean hasNonVideoItems() {
        boolean hasNonVideoItems = false;
        for (BitmapBean bean : bitmapBeans) {
            if (!MediaTypes.isVideo(bean.type)) {
                hasNonVideoItems = true;
                break;
            }
        }
        return hasNonVideoItems;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer, int index) {
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer, int index) {
        if (!saving) {
            if (!inOrder) {
                // play the next video or gif item, wrapping around to the first one
                int newIndex = 0;

                // A result of 0 also means nothing was found; for video or GIF children at 1 and
                // 3, finishing 3 finds nothing ahead and the wrap-around scan picks 1.
                for (int i = index + 1; i < collageLayout.getChildCount(); i++) {
                    if (collageLayout.getChildAt(i) instanceof CollageItemView) {
                        BitmapBean bean = ((CollageItemView) collageLayout.getChildAt(i)).getBitmapBean();
                        if (bean != null && (bean.type == MediaTypes.VIDEO || bean.type == MediaTypes.GIF)) {
                            newIndex = i;
                            break;
                        }
                    }
                }
                if (newIndex == 0) {
                    for (int i = 0; i < collageLayout.getChildCount(); i++) {
                        if (collageLayout.getChildAt(i) instanceof CollageItemView) {
                            BitmapBean bean = ((CollageItemView) collageLayout.getChildAt(i)).getBitmapBean();
                            if (bean != null && (bean.type == MediaTypes.VIDEO || bean.type == MediaTypes.GIF)) {
                                newIndex = i;
                                break;
                            }
                        }
                    }
                }

                // If no child is a video or GIF, newIndex stays 0 and child 0 plays only when it
                // is a CollageItemView.
                if (layoutMode == LAYOUT_MODE_COLLAGE && collageLayout.getChildCount() > newIndex
                        && collageLayout.getChildAt(newIndex) instanceof CollageItemView) {
                    ((CollageItemView) collageLayout.getChildAt(newIndex)).play();
                }
            } else {
                if (layoutMode == LAYOUT_MODE_COLLAGE) {
                    // In the in-order mode the layout itself picks the next item.
                    collageLayout.playNext();
                }
            }
        }
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mediaPlayer, int width, int height) {
    }

    @Override
    public void onProgress(MediaPlayer mediaPlayer, int position, int current, int total) {
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra, int index) {
        return false;
    }

    @Override
    public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra, int index) {
        return false;
    }

    private void trySaveCollage() {
        if (!saving) {
            // The open sticker or text edit is committed before the checks below.
            containerView.finishEditing();

            boolean editingSticker = containerView.isEditing();
            // While the layout is busy or a sticker is still being edited the tap does nothing,
            // and saving stays false.
            if (!collageLayout.isBusy() && !editingSticker) {
                exportCollage();
            }
        }
    }

    private void exportCollage() {
        // Set before the worker thread starts, so a second tap on save cannot start another
        // export.
        saving = true;
        Bitmap collageBitmap;
        // When playback is in order, every item is a video and the collage has a color background,
        // the color background bitmap is used; otherwise the background bitmap is built from the
        // layout.
        if (inOrder && !hasNonVideoItems() && collageLayout.hasColorBackground()) {
            collageBitmap = collageLayout.getCollageColorBg();
        } else {
            collageBitmap = collageLayout.getBackgroundBitmap(false);
        }
        collageLayout.prepareForExport();
        // Track info is collected on the main thread; the worker only reads this final list.
        final List<TrackInfo> trackInfos = collageLayout.getTrackInfos();

        final boolean playInOrder = inOrder;
        final File target = MediaFileUtils.createOutputFile(getApplicationContext(), MediaFileUtils.KIND_VIDEO, false);
        final Bitmap background = collageBitmap;
        //synthesize video,for collage activity
        new Thread(new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                System.currentTimeMillis();

                // A transparent layer the size of the background gets only the overlays, which the
                // merge places over the videos.
                Bitmap collageTopBitmap = Bitmap.createBitmap(background.getWidth(), background.getHeight(), Bitmap.Config.ARGB_8888);
                collageTopBitmap = drawOverlays(collageTopBitmap, collageLayout.getAllChildRect().width());
                // The duration drives the saving animation's length.
                final long duration = computeDuration(trackInfos, playInOrder);
                savingAnimView.setDuration(duration);
                System.currentTimeMillis();
                // The last mergeVideos argument is false for the color background case and true
                // otherwise, under the same test as above.
                if (inOrder && !hasNonVideoItems() && collageLayout.hasColorBackground()) {
                    PhotoEditorNative.mergeVideos(background, collageTopBitmap, playInOrder, trackInfos, target.getAbsolutePath(), false);
                } else {
                    PhotoEditorNative.mergeVideos(background, collageTopBitmap, playInOrder, trackInfos, target.getAbsolutePath(), true);
                }
                // onDestroy clears bitmaps, so an export that ends after the screen is gone posts
                // nothing.
                if (bitmaps != null && bitmaps.size() > 0) {
                    final boolean exists = target.exists();
                    Logger.logFlagValue(exists);

                    // If saving was cleared during the merge, the output is deleted and no event
                    // is posted; otherwise the event is posted once the saving animation finishes.
                    if (deleteFileIfNotSaving(target.getAbsolutePath())) {
                        savingAnimView.finish(new Runnable() {
                            @Override
                            public void run() {
                                EventBus.getDefault().post(new SaveVideoFinishEvent(exists, target.getAbsolutePath()));
                            }
                        });
                    }
                }
            }
        }).start();
        showSavingAnimation();
    }

    /**
     * cuttingMode adds the longest track once more when false; tracks of 3, 5 and 2 seconds give
     * 10 seconds when true and 15 when false.
     */
    private long computeDuration(List<TrackInfo> infos, boolean cuttingMode) {
        long maxDuration = 0L;
        long totalDuration = 0L;
        for (TrackInfo info : infos) {
            if (info.duration > maxDuration) {
                maxDuration = info.duration;
            }
            totalDuration += info.duration;
        }
        return !cuttingMode ? totalDuration + maxDuration : totalDuration;
    }

    public boolean deleteFileIfNotSaving(String filePath) {
        // Returns true to keep the file while a save is running; otherwise deletes a non-empty
        // path and returns false.
        if (!saving) {
            if (!TextUtils.isEmpty(filePath)) {
                FileUtils.deleteFile(filePath);
            }
            return false;
        }
        return true;
    }

    @Override
    public void onButtonAnimShow(boolean buttonAnimShow) {
        if (containerView != null) {
            // The container ignores touches while the button animation is showing.
            containerView.setTouchable(!buttonAnimShow);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShareContinueEvent(ShareContinueEvent event) {
        //如果分享持续完成了，结束自己
        if (TextUtils.equals(shareId, event.getShareId())) {
            finish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSaveVideoFinishEvent(final SaveVideoFinishEvent event) {
        // Video export, second step, on the main thread. Failure clears saving and removes both
        // animations. Success copies the file out; with fromVault it follows the same
        // register-and-encrypt path as photos, otherwise the copy is scanned and shared after the
        // ad step.
        if (!event.success) {
            Toast.makeText(AppContext.get(),
                    getResources().getString(R.string.image_edit_save_fail), Toast.LENGTH_SHORT).show();
            saving = false;
            cancelSavingAnimation();
            hideLoadingCover();
        } else {
            File realMediaFile = new File(event.path);
            // The merged file is copied out as video/mp4; all later steps use the copy.
            final File externalFile = MediaFileUtils.copyToExternal(AppContext.get(), realMediaFile, "video/mp4");

            // The Uri is MediaStore's video content Uri with a random id from 0 to 999 appended,
            // not one returned by a scan.
            final Uri tempUri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new Random().nextInt(1000));
            if (fromVault) {
                final String savePath = externalFile.getAbsolutePath();
                final String fileName = FileNameUtils.getFileName(savePath);
                if (fileName == null) {
                    saving = false;
                    cancelSavingAnimation();
                    hideLoadingCover();
                } else {
                    ThumbnailBean bean = new ThumbnailBean();
                    bean.setOrientation(1);
                    File thumbnailFile = new File(GalleryDirs.INSTANCE.getThumbnailDir(), fileName);
                    bean.setPath(thumbnailFile.getPath());
                    bean.setTitle(savePath);
                    bean.setUri(tempUri);
                    bean.setTimestamp(System.currentTimeMillis());
                    bean.setHeight(MediaTypes.VIDEO);
                    LocalThumbnailBean local = GalleryDirs.INSTANCE.toLocalThumbnail(bean);
                    // Encryption starts only if the record is stored under the file name;
                    // otherwise the save ends with no share.
                    boolean success = SharedPrefsHelper.putObject(CollageActivity.this, fileName, local);
                    if (success) {
                        DownloadResult result = new DownloadResult(new File(savePath).length(),
                                System.currentTimeMillis(), savePath, albumPath);
                        GalleryDirs.INSTANCE.encrypt(result, new ItemListener() {
                            @Override
                            public void onStart() {
                            }

                            @Override
                            public void onSuccess(DownloadResult result) {
                                cancelSavingAnimation();
                                hideLoadingCover();
                                saving = false;
                                // The save counter and success toast are given only after
                                // encryption succeeds.
                                GAUtils.setSaveCount(GAUtils.getSaveCount() + 1);
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.image_edit_save_success), Toast.LENGTH_SHORT).show();
                                AppPrefs.INSTANCE.setZerdfsdg(true);
                                shareResult(tempUri, result.getPath(), MediaTypes.VIDEO);
                                EventBus.getDefault().post(new AlbumRefreshEvent(-1, 2));
                            }

                            @Override
                            public void onFailure(String videoPath, DownloadResult result) {
                                saving = false;
                                cancelSavingAnimation();
                                hideLoadingCover();
                                ToastUtils.show(getString(R.string.album_select_secret_vault_encryption_failed));
                            }
                        });
                    } else {
                        saving = false;
                        cancelSavingAnimation();
                        hideLoadingCover();
                    }
                }
            } else {
                // Outside the vault the animation and cover are removed at once; saving stays true
                // until the task after the ad clears it.
                cancelSavingAnimation();
                hideLoadingCover();

                MediaFileUtils.scanMediaFile(AppContext.get(), externalFile, null, new MediaFileUtils.ScanCallback() {
                    @Override
                    public void onScanCompleted(final String path, final Uri uri, int fileType) {
                        // The share runs as a PendingTask through runAfterAd, so it starts after
                        // the ad step.
                        PendingTask task = new PendingTask(200L, 1) {
                            @Override
                            public void run() {
                                saving = false;
                                GAUtils.setSaveCount(GAUtils.getSaveCount() + 1);
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.image_edit_save_success), Toast.LENGTH_SHORT).show();
                                shareResult(uri, path, MediaTypes.VIDEO);
                            }
                        };
                        runAfterAd(task);
                    }
                });
            }
        }
    }

    //----------------- 以下是分享 -------------
    private void shareResult(final Uri uri, final String filePath, final int fileType) {
        // The file is prepared for sharing first; the preview and ShareActivity are set up on the
        // UI thread when that scan completes.
        MediaFileUtils.prepareShareFile(this, new File(filePath), true, false, 0, new MediaFileUtils.ScanCallback() {
            @Override
            public void onScanCompleted(final String path, final Uri resultUri, int type) {
                ThreadUtils.UI.post(new Runnable() {
                    @Override
                    public void run() {
                        // A photo save leaves savedBitmap set; for a video the preview is rebuilt
                        // from the current collage.
                        Bitmap cachedBitmap = savedBitmap;
                        if (cachedBitmap == null && collageLayout != null) {
                            cachedBitmap = buildCollageBitmap();
                        }
                        if (cachedBitmap != null) {
                            AppApplication.getInstance().setCachedBitmap(ThumbnailLoader.cropBitmap(cachedBitmap, 0, cachedBitmap.getWidth(),
                                    cachedBitmap.getHeight(), true));
                        }

                        Uri sharedUri = resultUri;
                        if (sharedUri == null) {
                            // Without a content Uri from the scan, the FileProvider's Uri of the
                            // file.
                            sharedUri = MediaOpener.uriOf(new File(path));
                        }
                        if (sharedUri != null) {
                            // The current time is added to the Uri so that each share gets a fresh
                            // key and only its own ShareContinueEvent matches.
                            shareId = sharedUri.toString() + System.currentTimeMillis();
                        }
                        //如果是视频;
                        int shareType = MediaTypes.isVideo(fileType) ? 2 : 1;
                        ShareActivity.start(CollageActivity.this, sharedUri, shareType, null, shareId);
                    }
                });
            }
        });
    }

    @Override
    public void onBitmapExchange(int first, int second) {
        // Swaps the entries at first and second of both lists, which replace and delete read by
        // the same index.
        Collections.swap(bitmaps, first, second);
        Collections.swap(bitmapBeans, first, second);
    }

    @Subscribe(threadMode = ThreadMode.POSTING, priority = 1)
    public void refreshSticker(final StickerRefreshEvent event) {
        if (event.type == 2) {
            EventBus.getDefault().cancelEventDelivery(event);
        }
        // The actual work moves to the UI thread, since the event may be posted from any thread.
        ThreadUtils.UI.post(new Runnable() {

            @Override
            public void run() {
                if (emojiManager != null) {
                    if (event.type == 2) {
                        // The selection is stored in pending fields that the emoji manager's
                        // onLoaded applies after the reload below.
                        bgStickerPackageName = event.packageName;
                        gifTitle = event.gifTitle;
                        if (!TextUtils.isEmpty(gifTitle)) {
                            // A non-empty GIF title sends the position to the GIF list; otherwise
                            // it goes to the sticker list.
                            gifScrollPosition = event.position;
                        } else {
                            stickerScrollPosition = event.position;
                        }

                        // Switches to the sticker tab if it is not already selected.
                        if (selectedTabId != R.id.bottom_tab_item_sticker_layout) {
                            onMenuStateChanged(true, 0);
                            selectedTabId = R.id.bottom_tab_item_sticker_layout;
                            selectBottomTab(selectedTabId);
                        }
                    } else if (event.type == 3 && containerView != null) {
                        containerView.updateStickerPackage(event.packageName);
                    }
                    // Every event with an emoji manager present triggers a reload, whatever its
                    // type.
                    emojiManager.reload();
                }
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSortFilterCategory(FilterSortEvent event) {
    }

    @Subscribe(threadMode = ThreadMode.POSTING, priority = 1)
    public void onRefreshFilterCategory(FilterRefreshEvent event) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshTemplate(TemplateRefreshEvent event) {
    }

    private void createCover(Bitmap bitmap) {
    }

    @Override
    public void onStickerSettingClick() {
        // Opens the sticker setting bar through the same tab switch as the bottom tabs.
        selectBottomTab(R.id.sticker_setting_stub);
    }

    private void showStickerSettingBar() {
        // Inflated once and bound to the sticker container; later calls only show it again.
        if (stickerSettingView == null) {
            stickerSettingView = (StickerSettingView) ((ViewStub) findViewById(R.id.sticker_setting_stub))
                    .inflate();
            stickerSettingView.setEditStickerView(containerView);
            stickerSettingView.setStickerSettingListener(new StickerSettingView.StickerSettingListener() {
                @Override
                public void onSettingChanged() {
                }
            });
            stickerSettingView.setVisibility(View.VISIBLE);

            // The top view is shared with the doodle bar, so whichever bar is opened first
            // inflates it.
            if (stickerTopView == null) {
                stickerTopView = (StickerSettingTopView) ((ViewStub) findViewById(R.id.sticker_setting_stub_top)).inflate();
            }
        } else {
            if (stickerSettingView.getVisibility() != View.VISIBLE) {
                stickerSettingView.setVisibility(View.VISIBLE);
            }
        }
        stickerSettingView.setTopView(stickerTopView);
    }

    @Override
    public void finish() {
        super.finish();
        // Skipped once runAfterAd has handed control to the ad helper.
        if (!skipDestroy && adHelper != null) {
            adHelper.onActivityFinish(null);
        }
    }

    private void deleteTempFiles() {
        if (tempFiles != null && tempFiles.size() > 0) {
            for (String file : tempFiles) {
                FileHelper.deleteFile(new File(file));
            }
        }
    }

    private void transcodeVideo(BitmapBean bean) {
        // A new cache file named from the current time receives the trimmed copy.
        String path = FileHelper.getCacheDirPath(AppContext.get(), "cltmp") + File.separator + System.currentTimeMillis() + ".mp4";
        // The path is recorded before trimming so onDestroy deletes the file even if trimming
        // fails.
        if (tempFiles == null) {
            tempFiles = new ArrayList<>();
        }
        tempFiles.add(path);
        // Trims with bounds 0 and 30, matching the 30000 ms check in the load task, then points
        // the bean at the new file and reloads its info.
        PhotoEditorNative.trimVideo(bean.path, path, 0, 30);
        bean.path = path;
        ThumbnailDecoder.loadVideoInfo(bean);
    }

    private void exitActivity() {
        finish();
    }

    private void runAfterAd(PendingTask task) {
        // With a helper, the ad helper receives the task and skipDestroy is set; without one the
        // task runs at once.
        if (adHelper != null) {
            skipDestroy = true;
            adHelper.setEntrance(2);
            adHelper.showAd(task, "collage");
        } else if (task != null) {
            task.execute();
        }
    }

    // paths containing spaces are copied to a temporary file first
    private void copyVideoTempFiles(ArrayList<BitmapBean> bitmapBeans) {
        if (bitmapBeans == null || bitmapBeans.size() == 0) {
            return;
        }
        // Every bean whose path contains a space is copied, and a failed copy leaves that bean's
        // original path unchanged.
        for (BitmapBean bitmapBean : bitmapBeans) {
            String path = bitmapBean.path;
            if (!TextUtils.isEmpty(path) && path.contains(" ")) {
                String newPath = FileHelper.getCacheDirPath(AppContext.get(), "cltmp") + File.separator + System.currentTimeMillis() + ".mp4";
                try {
                    FileHelper.copyFile(path, newPath, true);
                } catch (Exception e) {
                    continue;
                }
                if (tempFiles == null) {
                    tempFiles = new ArrayList<>();
                }
                tempFiles.add(newPath);
                // The bean now points at the copy, and its info is reloaded from the new file.
                bitmapBean.path = newPath;
                ThumbnailDecoder.loadVideoInfo(bitmapBean);
            }
        }
    }

    @Override
    protected boolean needInitMusicOnCreate() {
        // When Configger reports a purchase this returns false; otherwise the base class decides.
        if (Configger.getInstance().isPurchased()) {
            return false;
        } else {
            return super.needInitMusicOnCreate();
        }
    }

    //---------------ratio切换事件处理
    private void updateRatioChecks(CollageRatio ratio) {
        for (int i = 0; i < ratioListLayout.getChildCount(); i++) {
            // Each button's tag is its index into CollageRatio.ALL; only the button whose ratio
            // isSame as the given one is checked.
            CustomTabButton buttonView = (CustomTabButton) ratioListLayout.getChildAt(i);
            Object tag = buttonView.getTag();
            if (tag instanceof Integer) {
                if (CollageRatio.isSame(ratio, CollageRatio.ALL[(Integer) tag])) {
                    buttonView.setChecked(true);
                } else {
                    buttonView.setChecked(false);
                }
            }
        }
    }

    private void updateRatioList() {
        // The first call builds one button per ratio and then calls itself once, so the new
        // buttons get their checked state.
        if (ratioListLayout != null) {
            updateRatioChecks(collageLayout.getRatio());
        } else {
            ratioListLayout = (LinearLayout) findViewById(R.id.ratio_list_layout);
            int normalColor = getResources().getColor(R.color.edit_bottom_unselect_color);
            int checkedColor = getResources().getColor(R.color.edit_bottom_select_color);
            for (int i = 0; i < CollageRatio.ALL.length; i++) {
                CollageRatio ratio = CollageRatio.ALL[i];
                CustomTabButton buttonView = new CustomTabButton(this, R.layout.collage_bottom_item_view);
                buttonView.setIcon(ratio.getIconRes(), Color.WHITE, checkedColor, normalColor);
                buttonView.setTextColors(normalColor, checkedColor);
                buttonView.setText(ratio.getNameRes());
                buttonView.setTextViewVisibility(View.VISIBLE);
                buttonView.setTag(i);
                // A click applies the ratio through layoutListener, which records ratioBeforeEdit,
                // and then refreshes the checks.
                buttonView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Object tag = v.getTag();
                        if (tag instanceof Integer) {
                            CollageRatio ratio = CollageRatio.ALL[(Integer) tag];
                            if (layoutListener != null) {
                                layoutListener.onRatioSelected(ratio);
                            }
                        }
                        updateRatioList();
                    }
                });
                ratioListLayout.addView(buttonView);
            }
            updateRatioList();
        }
    }

    //----编辑事件处理
    private void onCancelEdit() {
        // Template cancel reverts the layout and moves the template bar back to the last confirmed
        // position.
        if (tabMode == TAB_MODE_DEFAULT) {
            if (collageLayout != null) {
                collageLayout.cancelTemplateChange();
            }
            if (templateBar != null) {
                templateBar.setSelectedPosition(templateSelectedPosition);
            }
        } else if (tabMode == TAB_MODE_RATIO) {
            // onRatioSelected runs while ratioBeforeEdit is still set, so it does not record the
            // ratio being replaced as the new baseline; only then is the baseline cleared.
            if (ratioBeforeEdit != null) {
                updateRatioChecks(ratioBeforeEdit);
                layoutListener.onRatioSelected(ratioBeforeEdit);
                ratioBeforeEdit = null;
            }
        } else if (tabMode == TAB_MODE_FRAME) {
            if (collageLayout != null) {
                // A previous value of -1 falls back to the current one, and 0 becomes 1; for
                // example -1 with current 0 gives 1.
                int distanceProgress = collageLayout.getPrevDistanceProgress();
                if (distanceProgress == -1) {
                    distanceProgress = collageLayout.getDistanceProgress();
                }
                if (distanceProgress == 0) {
                    distanceProgress++;
                }
                int roundProgress = collageLayout.getPrevRoundProgress();
                if (roundProgress == -1) {
                    roundProgress = collageLayout.getRoundProgress();
                }
                // The bar's sliders are set back before the layout restores its saved frame state.
                frameBar.setProgress(distanceProgress, roundProgress);
                collageLayout.restoreFrameState();

                pendingFlag = false;
            }
        } else if (tabMode == TAB_MODE_BACKGROUND) {
            if (collageLayout != null) {
                // The background goes back to the last confirmed one, and so does the bar's
                // selection.
                collageLayout.restoreBackground();
            }
            if (backgroundBarView != null) {
                backgroundBarView.setSelectedItemPosition(backgroundSelectedPosition);
            }
        } else if (tabMode == TAB_MODE_STICKER) {
            if (containerView != null) {
                containerView.cancelChanges();
                containerView.clearSelection();
            }
        } else if (tabMode == 6) {
            if (containerView != null) {
                containerView.cancelChanges();
                containerView.clearSelection();
            }
        } else if (tabMode == TAB_MODE_TEXT) {
            if (containerView != null) {
                containerView.cancelChanges();
                containerView.setTextEditMode(false, false);
                containerView.clearSelection();
            }
        } else if (tabMode == TAB_MODE_DOODLE) {
            // Discards the strokes, turns drawing off and gives touch back to the container and
            // the active item layer.
            doodleBar.cancel();
            graffitoView.setEnabled(false);
            containerView.setTouchable(true);
            containerView.clearSelection();
            if (!freestyleMode) {
                collageLayout.setTouchable(true);
            } else {
                freestyleLayout.setTouchable(true);
            }
        } else if (tabMode == TAB_MODE_STICKER_SETTING) {
            if (stickerSettingView != null) {
                stickerSettingView.cancel();
            }
        } else if (tabMode == TAB_VOICE) {
        } else if (tabMode == TAB_MODE_VIDEO_MODE) {
        } else if (tabMode == TAB_MODE_IMAGE_EDIT) {
        }
        // Every cancel ends full-screen touch on the container and brings back the bottom tab.
        if (containerView != null) {
            containerView.setFullTouchable(false);
        }
        setBottomVisibility(true, false);
    }

    private void onDoneEdit() {
        if (tabMode == TAB_MODE_DEFAULT) {
            if (collageLayout != null) {
                // Confirming keeps the layout's template and records the bar position for later
                // cancels.
                collageLayout.confirmTemplateChange();
            }
            if (templateBar != null) {
                templateSelectedPosition = templateBar.getSelectedPosition();
            }
        } else if (tabMode == TAB_MODE_RATIO) {
            ratioBeforeEdit = null;
        } else if (tabMode == TAB_MODE_FRAME) {
            if (collageLayout != null) {
                // The current frame becomes the new baseline for a later cancel.
                collageLayout.saveFrameState();
            }
        } else if (tabMode == TAB_MODE_BACKGROUND) {
            if (collageLayout != null) {
                collageLayout.confirmBackground();
            }
            if (backgroundBarView != null) {
                backgroundSelectedPosition = backgroundBarView.getSelectedItemPosition();
            }
        } else if (tabMode == TAB_MODE_STICKER) {
            if (containerView != null) {
                containerView.applyChanges();
                containerView.clearSelection();
            }
        } else if (tabMode == 6) {
            if (containerView != null) {
                containerView.applyChanges();
                containerView.clearSelection();
            }
        } else if (tabMode == TAB_MODE_TEXT) {
            if (containerView != null) {
                containerView.applyChanges();
                containerView.setTextEditMode(false, false);
                containerView.clearSelection();
            }
        } else if (tabMode == TAB_MODE_DOODLE) {
            // The strokes become a graffiti element in the container and the doodle view is
            // cleared, so the drawing is kept and later edits start on an empty canvas.
            doodleBar.confirm();
            graffitoView.setEnabled(false);
            containerView.setTouchable(true);

            RectF rectF = new RectF();
            Bitmap bitmap = graffitoView.getGraffitiBitmap(rectF);
            if (bitmap != null) {
                containerView.addGraffiti(bitmap, rectF);
                graffitoView.clear();
            }
            containerView.clearSelection();
            if (!freestyleMode) {
                collageLayout.setTouchable(true);
            } else {
                freestyleLayout.setTouchable(true);
            }
        } else if (tabMode == TAB_MODE_STICKER_SETTING) {
            if (stickerSettingView != null) {
                stickerSettingView.confirm();
            }
        } else if (tabMode == TAB_VOICE) {
        } else if (tabMode == TAB_MODE_VIDEO_MODE) {
        } else if (tabMode == TAB_MODE_IMAGE_EDIT) {
        }

        if (containerView != null) {
            containerView.setFullTouchable(false);
        }
        // As with cancel, the bottom tab comes back and the edit bar goes away.
        setBottomVisibility(true, false);
    }

    private void deleteCurrentItem() {
        BitmapBean bean = null;
        View itemView = null;
        Object tag = popMenu.getTag();
        // Only path and video item views carry a bean to delete; any other tag does nothing.
        if (tag instanceof CollagePathView) {
            itemView = (CollagePathView) tag;
            bean = ((CollagePathView) itemView).getBitmapBean();
        } else if (tag instanceof CollageVideoView) {
            itemView = (CollageVideoView) tag;
            bean = ((CollageVideoView) itemView).getBitmapBean();
        }
        // The last remaining item cannot be deleted, and a bean missing from bitmapBeans leaves
        // everything unchanged.
        if (bean != null && itemCount > 1) {
            int itemIndex = bitmapBeans.indexOf(bean);
            if (itemIndex != -1) {
                bitmapBeans.remove(bean);
                itemCount--;
                // The thumbnail is removed at the bean's index, keeping both lists aligned.
                bitmaps.remove(itemIndex);
                // singleBitmaps is rebuilt so it holds the one bitmap exactly when a single item
                // remains.
                singleBitmaps.clear();
                if (itemCount == 1) {
                    singleBitmaps.add(bitmaps.get(0));
                }
                collageLayout.removeView(itemView);
                // The collage is rebuilt for the new item count with the current ratio and the
                // first template for that count; 3 items down to 2 uses the two-item templates.
                loadCollageWithRatio(collageLayout.getRatio());
                collageLayout.confirmTemplateChange();
                // The menu is refreshed so swap and delete disappear once only one item is left.
                updatePopMenuItems(itemView);
            }
        }
    }
}
