/*
 * Shows the collage the app keeps cached, lets the user hand the saved file to another app, and on
 * done posts ShareContinueEvent with the share id given to start, then closes. start packs the
 * file Uri as the intent data, together with the type and the id. onClick reads all three back
 * from getIntent().
 */
package com.syneno.function.share.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.syneno.R;
import com.syneno.app.AppApplication;
import com.syneno.app.Base2Activity;
import com.syneno.event.ShareContinueEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * Shows a saved collage with a share button and a done button. Done posts ShareContinueEvent
 * with this screen's share id, so the screen that saved can go on.
 */
public class ShareActivity extends Base2Activity implements View.OnClickListener {
    // 1 image, 2 video
    private static final String EXTRA_TYPE = "share_type";
    private static final String EXTRA_SHARE_ID = "share_id";

    public static void start(Activity activity, Uri uri, int shareType, Bundle extras, String shareId) {
        Intent intent = new Intent(activity, ShareActivity.class);
        // Caller extras go in first, so a share_type or share_id key among them is overwritten by
        // the values set below.
        if (extras != null) {
            intent.putExtras(extras);
        }
        intent.setData(uri);
        intent.putExtra(EXTRA_TYPE, shareType);
        intent.putExtra(EXTRA_SHARE_ID, shareId);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        // The picture comes from the app's cached bitmap, not from the Uri; with nothing cached,
        // the image view keeps its layout default.
        Bitmap bitmap = AppApplication.getInstance().getCachedBitmap();
        if (bitmap != null) {
            ((ImageView) findViewById(R.id.share_image)).setImageBitmap(bitmap);
        }
        findViewById(R.id.share_button).setOnClickListener(this);
        findViewById(R.id.share_done).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.share_button) {
            // Any type other than 2, or a missing extra (which defaults to 1), is shared as an
            // image.
            boolean video = getIntent().getIntExtra(EXTRA_TYPE, 1) == 2;
            Intent send = new Intent(Intent.ACTION_SEND);
            send.setType(video ? "video/*" : "image/*");
            send.putExtra(Intent.EXTRA_STREAM, getIntent().getData());
            // Lets the chosen app read the content Uri, which it could not open on its own.
            send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(send, getString(R.string.share_to)));
        } else if (v.getId() == R.id.share_done) {
            // Posted before finish(); the share id is null when start was given null.
            EventBus.getDefault().post(new ShareContinueEvent(getIntent().getStringExtra(EXTRA_SHARE_ID)));
            finish();
        }
    }
}
