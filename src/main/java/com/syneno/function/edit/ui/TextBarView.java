/*
 * Builds a text-editing toolbar with a font tab and a color tab, plus a button that cycles through
 * four text background styles, and reports each choice to a TextBarListener. setup must run once
 * the child views exist, because initViews looks them up by id and fills the fields that every
 * later method uses. Color taps and style-button taps both go through dispatchStyle, which
 * combines selectedColor and styleState into a text color and a background color. A font tap
 * applies a built-in or installed font at once; otherwise it downloads the font, copies it, unzips
 * it and then applies it. showInput places a full-screen edit overlay in the window manager, and
 * cancel or confirm on that overlay removes it.
 */
package com.syneno.function.edit.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.android.absbase.AppContext;
import com.syneno.R;
import com.syneno.config.Constants;
import com.syneno.download.DownloadInfo;
import com.syneno.download.DownloadListener;
import com.syneno.download.DownloadManager;
import com.syneno.download.DownloadTaskImpl;
import com.syneno.function.font.FontManager;
import com.syneno.function.store.EffectBean;
import com.syneno.function.store.StoreManager;
import com.syneno.log.Logger;
import com.syneno.ui.RecyclerItemClickHelper;
import com.syneno.ui.font.ColorListAdapter;
import com.syneno.ui.font.FontListAdapter;
import com.syneno.ui.font.FontListItem;
import com.syneno.ui.view.BottomTabView;
import com.syneno.ui.view.HorizontalRecyclerView;
import com.syneno.ui.view.MultiToggleImageButton;
import com.syneno.utils.FileUtils;
import com.syneno.utils.KeyboardUtils;
import com.syneno.utils.ToastUtils;

import java.io.File;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

