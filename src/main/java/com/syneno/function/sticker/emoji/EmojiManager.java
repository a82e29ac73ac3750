/*
 * Reads every drawable of R.array.emoji_set into EmojiBeans that carry its resource id and
 * intrinsic size, and renders one to a bitmap on demand. Loading runs on the calling thread and
 * swaps in a fresh list; the listener is called afterwards through a main-looper handler. Each
 * constructor call replaces the shared instance, and release drops that instance only if it is
 * still this one.
 */
package com.syneno.function.sticker.emoji;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import com.android.absbase.AppContext;
import com.syneno.R;
import com.syneno.bean.EmojiBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The emoji sets the sticker panel offers: the set bundled with the app (R.array.emoji_set).
 * Loading reads the set and then tells the listener on the main thread. The last manager created
 * is the one getInstance returns.
 */
public class EmojiManager {

    /** Package name of the bundled set. */
    public static final String BUNDLED_PACKAGE = "bundled";

    private static EmojiManager instance;

    private final Context context;
    /**
     * Posting through this handler makes onLoaded run later on the main thread, so a listener set
     * on the main thread right after the constructor returns still gets the first callback.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private List<EmojiBean> emojis = new ArrayList<>();
    private EmojiLoadListener listener;

    public EmojiManager(Context context) {
        this.context = context.getApplicationContext();
        instance = this;
        load();
    }

    public static EmojiManager getInstance() {
        if (instance == null) {
            instance = new EmojiManager(AppContext.get());
        }
        return instance;
    }

    public void setOnLoadListener(EmojiLoadListener listener) {
        this.listener = listener;
    }

    public List<EmojiBean> getEmojis() {
        return emojis;
    }

    public void reload() {
        load();
    }

    private void load() {
        List<EmojiBean> list = new ArrayList<>();
        TypedArray array = context.getResources().obtainTypedArray(R.array.emoji_set);
        for (int i = 0; i < array.length(); i++) {
            // Each entry must be a drawable resource; getResourceId gives 0 for one that is not.
            int resId = array.getResourceId(i, 0);
            Drawable drawable = context.getResources().getDrawable(resId);
            list.add(new EmojiBean(BUNDLED_PACKAGE, resId, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()));
        }
        array.recycle();
        // The list is replaced, not cleared: a list obtained earlier from getEmojis keeps the old
        // entries.
        emojis = list;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onLoaded();
                }
            }
        });
    }

    /** The emoji's picture drawn at its size. */
    public Bitmap getImage(EmojiBean bean) {
        // The bean's width and height must be above zero, since createBitmap rejects other sizes.
        Bitmap bitmap = Bitmap.createBitmap(bean.getWidth(), bean.getHeight(), Bitmap.Config.ARGB_8888);
        Drawable drawable = context.getResources().getDrawable(bean.getResId());
        drawable.setBounds(0, 0, bean.getWidth(), bean.getHeight());
        drawable.draw(new Canvas(bitmap));
        return bitmap;
    }

    public void release() {
        listener = null;
        handler.removeCallbacksAndMessages(null);
        if (instance == this) {
            instance = null;
        }
    }
}
