/*
 * Runs the gallery screen. It reads the launching intent into a numeric sourceType and a MIME
 * type, then builds a pager around a single PrivateAlbumFragment. Top-bar clicks, the back key,
 * permission results, activity results and media-store changes are all routed to the fragment at
 * currentPage in pageFragments. The selection and page listeners handed to that fragment call back
 * here to swap the normal and checked top panels and to refresh counters and button states.
 * buildSectionedItems and buildSectionRows turn a thumbnail list into dated section headers, rows
 * of at most spanCount cells, and ad entries. onCreate must run parseIntent before initViews.
 */
package com.syneno.function.gallery.ui;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.absbase.AppContext;
import com.android.absbase.receiver.ScreenStatusBroadcastReceiver;
import com.android.absbase.utils.DisplayUtils;
import com.android.permissions.compat.PermissionCallbacks;
import com.android.permissions.compat.PermissionHelper;
import com.android.permissions.compat.PermissionsCompat;
import com.syneno.R;
import com.syneno.ads.BackgroundTask;
import com.syneno.ads.placement.AdPosition;
import com.syneno.app.AppPrefs;
import com.syneno.app.BaseGalleryActivity;
import com.syneno.app.Base2Activity;
import com.syneno.bean.BitmapBean;
import com.syneno.bean.DateGroup;
import com.syneno.bean.SectionHeader;
import com.syneno.bean.ThumbnailBean;
import com.syneno.billing.BillingActivity;
import com.syneno.billing.BillingManager;
import com.syneno.function.edit.ui.SavingVideoAnimationView;
import com.syneno.function.gallery.common.GalleryRowItem;
import com.syneno.function.gallery.ui.adapter.GalleryPagerAdapter;
import com.syneno.function.gallery.ui.adapter.ListGridAdapter;
import com.syneno.function.gallery.utils.GalleryDirs;
import com.syneno.media.MediaUtils;
import com.syneno.ui.activity.SettingsActivity;
import com.syneno.ui.flow.ad.AdItem;
import com.syneno.ui.view.SecretVaultGuideView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GalleryActivity extends Base2Activity implements PermissionCallbacks {

    private static final String TAG = GalleryActivity.class.getSimpleName();
    // Date labels, refreshed with localized strings in onStart
    public static String todayLabel = AppContext.getContext().getString(R.string.today);
    public static String yesterdayLabel = AppContext.getContext().getString(R.string.yesterday);
    public static String thisMonthLabel = AppContext.getContext().getString(R.string.this_month);
    /**
     * Key parts used in sectionPosition: "sponsored_<adIndex>" marks a row ad with value 0, and
     * "<section label>_ad" holds the number of inline ads placed in that section.
     */
    public static String sponsoredTag = "sponsored";
    public static String adTag = "ad";

    private View numLayout;
    private View checkedTopPanel;

    private View bottomLine;
    private ContentObserver mediaObserver;
    private BackgroundTask loader;
    private ImageView shareButton;
    private ImageView premiumButton;
    private ImageView settingsButton;
    private TextView settingsWord;
    private ImageView backButton;
    private RelativeLayout contentLayout;
    private View topPanel;
    private ImageView deleteButton;
    public TextView titleText;
    private TextView numText;
    private ImageView cancelButton;
    private ImageView superscriptView;
    private RelativeLayout guideLayout;
    /**
     * Color filter applied to the back and settings icons; loaded once in initViews.
     */
    private int iconColor;

    public GalleryViewPager viewPager;
    /**
     * Index into pageFragments. Only index 0 is ever handled, which is why several handlers cast
     * pageFragments.get(0) to PrivateAlbumFragment without a check.
     */
    private int currentPage = 0;
    public int pageSize = 30;

    /**
     * pageFragments always holds the album fragment at index 0, and every handler dispatches
     * through it. fragments is the list given to the pager adapter, and it gets the same fragment
     * only when AppPrefs getVbgd is false. The pager can therefore be empty while pageFragments is
     * not.
     */
    private ArrayList<BaseGalleryActivity> pageFragments;
    private ArrayList<BaseGalleryActivity> fragments;

    private PrivateAlbumFragment albumFragment;
    private GalleryPagerAdapter pagerAdapter;
    public int gridColumns = 4;
    private int thumbnailWidth = DisplayUtils.dpToPx(169.0F);
    private int thumbnailHeight = DisplayUtils.dpToPx(70.0F);

    private BillingManager billing = BillingManager.Companion.getInstance();
    private LockScreenController lockScreen;
    public boolean selectionEnabled = false;

    /**
     * Start as copies of the static labels and are reloaded in onStart. buildSectionedItems uses
     * these as header text and the static labels as sectionPosition keys.
     */
    private String todayText = todayLabel;
    private String yesterdayText = yesterdayLabel;
    private String thisMonthText = thisMonthLabel;
    private HorizontalScrollView scrollView;

    private int textColor;
    private int selectedTextColor;

    /**
     * Select-all flag. Toggled by num_layout, overwritten by onAllSelected from the fragment, and
     * cleared by resetSelection.
     */
    private boolean selectionMode = false;

    private long lastBackPressTime;
    public SavingVideoAnimationView savingView;

    private android.support.v7.app.AlertDialog permissionDialog;
    private android.support.v7.app.AlertDialog progressDialog;
    private ArrayList<ThumbnailBean> thumbnails;
    private float albumMarginLeft;
    /**
     * True between showSavingAnimation and hideSavingAnimation. While it is set, the back key only
     * hides the animation instead of leaving.
     */
    private boolean savingShown = false;

    /**
     * parseIntent assigns only 0, 1, 2, 4 or 5, depending on the intent action. The is* predicates
     * below each compare this field to one value.
     */
    private int sourceType = 0;
    private String mimeType = null;

    /**
     * selectedCount is written by onFolderToggled and checkedCount by onSelectedCountChanged;
     * checkedCount is the number shown before the slash in numText.
     */
    private int selectedPosition = -1, selectedCount = 0, checkedCount = 0;
    private ArrayList<BitmapBean> bitmapBeans = new ArrayList<>();
    private boolean showVideos = true;
    /**
     * Cleared by parseIntent for PICK, GET_CONTENT and collage-change launches, or through
     * setBackEnabled. While it is false, isAnalyticsEnabled reports false.
     */
    private boolean backEnabled = true;
    private String keyword = "";
    private boolean fromSecretVault = false;
    /**
     * Set from the "with_data" extra, and turned back off in initViews when no "data" parcelable
     * came with it.
     */
    private boolean hasPassedData;
    private SecretVaultGuideView secretVaultGuide;
    private boolean firstShow = true;

    private PermissionHelper permissionHelper = PermissionsCompat.Companion.getHelper();
    /**
     * Both permissions must be held. onStart checks them, requestStoragePermission asks for them,
     * and onPermissionsDenied tests them for permanent denial.
     */
    private String[] requiredPermissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA};

    /**
     * Sets no action, so parseIntent leaves sourceType at 0. The two extra keys must match the
     * strings read back in parseIntent and refreshSecretVaultSetting.
     */
    public static void startGallery(final Context context, final String entrance, boolean fromSecretVault) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(context, GalleryActivity.class));
        intent.setType("image/*");
        intent.putExtra("form_secret_vault_setting", fromSecretVault);
        intent.putExtra("entrance_main", entrance);
        context.startActivity(intent);
    }


    /**
     * The action set here makes parseIntent choose sourceType 5 and clear backEnabled.
     * onBackPressed also checks for this action so the screen closes on the first back press.
     */
    public static void startForCollage(final Activity activity, int requestCode) {
        Intent intent = new Intent("intent_action_change_image_to_collage");
        ComponentName componentName = new ComponentName(activity, GalleryActivity.class);
        intent.setComponent(componentName);
        intent.setType("image/*");
        activity.startActivityForResult(intent, requestCode);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        getContentResolver().unregisterContentObserver(mediaObserver);
        // unregisterReceiver throws if the receiver is not registered. Catching it lets
        // ButterKnife unbinding, loader cancel, billing release and lock-screen detach still run.
        try {
            unregisterReceiver(refreshReceiver);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        ButterKnife.unbind(this);
        if (loader != null) {
            loader.cancel();
        }
        billing.release();
        // Pairs with attach in onCreate; lockScreen is always set there after initViews.
        lockScreen.detach();

    }


    @Override
    public void onBackPressed() {
        // Checks are taken in order: a showing save animation is dismissed first (along with any
        // vault guide animation), then collage-change launches leave at once, then isGalleryShown
        // decides, and only after that the two-press rule applies.
        if (savingShown) {
            hideSavingAnimation();
            if (secretVaultGuide != null) {
                secretVaultGuide.cancelAnimations();
                secretVaultGuide = null;
            }
        } else {
            Intent intent = getIntent();
            // Compares with TextUtils.equals, so an intent with no action falls through to the
            // later checks.
            if (intent != null && TextUtils.equals(intent.getAction(), "intent_action_change_image_to_collage")) {
                super.onBackPressed();
                return;
            }
            if (isGalleryShown()) {
                super.onBackPressed();
            } else {
                // lastBackPressTime starts at 0, so the first press always shows the toast. Only
                // a second press within 2000 ms leaves.
                if (System.currentTimeMillis() - lastBackPressTime < 2000) {
                    super.onBackPressed();
                } else {
                    Toast.makeText(getBaseContext(), R.string.click_again_to_exit, Toast.LENGTH_SHORT).show();
                    lastBackPressTime = System.currentTimeMillis();
                }
            }
        }

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Do not anything with the savedInstanceState value.
        super.onCreate(null);
        setContentView(R.layout.activity_gallery);
        ButterKnife.bind(this);

        // parseIntent must run before initViews(),
        // otherwise there may be uninitialized values in use.
        billing.init(this, false);
        parseIntent();
        // A launch with no recognized action (sourceType 0) fails hasValidSource and clears the
        // launched-from-picker preference.
        if (!hasValidSource()) {
            AppPrefs.INSTANCE.setLaunchedFromPicker(false);
        }
        // initViews reads sourceType through the is* predicates to choose between the back button
        // and the settings button. This is why parseIntent has to run first.
        initViews();
        // The vault stays covered by the passcode panel until it is unlocked.
        lockScreen = LockScreenControllerFactory.INSTANCE.create(this);
        lockScreen.attach();
        lockScreen.lockWithoutAction();

        reserved();
        // refreshReceiver listens for the screen-status action and "action_refresh_gallery";
        // onDestroy unregisters it.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ScreenStatusBroadcastReceiver.getStatusAction());
        intentFilter.addAction("action_refresh_gallery");
        registerReceiver(refreshReceiver, intentFilter);
    }

    private void reserved() {

    }

    public String trackPageView() {
        int current = 0;
        if (hasValidSource()) {
            if (isChangeSource()) {
                current = 1;
            } else if (isChangeImageSource()) {
                current = 4;
            } else if (isMultiCollageSource() || isFromSecretVaultPick()) {
                current = showVideos ? 1 : 4;
            } else if (isEditSource() || isSelectSource()) {
                current = Build.VERSION.SDK_INT >= 18 ? 3 : 1;
            } else if (isPickSource()) {
                current = 1;
            } else if (isSelectCollageSource()) {
                current = 0;
            } else if (isFromSecretVault() || isFromMainMenu()) {
                current = 1;
            } else {
                // get the mime type of you entered with intent
                String mimeType = getMimeType();
                // A null or empty MIME type leaves current at 0.
                if (!TextUtils.isEmpty(mimeType)) {
                    if (mimeType.equalsIgnoreCase("image/*")
                            || MediaUtils.isImageFileType(MediaUtils.getFileType(mimeType))) { // just images
                        current = 1;
                    } else if (mimeType.equalsIgnoreCase("video/*")
                            || MediaUtils.isVideoFileType(MediaUtils.getFileType(mimeType))) { // just videos
                        current = 2;
                    } else {
                        current = 0;
                    }
                }
            }
        }
        return String.valueOf(current);
    }

    public String getMimeType() {
        return mimeType;
    }

    /**
     * True exactly when sourceType is between 1 and 16. The value 0, or any other value, gives
     * false.
     */
    public boolean hasValidSource() {
        return (sourceType == 2 || sourceType == 1) || sourceType == 3 ||
                sourceType == 4 || sourceType == 14 || sourceType == 5 || sourceType == 6
                || sourceType == 7 || sourceType == 8 || sourceType == 9
                || sourceType == 12 || sourceType == 10 || sourceType == 11
                || sourceType == 13 || sourceType == 15 || sourceType == 16;
    }


    public boolean isEditSource() {
        return (sourceType == 6);
    }

    public boolean isChangeSource() {
        return (sourceType == 10);
    }

    public boolean isPickSource() {
        return (sourceType == 11);
    }

    public boolean isSelectSource() {
        return sourceType == 7;
    }

    public boolean isSelectCollageSource() {
        return (sourceType == 4);
    }


    public boolean isFromSecretVault() {
        return (sourceType == 14);
    }

    public boolean isFromMainMenu() {
        return (sourceType == 13);
    }

    public boolean isFromSecretVaultPick() {
        return (sourceType == 15);
    }


    public boolean isChangeImageSource() {
        return (sourceType == 5);
    }

    public boolean isMultiCollageSource() {
        return (sourceType == 16);
    }

    public boolean isSource8() {
        return (sourceType == 8);
    }

    public void setBackEnabled(boolean enable) {
        backEnabled = enable;
    }

    @Override
    protected boolean isAnalyticsEnabled() {
        // Analytics stay off whenever backEnabled is false, whatever the base class would report.
        return !backEnabled ? false : super.isAnalyticsEnabled();
    }

    /**
     * Only GET_CONTENT and PICK call trackPageView. entranceSource and fromSecretVault are read
     * whatever the action is.
     */
    private void parseIntent() {
        Intent intent = getIntent();
        String action = intent.getAction();
        if (Intent.ACTION_GET_CONTENT.equals(action)) {
            sourceType = 2;
            mimeType = intent.getType();
            trackPageView();
        } else if (Intent.ACTION_PICK.equals(action)) {
            sourceType = 1;
            mimeType = intent.getType();
            trackPageView();
        } else if ("intent_action_select_image_to_collage".equals(action)) {
            sourceType = 4;
            mimeType = intent.getType();
        } else if ("intent_action_change_image_to_collage".equals(action)) {
            mimeType = intent.getType();
            sourceType = 5;
        } else {
            sourceType = 0;
            mimeType = null;
        }
        entranceSource = intent.getStringExtra("entrance_main");
        fromSecretVault = intent.getBooleanExtra("form_secret_vault_setting", false);
        // Of the values checked here, parseIntent itself sets 1, 2 and 5, so PICK, GET_CONTENT and
        // collage-change launches lose backEnabled.
        if (sourceType == 1 || sourceType == 2 || sourceType == 15 || sourceType == 5 || sourceType == 16) {
            backEnabled = false;
        }
    }

    /**
     * Receives selection events from the album fragment. It swaps the top panels, records counts,
     * and enables or dims the share and delete buttons.
     */
    private SelectionListener gridListener = new SelectionListener() {
        @Override
        public void onModeChanged(boolean enabled) {
            if (enabled) {
                topPanel.setVisibility(View.GONE);
                checkedTopPanel.setVisibility(View.VISIBLE);
            } else {
                topPanel.setVisibility(View.VISIBLE);
                checkedTopPanel.setVisibility(View.GONE);
            }
        }

        @Override
        public void onFolderToggled(boolean expanded, int itemSize) {
            selectedCount = itemSize;
        }

        @Override
        public void onSelectedCountChanged(boolean selectAll, int count) {
            checkedCount = count;
            // Shows "checked/total". For example, 3 selected among 30 items gives "3/30", with the
            // total taken from the current fragment's getItemCount.
            numText.setText(checkedCount + "/" + pageFragments.get(currentPage).getItemCount());

            if (currentPage == 0) {
                PrivateAlbumFragment albumFragment = (PrivateAlbumFragment) pageFragments.get(currentPage);
                // In status 3 both share and delete follow the count; in any other status only
                // delete does, and share is left as it was. A count of 0 dims the buttons to 0.6
                // alpha, disables them and calls onSelectionCleared on the fragment.
                if (albumFragment.getStatus() == 3) {
                    //can share
                    if (count == 0) {
                        shareButton.setAlpha(0.6f);
                        shareButton.setEnabled(false);
                        deleteButton.setAlpha(0.6f);
                        deleteButton.setEnabled(false);
                        albumFragment.onSelectionCleared();
                    } else {
                        shareButton.setAlpha(1.0f);
                        deleteButton.setAlpha(1.0f);
                        shareButton.setEnabled(true);
                        deleteButton.setEnabled(true);
                    }
                } else {
                    if (count == 0) {
                        deleteButton.setAlpha(0.6f);
                        deleteButton.setEnabled(false);
                        albumFragment.onSelectionCleared();
                    } else {
                        deleteButton.setAlpha(1.0f);
                        deleteButton.setEnabled(true);
                    }
                }
            }
        }

        @Override
        public void onAllSelected(boolean selectAll) {
            // Keeps selectionMode in step with the fragment, so the next num_layout tap toggles
            // from the fragment's actual state.
            selectionMode = selectAll;
        }
    };


    /**
     * Sets savingShown so that a back press hides the animation rather than leaving the screen.
     */
    public void showSavingAnimation() {
        savingView.setVisibility(View.VISIBLE);
        savingView.start();
        savingView.startWithDuration(6000L);
        savingShown = true;
    }


    /**
     * Only stops the view and clears the flag; visibility is not reset here.
     */
    public void hideSavingAnimation() {
        savingView.stop();
        savingShown = false;
    }

    private void initViews() {
        savingView = (SavingVideoAnimationView) findViewById(R.id.saving_video_anim_view);
        savingView.setTips(R.string.saving_tips_import);
        // The view's own cancel button follows the same path as a back press during saving, minus
        // the guide cleanup.
        savingView.setCancelClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideSavingAnimation();
            }
        });
        Resources res = getResources();
        iconColor = res.getColor(R.color.default_icon_color_filter);
        albumMarginLeft = res.getDimension(R.dimen.album_margin_left);

        contentLayout = (RelativeLayout) findViewById(R.id.content);
        viewPager = (GalleryViewPager) findViewById(R.id.viewpager);
        titleText = (TextView) findViewById(R.id.title);
        backButton = (ImageView) findViewById(R.id.back);
        guideLayout = (RelativeLayout) findViewById(R.id.guide_layout);

        topPanel = findViewById(R.id.top_panel);
        if (sourceType == 0) {
        }
        checkedTopPanel = findViewById(R.id.checked_top_panel);
        cancelButton = (ImageView) findViewById(R.id.cancel);
        settingsButton = (ImageView) findViewById(R.id.btn_settings);
        settingsWord = (TextView) findViewById(R.id.settings_word);
        premiumButton = (ImageView) findViewById(R.id.btn_premium);
        numLayout = findViewById(R.id.num_layout);
        numText = (TextView) findViewById(R.id.num);
        superscriptView = (ImageView) findViewById(R.id.superscript);
        shareButton = (ImageView) findViewById(R.id.share);
        deleteButton = (ImageView) findViewById(R.id.delete);
        bottomLine = findViewById(R.id.line_bottom);
        scrollView = (HorizontalScrollView) findViewById(R.id.scrollView);
        // For recognized launches other than sources 4, 8, 13, 14 and 15, the back arrow and its
        // label replace the settings button and label.
        if (!isSelectCollageSource() && !isSource8() && !isFromSecretVault() && !isFromSecretVaultPick() && !isFromMainMenu() && hasValidSource()) {
            backButton.setVisibility(View.VISIBLE);
            backButton.setColorFilter(iconColor);
            findViewById(R.id.back_word).setVisibility(View.VISIBLE);
            settingsButton.setVisibility(View.GONE);
            settingsWord.setVisibility(View.GONE);
        }
        selectedTextColor = res.getColor(R.color.gallery_select_banner_selected_text_color);
        textColor = res.getColor(R.color.gallery_select_banner_text_color);

        // Both listeners are given to the fragment here; this is the only way its selection and
        // page events reach this activity.
        albumFragment = new PrivateAlbumFragment(gridListener, pageListener);

        pageFragments = new ArrayList<>();
        pageFragments.add(albumFragment);

        fragments = new ArrayList<>();
        if (!AppPrefs.INSTANCE.getVbgd()) {
            fragments.add(albumFragment);
        }

        pagerAdapter = new GalleryPagerAdapter(getSupportFragmentManager(), fragments);
        // With one or zero pages this requests 0 or -1. ViewPager raises any limit below 1 to 1.
        viewPager.setOffscreenPageLimit(pagerAdapter.getCount() - 1);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCanScroll(true);

        Intent intent = getIntent();
        hasPassedData = intent.getBooleanExtra("with_data", false);


        // Wraps the single passed BitmapBean as a one-element thumbnail list. If the "data"
        // parcelable is missing, both the flag and the list are reset.
        if (hasPassedData) {
            thumbnails = new ArrayList<>(1);
            BitmapBean bean = intent.getParcelableExtra("data");
            if (bean != null) {
                ThumbnailBean thumbnail = new ThumbnailBean();
                thumbnail.setPath(bean.path);
                thumbnail.setHeight(bean.type);
                thumbnail.setWidth(bean.width);
                thumbnail.setTimestamp(bean.timestamp);
                thumbnail.setSize(bean.size);
                thumbnails.add(thumbnail);
            } else {
                hasPassedData = false;
                thumbnails = null;
            }
        }
        // Sets the title, share visibility and settings icon from the fragment's current status.
        refreshTopBar();
    }

    public void showTopPanel() {
        topPanel.setVisibility(View.VISIBLE);
    }

    public void showTitle(String title) {
        titleText.setText(title);
    }


    public void setBackButtonVisible(boolean visible) {
        if (visible) {
            backButton.setVisibility(View.VISIBLE);
        } else {
            backButton.setVisibility(View.GONE);
        }

    }


    /**
     * Only entranceSource and fromSecretVault are refreshed. sourceType and mimeType keep the
     * values from the creating intent, and getIntent is not replaced.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        entranceSource = intent.getStringExtra("entrance_main");
        if (TextUtils.equals(entranceSource, "main")) {

        }
        refreshSecretVaultSetting(intent);
    }


    /**
     * Flips the select-all flag and applies it to the album page. For example, false becomes true,
     * and then selectAll(true) is called.
     */
    @OnClick(R.id.num_layout)
    void onNumLayoutClicked() {
        prepareSelectionChange();
        selectionMode = !selectionMode;
        setSelectionMode(selectionMode);
    }

    private void prepareSelectionChange() {
    }

    /**
     * The fragment gets the first chance through onLongClickView; the activity finishes only when
     * that returns false.
     */
    @OnClick(R.id.back)
    void onBackBtnClicked() {
        if (!pageFragments.get(currentPage).onLongClickView(backButton)) {
            finish();
        }

    }


    /**
     * Cancel, share and delete each forward to a different fragment callback, passing their
     * button, and the fragment decides what to do with it.
     */
    @OnClick(R.id.cancel)
    void onCancelBtnClicked() {
        pageFragments.get(currentPage).onClickView(cancelButton);
    }

    @OnClick(R.id.share)
    void onShareBtnClicked() {
        pageFragments.get(currentPage).onDoubleClickView(shareButton);
    }

    @OnClick(R.id.delete)
    void onDeleteBtnClicked() {
        prepareSelectionChange();
        pageFragments.get(currentPage).onTouchView(deleteButton);
    }

    @OnClick(R.id.btn_premium)
    void onAlbumBtnCrown() {
        BillingActivity.BillingLauncher.launch(this);
    }

    @OnClick(R.id.btn_settings)
    void onAlbumBtnSettings() {
        // While the album is in status 3, this button acts as back, matching the back icon set in
        // updateSettingsIcon.
        if (currentPage == 0 && ((PrivateAlbumFragment) pageFragments.get(0)).getStatus() == 3) {
            //here is backview
            pageFragments.get(currentPage).onLongClickView(backButton);
        } else {
            // here is show setting
            SettingsActivity.start(this);
            // Called right after starting SettingsActivity so the custom enter animation applies
            // to that transition.
            overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_no_animation);
        }

    }

    /**
     * Clears both the activity flag and the adapter's select-all so the two stay in step.
     */
    public void resetSelection(ListGridAdapter listGridAdapter) {
        selectionMode = false;
        listGridAdapter.setSelectAll(false);
    }

    private void setSelectionMode(boolean selectionMode) {
        if (currentPage == 0) {
            ((PrivateAlbumFragment) pageFragments.get(0)).selectAll(selectionMode);
        }
    }

    /**
     * Returns whether the external storage root can be read. Any Throwable along the way yields
     * false.
     */
    private boolean canReadExternalStorage() {
        boolean canWrite = false;
        try {
            String sdCard = Environment.getExternalStorageDirectory().getAbsolutePath();
            File file = new File(sdCard);
            canWrite = file.canRead();
        } catch (Throwable e) {
        }
        return canWrite;
    }

    @Override
    protected void onStart() {
        super.onStart();


        // A missing permission triggers a request with code 1, and the answer comes back through
        // onRequestPermissionsResult. On API 23 and below with permissions held but an unreadable
        // storage root, the helper asks for storage access instead.
        if (!permissionHelper.hasPermissions(this, requiredPermissions)) {
            requestStoragePermission();
        } else if (Build.VERSION.SDK_INT <= 23 && !canReadExternalStorage()) {
            permissionHelper.requestStorageAccess(this);
        }

        // Reloaded on every start so a locale change reaches the section headers. The static
        // labels are updated too, because buildSectionedItems uses them as keys.
        todayText = getString(R.string.today);
        yesterdayText = getString(R.string.yesterday);
        thisMonthText = getString(R.string.this_month);
        todayLabel = todayText;
        yesterdayLabel = yesterdayText;
        thisMonthLabel = thisMonthText;

        // Runs on every start, even while a permission request is still pending;
        // onPermissionsGranted refreshes again once access is given.
        pageFragments.get(currentPage).onRefreshData();
        // While the vault notice is set, the guide plays over the page; the back key removes it.
        if (AppPrefs.INSTANCE.getZerdfsdg() && guideLayout.getChildCount() == 0) {
            secretVaultGuide = new SecretVaultGuideView(this, null);
            guideLayout.addView(secretVaultGuide);
        }
        // Dialogs still showing from an earlier visit are dismissed on return.
        if (permissionDialog != null && permissionDialog.isShowing()) {
            permissionDialog.dismiss();
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

    }


    /**
     * A null intent leaves fromSecretVault unchanged.
     */
    private void refreshSecretVaultSetting(Intent intent) {
        if (intent != null) {
            fromSecretVault = intent.getBooleanExtra("form_secret_vault_setting", false);
        }
    }


    private void requestStoragePermission() {
        permissionHelper.requestPermissions(this, getResources().getString(R.string.tips_ration_storate), 1,
                requiredPermissions);

    }

    /**
     * Read from the "entrance_main" extra in both parseIntent and onNewIntent.
     */
    private String entranceSource;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The helper sorts the results and calls back onPermissionsGranted or onPermissionsDenied
        // on this activity.
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults, this);


    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> list) {
        pageFragments.get(currentPage).onRefreshData();

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> list) {
        // After a permanent denial, a dialog either opens the app's system settings page with
        // request code 2 or finishes the activity. Any other denial finishes at once.
        // onActivityResult has no branch for code 2, so coming back from settings relies on
        // onStart checking the permissions again.
        if (permissionHelper.somePermissionPermanentlyDenied(this, requiredPermissions)) {
            permissionHelper.showSettingsDialog(this, 2, "", "", "", "",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            // The details-settings action expects a "package:" URI naming this
                            // app.
                            intent.setData(Uri.parse("package:" + getPackageName()));
                            startActivityForResult(intent, 2);
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
        } else {
            finish();
        }
    }

    /**
     * onIndexSelected acts only when the already-current page is selected again.
     * onIndexDeselected(0) reloads the album unless its status is 3, and refreshReceiver reuses it
     * for the refresh broadcast.
     */
    private OnIndexChangeListener pageListener = new OnIndexChangeListener() {
        @Override
        public void onIndexSelected(int index) {
            if (index == currentPage) {
                selectPage(currentPage);
            }
        }

        @Override
        public void onIndexDeselected(int index) {
            if (index == 0) {
                PrivateAlbumFragment privateAlbumFragment = (PrivateAlbumFragment) pageFragments.get(0);
                if (privateAlbumFragment.getStatus() != 3) {
                    privateAlbumFragment.reload(true);
                }
            }
        }
    };

    /**
     * Clears selection on the page being shown before switching. Only page 0 is handled, so any
     * other page number just resets the selection.
     */
    public void selectPage(int page) {
        ListGridAdapter adapter = pageFragments.get(currentPage).getAdapter();
        if (adapter != null) {
            resetSelection(adapter);
        }
        if (page == 0) {
            currentPage = 0;
            viewPager.setCurrentItem(currentPage, false);
            pageFragments.get(currentPage).onDataLoaded();
            updateTopBar(page);
        }

    }

    /**
     * On page 0, status 2 shows the app name and hides share, and status 3 shows share; other
     * statuses leave both as they are. For other pages state stays -1, so the settings icon is
     * shown.
     */
    private void updateTopBar(int page) {
        int state = -1;
        if (page == 0) {
            state = ((PrivateAlbumFragment) pageFragments.get(0)).getStatus();
            if (state == 2) {
                titleText.setText(R.string.app_name);
                shareButton.setVisibility(View.GONE);
            } else if (state == 3) {
                shareButton.setVisibility(View.VISIBLE);
            }
        }
        updateSettingsIcon(page, state);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Codes 101 and 10001 go to the current fragment. 106, 107 and 108 close the screen only
        // on RESULT_OK, and any other code is ignored.
        if (requestCode == 101) {
            pageFragments.get(currentPage).onActivityResult(requestCode, resultCode, data);
        } else if (requestCode == 10001) {
            pageFragments.get(currentPage).onActivityResult(requestCode, resultCode, data);
        } else if (requestCode == 106 || requestCode == 108) {
            if (resultCode == RESULT_OK) {
                finish();
            }
        } else if (requestCode == 107) {
            if (resultCode == RESULT_OK) {
                finish();
            }
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key first removes the vault guide, then gives the fragment a chance to
            // consume the event.
            if (guideLayout != null && guideLayout.getChildCount() > 0) {
                guideLayout.removeAllViews();
                return true;
            }
            if (pageFragments.get(currentPage).onKeyPressed(keyCode, event)) {
                return true;
            }
        }
        // For launches without a valid source, GalleryDirs is reset on any key-up that was not
        // consumed above, not only on back.
        if (!hasValidSource()) {
            GalleryDirs.Companion.reset();
        }

        return super.onKeyUp(keyCode, event);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The null check registers the observer only once per activity; onDestroy unregisters it.
        if (mediaObserver == null) {
            Handler handler = getHandler();
            mediaObserver = new ContentObserver(handler) {

                @Override
                public void onChange(boolean selfChange) {
                    // Any image or video change clears data in every fragment, not only the
                    // current one.
                    if (pageFragments != null) {
                        for (BaseGalleryActivity p : pageFragments) {
                            p.onDataCleared();
                        }
                    }
                }

            };
            ContentResolver cr = getContentResolver();
            // With notifyForDescendants false, only changes reported for these exact collection
            // URIs, or their ancestors, reach the observer.
            cr.registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false, mediaObserver);
            cr.registerContentObserver(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, false, mediaObserver);
        }
    }

    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            // The screen-status action is received but triggers nothing. The refresh action
            // reloads the album through the page listener.
            if (action.equals(ScreenStatusBroadcastReceiver.getStatusAction())) {
            } else if (action.equals("action_refresh_gallery")) {
                pageListener.onIndexDeselected(0);

            }
        }
    };


    /**
     * Page 0 in status 3 turns the settings button into a back control with the album_back label;
     * every other case restores the settings icon and label.
     */
    private void updateSettingsIcon(int page, int state) {
        if (page == 0 && state == 3) {
            //here is backview
            settingsButton.setImageResource(R.drawable.guide_icon_black_back);
            settingsButton.setColorFilter(iconColor);
            settingsWord.setText(R.string.album_back);
        } else {
            //here is setting
            settingsButton.setImageResource(R.drawable.icon_setting);
            settingsButton.setColorFilter(iconColor);
            settingsWord.setText(R.string.album_settings);
        }
    }


    public void refreshTopBar() {
        updateTopBar(currentPage);
    }


    /**
     * Output mixes SectionHeader entries, row lists of ThumbnailBean or inline AdItem cells, and
     * standalone row AdItems. sectionPosition gets each section's image count under its label and
     * its inline-ad count under label+"_ad". Consecutive images form one section. The stages are
     * Today, then Yesterday (only after a Today section), then days within 7, then months. For
     * example, with spanCount 4, no ads, six images from today and two from yesterday, the result
     * is: Today header, row of 4, row of 2, Yesterday header, row of 2. sectionPosition gets
     * Today=6 and Yesterday=2.
     */
    public ArrayList<Object> buildSectionedItems(ArrayList<ThumbnailBean> objects,
                                                 HashMap<String, Integer> sectionPosition, DateGroup date,
                                                 int spanCount, List<AdItem> items) {
        ArrayList<Object> monthGroups = new ArrayList<>();
        final int size = objects.size();
        if (size == 0) {
            return monthGroups;
        }
        ThumbnailBean firstObject = objects.get(0);
        DateGroup sectionDate = new DateGroup(firstObject.getTimestamp());
        // date is reset to now, so the caller's DateGroup is overwritten. yesterday is now minus
        // one DAY_MILLIS, the same time one day earlier, and is used only for the Yesterday check.
        date.setTime(System.currentTimeMillis());
        DateGroup yesterday = new DateGroup(date.getTime() - DateGroup.DAY_MILLIS);
        int adIndex = 0;
        AdItem item = getFlowItem(items, 0);
        // A row ad whose row is 1 goes ahead of the first header and is recorded as sponsored_0;
        // adIndex then points at the next ad.
        if (item != null && item.isRowAd()) {
            if (item.getPosition().getRow() - 1 == 0) {
                monthGroups.add(item);
                adIndex++;
                sectionPosition.put(sponsoredTag + "_" + 0, 0);
                adIndex = 1;
            }
        }

        boolean showDate = false, showLastMonth = false, showYesterday = false;
        // set when the images run out inside the "Today" or "Yesterday" section
        boolean todayEndsList = false, yesterdayEndsList = false;

        // today
        if (sectionDate.isSameDay(date)) {
            monthGroups.add(new SectionHeader(todayText, todayLabel));
            showDate = true;
        } else if (sectionDate.isWithinDays(date, 7)) {
            monthGroups.add(new SectionHeader(sectionDate.getDayLabel()));
            showLastMonth = true;
        } else if (sectionDate.isSameMonth(date)) {
            monthGroups.add(new SectionHeader(thisMonthText, thisMonthLabel));
        } else {
            monthGroups.add(new SectionHeader(sectionDate.getMonthLabel()));
        }
        ArrayList<Object> sectionRow = new ArrayList<>();
        monthGroups.add(sectionRow);
        sectionRow.add(firstObject);

        int buildInfo[];
        // nextSectionStartIndex is the index of the next image to place.
        int rowIndex = 1, nextSectionStartIndex = 1;
        // rowIndex counts sections, not grid rows. It goes up by one each time a new section's
        // first image is placed, and ad rows are matched against it.
        if (showDate) {
            // showDate means that the current section is  division "Today"
            buildInfo = buildSectionRows(objects, sectionPosition, sectionDate, spanCount, items, monthGroups, 1, 1, adIndex, 1);
            nextSectionStartIndex = buildInfo[0];
            adIndex = buildInfo[2];
            sectionPosition.put(todayLabel, buildInfo[1]);
            sectionPosition.put(todayLabel + "_" + adTag, buildInfo[3]);
            // If images remain, the next section is opened with its first image already placed, so
            // the next buildSectionRows call starts one index later.
            if (nextSectionStartIndex < size) {
                sectionDate = new DateGroup(objects.get(nextSectionStartIndex).getTimestamp());
                // update sectionDate
                if (sectionDate.isSameDay(yesterday)) {
                    // yesterday
                    monthGroups.add(new SectionHeader(yesterdayText, yesterdayLabel));
                    showYesterday = true;
                } else if (sectionDate.isWithinDays(date, 7)) { // 7 days
                    showLastMonth = true;
                    monthGroups.add(new SectionHeader(sectionDate.getDayLabel()));
                } else if (sectionDate.isSameMonth(date)) { // this month
                    monthGroups.add(new SectionHeader(thisMonthText, thisMonthLabel));
                } else {
                    monthGroups.add(new SectionHeader(sectionDate.getMonthLabel()));
                }
                ArrayList<Object> nextSectionRow = new ArrayList<>();
                monthGroups.add(nextSectionRow);
                nextSectionRow.add(objects.get(nextSectionStartIndex));
                nextSectionStartIndex++;
                rowIndex++;
            } else {
                todayEndsList = true;
            }
        }
        // Reached only after a Today section whose next image falls on yesterday.
        if (showYesterday) {
            // showYesterday means that the current section is  division "Yesterday"
            buildInfo = buildSectionRows(objects, sectionPosition, sectionDate, spanCount, items, monthGroups, rowIndex, nextSectionStartIndex, adIndex, 1);
            nextSectionStartIndex = buildInfo[0];
            adIndex = buildInfo[2];
            sectionPosition.put(yesterdayLabel, buildInfo[1]);
            sectionPosition.put(yesterdayLabel + "_" + adTag, buildInfo[3]);
            if (nextSectionStartIndex < size) {
                sectionDate = new DateGroup(objects.get(nextSectionStartIndex).getTimestamp());
                // update sectionDate
                if (sectionDate.isWithinDays(date, 7)) { // 7 days
                    showLastMonth = true;
                    monthGroups.add(new SectionHeader(sectionDate.getDayLabel()));
                } else if (sectionDate.isSameMonth(date)) { // this month
                    monthGroups.add(new SectionHeader(thisMonthText, thisMonthLabel));
                } else {
                    monthGroups.add(new SectionHeader(sectionDate.getMonthLabel()));
                }
                ArrayList<Object> nextSectionRow = new ArrayList<>();
                monthGroups.add(nextSectionRow);
                nextSectionRow.add(objects.get(nextSectionStartIndex));
                nextSectionStartIndex++;
                rowIndex++;
            } else {
                yesterdayEndsList = true;
            }
        }
        // isOver is set when the images run out inside the "Recent Seven Days" sections
        boolean isOver = false;
        // The 7-day stage is skipped when the list already ended at Yesterday. A list that ends
        // inside Today never sets showLastMonth here, so that case skips it as well.
        if (!yesterdayEndsList && showLastMonth) {
            //showLastMonth means that the current section is  division "Recent Seven Days"
            isOver = true;
            // Each pass fills one day section. When a new day section's first image is placed, the
            // loop's own increment steps past it. The break branches skip that increment, so they
            // step past it by hand. If the list runs out inside this loop, isOver stays true and
            // the month stage is skipped. Each pass fills a section whose first image is already
            // placed, so a pass runs even when that image is the last.
            for (; nextSectionStartIndex <= size; nextSectionStartIndex++) {
                buildInfo = buildSectionRows(objects, sectionPosition, sectionDate, spanCount, items, monthGroups, rowIndex, nextSectionStartIndex, adIndex, 1);
                nextSectionStartIndex = buildInfo[0];
                adIndex = buildInfo[2];
                // Day sections are keyed by their day label, so two runs of the same day would
                // share one key and the later count would win.
                sectionPosition.put(sectionDate.getDayLabel(), buildInfo[1]);
                sectionPosition.put(sectionDate.getDayLabel() + "_" + adTag, buildInfo[3]);


                if (nextSectionStartIndex < size) {
                    sectionDate = new DateGroup(objects.get(nextSectionStartIndex).getTimestamp());
                    if (sectionDate.isWithinDays(date, 7)) {
                        monthGroups.add(new SectionHeader(sectionDate.getDayLabel()));
                        sectionRow = new ArrayList<>();
                        monthGroups.add(sectionRow);
                        sectionRow.add(objects.get(nextSectionStartIndex));
                        rowIndex++;
                    } else {
                        if (sectionDate.isSameMonth(date)) {
                            isOver = false;
                            monthGroups.add(new SectionHeader(thisMonthText, thisMonthLabel));
                            sectionRow = new ArrayList<>();
                            monthGroups.add(sectionRow);
                            sectionRow.add(objects.get(nextSectionStartIndex));
                            rowIndex++;
                            nextSectionStartIndex++;
                            break;
                        } else {
                            isOver = false;
                            monthGroups.add(new SectionHeader(sectionDate.getMonthLabel()));
                            sectionRow = new ArrayList<>();
                            monthGroups.add(sectionRow);
                            sectionRow.add(objects.get(nextSectionStartIndex));
                            rowIndex++;
                            nextSectionStartIndex++;
                            break;
                        }
                    }
                }
            }
        }
        // The month stage runs only when no earlier stage used up the list. It uses mode 2, so
        // each section collects the consecutive images of one month.
        if (!todayEndsList && !yesterdayEndsList && !isOver) {
            for (; nextSectionStartIndex <= size; nextSectionStartIndex++) {
                buildInfo = buildSectionRows(objects, sectionPosition, sectionDate, spanCount, items, monthGroups, rowIndex, nextSectionStartIndex, adIndex, 2);
                nextSectionStartIndex = buildInfo[0];
                adIndex = buildInfo[2];
                // A section in the current month is keyed by thisMonthLabel, matching the This
                // Month header; older months use their own month label.
                String adKey = sectionDate.isSameMonth(date) ? thisMonthLabel : sectionDate.getMonthLabel();
                sectionPosition.put(adKey, buildInfo[1]);
                sectionPosition.put(adKey + "_" + adTag, buildInfo[3]);
                if (nextSectionStartIndex < size) {
                    sectionDate = new DateGroup(objects.get(nextSectionStartIndex).getTimestamp());
                    monthGroups.add(new SectionHeader(sectionDate.getMonthLabel()));
                    sectionRow = new ArrayList<>();
                    monthGroups.add(sectionRow);
                    sectionRow.add(objects.get(nextSectionStartIndex));
                    rowIndex++;

                }

            }
        }
        // update the last ad section
        if (monthGroups.size() != 0 && adIndex == 0) {
            AdItem reboundItem = getFlowItem(items, adIndex);
            if (reboundItem != null && reboundItem.isRowAd()) {
                monthGroups.add(reboundItem);
                sectionPosition.put(sponsoredTag + "_" + adIndex, 0);

            }
        }
        return monthGroups;
    }

    @Override
    public void finish() {
        super.finish();
    }


    /**
     * @param mode 1: images taken on the same day as {@code date}, 2: images of the same month
     * @return buildInfo
     * buildInfo[0] the next section Image index
     * buildInfo[1] image count of the section
     * buildInfo[2] the next section ad index
     * buildInfo[3] adCount
     */
    private int[] buildSectionRows(ArrayList<ThumbnailBean> objects, HashMap<String, Integer> sectionPosition,
                                   DateGroup date, int spanCount, List<AdItem> items,
                                   ArrayList<Object> monthGroups, int rowIndex, int nextSectionStartIndex
            , int adIndex, int mode) {
        // Assumes the last element of monthGroups is the section row that already holds the image
        // before nextSectionStartIndex. cellIndex and imageCount therefore both start at 1.
        int buildInfo[] = new int[4];
        int size = objects.size(), cellIndex = 1, imageCount = 1;
        int position = nextSectionStartIndex;

        AdItem item = getFlowItem(items, adIndex);
        // The section being filled is the last element of monthGroups.
        Object lastElement = monthGroups.get(monthGroups.size() - 1);
        ArrayList<Object> row = (lastElement instanceof ArrayList) ? (ArrayList) lastElement : new ArrayList<>();
        int adCount = 0;
        for (; position < size; position++) {
            // An inline ad due at this slot is placed first; position is stepped back so the image is retried.
            if (item != null && item.isInlineAd()) {
                AdPosition adPosition = item.getPosition();
                // An inline ad is due when its row is this section's rowIndex and its column is no
                // more than the cells filled so far. For example, with column 3, two images give
                // imageCount 3, so the ad becomes the fourth cell, and the image at position is
                // then retried.
                if (adPosition.getRow() == rowIndex && adPosition.getColumn() <= imageCount + adCount) {
                    // cellIndex counts the cells in the current row. When it reaches spanCount, a
                    // new row list is started and cellIndex restarts, so no row exceeds spanCount
                    // cells.
                    if (cellIndex < spanCount) {
                        row.add(item);
                    } else {
                        cellIndex = 0;
                        row = new ArrayList<>();
                        monthGroups.add(row);
                        row.add(item);
                    }
                    cellIndex += 1;
                    adCount++;
                    position--;
                    adIndex++;
                    item = getFlowItem(items, adIndex);
                    continue;
                }
            }
            DateGroup dateGroup = new DateGroup(objects.get(position).getTimestamp());
            boolean today = (mode == 1 && dateGroup.isSameDay(date));
            boolean monthThis = (mode == 2 && dateGroup.isSameMonth(date));
            // mode 1 keeps images from the same day as date and mode 2 keeps images from the same
            // month. The first image that does not match ends the section.
            if (today || monthThis) {
                if (cellIndex < spanCount) {
                    row.add(objects.get(position));
                } else {
                    cellIndex = 0;
                    row = new ArrayList<>();
                    monthGroups.add(row);
                    row.add(objects.get(position));
                }
                imageCount++;
                cellIndex += 1;
            } else {
                if (item != null && item.isInlineAd()) {
                    AdPosition adPosition = item.getPosition();
                    // At section end, an inline ad still due in this section is added after the
                    // last cell unless that cell is already an ad. It is consumed either way, and
                    // ads for earlier rows are then skipped.
                    if (adPosition.getRow() == rowIndex) {
                        Object lastCell = row.get(cellIndex - 1);
                        if (!(lastCell instanceof AdItem)) {
                            if (cellIndex < spanCount) {
                                row.add(item);
                            } else {
                                cellIndex = 0;
                                row = new ArrayList<>();
                                monthGroups.add(row);
                                row.add(item);
                            }
                        }

                        adIndex++;
                        item = getFlowItem(items, adIndex);
                    }
                    while (item != null && item.getPosition().getRow() < rowIndex) {
                        item = getFlowItem(items, ++adIndex);
                    }
                }
                if (item != null && item.isRowAd()) {
                    AdPosition adPosition = item.getPosition();
                    // A row ad whose row is rowIndex+1 becomes its own element after this section
                    // and is recorded under sponsored_<adIndex>.
                    if (adPosition.getRow() - 1 == rowIndex) {
                        monthGroups.add(item);
                        sectionPosition.put(sponsoredTag + "_" + adIndex, 0);

                        adIndex++;
                        item = getFlowItem(items, adIndex);
                    }
                }
                break;
            }
        }
        // position is the first image of the next section, or size when the list ran out.
        buildInfo[0] = position;
        buildInfo[1] = imageCount;
        buildInfo[2] = adIndex;
        buildInfo[3] = adCount;
        return buildInfo;
    }


    /**
     * A null list or an index past the end returns null, which every caller treats as "no more
     * ads".
     */
    private AdItem getFlowItem(final List<AdItem> items, final int pos) {
        if (items == null || items.size() <= pos) {
            return null;
        }
        return items.get(pos);
    }

    /**
     * Lets the parent view intercept touches again and turns pager scrolling back on once a row's
     * touch ends.
     */
    public void onRowTouchEnd(GalleryRowItem rowItem) {
        ViewParent parent = rowItem.getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(false);
        }

        viewPager.setCanScroll(true);
    }

    /**
     * Groups a BitmapBean with its ThumbnailBean and an int position; the constructor only stores
     * the three references.
     */
    static class PendingImage {
        BitmapBean bitmap;
        ThumbnailBean thumbnail;
        int position;

        public PendingImage(BitmapBean bitmap, ThumbnailBean thumbnail, int position) {
            this.bitmap = bitmap;
            this.thumbnail = thumbnail;
            this.position = position;
        }
    }
}