public class TextBarView extends RelativeLayout implements View.OnClickListener,
        RecyclerItemClickHelper.OnItemClickListener {

    private static final String TAG = TextBarView.class.getSimpleName();

    /**
     * Index of the background style, kept in 0..3 by the modulo in onClick and mirrored on
     * styleButton; restoreState sets it from its argument as given.
     */
    private int styleState = 0;
    private HorizontalRecyclerView colorList;
    private ColorListAdapter colorAdapter;
    private HorizontalRecyclerView fontList;
    private FontListAdapter fontAdapter;
    private MultiToggleImageButton styleButton;
    private Context context;

    /**
     * Last color picked from colorList, white until the first pick; dispatchStyle derives both the
     * text color and the background color from it.
     */
    private int selectedColor = Color.WHITE;
    private int accentColor;

    /**
     * Directory handed to each download task for the raw file.
     */
    private String downloadDir = Constants.FONT_DOWNLOAD_PATH;
    /**
     * saveFont copies finished downloads here, and the unzip step reads the archive from here by
     * file name.
     */
    private String fontDir = Constants.FONT_SAVE_PATH;
    /**
     * Target directory that font archives are unzipped into.
     */
    private String fontInstallDir = Constants.FONT_INSTALL_PATH;

    /**
     * Input overlay, inflated on the first showInput and reused afterwards; it is in the window
     * only while its parent is non-null.
     */
    private RelativeLayout shadeLayout;
    private View cancelButton;
    private View confirmButton;
    /**
     * Stays null until the first showInput inflates the overlay.
     */
    public CustomEditText editText;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private BottomTabView tabView;
    private ArrayList<BottomTabView.TabItem> tabs;
    private BottomTabView.TabItem bgTab;
    private BottomTabView.TabItem fontTab;
    private TextBarListener listener;

    public TextBarView(Context context) {
        this(context, null);
    }

    /**
     * The stored context is later used to inflate the input overlay.
     */
    public TextBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    /**
     * Must be called after the child views are inflated, since initViews finds them by id; reset,
     * restoreState and the click handlers all rely on the adapters it creates.
     */
    public void setup() {
        initViews();
    }

    private void initViews() {
        accentColor = getResources().getColor(R.color.accent_color);

        tabView = (BottomTabView) findViewById(R.id.tab_layout);
        tabView.setItemLayoutId(R.layout.item_bottom_tab);
        tabView.setImageViewHighlight(true);
        tabView.setDividerVisibility(GONE);

        tabView.setOnItemClickListener(new BottomTabView.OnTabClickListener() {
            @Override
            public void onTabClick(int position, BottomTabView.TabItem data) {
                onTabSelected(data);
            }
        });

        tabs = new ArrayList<>();
        // fontTab goes in first, so index 0 used by setChecked and onTabSelected below opens the
        // font strip by default.
        fontTab = new BottomTabView.TabItem(R.drawable.gird_icon_fonts, R.string.text_fonts);
        tabs.add(fontTab);
        bgTab = new BottomTabView.TabItem(R.drawable.gird_icon_background, R.string.text_colours);
        tabs.add(bgTab);
        tabView.setData(tabs);

        tabView.setChecked(0);

        colorList = (HorizontalRecyclerView) findViewById(R.id.graffito_popup_brushes_colors);
        colorAdapter = new ColorListAdapter();
        // The resource array is boxed into a list whose positions are the color indexes later
        // passed to onStyleChanged and accepted by restoreState.
        int[] values = getResources().getIntArray(R.array.colors);
        ArrayList<Integer> data = new ArrayList<Integer>();
        for (int value : values) {
            data.add(value);
        }
        colorAdapter.setData(data);
        colorList.setAdapter(colorAdapter);
        // Both lists send taps to this.onItemClick, which tells them apart by comparing the
        // RecyclerView reference.
        RecyclerItemClickHelper clickHelper = new RecyclerItemClickHelper(colorList, colorAdapter);
        clickHelper.setOnItemClickListener(this);
        colorAdapter.setClickHelper(clickHelper);

        fontList = (HorizontalRecyclerView) findViewById(R.id.fontlistview);
        fontAdapter = new FontListAdapter();
        fontAdapter.setData(FontManager.getInstance().getFontList());
        fontList.setAdapter(fontAdapter);
        clickHelper = new RecyclerItemClickHelper(fontList, fontAdapter);
        clickHelper.setOnItemClickListener(this);
        fontAdapter.setClickHelper(clickHelper);

        styleButton = (MultiToggleImageButton) findViewById(R.id.text_style);
        // One color resource per styleState 0..3, matching the four cases in dispatchStyle and the
        // modulo 4 in onClick.
        int[] colorResIds = new int[]{R.color.edit_font_bg_color_1, R.color.edit_font_bg_color_2,
                R.color.edit_font_bg_color_3, R.color.edit_font_bg_color_4};
        styleButton.setStateColors(colorResIds);
        styleButton.setOnClickListener(this);

        // Sets list visibility directly so the first tab's strip is shown no matter what
        // setChecked does.
        onTabSelected(tabs.get(0));
    }

    /**
     * Compares by reference against the two tab fields; any other item leaves both lists'
     * visibility unchanged.
     */
    private void onTabSelected(BottomTabView.TabItem tabIconData) {
        if (tabIconData == bgTab) {
            colorList.setVisibility(View.VISIBLE);
            fontList.setVisibility(View.GONE);
        } else if (tabIconData == fontTab) {
            colorList.setVisibility(View.GONE);
            fontList.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Creates the window manager, overlay and layout params lazily on the first call, then fills
     * the field with str (null becomes empty) and attaches the overlay only if it is detached, so
     * a repeated call just replaces the text.
     */
    public void showInput(String str) {
        if (windowManager == null) {
            windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        }

        if (shadeLayout == null) {
            shadeLayout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout
                    .picture_text_shade_layout, null, false);

            cancelButton = shadeLayout.findViewById(R.id.cancel);
            confirmButton = shadeLayout.findViewById(R.id.confirm);
            editText = (CustomEditText) shadeLayout.findViewById(R.id.edit_text);
            editText.requestFocus();
            editText.setFocusable(true);
            editText.setFocusableInTouchMode(true);

            // One listener serves cancel, confirm and the overlay background; a click from a view
            // whose id is neither cancel nor confirm does nothing.
            OnClickListener onClickListener = new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (v.getId() == R.id.cancel) {
                        if (listener != null) {
                            listener.onCancel();
                        }
                        if (shadeLayout.getParent() != null) {
                            KeyboardUtils.hideKeyboard(AppContext.get(), editText);
                            dismissInput();
                        }
                    } else if (v.getId() == R.id.confirm) {
                        if (listener != null) {
                            // The listener receives the text as it is at the moment confirm is
                            // tapped, before the overlay is removed.
                            listener.onTextConfirmed(editText.getText().toString());
                        }
                        KeyboardUtils.hideKeyboard(AppContext.get(), editText);
                        if (shadeLayout.getParent() != null) {
                            dismissInput();
                        }
                    }
                }
            };

            cancelButton.setOnClickListener(onClickListener);
            confirmButton.setOnClickListener(onClickListener);
            shadeLayout.setOnClickListener(onClickListener);
        }

        if (layoutParams == null) {
            layoutParams = new WindowManager.LayoutParams();
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
            layoutParams.format = PixelFormat.RGBA_8888;
            // FLAG_NOT_TOUCH_MODAL lets touches outside this window reach windows behind it, and
            // SOFT_INPUT_ADJUST_RESIZE below resizes the window when the keyboard opens.
            layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                    | WindowManager.LayoutParams.FLAG_FULLSCREEN;
            layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
            layoutParams.width = WindowManager.LayoutParams.FILL_PARENT;
            layoutParams.height = WindowManager.LayoutParams.FILL_PARENT;
            layoutParams.alpha = 1.0f;
            layoutParams.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                    | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
        }

        if (str == null) {
            str = "";
        }
        editText.setText(str);
        // Places the cursor after the last character, e.g. "abc" gives position 3.
        editText.setSelection(str.length());

        // WindowManager throws if a view that is already added is added again, so the parent check
        // guards repeated calls.
        if (shadeLayout.getParent() == null) {
            windowManager.addView(shadeLayout, layoutParams);
        }

        KeyboardUtils.showKeyboard(AppContext.get(), editText);
    }

    /**
     * The runnable ignores any exception from removeView, such as when the overlay is no longer
     * attached by the time it runs.
     */
    private void dismissInput() {
        // Removes the input overlay after a short delay
        postDelayed(new Runnable() {
            public void run() {
                try {
                    windowManager.removeView(shadeLayout);
                } catch (Exception e) {
                }
            }
        }, 200);
    }

    /**
     * index is the tapped color's position, or -1 when the style button triggers the call; it is
     * passed through to onStyleChanged unchanged.
     */
    private void dispatchStyle(int index) {
        int color = 0;
        int bgColor = 0;

        switch (styleState) {
            // State 0 gives plain text in the selected color with bgColor 0, which is fully
            // transparent as an ARGB value.
            case 0:
                color = selectedColor;
                bgColor = 0;
                break;
            case 1:
                // State 1 fills the background with the selected color, so the text switches to
                // black on white and to white on any other color, e.g. red gives white text on
                // red.
                if (selectedColor == Color.WHITE) {
                    color = Color.BLACK;
                    bgColor = selectedColor;
                } else {
                    color = Color.WHITE;
                    bgColor = selectedColor;
                }
                break;
            case 2:
                // States 2 and 3 keep the selected text color over a fixed gray or black
                // background from resources.
                color = selectedColor;
                bgColor = AppContext.get().getResources().getColor(R.color.text_bg_color_gray);
                break;
            case 3:
                color = selectedColor;
                bgColor = AppContext.get().getResources().getColor(R.color.text_bg_color_black);
                break;
        }

        if (listener != null) {
            listener.onStyleChanged(color, bgColor, index, styleState);
        }
    }

    public void setTextBarListener(TextBarListener listener) {
        this.listener = listener;
    }

    /**
     * Returns to style 0 and selects the first color and first font without scroll animation;
     * selectedColor keeps its value and no listener method is called.
     */
    public void reset() {
        styleState = 0;
        if (styleButton != null) {
            styleButton.setState(styleState);
        }
        colorAdapter.setSelection(0);
        colorList.setSelectionNoAni(0);
        fontList.setSelectionNoAni(0);
        fontAdapter.select(0, null);
    }

    /**
     * An out-of-range colorIndex is ignored and an empty fontStyle leaves the font selection
     * alone; selectedColor is not updated and no listener method is called.
     */
    public void restoreState(int colorIndex, int textBgState, String fontStyle) {
        styleState = textBgState;
        if (styleButton != null) {
            styleButton.setState(styleState);
        }
        if (colorIndex >= 0 && colorIndex < colorAdapter.getData().size()) {
            colorAdapter.setSelection(colorIndex);
        }

        if (!TextUtils.isEmpty(fontStyle)) {
            List<EffectBean> fonts = fontAdapter.getData();
            // Falls back to the first font when no package name matches, e.g. names [a, b, c] with
            // "b" select 1, while "z" selects 0.
            int index = 0;
            for (int i = 0; i < fonts.size(); i++) {
                if (fontStyle.equals(fonts.get(i).getPkgName())) {
                    index = i;
                    break;
                }
            }
            fontList.setSelectionNoAni(index);
            fontAdapter.select(index, null);
        }
    }

    @Override
    public void onItemClick(RecyclerView recyclerView, View view, int position, long id) {
        // Font taps take one of three paths: apply at once, unzip an existing download and apply,
        // or download first and apply on completion.
        if (recyclerView == fontList) {
            final EffectBean bean = fontAdapter.getData().get(position);
            if (bean == null) {
                return;
            }
            // The build-in font, need't to download and process
            if (bean.isBuiltIn()) {
                applyFont(position, view, bean);
                return;
            }

            Logger.logWithTag("", "", bean.getPkgName());
            if (FontManager.isInstalled(bean)) {
                applyFont(position, view, bean);
            } else {
                // The saved file name comes from the last part of the download URL, mapped through
                // StoreManager; the same name is used both for the download and for the archive
                // that is unzipped later.
                String fileName = StoreManager.getInstance().getSavedFileName(FileUtils.getFileNameFromUrl(bean
                        .getDownloadUrl()));
                if (!FontManager.isDownloaded(bean)) {
                    String downloadUrl = bean.getDownloadUrl();

                    DownloadManager.getInstance().addTask(
                            new DownloadTaskImpl(fileName, downloadDir, downloadUrl, new DownloadListener() {
                                @Override
                                public void onStart() {
                                }

                                @Override
                                public void onLength(long length) {

                                }

                                @Override
                                public void onProgress(long cur, long total) {
                                    // Progress is a whole percentage, e.g. cur 512 of total 2048
                                    // gives 0.25 and then 25, and the int cast truncates, so 0.999
                                    // shows 99.
                                    float ratio = (float) cur / total;
                                    int progress = (int) (ratio * 100);
                                    FontListItem fontListItem = (FontListItem) view;
                                    if (fontListItem != null) {
                                        fontListItem.setProgress(progress);
                                    }
                                }

                                @Override
                                public void onCancel(DownloadInfo info) {
                                }

                                @Override
                                public void onComplete(final DownloadInfo result) {
                                    try {
                                        if (result != null) {
                                            // The steps must run in this order, because the unzip
                                            // reads the copy that saveFont puts in fontDir; an
                                            // exception at any step is sent to onError.
                                            saveFont(result, fontDir);

                                            FileUtils.unzip(fontDir + File.separator + result.getFileName(),
                                                    fontInstallDir);
                                            applyFont(position, view, bean);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        onError(e);
                                    }

                                }

                                @Override
                                public void onError(Exception e) {
                                    // A failed download sets the item's progress to -1, and only a
                                    // socket timeout also shows the network error toast.
                                    if (view != null) {
                                        ((FontListItem) view).setProgress(-1);
                                    }
                                    if (e instanceof SocketTimeoutException) {
                                        ToastUtils.show(AppContext.get().getString(R.string.tips_network_error));
                                    }
                                }
                            }));
                } else {
                    try {
                        // Expects the earlier download's archive in fontDir under fileName; if the
                        // unzip fails, the item's progress is set to -1 and no font is applied.
                        FileUtils.unzip(fontDir + File.separator + fileName, fontInstallDir);
                        applyFont(position, view, bean);
                    } catch (Exception e) {
                        e.printStackTrace();
                        ((FontListItem) view).setProgress(-1);
                    }
                }
            }
        } else if (recyclerView == colorList) {
            // Stores the color and highlights it before dispatching, so dispatchStyle reads the
            // new color and reports its position.
            selectedColor = colorAdapter.getData().get(position);
            colorAdapter.select(position, view);
            dispatchStyle(position);
        }
    }

    /**
     * Copies the downloaded file, whose path is built from getDir() and getFileName(), into
     * saveDirectory. A null info does nothing.
     */
    private void saveFont(DownloadInfo downloadInfo, String saveDirectory)
            throws IOException {
        if (downloadInfo != null) {
            FileUtils.copyToDir(

                    downloadInfo.getDir()
                            + File.separator + downloadInfo.getFileName(),
                    saveDirectory);
        }
    }

    /**
     * The listener gets the package name, which restoreState later matches against getPkgName to
     * reselect this font; the item is highlighted only after the listener returns.
     */
    private void applyFont(int position, View view, EffectBean effectBean) {

        Typeface typeface = FontManager.getTypeface(effectBean);
        if (listener != null) {
            listener.onFontChanged(typeface, effectBean.getPkgName());
        }

        fontAdapter.select(position, view);
    }

    @Override
    public void onClick(View v) {
        if (v == styleButton) {
            // Cycles the style 0→1→2→3→0, e.g. 3 + 1 = 4 and 4 % 4 = 0, then reports with index -1
            // because no color was tapped.
            styleState++;
            styleState = styleState % 4;
            styleButton.setState(styleState);
            dispatchStyle(-1);
        }
    }

    /**
     * textState is the styleState from 0 to 3, and colorIndex is -1 when the change came from the
     * style button.
     */
    public interface TextBarListener {
        void onStyleChanged(int color, int bgColor, int colorIndex, int textState);

        void onCancel();

        void onFontChanged(Typeface typeface, String fontStyle);

        void onTextConfirmed(String string);
    }
}
